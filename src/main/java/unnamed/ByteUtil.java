/*
 * Reads and writes big-endian numbers in byte arrays, high byte first; wider operations are built
 * from narrower ones.
 */
package unnamed;

/** Big-endian reads and writes of numbers in byte arrays. */
public final class ByteUtil
{
	private ByteUtil(){}

	public static int readUnsignedByte(byte[] data,int offset)
	{
		return data[offset]&0xFF;
	}

	public static int readUnsignedShort(byte[] data,int offset)
	{
		return (readUnsignedByte(data,offset)<<8)|readUnsignedByte(data,offset+1);
	}

	public static int readInt(byte[] data,int offset)
	{
		// The top short shifted by 16 carries its high bit into the sign, so bytes FF FF FF FE
		// read back as -2.
		return (readUnsignedShort(data,offset)<<16)|readUnsignedShort(data,offset+2);
	}

	/**
	 * The byte casts keep only the low 8 bits, so higher bits of value are dropped.
	 */
	public static void writeShort(byte[] data,int offset,int value)
	{
		data[offset]=(byte)(value>>8);
		data[offset+1]=(byte)value;
	}

	public static void writeInt24(byte[] data,int offset,int value)
	{
		data[offset]=(byte)(value>>16);
		writeShort(data,offset+1,value);
	}

	public static void writeInt(byte[] data,int offset,int value)
	{
		writeShort(data,offset,value>>16);
		writeShort(data,offset+2,value);
	}
}
