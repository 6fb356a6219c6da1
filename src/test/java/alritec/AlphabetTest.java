/*
 * Checks Alphabet's index, count and scale-factor rules before and after stopGrowth on a two-entry
 * alphabet.
 */
package alritec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AlphabetTest {
	@Test
	public void indicesAndCountsGrowOnlyUntilGrowthStops() {
		Alphabet alphabet = new Alphabet();
		alphabet.turnOnCounts();
		assertEquals(0, alphabet.lookupIndex("NP"));
		assertEquals(1, alphabet.lookupIndex("VP"));
		assertEquals(0, alphabet.lookupIndex("NP"));
		assertEquals(2, alphabet.countMap.get("NP"));

		alphabet.stopGrowth();
		assertEquals(-1, alphabet.lookupIndex("PP"));
		assertEquals(2, alphabet.size());
		assertEquals(0, alphabet.lookupIndex("NP"));
		assertEquals(2, alphabet.countMap.get("NP"));
		// NP was looked up twice while the alphabet still grew, so its scale factor is
		// sqrt(1/(2+5)).
		assertEquals(Math.sqrt(1.0 / 7), alphabet.getScaleFactor(0), 1e-12);
	}
}
