/*
 * Checks the table's physics and rules by placing balls by hand. send() sets a ball's fixed-point
 * position and velocity and marks a shot as rolling, so the following frames move it. Ball 1 is
 * taken as the white ball, and the table's BlackBall is the cue ball. clearTable() kills every
 * other ball to end a level. The last test fills the high-score table before its game starts.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Emulator.start();
	}

	private static Ball ball(int index)
	{
		return (Ball)game.table.balls.elementAt(index);
	}

	/** Sets a ball rolling from (x, y) at (vx, vy) pixels a frame. */
	private static void send(Ball ball,int x,int y,int vx,int vy)
	{
		// Shifting by 8 turns pixels into 256 units a pixel, so (80, 90) becomes (20480, 23040).
		ball.setPosition(x<<8,y<<8);
		ball.setVelocityX(vx<<8);
		ball.setVelocityY(vy<<8);
		// Marks a shot in progress, as releasing fire does, so frames treat the balls as moving
		// and later end the shot.
		game.rolling=true;
	}

	/** Every coloured ball pocketed; the next frame ends the shot. */
	private static void clearTable()
	{
		for(int i=0;i<game.table.balls.size();i++)
		{
			// The BlackBall cue ball is spared; only the other balls are killed.
			if(!(ball(i) instanceof BlackBall))
			{
				ball(i).die();
			}
		}
		game.rolling=true;
		// This frame finds the shot over with no coloured ball left and moves on.
		frame();
	}

	@Test
	public void aBallBouncesOffABorder() throws Exception
	{
		newGame();
		BlackBall cue=game.table.cueBall;
		// Moving up 4 pixels a frame from row 30, the ball meets the top border within 8 frames
		// and comes back down; y above 8 pixels shows it did not pass into the border.
		send(cue,80,30,0,-4);
		frames(8);
		assertTrue(cue.getVelocityY()>0);
		assertTrue(cue.getY()>8<<8);
	}

	@Test
	public void aBallHitHeadOnTakesTheSpeedOfTheBallThatHitIt() throws Exception
	{
		newGame();
		Ball white=ball(1);
		BlackBall cue=game.table.cueBall;
		send(cue,80,90,0,-3);
		// Runs at most 20 frames, stopping once the white ball moves; the 20-pixel gap at 3 pixels
		// a frame closes in under 7 frames.
		for(int i=0;i<20 && white.getVelocityY()==0;i++)
		{
			frame();
		}
		// The white ball carries on at more than 2 of the 3 pixels a frame, and the cue ball keeps
		// under half a pixel (1<<7 is 128 units).
		assertTrue(white.getVelocityY()<-(2<<8));
		assertTrue(Math.abs(cue.getVelocityY())<1<<7);
	}

	@Test
	public void aFrameWithMoreOverlappingBallsThanFiftyPairsResolvesThemAll() throws Exception
	{
		newGame();
		for(int i=0;i<16;i++)
		{
			// Sixteen balls in a 4 by 4 block one pixel apart can form up to 120 overlapping
			// pairs, well over fifty; the test passes if roll() returns.
			Ball ball=Ball.create(game.table,2,(60+i%4)<<8,(60+i/4)<<8);
			ball.setVelocityX(1<<8);
			game.table.balls.addElement(ball);
		}
		game.rolling=true;
		roll();
	}

	@Test
	public void aBodyIsInTheSectorsItsSpanReaches() throws Exception
	{
		newGame();
		game.table.cueBall.setPosition(80<<8,150<<8);
		frame();
		// Pocket (8, 8) reaches pixels 0-16, the cue ball 75-85, the top border 20-140; the
		// sectors are 160/7 pixels wide
		boolean[][] expected={{true,false,false,false,false,false,false},
				{false,false,false,true,false,false,false},{true,true,true,true,true,true,true}};
		// The pocket spans sector 0 (0 to 22.9), the cue ball sits inside sector 3 (68.6 to 91.4),
		// and the border's 20 to 140 touches sectors 0 through 6.
		Body[] bodies={(Body)game.table.actors.elementAt(0),game.table.cueBall,(Body)game.table.actors.elementAt(6)};
		for(int i=0;i<bodies.length;i++)
		{
			assertArrayEquals(expected[i],bodies[i].sectors);
		}
	}

	@Test
	public void aPocketedBallFlashesScoresTheLevelAndLeavesTheTable() throws Exception
	{
		newGame();
		Ball white=ball(1);
		// From (24, 24), moving 2 pixels up and left each frame, the white ball reaches the pocket
		// at (8, 8), 16 pixels away on each axis, in about 8 frames.
		send(white,24,24,-2,-2);
		for(int i=0;i<20 && !white.isDead();i++)
		{
			frame();
		}
		assertTrue(white.isDead());
		// Pocketing a ball on level 1 scores 1 and adds a Flash at the end of balls.
		assertEquals(1,BilliardGame.score);
		assertTrue(game.table.balls.lastElement() instanceof Flash);
		roll();
		frames(25);
		assertFalse(game.table.balls.contains(white));
		// The white ball and the flash both leave, so 7 balls plus the flash become 6.
		assertEquals(6,game.table.balls.size());
	}

	@Test
	public void aPocketedCueBallUndoesTheShotAndCostsABall() throws Exception
	{
		newGame();
		// Records where the balls stand, so a pocketed cue ball can put them back.
		game.table.savePositions();
		Ball white=ball(1);
		send(game.table.cueBall,20,170,-2,2);
		send(white,136,24,2,-2);
		roll();
		assertFalse(game.table.cueBall.isDead());
		// Both balls go back to their saved rows 150 and 70. The white ball's pocketing does not
		// score, and ballsLeft drops from 3 to 2.
		assertEquals(150<<8,game.table.cueBall.getY());
		assertFalse(white.isDead());
		assertEquals(70<<8,white.getY());
		assertEquals(0,BilliardGame.score);
		assertEquals(2,BilliardGame.ballsLeft);
	}

	@Test
	public void aCueBallPocketedWhileAnotherRollsStaysPocketedThroughASaveAndARestart() throws Exception
	{
		newGame();
		game.table.savePositions();
		send(game.table.cueBall,20,170,-2,2);
		// Ball 1 rolls down at 1 pixel a frame, so the shot is still going when the cue ball
		// drops.
		send(ball(1),88,100,0,1);
		for(int i=0;i<20 && !game.table.cueBall.isDead();i++)
		{
			frame();
		}
		// After leaving and continuing from the save state, the cue ball is still pocketed, so the
		// shot's end puts it back and costs a ball.
		press(SOFT_RIGHT);
		game.table=null;
		select(DOWN,"Play");
		press(FIRE);
		select(DOWN,"Continue");
		press(FIRE);
		roll();
		assertEquals(150<<8,game.table.cueBall.getY());
		assertEquals(2,BilliardGame.ballsLeft);
	}

	@Test
	public void clearingATableLoadsTheNextLevelAndClearingTheLastEndsTheGame() throws Exception
	{
		newGame();
		clearTable();
		assertEquals(2,game.table.getLevel());
		// Level two racks 8 balls.
		assertEquals(8,game.table.balls.size());
		press(SOFT_RIGHT);
		assertTrue(Table.isSaveStatePresent());
		game.exit();

		// Clearing the second level, the last, ends the game; the game must also drop the
		// in-memory table and the save state written above.
		BilliardGame.score=0;
		clearTable();
		assertFalse(game.playing);
		assertNull(game.table);
		assertFalse(midlet.tableReady);
		assertFalse(Table.isSaveStatePresent());
		// A score of 0 does not rank: no name is asked
		assertEquals(0,midlet.play_scores);
		assertFalse(current() instanceof InputForm);
		assertTrue(text().startsWith("High scores "));
	}

	@Test
	public void aRankingScoreGoesIntoTheHighScoresWithTheNameTypedAndLasts() throws Exception
	{
		// A new 30 ranks after the two equal 30s, at index 3, pushing 10 and P3 down to index 4;
		// play_scores reports that as place 4.
		int[] scores={50,30,30,10};
		for(int i=0;i<scores.length;i++)
		{
			game.scores[i]=scores[i];
			game.names[i]="P"+i;
		}
		newGame();
		BilliardGame.score=30;
		BilliardGame.ballsLeft=1;
		// With one ball left, pocketing the cue ball ends the game.
		send(game.table.cueBall,20,170,-2,2);
		roll();
		assertFalse(game.playing);
		assertEquals(4,midlet.play_scores);
		assertEquals(30,game.scores[3]);
		assertEquals(10,game.scores[4]);
		assertEquals("P3",game.names[4]);

		InputForm form=(InputForm)shown(InputForm.class);
		((TextField)field(form,"field")).setString("Eve");
		form.commandAction((Command)field(form,"ok"),form);
		shown(GameCanvas.class);
		assertEquals("Eve",game.names[3]);
		assertTrue(text().contains(" 4. Eve 30 "));
		// A new start reads them back
		assertEquals("Eve",new GameController(midlet,canvas).names[3]);
	}
}
