package com.mm.android.avnetsdk.operate;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.tplayer.Event;

/**
 * One request to a device, the PDU its reply is read into, and the event its sender waits on.
 */
public class COperate {
	private OpType m_type;
	private IPDU m_sendPDU = null;
	private IPDU m_recvPDU = null;
	/**
	 * One event per operation, and nothing here clears it, so an operation serves a single
	 * request.
	 */
	private Event m_waitEvent = new Event(false);

	public COperate(OpType type) {
		m_type = type;
	}

	public void setSendPDU(IPDU pdu) {
		m_sendPDU = pdu;
	}

	public void setRecvPDU(IPDU pdu) {
		m_recvPDU = pdu;
	}

	public void setSRPDU(IPDU sendPDU, IPDU recvPDU) {
		m_sendPDU = sendPDU;
		m_recvPDU = recvPDU;
	}

	public IPDU getSendPDU() {
		return m_sendPDU;
	}

	public IPDU getRecvPDU() {
		return m_recvPDU;
	}

	public Event getWaitEvent() {
		return m_waitEvent;
	}
}
