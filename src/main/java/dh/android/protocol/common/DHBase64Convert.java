/*
 * Decodes Base64 text into a caller-supplied byte buffer, four characters at a time. deBase64
 * splits the string's bytes into 4-byte groups and passes each to deBase64Help, which turns the
 * group into three bytes. The result is the decoded length, minus one byte for each trailing '='
 * (at most two).
 */
package dh.android.protocol.common;

/**
 * base64转码类，编码未完成
 */
public class DHBase64Convert {

	/**
	 * base64解码
	 * 
	 * @param srcString
	 *            源字符串
	 * @param outBuf
	 *            解码输出缓存
	 * @return 解码长度
	 */
	public static int deBase64(String srcString, byte[] outBuf) {
		byte[] in_4 = new byte[4];
		byte[] out_3 = new byte[3];
		int n = 0;

		// Any length that is not a multiple of 4 returns 0 and leaves outBuf untouched.
		if (srcString.length() % 4 != 0)
			return 0;
		else
			n = srcString.length() / 4;

		byte[] inBuf = srcString.getBytes();
		for (int i = 0; i < n; i++) {
			in_4[0] = inBuf[i << 2];
			in_4[1] = inBuf[(i << 2) + 1];
			in_4[2] = inBuf[(i << 2) + 2];
			in_4[3] = inBuf[(i << 2) + 3];
			deBase64Help(in_4, out_3);
			// outBuf must hold at least length/4*3 bytes, because padded groups are still written
			// in full.
			outBuf[i * 3] = out_3[0];
			outBuf[i * 3 + 1] = out_3[1];
			outBuf[i * 3 + 2] = out_3[2];
		}
		// Example: "QQ==" gives 4/4*3 = 3, and the two '=' reduce it to 1.
		n = inBuf.length / 4 * 3;
		if (inBuf.length > 0 && inBuf[inBuf.length - 1] == (byte)'=') {
			n--;
			if (inBuf[inBuf.length - 2] == (byte)'=')
				n--;
		}
		return n;
	}

	// 辅助函数：将4个base64字符解码为3个字节
	private static void deBase64Help(byte[] inBuf, byte[] outBuf) {
		int i;
		// Maps each character to its 6-bit value in place, so the caller's scratch array is
		// overwritten. 'a' (97) minus 'G' (71) gives 26, and '0' (48) plus 4 gives 52.
		for (i = 0; i < 4; i++) {
			if (inBuf[i] >= (byte)'A' && inBuf[i] <= (byte)'Z')
				inBuf[i] -= (byte)'A';
			else if (inBuf[i] >= (byte)'a' && inBuf[i] <= (byte)'z')
				inBuf[i] -= (byte)('G');
			else if (inBuf[i] >= (byte)'0' && inBuf[i] <= (byte)'9')
				inBuf[i] += (byte)4;
			else if (inBuf[i] == (byte)'+')
				inBuf[i] = (byte)62;
			else if (inBuf[i] == (byte)'/')
				inBuf[i] = (byte)63;
			else if (inBuf[i] == (byte)'=')
				inBuf[i] = (byte)0;
		}

		// k goes 2, 4, 6, which packs in[0]<<2|in[1]>>4, then in[1]<<4|in[2]>>2, then
		// in[2]<<6|in[3].
		int k = 2;
		for (i = 0; i < 3; i++) {
			outBuf[i] = (byte) (inBuf[i] << k);
			k += 2;
			outBuf[i] |= (byte) (inBuf[i + 1] >> (8 - k));
		}
	}

}
