package unnamed;

import javax.microedition.lcdui.Graphics;

/** An empty item that only takes up space. */
public class NullItem extends Sprite
{
	public NullItem(int width,int height)
	{
		this.width=width;
		this.height=height;
	}

	/**
	 * Draws nothing; only its size counts.
	 */
	public void paint(Graphics g,int x,int y,int anchor)
	{
	}
}
