package dh.android.protocol.http;

import java.io.UnsupportedEncodingException;

/**
 * Http请求响应类。定义为Http的基础数据栈结构，包含Http的StartLine、Head和Body。
 */
public class DHHttpStack {
	// 协议栈静态变量定义
	static public boolean _bIsInitStack = false;
	static public String[][][] _arrayCmds = null;
	static public int[][] _arrayCmdCnt = null;

	// 协议栈对象化成员变量
	private int m_BytesLen;
	private String m_strMethod = null;
	private String m_strURL = null;
	private String m_strStatusCode = null;
	private String m_strReasonPhrase = null;
	private String m_strVersion = null;
	private String m_strStartLine = null;

	// Head和Body使用时必然存在的成员变量类型。
	private DHHttpHead m_httpHead = new DHHttpHead();
	private DHHttpBody m_httpBody = new DHHttpBody();

	// 用于区分当前解析的是请求还是响应码流。默认为0；收发请求时值为1；收发响应时值为2
	private int m_nReqOrResp = 0;

	// remarks:抓包信息 表示抓取数据的长度 如果!=-1，含义是在m_strStartLine所指定的数据长度范围内，不能处理其中的数据
	private int m_nAbandonLen = -1;

	// 表示当前解析的报文头内容完整
	private boolean m_bIntactHead = false;

	/**
	 * Http请求响应的协议栈类封装。首次构造时初始化静态命令表。
	 */
	public DHHttpStack() {
		// The command tables are static and filled once by the first instance; this check is not
		// synchronized.
		if (!_bIsInitStack) {
			_arrayCmds = new String[4][2][15];
			if (!_bIsInitStack) {

				if (_arrayCmdCnt == null) {

					// 前者为协议、后者为请求响应
					_arrayCmdCnt = new int[4][2];
				}

				// 初始化请求、响应个数
				for (int i = 0; i < 2; i++) {
					// 前者为协议、后者为请求响应
					for (int j = 0; j < 4; j++) {
						// Counts are zeroed before filling because SetReqCmdString and
						// SetRespCmdString append at the current count.
						_arrayCmdCnt[j][i] = 0;
					}
				}

				// 1:初始为Http类型请求 8个参数
				SetReqCmdString("OPTIONS", 1);
				SetReqCmdString("GET", 1);
				SetReqCmdString("HEAD", 1);
				SetReqCmdString("POST", 1);
				SetReqCmdString("PUT", 1);
				SetReqCmdString("DELETE", 1);
				SetReqCmdString("TRACE", 1);
				SetReqCmdString("CONNECT", 1);

				// 2:初始为Sip类型请求 5个参数
				SetReqCmdString("INVITE", 2);
				SetReqCmdString("BYE", 2);
				SetReqCmdString("INFO", 2);
				SetReqCmdString("REGISTER", 2);
				SetReqCmdString("CANCEL", 2);

				// 3:初始为RTSP类型请求 11个参数
				SetReqCmdString("OPTIONS", 3);
				SetReqCmdString("DESCRIBE", 3);
				SetReqCmdString("ANNOUNCE", 3);
				SetReqCmdString("SETUP", 3);
				SetReqCmdString("PLAY", 3);
				SetReqCmdString("RECORD", 3);
				SetReqCmdString("PAUSE", 3);
				SetReqCmdString("TEARDOWN", 3);
				SetReqCmdString("GET_PARAMETER", 3);
				SetReqCmdString("SET_PARAMETER", 3);
				SetReqCmdString("REDIRECT", 3);

				// 1:Http类型响应个数定义 2个参数
				SetRespCmdString("HTTP/1.1", 1);
				SetRespCmdString("HTTP/1.0", 1);

				// 2:Sip类型响应个数定义 2个参数
				SetRespCmdString("SIP/2.0", 2);
				SetRespCmdString("ACK", 2);

				// 3:RTSP类型响应个数定义 1个参数
				SetRespCmdString("RTSP/1.0", 3);

				_bIsInitStack = true;

			}

		}
	}

	/**
	 * 定义请求指令，用于静态数据填充，初始化整个协议栈。
	 * 
	 * @param strCmd
	 *            命令字符串。例：INVITE
	 * @param protocolType
	 *            协议类型。1:Http;2:Sip;3:Rtsp
	 */
	private void SetReqCmdString(String strCmd, int protocolType) {
		// Only types 1 to 4 are accepted; index 3 is allocated but never filled.
		if (protocolType > 4 || protocolType <= 0) {
			return;
		}
		_arrayCmds[protocolType - 1][0][_arrayCmdCnt[protocolType - 1][0]] = strCmd;
		_arrayCmdCnt[protocolType - 1][0]++;
	}

	private void SetRespCmdString(String strCmd, int protocolType) {
		if (protocolType > 4 || protocolType <= 0) {
			return;
		}
		_arrayCmds[protocolType - 1][1][_arrayCmdCnt[protocolType - 1][1]] = strCmd;
		_arrayCmdCnt[protocolType - 1][1]++;
	}

	private boolean startsWithCmd(String srcStream) {
		for (int nPort = 0; nPort < 4; nPort++) {
			for (int nReq = 0; nReq < 2; nReq++) {
				for (int i = 0; i < _arrayCmdCnt[nPort][nReq]; i++) {
					if (srcStream.startsWith(_arrayCmds[nPort][nReq][i])) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 获取命令行首个命令
	 * 
	 * @see 请求命令（考虑response值存储与此处）
	 * @return 命令字符串，例：INVITE
	 */
	public String getMethod() {
		return m_strMethod;
	}

	/**
	 * 获取命令行中域名及参数
	 * 
	 * @return 域名+参数。例：sip:127.0.0.1:10010
	 */
	public String getUrl() {
		return m_strURL;
	}

	/**
	 * 获取命令行响应状态码（无请求时，状态码包含在命令行中）
	 * 
	 * @return 状态码字符串，例：100
	 */
	public String getStatusCode() {
		return m_strStatusCode;
	}

	/**
	 * 获取命令行响应状态含义
	 * 
	 * @return 含义字符串
	 */
	public String getReasonPhrase() {
		return m_strReasonPhrase;
	}

	/**
	 * 获取命令行协议版本
	 * 
	 * @see 包含于命令行中（无请求的响应）
	 * @return 版本。例：SIP/2.0
	 */
	public String getVersion() {
		return m_strVersion;
	}

	/**
	 * 返回码流长度
	 * 
	 * @return 协议栈构成的码流字节个数
	 */
	public int getLength() {
		// Body length comes from Content-Length, so it matches only if that header is accurate.
		return m_httpHead.getHeadLength() + m_httpHead.getPayloadLength()
				+ this.getStartLineLength();
	}

	/**
	 * 返回最近解析的报文头部分长度
	 * 
	 * @return 报文头部分按utf-8编码的字节个数
	 */
	public int getBytesLength() {
		return m_BytesLen;
	}

	/**
	 * 返回码流中的body内容长度
	 * 
	 * @return body内容长度
	 */
	public int getContentLength() {
		return m_httpHead.getPayloadLength();
	}

	/**
	 * 获取当前协议栈类型信息
	 * 
	 * @return 1：请求；2：响应；0：错误；
	 */
	public int getCallType() {
		return m_nReqOrResp;
	}

	/**
	 * 是否为废报文（http scrap packet）
	 * 
	 * @return 是否为废报文
	 */
	public boolean isScrap() {
		// Throws if neither parse nor a setter has set a method.
		return (m_strMethod.compareToIgnoreCase("HTTPSCRAPPACKET") == 0);
	}

	/**
	 * 设置第一行
	 * 
	 * @param strMethod
	 *            方法名
	 * @param strURL
	 *            域名+参数
	 * @param strVersion
	 *            版本
	 */
	public void setCmdLine(String strMethod, String strURL, String strVersion) {
		m_strMethod = strMethod;
		m_strURL = strURL;
		m_strVersion = strVersion;
		m_nReqOrResp = 1;
	}

	/**
	 * 设置命令行响应状态
	 * 
	 * @param strMethod
	 *            总响应词，ACK设置为空。例：SIP/2.0
	 * @param strStatusCode
	 *            状态码
	 * @param strReasonPhrase
	 *            含义词
	 */
	public void setAckLine(String strMethod, String strStatusCode, String strReasonPhrase) {
		m_strMethod = strMethod;
		m_strStatusCode = strStatusCode;
		m_strReasonPhrase = strReasonPhrase;
		m_nReqOrResp = 2;
	}

	/**
	 * 通过关键字获取正确数值
	 * 
	 * @param strKey
	 *            头域关键字
	 * @return 关键字对应码流中非字符串型的数据
	 */
	public int getHeadWithInt(String strKey) {
		return m_httpHead.getHeadFieldsWithInt(strKey);
	}

	/**
	 * 通过关键字获取正确内容
	 * 
	 * @param strKey
	 *            头域关键字
	 * @return 关键字对应码流中的字符串值
	 */
	public String getHeadWithStr(String strKey) {
		return m_httpHead.getHeadFieldsWithStr(strKey);
	}

	/**
	 * 填充头域
	 * 
	 * @param strKey
	 *            头域关键字。例：Cseq
	 * @param nValue
	 *            头域对应数值。例：1
	 */
	public void setHeadFields(String strKey, int nValue) {
		m_httpHead.setHeadFields(strKey, nValue);
	}

	/**
	 * 填充头域
	 * 
	 * @param strKey
	 *            头域关键字。例：Cseq
	 * @param strValue
	 *            头域对应字符串。例：1
	 */
	public void setHeadFields(String strKey, String strValue) {

		m_httpHead.setHeadFields(strKey, strValue);

	}

	/**
	 * 获取消息体
	 * 
	 * @return 消息字符串。消息不存在时返回null
	 */
	public String getBody() {
		return m_httpBody.getBody();
	}

	/**
	 * 设置消息体，并同步设置Content-Length头域
	 * 
	 * @param bIsbackup
	 *            true/false
	 * @param srcStream
	 *            源码流
	 * @param srcLen
	 *            body长度，为0时取整个源码流
	 * @return 0：设置成功
	 */
	public int setBody(boolean bIsbackup, String srcStream, int srcLen) {
		int ret = m_httpBody.setBody(bIsbackup, srcStream, srcLen);
		if (ret == 0)
			m_httpHead.setHeadFields("Content-Length", m_httpBody.getLength());
		return ret;
	}

	/**
	 * 生成Http码流
	 * 
	 * @return 返回Http码流
	 */
	public String packet() {
		startLinePacket();
		StringBuffer buffer = new StringBuffer();
		buffer.append(m_strStartLine);
		buffer.append(m_httpHead.packet());
		String temp = m_httpBody.getBody();
		if (temp != null)
			buffer.append(m_httpBody.getBody());
		return buffer.toString();
	}

	/**
	 * 解析Http码流
	 * 
	 * @param srcStream
	 *            需要解析的源码流
	 * @return 0:解析成功（废报文时亦返回0，需结合isScrap判断）; -5:代表码流未解析完整; -2:源码流空
	 */
	public int parse(String srcStream) {

		int nResult = 0;
		m_bIntactHead = false;

		if (srcStream == null || srcStream.length() == 0) {
			return -2;
		}

		// 寻找该http协议第一个报文头
		int index = srcStream.indexOf("\r\n\r\n");
		if (-1 == index) {
			// 说明报文头未完整，需继续等待。
			return -5;
		} else {
			// 寻找StartLine请求和响应，并解析。报文等于最小长度（即收到报文头）。
			nResult = startLineParse(srcStream.substring(0, index + 4));
			if (0 == nResult) {
				// 移位到报文体起始位置
				int nStartLen = getStartLineLength();
				// 去掉StartLine的剩余串（从\r\n开始）。
				nResult = m_httpHead.parse(srcStream.substring(nStartLen));
				// 头域信息未完整
				if (0 != nResult) {
					return nResult;
				}
				m_bIntactHead = true;
				// 计算当前从收到码流，至StartLine+Head的长度，并与Body长度比较
				nStartLen = this.getStartLineLength() + m_httpHead.getHeadLength();
				int nPayloadLen = m_httpHead.getPayloadLength();
				int nSrcLen = srcStream.length();
				// Returns -5 until the whole body named by Content-Length has arrived.
				if (nSrcLen - nStartLen >= nPayloadLen) {
					// 解析消息体内容（报文消息体）
					nResult = m_httpBody.setBody(true, srcStream.substring(nStartLen), nPayloadLen);
				} else {
					return -5;
				}
			} else if (-6 == nResult) {
				// 废报文，由isScrap判断
				nResult = 0;
			}
		}
		return nResult;
	}

	/**
	 * 解析StartLine 从S--P--I中找到正确的S， 若不能找到，则认为报文不正确，返回失败
	 * 
	 * @param srcStream
	 *            请求或响应的头
	 * @return 解析正确：0；解析失败或废报文：-6
	 */
	private int startLineParse(String srcStream) {
		try {
			m_BytesLen = srcStream.getBytes("utf-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		for (int nPort = 0; nPort < 4; nPort++) {
			for (int nReq = 0; nReq < 2; nReq++) {
				// HTTP commands are tried first, so OPTIONS always matches HTTP even for RTSP
				// streams.
				for (int i = 0; i < _arrayCmdCnt[nPort][nReq]; i++) {

					String strCmd = _arrayCmds[nPort][nReq][i];
					// 寻找StartLine行的请求或响应关键字，仅判断是否存在
					int startLineIndex = srcStream.indexOf(strCmd);
					if (-1 == startLineIndex) {
						continue;
					} else if (startLineIndex == 0) {
						int endIndex = srcStream.indexOf("\r\n");
						m_strStartLine = srcStream.substring(startLineIndex, endIndex + 2);
						// 一条正确的报文，标志置-1；否则为废报文，标志置为废报文长度
						m_nAbandonLen = -1;
						m_nReqOrResp = nReq + 1;
						return startLineCmdParse(m_strStartLine);
					} else if (startsWithCmd(srcStream)) {
						continue;
					} else {
						// A match away from the start marks scrap unless some command starts at 0.
						m_nAbandonLen = startLineIndex;
						m_strMethod = "HTTPSCRAPPACKET";
						return -6;
					}
				}
			}
		}
		// Nothing matched: the whole head is counted as discardable.
		m_nAbandonLen = srcStream.length();
		m_strMethod = "HTTPSCRAPPACKET";
		return -6;
	}

	/**
	 * 根据StartLine解析全行请求和响应内容。 解析失败时，m_nAbandonLen标记此报文半包StartLine的长度，
	 * getStartLineLength 接管m_nAbandonLen条件设定StartLine的长度（废包不占空间）。
	 * 
	 * @param strStartLine
	 *            必须为StartLine行
	 * @return 解析成功：0;解析失败：-6;
	 */
	private int startLineCmdParse(String strStartLine) {
		int firstSP;
		int secondSP;
		int nRet = -6;
		// Request or response layout comes from m_nReqOrResp, set by the setters or by the
		// matched command table in startLineParse.
		if (m_nReqOrResp == 1) {
			// 设置为请求类型时。
			firstSP = strStartLine.indexOf(' ');
			if (-1 != firstSP) {
				m_strMethod = strStartLine.substring(0, firstSP);
				secondSP = strStartLine.indexOf(' ', firstSP + 1);
				if (-1 != secondSP) {
					m_strURL = strStartLine.substring(firstSP + 1, secondSP);
					int indexEnd = strStartLine.indexOf("\r\n");
					m_strVersion = strStartLine.substring(secondSP + 1, indexEnd);
					nRet = 0;
				}
			}
		} else {
			// 设置为响应类型时。
			firstSP = strStartLine.indexOf(' ');
			if (-1 != firstSP) {
				m_strMethod = strStartLine.substring(0, firstSP);
				secondSP = strStartLine.indexOf(' ', firstSP + 1);
				if (-1 != secondSP) {
					m_strStatusCode = strStartLine.substring(firstSP + 1, secondSP);
					int indexEnd = strStartLine.indexOf("\r\n");
					m_strReasonPhrase = strStartLine.substring(secondSP + 1, indexEnd);
					nRet = 0;
				}
			}
		}
		if (-6 == nRet) {
			// Failure marks the whole start line as discardable.
			m_nAbandonLen = strStartLine.length();
			m_strMethod = "HTTPSCRAPPACKET";
			nRet = -6;
		}
		return nRet;
	}

	/**
	 * 打包StartLine开始行，根据请求或响应类型，打包不同行
	 */
	private void startLinePacket() {
		// With m_nReqOrResp 0 (nothing set or parsed yet) the previous start line is reused, or
		// null if none.
		if (m_nReqOrResp == 1) {
			// 打包请求类型时。
			m_strStartLine = String.format("%1$s %2$s %3$s\r\n", m_strMethod, m_strURL, m_strVersion);
		} else if (m_nReqOrResp == 2) {
			// 打包响应类型时。
			m_strStartLine = String.format("%1$s %2$s %3$s\r\n", m_strMethod, m_strStatusCode,
					m_strReasonPhrase);
		}
	}

	/**
	 * 获取StartLine开始行长度。 getStartLineLength 接管m_nAbandonLen条件设定StartLine的长度（废包不占空间）。
	 * 
	 * @return StartLine长度
	 */
	public int getStartLineLength() {
		// In a scrap packet this is the discard length, not a real start line length.
		return (m_nAbandonLen == -1 ? (m_strStartLine == null ? 0 : m_strStartLine.length())
				: m_nAbandonLen);
	}

	/**
	 * 是否为完整包（http stack全部的报文头，不含Body） 解析无错时才有效，不能作为错误检查。
	 * 
	 * @return 是否为完整包
	 */
	public boolean isIntactHead() {
		return m_bIntactHead;
	}
}
