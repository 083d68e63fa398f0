/*
 * Computes a table-driven CRC-32 checksum over a byte range; init() must run first to fill the
 * shared 256-entry lookup table, or compute() reads a null table.
 */
package unnamed;

public class Crc32 {
	
	private static int[] crc_table;

	public static void init() {
		Crc32.crc_table = new int[256];
		Crc32.build_table();
	}

	public static int compute(byte[] buffer, int offset, int len) {
		int crc32 = 0xffffffff;

		for (int i = 0; i < len; i++) {
			crc32 = (crc32 >>> 8) ^ Crc32.crc_table[((crc32 ^ buffer[offset + i]) & 0xff)];
		}

		return ~crc32;
	}

	private static void build_table() {
		int c;
		int n, k;

		for (n = 0; n < 256; n++) {
			c = n;
			for (k = 0; k < 8; k++) {
				if ((c & 1) != 0)
					c = 0xedb88320 ^ (c >>> 1);
				else
					c = c >>> 1;
			}
			crc_table[n] = c;
		}
	}
}
