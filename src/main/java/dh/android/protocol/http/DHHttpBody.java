/*
 * Holds an HTTP message body as a string. setBody keeps a prefix of its input. getLength measures
 * the body in GBK bytes, which DHHttpStack uses as the Content-Length value.
 */
package dh.android.protocol.http;

import java.io.UnsupportedEncodingException;

/**
 * Http的Body定义。
 */
public class DHHttpBody {
	private String m_messageBody = null; // 消息体

	public int setBody(boolean isbackup, String srcStream, int srcLen) {
		int length = srcLen;
		// A zero srcLen takes the whole string. A srcLen longer than the string makes substring
		// throw.
		if (srcLen == 0) {
			length = srcStream.length();
		}
		m_messageBody = srcStream.substring(0, length);
		return 0;
	}

	/**
	 * 获取消息体
	 * 
	 * @return 消息字符串。消息不存在时返回null
	 */
	public String getBody() {
		return m_messageBody;
	}

	/**
	 * 获取body长度，以gbk格式
	 * 
	 * @return body长度
	 */
	public int getLength() {
		if (m_messageBody == null)
			return 0;
		byte[] byteBody = null;
		try {
			// Counts GBK bytes, not chars, so a Chinese character counts as 2.
			byteBody = m_messageBody.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return byteBody.length;
	}

}
