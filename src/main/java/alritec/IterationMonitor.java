/*
 * Prints progress to stderr for a loop of known length: each update() call may print a dot about
 * every thousandth of the count and, every tenth, a line with percent done and seconds since the
 * last such line.
 */
package alritec;

public class IterationMonitor
{
	private int maxIter;
	private int curIter;
	private int smallstep;
	private int bigstep;
	private long currentTime; 
	private String msg;
	
	public IterationMonitor(int n)
	{
		reset(n);
		this.msg="";
	}
	
	public IterationMonitor(int n, String m)
	{
		reset(n);
		this.msg = " "+m;
	}
	
	public void reset()
	{
		this.curIter = 0;
		getMillis();
	}
	
	public void reset(int count)
	{
		this.maxIter = count;
		// E.g. count 40000 gives smallstep 41 and bigstep 4001; the +1 keeps both at least 1 for
		// the modulo.
		this.smallstep = count/1000 + 1;
		this.bigstep = count/10 + 1;
		reset();
	}
	
	public void update()
	{
		curIter++;
		if (curIter % smallstep == 0)
		{	
			System.err.print(".");
		}
		if (curIter % bigstep == 0)
		{
			if ((double)curIter / maxIter >= 0.1)
			{
				System.err.print("[" + (curIter * 100 / maxIter) + "%, " + (getMillis() / 1000) + "s" + msg + "]\n");
			}
		}
	}
	
	public long getMillis()
	{
		long d = System.currentTimeMillis() - currentTime;
		currentTime = System.currentTimeMillis();
		return d;
	}
}
