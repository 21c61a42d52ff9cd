package unnamed;

/**
 * Standard reflected CRC-32 (polynomial 0xEDB88320), with its table built on first use.
 */
public final class Crc32 {

	private static int[] crcTable;

	// テーブルを生成

	private static void buildTable() {

		int bit;
		int data;
		crcTable = new int[256];

		for (int i = 0; i < 256; i++) {

			for (data = i, bit = 0; bit < 8; bit++) {

				// Shifts right one bit and XORs in the polynomial when the low bit was set.
				data = (data & 1) == 1 ? 0xEDB88320 ^ (data >>> 1)
						: (data >>> 1);
			}
			crcTable[i] = data;
		}
	}

	/**
	 * CRCの値をﾃｰﾌﾞﾙを使って計算します。 <br>
	 * テーブルをまだ生成していなかったら、 生成を行います。
	 * 
	 * @param data
	 *            The data.
	 * @param offset
	 *            The crc32 offset.
	 * @param length
	 *            The crc32 length.
	 * @return int
	 *            The value of crc32(not ~).
	 */
	private static int update(byte[] data, int offset, int length) {

		int crc32 = 0xffffffff;

		if (crcTable == null) {

			buildTable();
		}

		int tmp;

		for (int i = offset; i < length + offset; i++) {

			// The byte is sign-extended, but the & 0xFF keeps only the low 8 bits, giving a valid
			// table index.
			tmp = ((crc32 ^ data[i]) & 0xFF);

			crc32 = (crc32 >>> 8) ^ crcTable[tmp];
		}
		return crc32;
	}

	/**
	 * crc32 算法
	 * 
	 * @param data
	 *            The data.
	 * @param offset
	 *            The crc32 offset.
	 * @param length
	 *            The crc32 length.
	 * @return int
	 */
	public static int checksum(byte[] data, int offset, int length) {

		// The final inversion gives the usual CRC-32 value.
		return ~update(data, offset, length);
	}
}
