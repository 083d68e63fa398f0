/*
 * Models a pool ball as a moving Body. update advances it by its velocity, works out which of
 * seven vertical table sectors it spans and applies friction. collide tests contact with pockets,
 * other balls and borders, and collideWith applies the response. Every ball's tests use one static
 * radius, which each create and load resets from the new ball's diameter. A dead ball has zero
 * velocity, its collide always returns false, and it is not painted. save and load serialize the
 * state in matching order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Ball extends Body {

	public boolean isDead()
	{
		return dead;
	}
	
	/**
	 * Zeroing both velocity components makes isStopped true. The dead flag then makes collide
	 * return false and paint draw nothing until resurrect clears it.
	 */
	public void die()
	{
		Log.debug("Ball: die!");
		
		velocityY = 0;
		velocityX = 0;
		
		dead = true;
	}
	
	/**
	 * Sets the inherited removed flag only for a ball already marked dead; a live ball is left
	 * unchanged.
	 */
	public void remove()
	{
		if (dead)
		{
			Log.debug("Ball: removal!");
			
			removed = true;
		}
	}
	
	/**
	 * Clears only the dead flag; position and velocity are left as they are.
	 */
	public void resurrect()
	{
		if (dead)
		{
			Log.debug("Ball: ressurect!");
			
			dead = false;
		}
	}
	

	
	/**
	 * Fields are read in the order save writes them after its leading int: type, position, saved
	 * position, velocity, and whether the ball is pocketed.
	 */
	public static Ball load(DataInputStream stream, Table table) throws IOException
	{
    	// The leading int that save writes before the type is not read here, so the stream must
    	// already be past it when load is called.
    	Log.debug("Ball: createBall from DataInputStream - " + stream);
    	
		int type = stream.readInt();

		Log.debug("Ball: load ball type - " + type);
		
		long x = stream.readLong();
		long y = stream.readLong();

		Log.debug("Ball: 2");
		
		long savedX = stream.readLong();
		long savedY = stream.readLong();

    	Log.debug("Ball: 3");
		
		long velocityX = stream.readLong();
		long velocityY = stream.readLong();

    	Log.debug("Ball: 4");
		
		// create loads the colour image and places the ball; the saved position and velocity are
		// then overwritten from the stream.
		Ball ball = create(table, type, x, y);

    	Log.debug("Ball: 5");
		
		ball.savedX = savedX;
		ball.savedY = savedY;
		ball.velocityX = velocityX;
		ball.velocityY = velocityY;
		ball.dead = stream.readBoolean();
		
		// As in create, this resets the static radius shared by all balls: a diameter of 4096
		// gives radius 2048 and radiusSquared 4194304.
		radius = ball.getDiameter() / 2;
    	radiusSquared = radius * radius;
    	
    	Log.debug("Ball: 6");
		return ball;
	}

	public void save(DataOutputStream stream) throws IOException
	{
    	Log.debug("-->Save ball id - " + 0);
		// Pocket.save writes 1 in this same leading position.
		stream.writeInt(0);

    	Log.debug("-->Save ball type - " + type);
		stream.writeInt(type);

    	Log.debug("-->Save ball x,y - " + getX() + "," + getY());
		stream.writeLong(getX());
		stream.writeLong(getY());

    	Log.debug("-->Save ball speeds");
		stream.writeLong(savedX);
		stream.writeLong(savedY);
		stream.writeLong(velocityX);
		stream.writeLong(velocityY);
		stream.writeBoolean(dead);
	}

	
	public Table owner;
	
	
	/**
	 * Type 0 builds a BlackBall and types 1 to 7 build a plain Ball, each with its own single
	 * image, placed at x, y. Any other type only logs a message.
	 */
	public static Ball create(Table owner, int type, long x, long y) {
		Ball ball = null;
		
		switch (type) {
		case 0:
			ball = new BlackBall(owner);
			ball.loadImages(new String[] { "/balls/black.png" });
			ball.setPosition(x, y);
			break;
		case 1:
			ball = new Ball(owner);
			ball.loadImages(new String[] { "/balls/white.png"	});
			ball.setPosition(x, y);
			break;
		case 2:
			ball = new Ball(owner);
			ball.loadImages(new String[] { "/balls/violet.png"	});
			ball.setPosition(x, y);
			break;
		case 3:
			ball = new Ball(owner);
			ball.loadImages(new String[] { "/balls/blue.png"	});
			ball.setPosition(x, y);
			break;
		case 4:
			ball = new Ball(owner);
			ball.loadImages(new String[] { "/balls/green.png"	});
			ball.setPosition(x, y);
			break;
		case 5:
			ball = new Ball(owner);
			ball.loadImages(new String[] { "/balls/orange.png"	});
			ball.setPosition(x, y);
			break;
		case 6:
			ball = new Ball(owner);
			ball.loadImages(new String[] { "/balls/red.png"		});
			ball.setPosition(x, y);
			break;
		case 7:
			ball = new Ball(owner);
			ball.loadImages(new String[] { "/balls/yellow.png"	});
			ball.setPosition(x, y);
			break;
		default:
			Log.debug("Unknown type - " + type);
			break;
		}

    	Log.debug("Ball: create ball at (" + ball.getX() + "," + ball.getY() +")");
		
		// save writes this value, so load can rebuild a ball with the same image.
		ball.type = type;
		
		// Cache radius and radiusSquared for speed up 
    	radius = ball.getDiameter() / 2;
    	radiusSquared = radius * radius;
    	
		return ball;
	}
	
	
	/**
	 * Three identical frame ranges, one per animation index, handed to setAnimation together with
	 * the loaded images.
	 */
	public static final int[][] frameRanges = new int[][]
 	{
 		new int[] {   0, 300 },	  // animationIndex : 0
 		new int[] {   0, 300 },   // animationIndex : 1
 		new int[] {   0, 300 },   // animationIndex : 2
 	};
	
    public Ball(Table owner) 
    {
    	this.owner = owner;

    	dead = false;
    }
    
    // Animations sets
    private Image[] images;

    /**
     * Each file becomes one Image in the same order. If any file fails to load, the exception is
     * printed and setAnimation is skipped.
     */
    private void loadImages(String[] filenames)
    {
    	try
    	{
    		images = new Image[filenames.length];
    		
    		for (int i = 0; i < filenames.length; i++) {
    			images[i] = Image.createImage(filenames[i]);
    		}
    		
    		setAnimation(images, frameRanges);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    
    
   	/**
   	 * Added straight to the position on each update, so it is in the same fixed-point units;
   	 * friction shrinks it and zeroes a component below 64.
   	 */
   	private long velocityX;
   	private long velocityY;
   	
    private long savedX;
    private long savedY;

    /**
     * One radius serves every ball in the ball and border tests, and each create or load
     * overwrites it.
     */
    public static long radius;
    public static long radiusSquared;

    public int type;

    private boolean dead;
    
    // shared vector used to push overlapping balls apart
    public static Vec2 separation = new Vec2(0L, 0L);
    
	/**
	 * Tests for contact but leaves velocities alone, except that two overlapping balls are moved
	 * apart here. It returns false at once for a dead ball, for the same object, or when no sector
	 * is shared. Unknown body kinds go to Body.collide.
	 */
	public boolean collide(Body body) 
	{
		if (dead) return false;
		
		if (this == body)
		{
			Log.debug("WTF!");
			return false;
		}
		
		// Bodies sharing none of the seven sectors cannot touch, so the exact distance tests below
		// are skipped.
		boolean hitAtSectors = false;

		// the table is split into 7 vertical sectors
		for (int i = 0; i < 7; i++) {
			if (this.sectors[i] && body.sectors[i]) {
				hitAtSectors = true;
				break;
			}
		}
		if (!hitAtSectors)
			return false;

		if (body instanceof Pocket) {

			// A stopped ball is never pocketed. Contact is a centre distance under twice the
			// pocket radius: with radius 2048 and centres 3000 apart, 9000000 < 16777216, so it
			// counts.
			if (isStopped()) return false;
			
			Pocket pocket = (Pocket) body;

			long ax = getX();
			long ay = getY();
			long ar = Pocket.radius;
			long bx = pocket.getX();
			long by = pocket.getY();
			long br = Pocket.radius;
			long rr = ar + br;
			long sx = bx - ax;
			long sy = by - ay;

			return sx * sx + sy * sy < rr * rr;

		} else if (body instanceof Ball) {

			Ball ball = (Ball) body;

			// Two resting balls are not tested, so touching balls at rest are left alone.
			if (isStopped() && ball.isStopped()) 
				return false;
			
			long ax = getX();
			long ay = getY();
			long bx = ball.getX();
			long by = ball.getY();
			// Compares squared distance with (2r)² to avoid a square root.
			boolean hit = ((bx - ax) * (bx - ax) + (by - ay) * (by - ay)) < 4 * radius * radius;

			if (hit) {
				// Push the balls apart so they no longer overlap
				long dx = bx - ax;
				long dy = by - ay;
				long dl = MathUtil.sqrt(dx * dx + dy * dy);

				// delta is half the overlap. With radius 2048 and centres 3000 apart, delta is
				// 548, and each ball moves 548 along the centre line, leaving them 4096 apart.
				long delta = (radius - dl / 2);
				separation.u = bx - ax;
				separation.v = by - ay;
				long length = separation.length();
				// Multiplying by delta before dividing by the length keeps precision in the long
				// components.
				separation.scaleInPlace(delta);
				separation.divideInPlace(length);

				setPosition(getX() - separation.u, getY() - separation.v);
				ball.setPosition(ball.getX() + separation.u, ball.getY() + separation.v);
			}

			return hit;

		} else if (body instanceof Border) {

			long start = System.currentTimeMillis();
			
			if (isStopped()) 
			{
				PairFinder.borderCheckTime += System.currentTimeMillis() - start;
				return false;
			}
			
			Border border = (Border) body;

			if (border.horizontal) {
				// For a horizontal border, the ball's position one velocity step ahead must lie
				// within radius of the border's y, with its x inside the span, ends included. The
				// vertical case mirrors this but excludes the ends. Any other border is tested as
				// a rectangle against a circle.
				if (Math.abs((getY() + velocityY) - border.getMinY()) >= radius)
					return false;

				long x = getX() + velocityX;
				long minx = border.getMinX();
				long maxx = border.getMaxX();

				return ((x >= minx) && (x <= maxx));
			} else if (border.vertical) {
				if (Math.abs((getX() + velocityX) - border.getMinX()) >= radius)
					return false;

				long y = getY() + velocityY;
				long miny = border.getMinY();
				long maxy = border.getMaxY();

				return ((y > miny) && (y < maxy));
			} else {
				long ax = getX() + velocityX;
				long ay = getY() + velocityY;
				long minx = border.getMinX();
				long miny = border.getMinY();
				long maxx = border.getMaxX();
				long maxy = border.getMaxY();

				return CollisionUtil.circleIntersectsRect(ax, ay, radiusSquared, minx, miny, maxx, maxy);
			}

		}

		return super.collide(body);
	}

	public boolean isStopped()
	{
		return (velocityX == 0L) && (velocityY == 0L);
	}
	
	/**
	 * Applies the response after collide reported contact; a pocket hands the event to
	 * Pocket.collideWith. For two balls, both are updated here, so each pair must be handled once.
	 */
	@Override
	public void collideWith(Body body) 
	{
		if (body instanceof Pocket) 
		{
			((Pocket) body).collideWith(this);
		}

		if (body instanceof Ball) {

			Ball other = (Ball) body;

			Vec2 U = new Vec2(velocityX, velocityY);
			Vec2 V = new Vec2(other.getVelocityX(), other.getVelocityY());
			Vec2 N = new Vec2(other.getX() - getX(), other.getY() - getY());

			// split both velocities into normal and tangential parts, then exchange the normal parts
			long lenN = N.length();
			// Un is N·(N·U)/|N|², divided in two steps. With N=(100,0) and U=(50,20), N·U=5000,
			// 5000/100=50, N·50=(5000,0), and dividing by 100 gives (50,0), so Ut=(0,20).
			Vec2 Un = Vec2.scale(N, N.dot(U) / lenN);
			Un.divideInPlace(lenN);
			Vec2 Ut = Vec2.subtract(U, Un);
			Vec2 Vn = Vec2.scale(N, N.dot(V) / lenN);
			Vn.divideInPlace(lenN);
			Vec2 Vt = Vec2.subtract(V, Vn);

			U = Vec2.add(Ut, Vn);
			V = Vec2.add(Vt, Un);

			velocityX = U.u;
			velocityY = U.v;
			other.velocityX = V.u;
			other.velocityY = V.v;
		} else if (body instanceof Border) {
			
			Border border = (Border) body;

			long minx = border.getMinX();
			long miny = border.getMinY();
			long maxx = border.getMaxX();
			long maxy = border.getMaxY();

			Vec2 D = Vec2.reflect(new Vec2(velocityX, velocityY), Vec2
					.swapped(new Vec2(maxx - minx, miny - maxy)));
			velocityX = D.u;
			velocityY = D.v;
		}
	}

	public long getVelocityX() {
		return velocityX;
	}

	public long getVelocityY() {
		return velocityY;
	}

	public void setVelocityX(long velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(long velocityY) {
		this.velocityY = velocityY;
	}

	/**
	 * Moves by the full velocity on each call; delta only goes to Body.update. Sector i spans
	 * widthFixed·i/7 to widthFixed·(i+1)/7, so with widthFixed 700, a ball at x 195 with diameter
	 * 20 spans 185 to 205 and is in sectors 1 and 2.
	 */
	@Override
	public void update(long delta) {
		super.update(delta);

		setPosition(getX() + velocityX, getY() + velocityY);

		for (int i = 0; i < 7; i++) {
			sectors[i] = ((getX() - getDiameter() / 2) < ((Table.widthFixed * (i + 1)) / 7L))
					&& ((getX() + getDiameter() / 2) > ((Table.widthFixed * i) / 7L));
		}

		// friction: lose 4% of the speed per step, stop when slow enough
		long absorbX = velocityX * 4L / 100L;
		long absorbY = velocityY * 4L / 100L;

		// The cutoff tests the speed before friction: 1000 becomes 960, while 64 becomes 62 and
		// then 0 on the next update.
		if (Math.abs(velocityX) < (1L << 6))
			velocityX = 0;
		else
			velocityX -= absorbX;

		if (Math.abs(velocityY) < (1L << 6))
			velocityY = 0;
		else
			velocityY -= absorbY;
	}
	
	/**
	 * Only the position is kept; velocity is not saved or restored.
	 */
	public void saveLocation()
	{
		savedX = getX();
		savedY = getY();
	}
	
	public void restoreLocation()
	{
		setPosition(savedX, savedY);
	}
    
	
    @Override
    public void paint(Graphics g, int x, int y) 
    {
    	if (!dead)
    	super.paint(g, x, y);
    }
}
