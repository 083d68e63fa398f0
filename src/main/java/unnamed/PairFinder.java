package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Collects overlapping Body pairs into a reused array. Right items are tested against every left
 * item, then against each other.
 */
public class PairFinder
{

	public class Pair
	{
		public Body first;
		public Body second;
		
		Pair()
		{
			first=null;
			second=null;
		}
	}
	
	
	public Pair[] pairs;
	public int pairCount;
	public static int totalPairs=0;
	
	public static int skipCount=0;
	public static int borderCheckTime=0;
	public static int innerLoops=0;
	public static int outerLoops=0;
	public static int hitCount=0;
	public Vector leftItems;
	public Vector rightItems;
	

	
	public PairFinder(Vector leftItems,Vector rightItems)
	{
		// The Pair slots are created once and overwritten each frame; ensureSlot adds more when a
		// frame needs them. pairCount marks how many of them are valid for the current frame.
		pairs=new Pair[50];
		pairCount=0;
		
		
		this.leftItems=leftItems;
		this.rightItems=rightItems;
		
		for(int i=0;i<50;i++)
		{
			pairs[i]=new Pair();
		}
	}

	public void findPairs()
	{
		totalPairs=0;
		skipCount=0;
		borderCheckTime=0;
		innerLoops=0;
		outerLoops=0;
		hitCount=0;
		
		pairCount=0;
		try
		{
			Enumeration e1=rightItems.elements();
			Enumeration e2;
			
			// Both loops end only when nextElement throws NoSuchElementException. An empty right
			// list skips straight to the handler below.
			while(true)
			{
				// Get item from right
				
				// Break if end of right list
				Body n=(Body)e1.nextElement();
				
				// Iterate over left list
				try
				{
					e2=leftItems.elements();
					while(true)
					{
						Body m=(Body)e2.nextElement();
						if(n.overlaps(m))
						{
							ensureSlot();
							pairs[pairCount].first=n;
							pairs[pairCount].second=m;
							pairCount++;
						}
					}
				}
				catch(NoSuchElementException e3)
				{
				}
			}
			
		}
		catch(NoSuchElementException e4)
		{
			// Right list exhausted: pair the right items with each other
			long len=rightItems.size();
			Body body1;
			Body body2;
			// Each unordered pair of right items is tested once, with j > i, and no item is tested
			// against itself. Fewer than two items run no iterations.
			for(int i=0;i<len-1;i++)
			{
				for(int j=i+1;j<len;j++)
				{
					body1=(Body)rightItems.elementAt(i);
					body2=(Body)rightItems.elementAt(j);
					
					if(body1.overlaps(body2))
					{
						ensureSlot();
						pairs[pairCount].first=body1;
						pairs[pairCount].second=body2;
						pairCount++;
					}
				}
			}
		}

	}
	
	/** Doubles the slots when every one of them is taken, so that no frame runs out of them. */
	private void ensureSlot()
	{
		if(pairCount==pairs.length)
		{
			Pair[] more=new Pair[pairs.length*2];
			System.arraycopy(pairs,0,more,0,pairCount);
			for(int i=pairCount;i<more.length;i++)
			{
				more[i]=new Pair();
			}
			pairs=more;
		}
	}
	
	public void resolvePairs()
	{
		if(pairCount>0)
		{
			for(int i=0;i<pairCount;i++)
			{
				// The first body of each pair receives the collision call, with the second as its
				// argument.
				pairs[i].first.collideWith(pairs[i].second);
			}
		}
	}
	
	public void update(long elapsed)
	{
		// Pairs must be found before they are resolved, because resolvePairs reads only the first
		// pairCount slots filled here.
		findPairs();
		resolvePairs();
	}
}
