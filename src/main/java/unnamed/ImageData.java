package unnamed;

import java.io.DataInputStream;

/** Indexed image: width, optional flag data and rows of palette indices. */
public class ImageData
{
	/**
	 * Fields are reset first so that a failed read leaves defaults: indexTransparent, anchorX,
	 * anchorY and userData are -1, and the rest are 0 or null.
	 */
	public void readFrom( DataInputStream in, int sizeofImage )
	{
		pixels = null;
		flagData = null;
		
		width	= 0;
		height	= 0;
		
		indexTransparent = -1;
		offsetX	= 0;
		offsetY	= 0;
		offsetL	= 0;
		
		anchorX	= -1;
		anchorY = -1;
		
		userData = -1;
		
		try
		{
			// load image header -- width:8C | flags:8C {, flagData }
			width = in.readUnsignedByte();
			
			// load flags
			int flags = in.readUnsignedByte();
			
			// The tag block holds flags bytes: a 1-byte tag, then its data. Tag 4 is a 1-byte
			// height, 0 is a 1-byte indexTransparent, 1 and 2 are two 4-byte offsets, 3 is two
			// 4-byte anchors, and 5 takes the rest. Other tags advance by one byte.
			if (flags > 0)
			{
				flagData = new byte[flags];
				in.readFully( flagData );
				
				int i = 0;
				
				while( i < flags )
				{
					byte f = flagData[i];
					
					i++;
					
					switch( f )
					{
						case 4:
						{
							height = ByteUtil.readUnsignedByte( flagData, i );
							i++;
						}
						break;

						case 0:
						{
							indexTransparent	= ByteUtil.readUnsignedByte( flagData, i );
							i++;
						}
						break;
						
						case 1:
						{
							offsetX	= ByteUtil.readInt( flagData, i );		i += 4;
							offsetY	= ByteUtil.readInt( flagData, i );		i += 4;
							offsetL	= 1;
						}
						break;
						
						case 2:
						{
							offsetX	= ByteUtil.readInt( flagData, i );		i += 4;
							offsetY	= ByteUtil.readInt( flagData, i );		i += 4;
							offsetL	= 2;
						}
						break;
						
						case 3:
						{
							anchorX	= ByteUtil.readInt( flagData, i );		i += 4;
							anchorY	= ByteUtil.readInt( flagData, i );		i += 4;
						}
						break;
						
						case 5:
						{
							// the rest of the flag data is user data
							userData = i;
							// userData holds the index into flagData where the user bytes start,
							// not a value.
							i = flags;
						}
						break;
					}
				}
			}
			
			if (height == 0)
			{
				if (sizeofImage > 0)
				{
					// The entry size minus the width byte and the tag bytes, divided by the row
					// width. E.g. size 51, flags 0, width 10 gives (51-1-0)/10 = 5 rows. A width
					// of 0 throws and is only logged.
					height = (sizeofImage - 1 - flags) / width;
				}
				else
				{
					throw new Exception( "length not specified and no height in user data!" );
				}
			}
			
			pixels = new byte[height][width];
			
			for( int yi=0; yi<height; yi++ )
			{
				in.readFully( pixels[yi] );
			}
		}
		catch( Exception e )	{ Log.error( "error reading image - " + e ); }
	}

	public byte[][] pixels;
	public byte[] flagData;
	public int width;
	public int height;
	public int indexTransparent;
	public int offsetX;
	public int offsetY;
	public byte offsetL;
	public int anchorX;
	public int anchorY;
	public int userData;
}
