package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full screen that the game draws on. Keys are kept as bits: 1 left soft key, 2 right soft
 * key, 4 fire, 8 up, 16 down, 32 left, 64 right, 4194304 clear.
 */
public class GameCanvas extends Canvas
{
	private BilliardGame midlet;
	private int held;
	private int pressedSinceUpdate;
	private int pressed;

	public GameCanvas(BilliardGame midlet)
	{
		this.midlet=midlet;
		setFullScreenMode(true);
	}

	public BilliardGame getMidlet()
	{
		return midlet;
	}

	private int keyBit(int keyCode)
	{
		switch(keyCode)
		{
			// Raw codes are checked first, so these keys are never taken as game actions.
			case -6: return 1;
			case -7: return 2;
			case -8: return 4194304;
			default: break;
		}
		switch(getGameAction(keyCode))
		{
			case FIRE: return 4;
			case UP: return 8;
			case DOWN: return 16;
			case LEFT: return 32;
			case RIGHT: return 64;
			default: return 0;
		}
	}

	protected synchronized void keyPressed(int keyCode)
	{
		int bit=keyBit(keyCode);
		held|=bit;
		// Kept until the next update, so a press and release between two frames still counts.
		pressedSinceUpdate|=bit;
	}

	protected synchronized void keyReleased(int keyCode)
	{
		// A release clears only held; a pending press still reaches the next frame.
		held&=~keyBit(keyCode);
	}

	/** Keys pressed since the last frame count as pressed for this whole frame. */
	public void update(long elapsed)
	{
		synchronized(this)
		{
			// Copied and cleared together under the lock, so no press from the key thread is lost
			// in between.
			pressed=pressedSinceUpdate;
			pressedSinceUpdate=0;
		}
		BilliardGame.controller.update(elapsed);
	}

	public boolean isPressed(int key)
	{
		return (pressed&key)!=0;
	}

	public boolean isHeld(int key)
	{
		return (held&key)!=0;
	}

	protected void paint(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0,0,getWidth(),getHeight());
		BilliardGame.controller.paint(g);
		// Raised after every paint, whatever the controller drew.
		GameThread.getRenderSignal().raise();
	}
}
