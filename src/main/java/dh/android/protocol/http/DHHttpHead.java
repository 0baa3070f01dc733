/*
 * Keeps a header block two ways: as a map of fields and as the raw head text. Setters put values
 * into the map. packet rebuilds the text from the map, and parse fills both the map and the text
 * from a received stream. Getters lowercase their key, and parse stores lowercased keys, so
 * lookups find parsed fields but only match set fields whose key was already lowercase.
 * getHeadLength reports the text from the last packet or parse call.
 */
package dh.android.protocol.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Http的Head定义，带报文字符串解析、打包功能\n
 * HTTP头域一行代表一个定义\n
 * 在解析值内保存报文的头域，以及常用头域的保存，方便高效解析。即联系报文头Content-Length
 */
public class DHHttpHead {
	private StringBuffer m_strHead = new StringBuffer();
	private Map<String, String> m_mapHeaderFields = new HashMap<String, String>();

	/**
	 * 设置头域部分字段
	 * 
	 * @param strKey
	 *            头域关键字
	 * @param iValue
	 *            头域代表整型数据
	 */
	public void setHeadFields(String strKey, int iValue) {
		String strValue;
		// Stores the value as a decimal string, e.g. 42 becomes "42". The key is kept as passed,
		// not lowercased.
		strValue = String.format("%1$d", iValue);
		m_mapHeaderFields.put(strKey, strValue);

	}

	/**
	 * 设置头域部分字段
	 * 
	 * @param strKey
	 *            头域关键字
	 * @param strValue
	 *            头域代表字符数据
	 */
	public void setHeadFields(String strKey, String strValue) {
		m_mapHeaderFields.put(strKey, strValue);

	}

	/**
	 * 获取单个头域字段
	 * 
	 * @param strKey
	 *            头域关键字
	 * @return 关键字对应码流中的字符串值
	 */
	public String getHeadFieldsWithStr(String strKey) {
		// Returns null when the key is absent.
		return m_mapHeaderFields.get(strKey.toLowerCase());
	}

	/**
	 * 获取单个头域字段
	 * 
	 * @param strKey
	 *            头域关键字
	 * @return 关键字对应码流中非字符串型的数据
	 */
	public int getHeadFieldsWithInt(String strKey) {
		int intValue = 0;
		try {
			// A missing key gives Integer.valueOf(null), which throws NumberFormatException, so
			// both missing and non-numeric values return 0.
			intValue = Integer.valueOf(m_mapHeaderFields.get(strKey.toLowerCase()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return intValue;
	}

	/**
	 * 获取Head部分长度
	 * 
	 * @return Head部分的串字节个数
	 */
	public int getHeadLength() {
		return m_strHead.length();
	}

	/**
	 * 获取Body部分长度
	 * 
	 * @return Body部分的串字节个数
	 */
	public int getPayloadLength() {
		int len = 0;
		try {
			String string;
			// A missing, negative or non-numeric Content-Length all yield 0.
			string = m_mapHeaderFields.get("Content-Length".toLowerCase());
			if(string!=null){
				len = Integer.valueOf(string);
				if (len < 0) {
					len = 0;
				}
			}
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return len;
	}

	/**
	 * 打包Head内容
	 * 
	 * @return 打包生成的Head码流
	 */
	public String packet() {
		// 将所有头域逐行追加
		m_strHead.delete(0, m_strHead.length());
		// HashMap iteration order decides the order of the output lines, not the order in which
		// fields were added.
		Iterator<Map.Entry<String, String>> it = m_mapHeaderFields.entrySet().iterator();
		while (it.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry) it.next();
			String strHeaderField = String.format("%1$s: %2$s\r\n", (String) entry.getKey(),
					(String) entry.getValue());
			// The head text is rebuilt from the header fields on each call.
			m_strHead.append(strHeaderField);
		}
		// The blank line ends the header block and is counted by getHeadLength.
		m_strHead.append("\r\n");
		return m_strHead.toString();
	}

	/**
	 * 解析Head
	 * 
	 * @param srcStream
	 *            原始码流
	 * @return 0：无错。\n -5：传入的srcStream不全，不足以正常解析。
	 */
	public int parse(String srcStream) {
		int iResult = -5;
		int iCur = 0;
		int iStart = 0;
		int src_index;
		src_index = srcStream.indexOf("\r\n");
		// A stream that begins with CRLF has no fields: the head is just "\r\n" and Content-Length
		// is forced to "0".
		if (src_index == 0) {
			String strTemp = "\r\n";
			m_mapHeaderFields.clear();
			m_strHead.delete(0, m_strHead.length());
			m_strHead.append(strTemp);
			m_mapHeaderFields.put("Content-Length".toLowerCase(), "0");
			return 0;
		} else {
			src_index = srcStream.indexOf("\r\n\r\n");
			// Without the full blank-line terminator, returns -5 and leaves the map and the head
			// text unchanged.
			if (src_index < 0) {
				// 当前的码流内容不能正确解析
				return iResult;
			} else {
				m_mapHeaderFields.clear();
				// 当头域长度+4=该报文长度，说明存在一个无body的http头
				if (srcStream.length() == src_index + 4) {
					m_mapHeaderFields.put("Content-Length".toLowerCase(), "0");
				}
				// 保存码流中消息头域
				m_strHead.delete(0, m_strHead.length());
				// The saved text includes the four terminator chars, so getHeadLength counts them.
				m_strHead.append(srcStream.substring(0, src_index + 4));
			}

		}

		// 逐行抓取头域，遇到头域结束的空行时停止
		while ((iCur = srcStream.indexOf("\r\n", iStart)) != -1 && iCur - 2 != src_index) {
			String strTemp = null;
			String strTempTitle = null;
			String strTempValue = null;

			// 抓取以每行\r\n为结尾的参数信息
			strTemp = srcStream.substring(iStart, iCur).trim();
			int seperateIndex = strTemp.indexOf(":");
			// Lines without a colon are skipped.
			if (seperateIndex < 0) {
				iStart = iCur + 2;
				continue;
			}
			strTempTitle = strTemp.substring(0, seperateIndex).trim();
			// Splits at the first colon only, so "Host: a:80" gives key "host" and value "a:80".
			strTempValue = strTemp.substring(seperateIndex + 1).trim();

			// 保存于map中
			m_mapHeaderFields.put(strTempTitle.toLowerCase(), strTempValue);
			iStart = iCur + 2;
		}

		return 0;
	}
}
