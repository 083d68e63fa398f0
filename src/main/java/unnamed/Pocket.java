/*
 * Represents a pocket as a static Body. create places it, gives it either an image or a fixed 4096
 * by 4096 size, and marks the sectors its span reaches. The contact test itself is left to
 * Ball.collide, and contact events go to the owning table through collideWith. All pockets share
 * one static radius, reset on each create and load. Pockets are never drawn.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Pocket extends Body {

	public Table	owner;
	public static long		radius;
	public static long		radiusSquared;
	
	public Pocket(Table table)
	{
		this.owner = table;
	}

	/**
	 * The leading 1 written by save must already be consumed. Since no image name is passed, a
	 * loaded pocket always gets the 4096 size.
	 */
	public static Pocket load(DataInputStream stream, Table table) throws IOException
	{
		long x = stream.readLong();
		long y = stream.readLong();
		Pocket pocket = create(table, null, x, y);

		radius = pocket.getDiameter() / 2;
    	radiusSquared = radius * radius;

    	return pocket;
	}

	public void save(DataOutputStream stream) throws IOException
	{
		stream.writeInt(1);
		stream.writeLong(getX());
		stream.writeLong(getY());
	}
	
	
	public static Pocket create(Table table, String imageName, long x, long y) 
	{
		Pocket pocket = new Pocket(table);

		try {
			if (imageName != null) {
				pocket.setImage(Image.createImage(imageName));
			} else {
				// 1 << 12 is 4096, giving radius 2048.
				pocket.setWidth(1 << 12);
				pocket.setHeight(1 << 12);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Cache radius and radiusSquared for speed up 
    	radius = pocket.getDiameter() / 2;
    	radiusSquared = radius * radius;

    	pocket.setPosition(x, y);
    	
    	// the table is split into 7 vertical sectors; the pocket is in those its span reaches into
    	for (int i = 0; i < 7; i++) {
			pocket.sectors[i] = ((pocket.getX() - pocket.getDiameter() / 2) 	< ((Table.widthFixed *(i + 1)) / 7L))
					&& ((pocket.getX() + pocket.getDiameter() / 2) > ((Table.widthFixed * i) / 7L));
		}   
    	
    	Log.debug("Pocket: create pocket");
		return pocket;
	}

	/**
	 * Against a ball it defers to Ball.collide, so both directions give the same answer. Against
	 * pockets, borders and flashes it never reports contact.
	 */
	public boolean collide(Body obj)
	{
		if (obj instanceof Ball)
		{
			return ((Ball) obj).collide(this);
		}
		else if (obj instanceof Pocket)
		{
			return false;
		}
		else if (obj instanceof Border)
		{
			return false;
		}
		else if (obj instanceof Flash)
		{
			return false;
		}

		return super.collide(obj);
	}
	
    public void collideWith(Body obj) 
    {
    	Log.debug("Pocket onCollide!");
    	
    	if (obj instanceof Ball)
    	{
    		owner.onBallPocketed(obj, this);
    	}
    }
    
    @Override
    public void paint(Graphics g, int x, int y) 
    {
    }
    
}
