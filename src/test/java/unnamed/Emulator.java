package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts the game in a headless MicroEmulator inside the test JVM, as the emulator starts it for a
 * player, then holds the game loop so that a test runs the frames itself.
 */
final class Emulator
{
	/**
	 * These are raw key codes. -6, -7 and -8 match the soft and clear codes that GameCanvas maps.
	 */
	static final int UP=-1, DOWN=-2, LEFT=-3, RIGHT=-4, FIRE=-5, SOFT_LEFT=-6, SOFT_RIGHT=-7, CLEAR=-8;

	static BilliardGame midlet;
	static GameController game;
	static GameCanvas canvas;
	static Image screen;

	private Emulator(){}

	static synchronized void start() throws Exception
	{
		// Started once per JVM, so later test classes reuse the same MIDlet and its state.
		if(midlet!=null)
		{
			return;
		}
		final DisplayComponent display=new NoUiDisplayComponent();
		final InputMethod input=new J2SEInputMethod();
		final FontManager fonts=new J2SEFontManager();
		EmulatorContext context=new EmulatorContext()
		{
			private DeviceDisplay deviceDisplay=new J2SEDeviceDisplay(this);
			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fonts; }
			// Resources are loaded from the test class path through the running MIDlet's class.
			public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		Common emulator=new Common(context);
		// The record stores live in memory, so no saved table or scores outlast a test run.
		emulator.initParams(new ArrayList(Arrays.asList("--rms","memory","--appclassloader","system",
				"unnamed.BilliardGame","--propertiesjad","src/main/midlet/MANIFEST.MF")),
				new DeviceEntry("Default device",null,"org/microemu/device/default/device.xml",true,false),J2SEDevice.class);
		emulator.initMIDlet(true);
		// Waits up to 5 seconds, 100 times 50 ms, for startApp to show the canvas.
		for(int i=0;i<100 && (BilliardGame.controller==null || current()!=BilliardGame.controller.canvas);i++)
		{
			Thread.sleep(50);
		}
		// Holds the game loop, as pauseApp does, so frames run only through frame().
		GameThread.getUpdateSignal().reset();
		Thread.sleep(200);
		game=BilliardGame.controller;
		canvas=game.canvas;
		midlet=GameController.billiards;
		// The image the frames paint on, sized to the screen positions the game draws at.
		screen=Image.createImage(176,208);
	}

	static Displayable current()
	{
		return Display.getDisplay(GameController.billiards).getCurrent();
	}

	/** The screen on show once it is of the given type: the display changes it a moment later. */
	static Displayable shown(Class type) throws Exception
	{
		// Waits up to 2 seconds, 40 times 50 ms.
		for(int i=0;i<40 && !type.isInstance(current());i++)
		{
			Thread.sleep(50);
		}
		assertTrue(type.isInstance(current()));
		return current();
	}

	/** One 40 ms frame of the game loop: update, then paint. */
	static void frame()
	{
		canvas.update(40);
		canvas.paint(screen.getGraphics());
	}

	static void frames(int count)
	{
		for(int i=0;i<count;i++)
		{
			frame();
		}
	}

	/** A key pressed for one frame and released in the next. */
	static void press(int keyCode)
	{
		canvas.keyPressed(keyCode);
		frame();
		// Released after one frame, so the key is pressed and held for that frame only.
		canvas.keyReleased(keyCode);
		frame();
	}

	/** Runs frames until every ball has stopped. */
	static void roll()
	{
		// At most 1000 frames, which is 40 seconds of game time.
		for(int i=0;i<1000 && game.rolling;i++)
		{
			frame();
		}
		assertFalse(game.rolling);
	}

	/** From wherever the game is, a new game through the menu. */
	static void newGame() throws Exception
	{
		if(game.playing)
		{
			// The right soft key first leaves a table that is in play.
			press(SOFT_RIGHT);
		}
		open(MenuScreen.MENU_MAIN_HINT_TABLE);
		select(DOWN,"Play");
		press(FIRE);
		// If Play did not start the table, New game is picked from the screen it opened.
		if(!game.playing)
		{
			select(DOWN,"New game");
			press(FIRE);
		}
		assertTrue(game.playing);
	}

	/** Presses key until the highlighted menu item reads item. */
	static void select(int key,String item) throws Exception
	{
		// Stops after 10 presses even if item was never reached; this does not fail.
		for(int i=0;i<10 && !text(true).equals(item+" ");i++)
		{
			press(key);
		}
	}

	static int pixel(int x,int y)
	{
		int[] rgb=new int[1];
		screen.getRGB(rgb,0,1,x,y,1,1);
		// The alpha is dropped, so colours compare as 0xRRGGBB.
		return rgb[0]&0xffffff;
	}

	/** Opens a menu screen the way the menu does, through a queued action and one more frame. */
	static void open(int screen)
	{
		// The queued action runs only on the next frame.
		game.menu.deferAction(0,screen);
		frame();
	}

	static Object field(Object owner,String name) throws Exception
	{
		// Looks only at the object's own class, not its superclasses.
		Field field=owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * The text of the menu screen on show, each line followed by a space, so that it reads the
	 * same however the lines wrap; with onlySelected, that of the highlighted item.
	 */
	static String text(boolean onlySelected) throws Exception
	{
		StringBuffer text=new StringBuffer();
		Vector items=(Vector)field(game.menu,"items");
		for(int i=0;i<items.size();i++)
		{
			Object item=items.elementAt(i);
			// An item counts as highlighted when its colour is 0xff0000.
			if(item instanceof TextItem2 && (!onlySelected || ((Integer)field(item,"color")).intValue()==0xff0000))
			{
				String[] lines=(String[])field(item,"lines");
				for(int j=0;j<lines.length;j++)
				{
					text.append(lines[j]).append(' ');
				}
			}
		}
		return text.toString();
	}

	static String text() throws Exception
	{
		return text(false);
	}
}
