package unnamed;

import javax.microedition.lcdui.Font;

/** The two fonts of the menu and the table. */
public final class AppFonts
{
	private AppFonts(){}

	/**
	 * Built once when the class loads, and shared by every screen.
	 */
	public static final Font small=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	public static final Font normal=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
}
