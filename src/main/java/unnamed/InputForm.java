package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks for one line of text: a key (isKey) or the name for a new high score. Either way it then
 * goes back to the game's canvas.
 */
public class InputForm extends Form implements CommandListener
{
	private GameController game;
	private TextField field;
	private boolean isKey;
	/**
	 * The strings must be loaded before any form is built.
	 */
	private Command ok=new Command(StringTable.strings[33],Command.OK,1);
	private Command back=new Command(StringTable.strings[12],Command.BACK,2);

	public InputForm(GameController game,String title,String label,String text,int maxSize,boolean isKey)
	{
		super(title);
		this.game=game;
		this.isKey=isKey;
		field=new TextField(label,text,maxSize,TextField.ANY);
		append(field);
		addCommand(ok);
		addCommand(back);
		setCommandListener(this);
	}

	/**
	 * OK on a key form has the menu check the key: command 11 for a score key (the menu is busy
	 * with one), command 8 for a registration key. A name form then shows the high scores.
	 */
	public void commandAction(Command command,Displayable displayable)
	{
		// Back on a key form returns to the canvas with no check.
		if(isKey && command==ok)
		{
			game.code=field.getString();
			game.menu.deferAction(game.menu.isBusy? 11 : 8,-1);
		}
		if(!isKey)
		{
			if(command==ok)
			{
				// play_scores is 1-based, so this is the slot that gameOver filled.
				game.names[GameController.billiards.play_scores-1]=field.getString();
				game.saveScores();
			}
			// Shown whether or not a name was given, since gameOver already saved the default.
			game.showScores();
		}
		// Both kinds of form hand the screen back to the canvas.
		Display.getDisplay(GameController.billiards).setCurrent(game.canvas);
	}
}
