package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/** Splits text into the lines that fit a width, at spaces and at each '\n'. */
public class TextWrapper
{
	public static String[] wrap(String text,Font font,int width)
	{
		return wrapWithBreaks(text,font,width,false);
	}

	/**
	 * With breakWords, a word wider than the line is cut over several lines; without, it keeps a
	 * line of its own.
	 */
	public static String[] wrapWithBreaks(String text,Font font,int width,boolean breakWords)
	{
		Vector lines=new Vector();
		String line="";
		int start=0;
		// The <= lets the text after the last separator make a line, so an empty text gives one
		// empty line.
		while(start<=text.length())
		{
			int space=text.indexOf(' ',start);
			int newline=text.indexOf('\n',start);
			int end=text.length();
			if(space>=0) { end=space; }
			if(newline>=0 && newline<end) { end=newline; }
			String word=text.substring(start,end);

			// A word wider than the whole line is kept whole when the line is empty.
			if(line.length()>0 && font.stringWidth(line+" "+word)>width)
			{
				lines.addElement(line);
				line=word;
			}
			else
			{
				line=(line.length()>0)? line+" "+word : word;
			}

			while(breakWords && line.length()>1 && font.stringWidth(line)>width)
			{
				int cut=line.length()-1;
				// cut never goes below 1, so each pass moves on even when a single character is
				// too wide.
				while(cut>1 && font.stringWidth(line.substring(0,cut))>width) { cut--; }
				lines.addElement(line.substring(0,cut));
				line=line.substring(cut);
			}

			// A '\n' or the end of the text closes the line; a space only separates words.
			if(end==newline || end==text.length())
			{
				lines.addElement(line);
				line="";
			}
			// Skips the separator. After the end of the text, start is length+1 and the loop
			// stops.
			start=end+1;
		}
		String[] result=new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
