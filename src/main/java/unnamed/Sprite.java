/*
 * An abstract drawable with a width and height, plus a one-axis test of whether its span reaches a
 * given range.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {

	public abstract void paint( Graphics g, int x, int y, int color );
	
    public int getWidth()  { return width;  }
    public int getHeight() { return height; }
	
	public int width  = 0;
	public int height = 0;

	// true if the span [rangeY, rangeY + height] reaches into [otherRangeStart, otherRangeStart + otherRangeLength)
	public boolean overlapsRange( int rangeY, int otherRangeStart, int otherRangeLength )
	{
		if (rangeY >= otherRangeStart + otherRangeLength)
		{
			return false;
		}
		else if (rangeY + height < otherRangeStart)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
		

}
