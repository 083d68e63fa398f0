package unnamed;

/** The cue ball, the one ball the player hits. */
public class BlackBall extends Ball
{
	public BlackBall(Table owner)
	{
		super(owner);
	}

	/** Sets off at power along (dvx, dvy), a direction of length 256. */
	public void hit(int power,long dvx,long dvy)
	{
		// The shift undoes the length of 256: power 100 with dvx 256 gives a velocity x of 100.
		setVelocityX(dvx*power>>8);
		setVelocityY(dvy*power>>8);
	}
}
