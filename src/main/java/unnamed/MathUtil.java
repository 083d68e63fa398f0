package unnamed;

public final class MathUtil
{
	private MathUtil(){}

	/** The integer square root, rounded down; 0 for n of 0 or less. */
	public static long sqrt(long n)
	{
		if(n<=0)
		{
			return 0;
		}
		long x=n;
		long y=(x+1)>>1;
		// Newton steps downward from n: for 10 the guesses go 10, 5, 3.
		while(y<x)
		{
			x=y;
			y=(x+n/x)>>1;
		}
		return x;
	}
}
