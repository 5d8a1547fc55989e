/*
 * Turns text into a string of octal digits and back again. The first character of the result tells
 * which scheme was used. encode picks "0" plus encodeOctal when every character is tab or 0x20 to
 * 0x7F. Otherwise it picks "1" plus encodeHexToOctal, which feeds toHexUnicode's big-endian UTF-16
 * hex through a 4-bit to 3-bit repacker. decode reverses either path by way of decodeOctal or
 * fromHexUnicode.
 */
package com.qihoo360.voicebarcode;

public final class CodingHelper {

	/** 缓存当前环境是否为小端字序.<br> */
	private static Boolean cachedLittleEndian = null;

	/**
	 * 确定当前环境是否为小端字序.<br>
	 * 
	 * @return true为小端字序, false为大端字序
	 */
	private static boolean isLittleEndian() {
		if (cachedLittleEndian == null) {
			try {
				// A big-endian byte order mark starts with 0xFE, which is -2 as a signed byte, so
				// any other first byte is treated as little-endian.
				byte[] b = "123".getBytes("UNICODE");
				cachedLittleEndian = (b[0] != -2);
			} catch (Exception e) {
				return false;
			}
		}
		return cachedLittleEndian;
	}

	/**
	 * 将一个字节编码成16进制<br>
	 * 总是返回2个字符,不足二个前面自动补0<br>
	 * 
	 * @param b
	 *            字节
	 * @return 16进制字符
	 */
	private static String toHex(byte b) {
		// Masking to 0..255 undoes sign extension; values below 0x10 get a leading "0", so 0x0A
		// becomes "0A".
		int i = 0xFF & b;
		StringBuilder hex = new StringBuilder();
		hex.append((i < 0x10) ? "0" : "");
		hex.append(Integer.toHexString(i).toUpperCase());
		return hex.toString();
	}

	/**
	 * 将字符串编码成16进制形式<br>
	 * 使用UNICODE大端字序.<br>
	 * 
	 * @param s
	 *            需要编码的字符串
	 * @return 编码后的16进制形式字符串,出错时返回null
	 */
	private static String toHexUnicode(String s) {
		if (s == null || s.length() <= 0)
			return null;

		byte[] b;
		try {
			b = s.getBytes("UNICODE");
			//自己转换成大端序
			if (isLittleEndian()) {
				for (int i = 0; i < b.length && i + 1 < b.length; i += 2) {
					byte a = b[i];
					b[i] = b[i + 1];
					b[i + 1] = a;
				}
			}
		} catch (Exception e) //转换出错
		{
			return null;
		}

		StringBuffer hex = new StringBuffer();
		StringBuffer block = null;
		int wordCount = 0;
		//跳过开头的BOM
		for (int i = 2; i < b.length && i + 1 < b.length; i += 2) {
			// Index 0 and 1 hold the byte order mark and are skipped; each step reads one UTF-16
			// unit.
			int high = 0xFF & b[i];
			int low = 0xFF & b[i + 1];
			// An ASCII unit becomes two hex digits whose first digit is 0 to 7, which the decoder
			// reads as a single-unit item.
			if (high == 0 && (low & 0x80) == 0) //0xxx为1块 
			{
				if (block != null) //将缓存的数据刷入
				{
					// The prefix digit 16 - wordCount lies in 8..F, so its top bit marks a block;
					// a single U+4E2D gives "F4E2D".
					hex.append(Integer.toHexString(16 - wordCount).toUpperCase());
					hex.append(block);

					block = null;
					wordCount = 0;
				}

				hex.append(toHex((byte) low));
			} else //其他字符放入块中
			{
				if (block == null) {
					block = new StringBuffer();
					wordCount = 0;
				}
				block.append(toHex((byte) high));
				block.append(toHex((byte) low));

				wordCount++;
				// Capping a block at 8 units keeps the prefix at 8 or higher.
				if (wordCount == 8) //8个字了要填一个块进去
				{
					hex.append(Integer.toHexString(16 - wordCount).toUpperCase());
					hex.append(block);

					block = null;
					wordCount = 0;
				}
			}
		}
		if (block != null) {
			hex.append(Integer.toHexString(16 - wordCount).toUpperCase());
			hex.append(block);
		}

		return hex.toString();
	}

	/**
	 * 将16进制解码为字符串<br>
	 * 使用UNICODE大端字序.<br>
	 * 
	 * @param s
	 *            {@link #toHexUnicode}编码的16进制数
	 * @return 解码后的字符串,出错时返回null
	 */
	private static String fromHexUnicode(String s) {
		if (s == null || s.length() <= 1)
			return null;

		int len = s.length();
		// Each two-digit ASCII item yields two bytes, and each block of 1 + 4n digits yields 2n
		// bytes, so len + 2 bytes always suffice.
		byte[] b = new byte[len + 2];
		b[0] = -2;
		b[1] = -1; //大端序BOM

		int bindex = 2;
		for (int index = 0; index < len;) {
			String tmp = s.substring(index, index + 2); //必定读2位
			int high = Integer.parseInt(tmp, 16);
			if ((high & 0x80) == 0) //最高位为0,单字块
			{
				b[bindex++] = 0;
				b[bindex++] = (byte) high;

				index += 2;
				continue;
			} else //多字块
			{
				// Prefix F gives 1 unit, 8 gives 8 units.
				int num = 16 - ((high & 0xF0) >> 4); //块中字数
				// Starts one digit in, after the prefix; each unit takes 4 hex digits.
				String hex = s.substring(index + 1, index + 1 + (num << 2)); //每字占16位
				for (int i = 0; i < num; ++i) //一个个高低字节取
				{
					tmp = hex.substring(i << 2, (i << 2) + 2);
					high = Integer.parseInt(tmp, 16);
					b[bindex++] = (byte) high;
					tmp = hex.substring((i << 2) + 2, (i << 2) + 4);
					int low = Integer.parseInt(tmp, 16);
					b[bindex++] = (byte) low;
				}

				index += 1 + (num << 2);
			}
		}

		try {
			return new String(b, 0, bindex, "UNICODE");
		} catch (Exception e) //出错了
		{
			return null;
		}
	}

	/**
	 * 将字符转化为数字，用于8进制编码.<br>
	 * TAB对应1,其他字符减去0x1E.<br>
	 * 
	 * @param c
	 *            要转化的字符
	 * @return 相应的数字
	 */
	private static int charToValue(char c) {
		// Space maps to 2 and '~' (0x7E) maps to 96, so 0 never stands for a real character.
		return (c == '\t') ? 1 : (c - 0x1E);
	}

	/**
	 * 将数字转为对应的字符.<br>
	 * 
	 * @param value
	 *            数字
	 * @return 对应的字符
	 */
	private static char valueToChar(int value) {
		return (value == 1) ? '\t' : (char) (value + 0x1E);
	}

	/**
	 * 将字符串以8进制编码,7位存3个字符.<br>
	 * 
	 * @param s
	 *            要编码的字符串
	 * @return 编码后的字符串
	 */
	private static String encodeOctal(String s) {
		//按3个一组取出,按100进制合并
		char[] c = s.toCharArray();
		StringBuffer r = new StringBuffer(200);
		for (int i = 0; i < c.length; i += 3) {
			int n1 = charToValue(c[i]);
			int n2 = 0;
			if (i + 1 < c.length) {
				n2 = charToValue(c[i + 1]);
			}
			int n3 = 0;
			if (i + 2 < c.length) {
				n3 = charToValue(c[i + 2]);
			}

			int reduced = 0;
			// The largest sum is 969696, below 8^7, so every group fits in 7 octal digits.
			reduced += n1 * 100 * 100;
			reduced += n2 * 100;
			reduced += n3;

			String o = Integer.toOctalString(reduced);
			// "!" gives 3 * 10000 = 30000, which is octal "72460" and is padded to "0072460".
			while (o.length() < 7) //补齐0
			{
				o = "0" + o;
			}
			r.append(o);
		}

		return r.toString();
	}

	/**
	 * 将16进制字符转换为对应的值.<br>
	 * 
	 * @param c
	 *            16进制字符
	 * @return 对应值
	 */
	private static int hexDigitValue(char c) {
		// '0', lowercase letters and other characters all fall through to 0; decode also uses this
		// method for octal digits.
		switch (c) {
		case '1':
			return 1;

		case '2':
			return 2;

		case '3':
			return 3;

		case '4':
			return 4;

		case '5':
			return 5;

		case '6':
			return 6;

		case '7':
			return 7;

		case '8':
			return 8;

		case '9':
			return 9;

		case 'A':
			return 10;

		case 'B':
			return 11;

		case 'C':
			return 12;

		case 'D':
			return 13;

		case 'E':
			return 14;

		case 'F':
			return 15;
		}

		return 0; //其他
	}

	/**
	 * Keeps the lowest bits bits of the buffer; 0 clears it.
	 */
	private static int bitMask(int bits) {
		switch (bits) {
		case 1:
			return 0x01; //00000001
		case 2:
			return 0x03; //00000011
		case 3:
			return 0x07; //00000111
		default:
			return 0;
		}
	}

	/**
	 * 将字符串编码为一串0~7的8进制数字.<br>
	 * 
	 * @param s
	 *            要编码的字符串
	 * @return 编码好的字符串
	 */
	private static String encodeHexToOctal(String s) {
		String hex = toHexUnicode(s).toUpperCase();

		int bits = 0; //剩余位
		int v = 0; //缓存区
		StringBuffer n = new StringBuffer(200);
		// Hex "41" is 0100 0001, which comes out as 2, 0 and then 2 after padding, giving "202".
		for (int i = 0; i < hex.length(); ++i) {
			char c = hex.charAt(i);
			int digit = hexDigitValue(c);
			v = (v << 4) | digit;
			bits += 4;
			while (bits >= 3) {
				bits -= 3;
				int mask = bitMask(bits);
				n.append(Integer.toOctalString(v >> bits));
				v = v & mask;
			}
		}

		// The at most 2 leftover bits are shifted left so they sit at the top of a final digit.
		if (bits > 0) {
			//剩余不足3位时补齐
			v = v << (3 - bits);
			n.append(Integer.toOctalString(v));
		}

		return n.toString();
	}

	/**
	 * 将8进制数编码的字符串还原.<br>
	 * 每7位为一组,可解码3个字符.<br>
	 * 0表示域结束,空字符串返回空字符串.<br>
	 * 
	 * @param s
	 *            待解码的8进制字符串
	 * @return 解码得到的原字符串
	 */
	private static String decodeOctal(String s) {
		StringBuffer r = new StringBuffer(150);
		for (int i = 0; i < s.length(); i += 7) {
			if (i + 7 <= s.length()) {
				String t = s.substring(i, i + 7);
				int o = Integer.parseInt(t, 8);

				// A zero in the second or third place marks padding from encodeOctal, so the whole
				// loop stops there.
				int c3 = o % 100;
				int c2 = o / 100 % 100;
				int c1 = o / 10000;

				r.append(valueToChar(c1));
				if (c2 == 0)
					break;

				r.append(valueToChar(c2));
				if (c3 == 0)
					break;

				r.append(valueToChar(c3));
			}
		}

		return r.toString();
	}

	public static String encode(final String s) {
		//是否全为ASCII
		boolean hasHigh = false, hasLow = false;
		if (s != null && s.length() > 0) {
			char[] c = s.toCharArray();
			for (int i = 0; i < c.length; ++i) {
				// Characters above 0x7F and control characters other than tab take the "1" hex
				// path. All others take the "0" octal path.
				if (c[i] >> 7 != 0) {
					hasHigh = true;
					break;
				}

				if (c[i] < 0x20 && c[i] != '\t') //控制字符且不是TAB
				{
					hasLow = true;
					break;
				}
			}
		}

		if (hasHigh || hasLow) {
			return "1" + encodeHexToOctal(s);
		} else {
			return "0" + encodeOctal(s);
		}
	}

	public static String decode(final String s) {
		if (s.startsWith("1")) {
			String e = s.substring(1);
			int bits = 0;
			int v = 0;

			StringBuffer r = new StringBuffer(150);
			for (int i = 0; i < e.length(); ++i) {
				int digit = hexDigitValue(e.charAt(i));
				v = (v << 3) | digit;
				bits += 3;

				// Each 3-bit digit adds at most one hex digit. A tail of fewer than 4 bits is the
				// encoder's padding and is dropped, so "202" turns back into "41".
				if (bits >= 4) {
					int mask = bitMask(bits - 4);
					r.append(Integer.toHexString(v >> (bits - 4)).toUpperCase());

					v = v & mask;
					bits -= 4;
				}
			}

			return fromHexUnicode(r.toString());
		} else {
			return decodeOctal(s.substring(1));
		}
	}
}
