/*
 * Wall-clock timer that logs to stderr on start and on tock reports whole elapsed seconds (2999 ms
 * shows as 2), then restarts.
 */
package alritec;

public class TickTock {
	public long startTime;
	public String clockName;
	
	public TickTock() {
		clockName = "";
		tick();
	}
	
	public TickTock(final String clockName) {
		this.clockName = clockName;
		tick();
	}
	
	public void tick() {
		System.err.println("Starting clock [" + clockName + "]");
		startTime = System.currentTimeMillis();
	}
	
	public void tock() {
		final long stopTime = System.currentTimeMillis();
		final int timeInSeconds = (int) ((stopTime - startTime) / 1000);
		System.err.println("Stopping clock [" + clockName + "]: " + timeInSeconds + " seconds");
		startTime = System.currentTimeMillis();
	}
	

}
