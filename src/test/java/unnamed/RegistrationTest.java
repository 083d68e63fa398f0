/*
 * Runs the registration flow against a local HTTP server on port 8765, started as a child Java
 * process from stubs/RegistrationServer.java, with an optional contact address as its argument. A
 * test that needs the server starts its own, and stopServer ends it after the test so the port is
 * free. The last test starts none, so the game's request finds nothing listening. register() opens
 * the register page and confirms; enterKey() fills the key form and submits it; the tests then
 * read the text the game shows.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import java.io.File;
import java.net.Socket;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class RegistrationTest
{
	/**
	 * Null when a test starts no server, in which case stopServer does nothing.
	 */
	private Process server;

	@BeforeClass
	public static void start() throws Exception
	{
		Emulator.start();
	}

	/** The registration server's stand-in, on the port of the MIDlet's Registration-URL. */
	private void startServer(String... contact) throws Exception
	{
		// The java launcher of the running JVM runs the single source file directly, with no
		// separate compile step.
		String java=System.getProperty("java.home")+File.separator+"bin"+File.separator+"java";
		ProcessBuilder builder=new ProcessBuilder(java,"stubs/RegistrationServer.java","8765");
		for(int i=0;i<contact.length;i++)
		{
			builder.command().add(contact[i]);
		}
		server=builder.inheritIO().start();
		// Polls the port up to 100 times, 100 ms apart (about 10 seconds), and returns at the
		// first connection that opens.
		for(int i=0;i<100;i++)
		{
			try
			{
				new Socket("localhost",8765).close();
				return;
			}
			catch(Exception e)
			{
				Thread.sleep(100);
			}
		}
		fail("The registration stand-in did not start");
	}

	@After
	public void stopServer() throws Exception
	{
		if(server!=null)
		{
			server.destroy();
			// Waiting for the process to exit lets the port close before the next test starts its
			// own server.
			server.waitFor();
		}
	}

	private static void register() throws Exception
	{
		open(MenuScreen.MENU_MAIN_HINT_TABLE);
		press(SOFT_RIGHT);
		assertTrue(text().startsWith("Registering"));
		press(SOFT_LEFT);
	}

	/** Types a key into the form on show and presses OK; the menu checks it on the next frame. */
	private static void enterKey(String key) throws Exception
	{
		InputForm form=(InputForm)shown(InputForm.class);
		((TextField)field(form,"field")).setString(key);
		// Calls the form's command handler directly with its ok command, as pressing OK would.
		form.commandAction((Command)field(form,"ok"),form);
		shown(GameCanvas.class);
		frame();
		// game.code holding the typed key shows the form passed it back to the game.
		assertEquals(key,game.code);
	}

	@Test
	public void withoutAContactTheServersAnswerIsShownAndEveryKeyIsRefused() throws Exception
	{
		startServer();
		register();
		String answer=text();
		// Without a contact the server's text is shown as received, including its Status line.
		assertTrue(answer.startsWith("Registration data received. Press Check to test your key. "));
		assertTrue(answer.contains("Status : unpaid"));
		// The empty contact line the server sends leaves contact null.
		assertNull(GameController.contact);

		press(SOFT_LEFT);
		// Checking with no key fails and names the player and code the server gave.
		assertTrue(text().startsWith("The key is not valid for Player "+MenuScreen.playerName+" code "+MenuScreen.playerCode));
		press(SOFT_RIGHT);
		select(DOWN,"Enter key");
		press(FIRE);
		assertTrue(text().startsWith("Send your registration message by SMS"));
		press(SOFT_LEFT);
		enterKey("12345");
		// With no contact, a wrong key shows the SMS message the player should send.
		assertEquals("Sorry, that failed. Send this message to get a valid key: "+MenuScreen.message+" ",text());
	}

	@Test
	public void withAContactTheKeyPageIsShownAndAScoreKeyIsRefused() throws Exception
	{
		startServer("localhost/key");
		register();
		assertEquals("localhost/key",GameController.contact);
		// A contact becomes the start of the message, followed by ?code= and the code.
		assertTrue(MenuScreen.message.startsWith("localhost/key?code="));
		press(SOFT_RIGHT);
		select(DOWN,"Enter key");
		press(FIRE);
		// The address is cut over lines at the text's width
		assertTrue(text().replace(" ","").endsWith(MenuScreen.message));

		// A game whose score ranks leads to the score key
		newGame();
		// Score 5 with one ball left, and the cue ball killed during a shot, ends the game on the
		// next frame with a ranking score.
		BilliardGame.score=5;
		BilliardGame.ballsLeft=1;
		game.table.cueBall.die();
		game.rolling=true;
		frame();
		InputForm name=(InputForm)shown(InputForm.class);
		// Backing out of the name form leads to the score key page instead of the high scores.
		name.commandAction((Command)field(name,"back"),name);
		shown(GameCanvas.class);
		assertTrue(text().startsWith("Your score made the high scores."));
		press(SOFT_LEFT);
		assertTrue(game.menu.isBusy);
		enterKey("678");
		// A wrong score key shows only the failure text, with no message to send.
		assertEquals("Sorry, that failed. ",text());
	}

	@Test
	public void withTheServerDownTheConnectionErrorIsShown() throws Exception
	{
		// No server runs in this test, so the request to port 8765 fails.
		register();
		assertEquals("Sorry, that failed. ",text());
	}
}
