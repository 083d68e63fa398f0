/*
 * Drives the menu through the emulated canvas: each test starts from the main menu opened by a
 * queued action, moves the highlight with key presses, and checks the menu's text or the
 * controller's flags. The emulator is started once for the whole class.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Emulator.start();
	}

	@Before
	public void mainMenu()
	{
		open(MenuScreen.MENU_MAIN_HINT_TABLE);
	}

	@Test
	public void upAndDownMoveTheSelectionAndWrapAround() throws Exception
	{
		// Register is the item before Play, so one more DOWN wraps to the top.
		select(DOWN,"Register");
		press(DOWN);
		assertEquals("Play ",text(true));
		press(UP);
		assertEquals("Register ",text(true));
		press(UP);
		assertEquals("Credits ",text(true));
	}

	@Test
	public void optionsToggleHintsAndSoundAndBackReturns() throws Exception
	{
		select(DOWN,"Options");
		press(FIRE);
		select(DOWN,"Hints: On");
		press(FIRE);
		assertFalse(game.showHints);
		select(DOWN,"Sound: On");
		// The left soft key switches the highlighted setting as FIRE does.
		press(SOFT_LEFT);
		assertFalse(game.soundEnabled);
		assertEquals("Hints: Off Sound: Off ",text());

		// A soft key is queued on one frame and run on the next
		canvas.keyPressed(SOFT_LEFT);
		frame();
		assertFalse(game.soundEnabled);
		frame();
		canvas.keyReleased(SOFT_LEFT);
		assertTrue(game.soundEnabled);

		press(CLEAR);
		assertTrue(text().startsWith("Play "));
		select(DOWN,"Options");
		press(FIRE);
		press(SOFT_RIGHT);
		assertTrue(text().startsWith("Play "));
	}

	@Test
	public void infoAndCreditsScrollWithinTheirLimits() throws Exception
	{
		select(DOWN,"Credits");
		press(FIRE);
		assertTrue(text().endsWith("Thanks for playing! "));
		// The credits need scrolling, so the thumb is shorter than the scrollbar height less 3.
		assertTrue(game.menu.thumbHeight<game.menu.scrollbarHeight-3);

		press(CLEAR);
		select(UP,"Info");
		press(FIRE);
		assertEquals(0,game.menu.thumbOffset);
		canvas.keyPressed(DOWN);
		frames(200);
		int bottom=game.menu.thumbOffset;
		// Ten more frames with DOWN held leave the thumb where it was, so it has reached its
		// limit.
		frames(10);
		canvas.keyReleased(DOWN);
		assertTrue(bottom>0);
		assertEquals(bottom,game.menu.thumbOffset);
		assertTrue(bottom+game.menu.thumbHeight<=game.menu.scrollbarHeight-3);
		canvas.keyPressed(UP);
		frames(200);
		canvas.keyReleased(UP);
		assertEquals(0,game.menu.thumbOffset);
	}

	@Test
	public void highScoresListWhatTheControllerHolds() throws Exception
	{
		// Scores set straight in the controller's arrays are listed without a game being played.
		game.scores[0]=30;
		game.names[0]="Ann";
		game.scores[1]=20;
		game.names[1]="Bob";
		select(DOWN,"High scores");
		press(FIRE);
		assertEquals("High scores 1. Ann 30 2. Bob 20 ",text());
	}
}
