package unnamed;

public final class CollisionUtil
{
	private CollisionUtil(){}

	/** True when the point of the rectangle nearest the centre lies inside the circle. */
	public static boolean circleIntersectsRect(long cx,long cy,long radiusSquared,long minX,long minY,long maxX,long maxY)
	{
		// Clamping cx into [minX, maxX] gives the nearest x, so dx is 0 when cx lies inside.
		long dx=cx-Math.max(minX,Math.min(cx,maxX));
		long dy=cy-Math.max(minY,Math.min(cy,maxY));
		// This is strict: touching at exactly the radius does not count.
		return dx*dx+dy*dy<radiusSquared;
	}
}
