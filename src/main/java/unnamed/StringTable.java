/*
 * Loads a fixed set of 46 strings from a resource that holds two UTF records: one long
 * concatenated text, and one whose characters give the string lengths. The lengths are used in
 * order to cut consecutive substrings into the shared static array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringTable
{
  public final static int TOTAL = 46;
  public static String[] strings = new String[TOTAL];

  public static void loadStrings(String name) throws IOException
  {
    InputStream stream = (StringTable.strings).getClass().getResourceAsStream(name);
    
    if (stream == null) throw new IOException(name + ": File not found");
    
    DataInputStream in = new DataInputStream(stream);
    
    String raw_data;
    String raw_length;
 
    try
    {
      raw_data = in.readUTF();
      raw_length = in.readUTF();
    }
    finally
    {
      in.close();
    }

    int length = raw_length.length();
    // A length record that does not have exactly TOTAL characters aborts the load before any slot
    // is overwritten.
    if (length != TOTAL) throw new IOException("Wrong string count: " +
      length);

    // each char of raw_length holds the length of one string in raw_data
    int offset = 0;
    for (int i = 0; i < TOTAL; i++) 
    {
      length = raw_length.charAt(i) & 0xFFFF;
      // With lengths 3 then 2, the first string is raw_data[0,3) and the second is raw_data[3,5);
      // a raw_data that is too short makes substring throw.
      strings[i] = raw_data.substring(offset, offset+length);
      offset += length;
    }

  }

}
