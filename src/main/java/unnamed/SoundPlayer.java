package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds through MMAPI: sound N is the resource /soundN.wav. A player that has
 * stopped may not start again, so each sound is made anew before it plays.
 */
public class SoundPlayer
{
	/**
	 * There are four slots, so ids run from 0 to 3.
	 */
	private Player[] players=new Player[4];

	public void prepare(int id)
	{
		try
		{
			players[id]=Manager.createPlayer(getClass().getResourceAsStream("/sound"+id+".wav"),"audio/x-wav");
			players[id].prefetch();
		}
		catch(Exception e)
		{
			// A failed sound leaves its slot null; play and stop then log the exception instead of
			// throwing it.
			players[id]=null;
			Log.debug("Sound "+id+": "+e);
		}
	}

	/** loops is MMAPI's loop count: 1 plays once, -1 without end. */
	public void play(int id,int loops)
	{
		try
		{
			// Left unset for 1, which is the default loop count.
			if(loops!=1)
			{
				players[id].setLoopCount(loops);
			}
			players[id].start();
		}
		catch(Exception e)
		{
			Log.debug("Sound "+id+": "+e);
		}
	}

	public void stop(int id)
	{
		try
		{
			players[id].stop();
		}
		catch(Exception e)
		{
			Log.debug("Sound "+id+": "+e);
		}
	}

	public void stop()
	{
		for(int id=0;id<players.length;id++)
		{
			if(players[id]!=null)
			{
				stop(id);
			}
		}
	}

	/** Lets go of every player. */
	public void reset()
	{
		for(int id=0;id<players.length;id++)
		{
			if(players[id]!=null)
			{
				// Closed and cleared, so stop() skips this slot until prepare makes the player
				// again.
				players[id].close();
				players[id]=null;
			}
		}
	}
}
