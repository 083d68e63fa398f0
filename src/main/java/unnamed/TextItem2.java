package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Lines of text drawn one below the other, each placed at x by the anchor. */
public class TextItem2 extends Sprite
{
	private String[] lines;
	private Font font;
	private int color;

	public TextItem2(String[] lines,Font font,int color)
	{
		this.lines=lines;
		this.font=font;
		this.color=color;
		// The size is fixed at construction; setColor never changes it.
		height=lines.length*font.getHeight();
		for(int i=0;i<lines.length;i++)
		{
			width=Math.max(width,font.stringWidth(lines[i]));
		}
	}

	public void setColor(int color)
	{
		this.color=color;
	}

	public void paint(Graphics g,int x,int y,int anchor)
	{
		g.setFont(font);
		g.setColor(color);
		for(int i=0;i<lines.length;i++)
		{
			// Each line sits one font height below the one before it.
			g.drawString(lines[i],x,y+i*font.getHeight(),anchor);
		}
	}
}
