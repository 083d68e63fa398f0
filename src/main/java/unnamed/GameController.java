package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Runs the game: the menu, or the table with its shots, levels and scores. GameCanvas calls
 * update and paint on every frame.
 */
public class GameController
{
	/**
	 * Clearing the table at this level ends the game instead of loading another level.
	 */
	final private static int LEVELS=2;
	/**
	 * The number of cue balls a game starts with. Each foul costs one, and at 0 the game is over.
	 */
	final private static int BALLS=3;
	final private static int PLAY_FIELD_Y=12;
	/**
	 * The number of degrees a held left or right key turns the aim on each frame.
	 */
	final private static int AIM_STEP=3;
	final private static String SCORES_STORE="highScores";

	/**
	 * Null when the registration answer gave no contact. A ranked score then shows the plain high
	 * scores.
	 */
	public static String contact;
	public static BilliardGame billiards;

	public boolean soundEnabled=true;
	public boolean showHints=true;
	public boolean effectsEnabled;
	public SoundPlayer sound=new SoundPlayer();
	public SoundPlayer effects=new SoundPlayer();

	public int[] scores=new int[10];
	public String[] names=new String[10];
	public String code;

	public MenuScreen menu;
	GameCanvas canvas;

	Table table;
	private Vector actors=new Vector();
	private Vector balls=new Vector();
	/**
	 * The finder shares these two Vectors, so they must be emptied in place and never replaced.
	 */
	private PairFinder pairFinder=new PairFinder(actors,balls);

	/** The table, not the menu, is on screen. */
	boolean playing;
	/** A shot is under way: the balls have not all stopped since it. */
	boolean rolling;
	private boolean charging;
	/**
	 * In degrees, from 0 to 359. 270 points up the screen, because sin gives -1 and y grows
	 * downward.
	 */
	int angle=270;
	/**
	 * Runs from 0 to 100 and is charged while fire is held.
	 */
	int power;

	public GameController(BilliardGame billiards,GameCanvas canvas)
	{
		GameController.billiards=billiards;
		this.canvas=canvas;
		loadScores();
	}

	/** Leaves the menu for the table: the game in progress, else the saved one, else a new one. */
	public void exit()
	{
		if(table==null)
		{
			if(!Table.isSaveStatePresent())
			{
				reset();
				return;
			}
			// Reached only when a save exists and no game is in memory.
			table=Table.restoreOrCreate(actors,balls);
		}
		play();
	}

	/** Starts a new game at level 1. */
	public void reset()
	{
		BilliardGame.score=0;
		BilliardGame.ballsLeft=BALLS;
		loadLevel(1);
		play();
	}

	private void loadLevel(int level)
	{
		actors.setSize(0);
		balls.setSize(0);
		table=Table.loadLevel(level,actors,balls);
	}

	private void play()
	{
		menu.stopMusic();
		effectsEnabled=soundEnabled;
		billiards.tableReady=true;
		// A table saved mid-shot resumes rolling rather than taking aim.
		rolling=!table.allBallsStill();
		charging=false;
		playing=true;
	}

	/** Back to the menu, with the table saved to be continued. */
	private void pause()
	{
		playing=false;
		table.saveState();
		menu.buildMenu(MenuScreen.MENU_MAIN_HINT_TABLE);
		menu.playMusic();
	}

	public void update(long elapsed)
	{
		if(!playing)
		{
			menu.update(elapsed);
			return;
		}
		// The right soft key leaves for the menu at any point, even mid-shot.
		if(canvas.isPressed(2))
		{
			pause();
			return;
		}

		table.updateAll(elapsed);
		pairFinder.update(elapsed);
		table.removeDeadActors();

		if(rolling)
		{
			if(table.allBallsStill())
			{
				endShot();
			}
			// Aim and fire are ignored until every ball has stopped.
			return;
		}

		if(canvas.isHeld(32))
		{
			// Adding 360 keeps the result from going negative: from 1 the aim becomes 1+360-3,
			// which is 358.
			angle=(angle+360-AIM_STEP)%360;
		}
		if(canvas.isHeld(64))
		{
			angle=(angle+AIM_STEP)%360;
		}
		// Fire held charges the power, its release shoots
		if(canvas.isPressed(4))
		{
			charging=true;
			power=0;
		}
		if(charging)
		{
			// Power gains 1 for every 10 ms, so a 40 ms frame adds 4 and a full charge takes one
			// second. A frame under 10 ms adds nothing.
			power=(int)Math.min(100,power+elapsed/10);
			// A press released before its first frame still shoots, with the power of that one
			// frame.
			if(!canvas.isHeld(4))
			{
				charging=false;
				// Saved before the shot so that a foul can put the balls back.
				table.savePositions();
				// The direction has length 256: an angle of 0 gives (256, 0).
				table.shoot(power,aimX(256),aimY(256));
				rolling=true;
			}
		}
	}

	private long aimX(int length)
	{
		// Truncated toward zero: at 45 degrees, a length of 256 gives 181.
		return (long)(Math.cos(Math.toRadians(angle))*length);
	}

	private long aimY(int length)
	{
		return (long)(Math.sin(Math.toRadians(angle))*length);
	}

	/** Once every ball has stopped: a foul undoes the shot, a cleared table moves on. */
	private void endShot()
	{
		rolling=false;
		if(table.isCueBallPocketed())
		{
			table.restorePositions();
			table.activateBalls();
			BilliardGame.score-=table.ballsInPocket;
			// Every foul costs one ball, and losing the last one ends the game.
			BilliardGame.ballsLeft--;
			if(BilliardGame.ballsLeft<=0)
			{
				gameOver();
			}
		}
		else
		{
			table.deactivateBalls();
			if(table.allBallsOut())
			{
				if(table.getLevel()<LEVELS)
				{
					loadLevel(table.getLevel()+1);
				}
				else
				{
					gameOver();
				}
			}
		}
	}

	/**
	 * The finished game is not offered to continue. A score that ranks goes into the high scores
	 * and its name is asked for, before the high scores are shown.
	 */
	private void gameOver()
	{
		playing=false;
		table=null;
		billiards.tableReady=false;
		try
		{
			// This fails when nothing was saved, and that case is only logged.
			RecordStore.deleteRecordStore(Table.saveStoreName);
		}
		catch(Exception e)
		{
			Log.debug("No saved table: "+e);
		}

		int rank=0;
		// Ties rank below the existing score, so a new 20 after 30 and 20 gets rank 2. A score of
		// 0 never ranks while the list holds zeros.
		while(rank<scores.length && scores[rank]>=BilliardGame.score)
		{
			rank++;
		}
		billiards.play_scores=0;
		if(rank<scores.length)
		{
			// Shifts the tail down by one place; the last entry falls off.
			System.arraycopy(scores,rank,scores,rank+1,scores.length-1-rank);
			System.arraycopy(names,rank,names,rank+1,names.length-1-rank);
			scores[rank]=BilliardGame.score;
			names[rank]=StringTable.strings[45];
			billiards.play_scores=rank+1;
			saveScores();
			// Saved before the name is asked for, so backing out keeps the default name.
			Display.getDisplay(billiards).setCurrent(new InputForm(this,StringTable.strings[34],StringTable.strings[41],names[rank],12,false));
		}
		else
		{
			showScores();
		}
		menu.playMusic();
	}

	/** The screen after a game: the high scores, or the score key's page for a ranked score. */
	void showScores()
	{
		// Needs both a ranked score and a contact from registration.
		menu.buildMenu((billiards.play_scores>0 && contact!=null)? MenuScreen.MENU_WAIT_FOR_WWW : MenuScreen.MENU_HIGH_SCORES);
	}

	private void loadScores()
	{
		try
		{
			RecordStore store=RecordStore.openRecordStore(SCORES_STORE,true);
			// Only record 1 is used. An empty store leaves the scores at 0 and the names null.
			if(store.getNumRecords()>0)
			{
				DataInputStream in=new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for(int i=0;i<scores.length;i++)
				{
					scores[i]=in.readInt();
					names[i]=in.readUTF();
				}
			}
			store.closeRecordStore();
		}
		catch(Exception e)
		{
			Log.debug("Loading high scores: "+e);
		}
	}

	public void saveScores()
	{
		try
		{
			ByteArrayOutputStream bytes=new ByteArrayOutputStream();
			DataOutputStream out=new DataOutputStream(bytes);
			for(int i=0;i<scores.length;i++)
			{
				out.writeInt(scores[i]);
				// writeUTF cannot take null, so an unnamed slot is saved as an empty string.
				out.writeUTF(names[i]==null? "" : names[i]);
			}
			byte[] data=bytes.toByteArray();
			RecordStore store=RecordStore.openRecordStore(SCORES_STORE,true);
			// The first save adds record 1, and every later save overwrites it.
			if(store.getNumRecords()>0)
			{
				store.setRecord(1,data,0,data.length);
			}
			else
			{
				store.addRecord(data,0,data.length);
			}
			store.closeRecordStore();
		}
		catch(Exception e)
		{
			Log.debug("Saving high scores: "+e);
		}
	}

	/**
	 * Asks the registration server named by the MIDlet's Registration-URL property. Its answer is
	 * plain text, one field a line: playerName, playerCode, description, labelOne, valueOne,
	 * labelTwo, valueTwo, labelThree, valueThree, message, prefix, suffix, contact.
	 */
	public void connect()
	{
		String[] fields=new String[13];
		try
		{
			HttpConnection http=(HttpConnection)Connector.open(billiards.getAppProperty("Registration-URL")
					+"?midlet="+billiards.getAppProperty("MIDlet-Name")+"&version="+billiards.getAppProperty("MIDlet-Version"));
			try
			{
				if(http.getResponseCode()!=HttpConnection.HTTP_OK)
				{
					throw new IOException("HTTP "+http.getResponseCode());
				}
				InputStream in=http.openInputStream();
				ByteArrayOutputStream bytes=new ByteArrayOutputStream();
				for(int b=in.read();b>=0;b=in.read())
				{
					bytes.write(b);
				}
				in.close();
				String text=new String(bytes.toByteArray(),"UTF-8");
				int start=0;
				// Every field, the last one too, must end in '\n'. Any text after the thirteenth
				// field is ignored.
				for(int i=0;i<fields.length;i++)
				{
					int end=text.indexOf('\n',start);
					if(end<0)
					{
						throw new IOException("Short answer");
					}
					fields[i]=text.substring(start,end);
					start=end+1;
				}
			}
			finally
			{
				http.close();
			}
		}
		catch(Exception e)
		{
			Log.debug("Registration: "+e);
			menu.buildMenu(MenuScreen.MENU_CONNECTION_ERROR);
			return;
		}
		MenuScreen.playerName=fields[0];
		MenuScreen.playerCode=fields[1];
		MenuScreen.description=fields[2];
		MenuScreen.labelOne=fields[3];
		MenuScreen.valueOne=fields[4];
		MenuScreen.labelTwo=fields[5];
		MenuScreen.valueTwo=fields[6];
		MenuScreen.labelThree=fields[7];
		MenuScreen.valueThree=fields[8];
		// The menu takes null, not an empty string, for no message and no contact
		MenuScreen.message=(fields[9].length()>0)? fields[9] : null;
		MenuScreen.prefix=fields[10];
		MenuScreen.suffix=fields[11];
		contact=(fields[12].length()>0)? fields[12] : null;
		menu.buildMenu(MenuScreen.MENU_ERROR_TABLE_ID);
	}

	public void paint(Graphics g)
	{
		if(!playing)
		{
			menu.paint(g);
			return;
		}
		table.draw(g,PLAY_FIELD_Y);
		int x=table.backgroundX();
		int y=table.backgroundY(PLAY_FIELD_Y);
		for(int i=0;i<actors.size();i++)
		{
			((Body)actors.elementAt(i)).paint(g,x,y);
		}
		for(int i=0;i<balls.size();i++)
		{
			((Body)balls.elementAt(i)).paint(g,x,y);
		}

		g.setColor(0x00ff00);
		if(!rolling)
		{
			// The aim from the cue ball: a short mark, or with hints a long line
			int length=showHints? 80 : 12;
			int cx=x+(int)(table.cueBall.getX()>>8);
			int cy=y+(int)(table.cueBall.getY()>>8);
			g.drawLine(cx,cy,cx+(int)aimX(length),cy+(int)aimY(length));
		}

		g.setFont(AppFonts.small);
		g.drawString(StringTable.strings[19]+" "+BilliardGame.score+"  "+StringTable.strings[21]+" "+BilliardGame.ballsLeft
				+"  "+StringTable.strings[22]+" "+table.getLevel(),2,0,Graphics.TOP|Graphics.LEFT);
		// The fixed positions 174, 200 and 207 fit a 176 by 208 screen, the size the tests draw
		// on.
		g.drawString(StringTable.strings[31],174,0,Graphics.TOP|Graphics.RIGHT);
		if(charging)
		{
			g.drawString(StringTable.strings[44],2,207,Graphics.BOTTOM|Graphics.LEFT);
			// The bar reaches 130 pixels at power 100; power 50 gives 65.
			g.fillRect(40,200,power*130/100,6);
		}
	}
}
