package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class PngImageFactory
{
	private static final int COLOR_TYPE_PALETTE = 3;	// PNG colour type: indexed palette
	
	/* ----------------------------------------------------------------------------
	 * createImage
	 * ----------------------------------------------------------------------------
	 */
	
	public final static int TRANSFORM_REFLECT_HORIZONTAL =	(1 << 0);
	public final static int TRANSFORM_REFLECT_VERTICAL 	 =	(1 << 1);
	public final static int TRANSFORM_REFLECT_TOPLEFT	 =	(1 << 2);
	public final static int TRANSFORM_REFLECT_BOTTOMLEFT =	(1 << 3);
	public final static int TRANSFORM_SWAP_TOPLEFT		 =	(1 << 4);
	public final static int TRANSFORM_MODE_GRAYSCALE	 =	(1 << 5);
	public final static int TRANSFORM_MODE_DARK			 =	(1 << 6);
	public final static int TRANSFORM_MODE_LIGHT		 =	(1 << 7);
	public final static int TRANSFORM_MODE_SHIFT		 =	(1 << 8);
	

	/*
	 * Builds an indexed-colour PNG in memory and decodes it:
	 * signature, IHDR, PLTE, optional tRNS, IDAT (one stored zlib block), IEND.
	 * 
	 * palette holds the RGB colours (3 bytes per colour), indexes holds one row of palette indices per scanline.
	 * When indexTransparent is used, that palette entry is swapped with entry 0 and entry 0 is made transparent.
	 */
	public static Image createImage( byte[] palette, byte[][] indexes, int indexTransparent, int flags )
	{
		int lenY = indexes.length;
		int lenX = indexes[0].length;
		
		if (	(flags & TRANSFORM_REFLECT_TOPLEFT) != 0 ||
				(flags & TRANSFORM_SWAP_TOPLEFT   ) != 0		)
		{
			// rotated images swap their dimensions
			int swap = lenX;
			lenX = lenY;
			lenY = swap;
		}
		
		// get data size
		int lengthPalette  = palette.length;
		
		// check if we need a transparent color in the palette
		boolean bUseTransparency = (indexTransparent >= 0 && indexTransparent < lengthPalette);
		
		int lengthIndexes = (lenX + 1) * lenY;	// one extra filter type byte per scanline
		
		// Around the palette and the scanlines: signature 8, IHDR 25, PLTE 12, IDAT 23 and IEND 12
		// bytes. The tRNS chunk adds 13 bytes: 4 for the length, 4 for the type, 1 for the alpha
		// value and 4 for the CRC.
		int sizeofPNG = 80 + lengthPalette + lengthIndexes;
		
		if (bUseTransparency)
		{
			sizeofPNG += 13;					// tRNS chunk
		}

		byte[] encoded = new byte[sizeofPNG];

		int index = 0;
		
		// signature
		ByteUtil.writeInt( encoded, index, 0x89504E47 );
		index += 4;
		ByteUtil.writeInt( encoded, index, 0x0D0A1A0A );
		index += 4;
		
		// IHDR
		ByteUtil.writeInt( encoded, index, 13 );			// sizeof IHDR
		index += 4;
		ByteUtil.writeInt( encoded, index, 0x49484452 );	// "IHDR"
		index += 4;
		ByteUtil.writeInt( encoded, index, lenX );
		index += 4;
		ByteUtil.writeInt( encoded, index, lenY );
		index += 4;
		encoded[index] = 8;								// bit depth
		index++;
		encoded[index] = COLOR_TYPE_PALETTE;
		index++;
		ByteUtil.writeInt24( encoded, index, 0 );		// compression, filter and interlace methods
		index += 3;
		// The CRC covers the chunk type and the 13 data bytes (4+13 = 17), not the length field.
		ByteUtil.writeInt( encoded, index, Crc32.compute( encoded, index - 17, 17 ) );
		index += 4;
		
		// PLTE
		ByteUtil.writeInt( encoded, index, lengthPalette );
		index += 4;
		ByteUtil.writeInt( encoded, index, 0x504C5445 );	// "PLTE"
		index += 4;
		
		// palette colour transforms
		boolean bGrayscale	= (( flags & TRANSFORM_MODE_GRAYSCALE ) != 0);
		boolean bDark		= (( flags & TRANSFORM_MODE_DARK	  ) != 0);
		boolean bLight		= (( flags & TRANSFORM_MODE_LIGHT	  ) != 0);
		boolean bShift		= (( flags & TRANSFORM_MODE_SHIFT	  ) != 0);
		
		if (!bGrayscale && !bDark && !bLight && !bShift)
		{
			// write palette
			System.arraycopy( palette, 0, encoded, index, lengthPalette );
			index += lengthPalette;
		}
		else
		{
			for( int i=0; i<lengthPalette; i+=3 )
			{
				int r = ByteUtil.readUnsignedByte( palette, i );
				int g = ByteUtil.readUnsignedByte( palette, i + 1 );
				int b = ByteUtil.readUnsignedByte( palette, i + 2 );
				
				if (bGrayscale)
				{
					int gray = (r + g + b) / 3;
					r = gray;
					g = gray;
					b = gray;
				}
				
				if (bDark)
				{
					// Keeps about two fifths of the channel, e.g. 200 - 200/5*3 = 200 - 120 = 80.
					r -= r / 5 * 3;
					g -= g / 5 * 3;
					b -= b / 5 * 3;
				}
				
				if (bLight)
				{
					// Triples the channel and clamps it at 255, e.g. 100 becomes 300, clamped to
					// 255.
					r += r << 1;
					g += g << 1;
					b += b << 1;
					if (r > 255) { r = 255; }
					if (g > 255) { g = 255; }
					if (b > 255) { b = 255; }
				}
				
				if (bShift)
				{
					// move a third of green and blue into red
					int shiftG = g / 3;
					int shiftB = b / 3;
					r += shiftG + shiftB;
					if (r > 255) { r = 255; }
					g -= shiftG;
					b -= shiftB;
				}
				
				encoded[index++] = (byte)r;
				encoded[index++] = (byte)g;
				encoded[index++] = (byte)b;
			}
		}
		
		if (bUseTransparency)
		{
			// swap the transparent colour into palette entry 0
			int first = index - lengthPalette;
			int entry = first + indexTransparent * 3;
			
			int r = ByteUtil.readUnsignedByte( encoded, entry );
			int g = ByteUtil.readUnsignedByte( encoded, entry + 1 );
			int b = ByteUtil.readUnsignedByte( encoded, entry + 2 );
			
			encoded[entry]     = encoded[first];
			encoded[entry + 1] = encoded[first + 1];
			encoded[entry + 2] = encoded[first + 2];
			
			encoded[first]     = (byte)r;
			encoded[first + 1] = (byte)g;
			encoded[first + 2] = (byte)b;
		}
		
		// The CRC covers "PLTE" plus the palette and is computed after the swap, so it matches the
		// final bytes.
		ByteUtil.writeInt( encoded, index, Crc32.compute( encoded, index - lengthPalette - 4, lengthPalette + 4 ) );
		index += 4;
		
		// tRNS
		if (bUseTransparency)
		{
			ByteUtil.writeInt( encoded, index, 1 );
			index += 4;
			ByteUtil.writeInt( encoded, index, 0x74524E53 );	// "tRNS"
			index += 4;
			encoded[index] = 0;								// palette entry 0 is fully transparent
			index++;
			// The CRC covers "tRNS" plus its single data byte.
			ByteUtil.writeInt( encoded, index, Crc32.compute( encoded, index - 1 - 4, 5 ) );
			index += 4;
		}
		
		// IDAT
		ByteUtil.writeInt( encoded, index, 7 + lengthIndexes + 4 );
		index += 4;
		ByteUtil.writeInt( encoded, index, 0x49444154 );	// "IDAT"
		index += 4;
		ByteUtil.writeInt24( encoded, index, 0x789C01 );	// zlib header and final stored block marker
		index += 3;
		
		// The image goes out as a single stored block, so lengthIndexes must fit in 16 bits. E.g.
		// 10x5 gives (10+1)*5 = 55 = 0x0037, which is stored as bytes 37 00, followed by the
		// complement.
		int storedLength = halfSwap16( lengthIndexes );
		ByteUtil.writeShort( encoded, index, storedLength );
		index += 2;
		ByteUtil.writeShort( encoded, index, ~storedLength );
		index += 2;
		
		// Rows are emitted in output order, and each output pixel reads its source coordinate from
		// indexes.
		for( int y=0; y<lenY; y++ )
		{
			encoded[index++] = 0x00;		// filter type: none
			
			for( int x=0; x<lenX; x++ )
			{
				int xi = x;
				int yi = y;

				// The reflections are applied one after another in this order, so combining
				// several flags composes them.
				if ((flags & TRANSFORM_REFLECT_HORIZONTAL) != 0) { xi = (lenX - xi - 1); 			}
				if ((flags & TRANSFORM_REFLECT_VERTICAL  ) != 0) { yi = (lenY - yi - 1); 			}
				// lenX and lenY were swapped above, so this maps the output row and column back
				// onto the unrotated source.
				if ((flags & TRANSFORM_REFLECT_TOPLEFT   ) != 0) { yi = (lenX - 1) - xi; xi = y; 	}
				if ((flags & TRANSFORM_REFLECT_BOTTOMLEFT) != 0) { yi = (lenY - 1) - yi; xi = (lenX - 1) - xi;	}
				if ((flags & TRANSFORM_SWAP_TOPLEFT	     ) != 0) { xi = lenY - 1 - yi; yi = x;		}
				
				// compute palette index value
				int indexValue = (ByteUtil.readUnsignedByte( indexes[yi], xi ));
				
				// follow the palette swap of the transparent colour
				if (bUseTransparency)
				{
					// Pixel indices follow the palette swap: the transparent index and index 0
					// trade places.
					if (indexValue == indexTransparent)	{ indexValue = 0;					}
					else if (indexValue == 0) 			{ indexValue = indexTransparent;	}
				}
				
				encoded[index++] = (byte)indexValue;
			}
		}

		// The Adler-32 is computed over the uncompressed scanlines (including the filter bytes)
		// and written big-endian.
		ByteUtil.writeInt( encoded, index, adler32( encoded, index - lengthIndexes, lengthIndexes ) );
		index += 4;
		
		// write IDAT CRC
		ByteUtil.writeInt( encoded, index, Crc32.compute( encoded, index - 4 - lengthIndexes - 2 - 2 - 3 - 4, 11 + lengthIndexes + 4 ) );
		index += 4;
		
		// IEND
		ByteUtil.writeInt( encoded, index, 0 );
		index += 4;
		ByteUtil.writeInt( encoded, index, 0x49454E44 );	// "IEND"
		index += 4;
		ByteUtil.writeInt( encoded, index, 0xAE426082 );	// precomputed IEND CRC
		index += 4;
	
		return Image.createImage( encoded, 0, sizeofPNG );	
	}
	
	
	
	/**
	 * Adler-32 as used by zlib; taking the modulus on every byte keeps both sums below BASE, so
	 * nothing overflows.
	 */
	private static int adler32( byte[] data, int offset, int length )
	{
		final int BASE = 65521;

		int a1 = 1;
		int a2 = 0;
		
		for( int i=0; i<length; i++ )
		{
			// remove signed-ness
			int value = data[i + offset];
			if (value < 0) { value += 256; }

			a1 = (a1 + value) % BASE;
			a2 = (a2 + a1) % BASE;
		}
		
		// The high word is a2 and the low word is a1; the initial value for empty input is 1.
		return (a2 << 16) + a1;
	}
	
	
	
	/**
	 * E.g. 0x0037 becomes 0x3700; bits above 16 are dropped.
	 */
	private static int halfSwap16( int in )
	{
		// swaps the two low bytes: zlib stored block lengths are little endian
		
		int firstByte = (in >> 8) & 0xFF;
		int lastByte  = in & 0xFF;
		return ((lastByte << 8) | firstByte) & 0xFFFF;
	}
	
	
	
	/* ----------------------------------------------------------------------------
	 * Loader
	 * ----------------------------------------------------------------------------
	 */

	
	
	public static byte[] readPalette( DataInputStream in )
	{
		byte[] imagePalette = null;
		
		try
		{
			int colorsCount = in.readUnsignedByte();
			
			if (colorsCount == 0)		{ throw new Exception( "empty palette!" ); }
				
			imagePalette = new byte[colorsCount * 3];
			
			in.readFully( imagePalette );
		}
		catch( Exception e )
		{
			imagePalette = null;
			Log.error( "error reading palette - " + e );
		}
	
		return imagePalette;
	}
	

	
	public static byte[] loadPalette( String filename, int paletteIndex )
	{
		byte[] imagePalette = null;
		
		try
		{
			// header: entry count (1 byte), then the size of each entry (2 bytes each)
			
			DataInputStream in = new DataInputStream( filename.getClass().getResourceAsStream(filename) );
			
			int  i;
			byte b2[]       = new byte[2];
			
			// Each header entry is a 2-byte size. Entries are indexed from 0 to entryCount-1.
			int entryCount = in.readUnsignedByte();

			if (paletteIndex < 0 || paletteIndex > entryCount - 1)	{ throw new Exception( "palette index out of bounds" ); }
			
			// skip to requested palette index
			
			int skipSize = 0;
			
			for( i = 0; i < paletteIndex; i++ )	{ in.readFully( b2 );	skipSize += ByteUtil.readUnsignedShort( b2, 0 ); }

			in.readFully( b2 );	// this is the requested entry
			
			// skip remaining entries to reach palette data
			in.skipBytes( skipSize + ((entryCount - 1 - paletteIndex) << 1) );
			
			imagePalette = readPalette( in );
			
			// destroy loader
			in.close();
		}
		catch (Exception e)
		{
			imagePalette = null;
			Log.error( "Error loading palette " + paletteIndex + " from " + filename + " - " + e );
		}
		
		return imagePalette;
	}
	
	
	/**
	 * The layout is the same as for palettes. The requested entry's size is passed on so the
	 * height can be derived when no height tag exists. Returns null on error.
	 */
	public static ImageData loadImage( String filename, int imageIndex )
	{
		ImageData imageData = null;
		
		try
		{
			// header: entry count (1 byte), then the size of each entry (2 bytes each)
			
			DataInputStream in = new DataInputStream( filename.getClass().getResourceAsStream(filename) );
			
			int  i;
			byte b2[] = new byte[2];
			
			int entryCount = in.readUnsignedByte();

			if (imageIndex < 0 || imageIndex > entryCount - 1)	{ throw new Exception( "image index out of bounds" ); }
			
			// skip to requested image index
			
			int skipSize = 0;
			
			for( i = 0; i < imageIndex; i++ )	{ in.readFully( b2 );	skipSize += ByteUtil.readUnsignedShort( b2, 0 ); }

			in.readFully( b2 );	// this is the requested entry
			
			int sizeofImage = ByteUtil.readUnsignedShort( b2, 0 );
			
			// skip remaining entries to reach image data
			in.skipBytes( skipSize + ((entryCount - 1 - imageIndex) << 1) );
			
			imageData = new ImageData();
			imageData.readFrom( in, sizeofImage );
			
			// destroy loader
			in.close();
		}
		catch (Exception e)
		{
			imageData = null;
			Log.error( "Error loading image " + imageIndex + " from " + filename + " - " + e );
		}
		
		return imageData;
	}
}
