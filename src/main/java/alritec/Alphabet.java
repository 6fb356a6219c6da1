package alritec;

import gnu.trove.map.hash.TObjectIntHashMap;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bijective map between entries (strings, rules) and indices 0..size()-1, handed out in first-seen
 * order. With counts turned on, every lookup while the alphabet still grows adds one to the
 * entry's count; after stopGrowth() unknown entries give -1 and counts stay as they are.
 */
public class Alphabet implements Serializable
{
	private static final long serialVersionUID = 1L;
	public TObjectIntHashMap<Object> map;
	public ArrayList<Object> reverseMap;
	public TObjectIntHashMap<Object> countMap;
	private boolean growthStopped;
	private boolean countsOn;

	public Alphabet()
	{
		// The no-entry value of -1 makes map.get return -1 for unknown entries, which lookupIndex
		// takes to mean unseen.
		map= new TObjectIntHashMap<Object>(10, 0.5f, -1);
		reverseMap= new ArrayList<Object>();
		countMap= new TObjectIntHashMap<Object>();
		growthStopped= false;
		countsOn= false;
	}

	public void turnOnCounts()
	{
		countsOn= true;
	}

	public void stopGrowth()
	{
		growthStopped= true;
	}

	public int lookupIndex(Object entry)
	{
		int index= map.get(entry);
		// Returns before counting, so counts are frozen once growth stops.
		if (growthStopped)
			return index;
		if (index == -1)
		{
			index= reverseMap.size();
			map.put(entry, index);
			reverseMap.add(entry);
		}
		if (countsOn)
			countMap.adjustOrPutValue(entry, 1, 1);
		return index;
	}

	public int size()
	{
		return reverseMap.size();
	}

	/*
	 * Weight of a feature: rare entries weigh more
	 */
	public double getScaleFactor(int index)
	{
		// Adding 5 keeps uncounted entries finite. A count of 2 gives sqrt(1/7), about 0.378; a
		// count of 0 gives sqrt(1/5).
		return Math.sqrt(1.0 / (countMap.get(reverseMap.get(index)) + 5));
	}
}
