/*
 * Drives whole games through the emulator's keys and frames, then checks the table, the shot and
 * the menu that follow. The class starts the emulator once, before any test. Each test begins with
 * newGame(), and the shared game, canvas and midlet fields carry state from one call to the next.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Emulator.start();
	}

	@Test
	public void playLoadsLevelOneAndAShotSendsTheCueBallIntoTheRack() throws Exception
	{
		newGame();
		Table table=game.table;
		assertEquals(1,table.getLevel());
		assertEquals(12,table.actors.size());
		assertEquals(7,table.balls.size());
		// Positions are fixed point with 8 fraction bits, so 150<<8 is 38400, pixel row 150, where
		// the cue ball stands at the start of level one.
		assertEquals(150<<8,table.cueBall.getY());
		Ball white=(Ball)table.balls.elementAt(1);

		// Straight up: fire held charges the power, its release shoots
		canvas.keyPressed(FIRE);
		frames(25);
		canvas.keyReleased(FIRE);
		frame();
		assertTrue(game.rolling);
		roll();
		assertTrue(table.cueBall.getY()<150<<8);
		// The white ball starts at row 70, so a smaller y means the cue ball reached the rack and
		// pushed it up.
		assertTrue(white.getY()<70<<8);
		// This straight shot pockets nothing, so the score stays 0.
		assertEquals(0,BilliardGame.score);
	}

	@Test
	public void withHintsTheAimIsDrawnFromTheCueBall() throws Exception
	{
		newGame();
		// The point lies 40 pixels straight above the cue ball's start at (80, 150), moved by the
		// background's screen offset.
		int x=game.table.backgroundX()+80;
		int y=game.table.backgroundY(12)+150-40;
		game.showHints=true;
		frame();
		// Pure green there is the aim line; with hints off, the same frame draws something else at
		// that pixel.
		assertEquals(0x00ff00,pixel(x,y));
		game.showHints=false;
		frame();
		assertFalse(0x00ff00==pixel(x,y));
	}

	@Test
	public void leavingForTheMenuKeepsTheTableToContinueAlsoAfterARestart() throws Exception
	{
		newGame();
		// Turning right before the shot aims it off the vertical, so the cue ball ends away from
		// its start row.
		canvas.keyPressed(RIGHT);
		frames(10);
		canvas.keyReleased(RIGHT);
		press(FIRE);
		roll();
		long x=game.table.cueBall.getX();
		long y=game.table.cueBall.getY();
		assertTrue(y!=150<<8);
		// Leaving keeps the table in memory (tableReady) and also writes a save state.
		press(SOFT_RIGHT);
		assertFalse(game.playing);
		assertTrue(midlet.tableReady);
		assertTrue(Table.isSaveStatePresent());
		select(DOWN,"Play");
		press(FIRE);
		// With a table to continue, Play opens a choice between a new game and continuing.
		assertEquals("New game Continue ",text());
		select(DOWN,"Continue");
		press(FIRE);
		assertTrue(game.playing);
		assertEquals(x,game.table.cueBall.getX());

		// A new start has no table in memory: continue restores the saved one
		press(SOFT_RIGHT);
		// Clearing the table and ballsLeft means Continue must rebuild both from the save state:
		// level 1, 3 balls, the cue ball where it stopped and all 7 balls.
		game.table=null;
		BilliardGame.ballsLeft=0;
		select(DOWN,"Play");
		press(FIRE);
		select(DOWN,"Continue");
		press(FIRE);
		assertTrue(game.playing);
		assertEquals(1,game.table.getLevel());
		assertEquals(3,BilliardGame.ballsLeft);
		assertEquals(x,game.table.cueBall.getX());
		assertEquals(y,game.table.cueBall.getY());
		assertEquals(7,game.table.balls.size());
	}
}
