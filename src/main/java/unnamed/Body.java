package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A thing on the table. Its centre and size are in 8-bit fixed point. sectors marks which of the
 * table's seven vertical strips it reaches. Its picture is an animation of {image index, duration
 * in ms} frames; an active body plays it once and is then removed.
 */
public class Body implements Actor, Drawable
{
	private long x;
	private long y;
	private long width;
	private long height;

	public boolean[] sectors=new boolean[7];
	public boolean active;
	public boolean removed;

	private Image[] images;
	private int[][] frames;
	private int frame;
	private long frameTime;

	public long getX()
	{
		return x;
	}

	public long getY()
	{
		return y;
	}

	public void setPosition(long x,long y)
	{
		this.x=x;
		this.y=y;
	}

	public long getDiameter()
	{
		return width;
	}

	public void setWidth(long width)
	{
		this.width=width;
	}

	public void setHeight(long height)
	{
		this.height=height;
	}

	public void setImage(Image image)
	{
		setAnimation(new Image[]{image},new int[][]{{0,0}});
	}

	/** The body takes the size of the first image. */
	public void setAnimation(Image[] images,int[][] frames)
	{
		this.images=images;
		this.frames=frames;
		frame=0;
		frameTime=0;
		// Shifted into 8-bit fixed point, so a 20-pixel image gives 5120.
		width=(long)images[0].getWidth()<<8;
		height=(long)images[0].getHeight()<<8;
	}

	public boolean collide(Body body)
	{
		return false;
	}

	public void collideWith(Body body)
	{
	}

	/**
	 * This defaults to collide, so a subclass that overrides collide changes both.
	 */
	public boolean overlaps(Body body)
	{
		return collide(body);
	}

	public void update(long elapsed)
	{
		// A body that is not active keeps its frame and never expires here.
		if(!active)
		{
			return;
		}
		frameTime+=elapsed;
		// One long update may pass several frames. The single {0,0} frame that setImage makes ends
		// an active body on its first update.
		while(frameTime>=frames[frame][1])
		{
			frameTime-=frames[frame][1];
			// Once the last frame has passed, the body is done and isExpired reports it.
			if(frame==frames.length-1)
			{
				active=false;
				removed=true;
				return;
			}
			frame++;
		}
	}

	public void paint(Graphics g,int x,int y)
	{
		if(images!=null)
		{
			// Drawn centred on its position, turned back into whole pixels and offset by (x, y).
			g.drawImage(images[frames[frame][0]],x+(int)(this.x>>8),y+(int)(this.y>>8),Graphics.HCENTER|Graphics.VCENTER);
		}
	}

	public boolean isExpired()
	{
		return removed;
	}

	/** A body that lasts only a moment, such as a flash, is not saved. */
	public void save(DataOutputStream out) throws IOException
	{
	}
}
