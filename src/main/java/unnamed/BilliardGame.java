package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/** The MIDlet: starts the game and its loop. */
public class BilliardGame extends MIDlet
{
	public static GameController controller;
	public static int score;
	public static int ballsLeft;
	public static boolean needRedraw;

	/** A table to continue is kept, in play or saved. */
	public boolean tableReady;
	/** The 1-based rank of the last game's score among the high scores, 0 when it did not rank. */
	public int play_scores;

	private GameCanvas canvas;

	protected void startApp() throws MIDletStateChangeException
	{
		// startApp runs again after each pause, so this setup happens only the first time.
		if(canvas==null)
		{
			Log.init(this,false,Alert.FOREVER);
			Crc32.init();
			try
			{
				StringTable.loadStrings("/strings.bin");
			}
			catch(IOException e)
			{
				throw new MIDletStateChangeException(e.getMessage());
			}
			// Read once here; after that, play and gameOver in GameController keep it current.
			tableReady=Table.isSaveStatePresent();
			canvas=new GameCanvas(this);
			controller=new GameController(this,canvas);
			controller.menu=new MenuScreen(controller,canvas,this);
			controller.menu.buildMenu(MenuScreen.MENU_MAIN_HINT_TABLE);
			controller.menu.playMusic();
			new GameThread(canvas).start();
			Display.getDisplay(this).setCurrent(canvas);
		}
		// Raised on every start, including a resume after pauseApp reset it.
		GameThread.getUpdateSignal().raise();
	}

	protected void pauseApp()
	{
		GameThread.getUpdateSignal().reset();
	}

	protected void destroyApp(boolean unconditional)
	{
		GameThread.getUpdateSignal().reset();
		// Closes every player of the music sound player and empties its slots.
		controller.sound.reset();
	}
}
