/*
 * Checks start-up: the MIDlet shows the main menu, the game loop runs the menu while the update
 * signal is raised, and ImageData reads a whole image from a stream that gives one byte a read.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Emulator.start();
	}

	@Test
	public void theMidletShowsTheMainMenuOverTheSplashAndItsLoopRunsIt() throws Exception
	{
		assertSame(Emulator.canvas,Emulator.current());
		assertEquals("Play Options High scores Info Credits Register ",Emulator.text());
		Emulator.frame();
		// splash.bin's grey, darkened
		assertEquals(0x353535,Emulator.pixel(1,1));

		// The loop runs the menu while the update signal is up
		Emulator.game.menu.deferAction(0,MenuScreen.MENU_OPTIONS);
		GameThread.getUpdateSignal().raise();
		for(int i=0;i<40 && !Emulator.text().equals("Hints: On Sound: On ");i++)
		{
			Thread.sleep(50);
		}
		// Lowering the signal again stops the loop updating under the checks that follow.
		GameThread.getUpdateSignal().reset();
		assertEquals("Hints: On Sound: On ",Emulator.text());
	}

	@Test
	public void anImageIsReadWholeFromAStreamThatGivesOneByteAReadAndATallHeightTag() throws Exception
	{
		// width 2, a 2-byte tag block holding height 200, then 200 rows of 2 bytes
		byte[] data=new byte[404];
		data[0]=2;
		data[1]=2;
		data[2]=4;
		data[3]=(byte)200;
		for(int i=4;i<data.length;i++)
		{
			// Each row's two bytes hold its row number, so row 199 reads 199, 199, stored as the
			// signed byte -57.
			data[i]=(byte)((i-4)/2);
		}
		InputStream trickle=new ByteArrayInputStream(data)
		{
			public synchronized int read(byte[] buffer,int offset,int length)
			{
				// Capping every read at one byte makes readFrom keep reading until it has all the
				// bytes it asked for.
				return super.read(buffer,offset,Math.min(length,1));
			}
		};
		ImageData image=new ImageData();
		image.readFrom(new DataInputStream(trickle),data.length);
		assertEquals(200,image.pixels.length);
		assertArrayEquals(new byte[]{(byte)199,(byte)199},image.pixels[199]);
	}
}
