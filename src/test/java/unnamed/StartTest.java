package unnamed;

import static org.junit.Assert.*;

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
		GameThread.getUpdateTimer().raise();
		for(int i=0;i<40 && !Emulator.text().startsWith("Hints");i++)
		{
			Thread.sleep(50);
		}
		GameThread.getUpdateTimer().reset();
		assertEquals("Hints: On Sound: On ",Emulator.text());
	}
}
