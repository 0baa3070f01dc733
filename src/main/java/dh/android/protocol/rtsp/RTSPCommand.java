/*
 * Wraps one RTSP message as an IDataUnit plus a numeric command code. deserialize picks the
 * response type for a received reply from the method recorded under its CSeq, and the transmitters
 * switch on the resulting code.
 */
package dh.android.protocol.rtsp;

public class RTSPCommand {

	private int m_nCommand = 0;
	private IDataUnit m_dataUnit = null;
	
	public int getCommand() {
		return m_nCommand;
	}
	
	public void setCommand(int nCommand) {
		m_nCommand = nCommand;
	}
	
	public IDataUnit getDataUnit() {
		return m_dataUnit;
	}
	
	public void setData(IDataUnit dataUnit) {
		m_dataUnit = dataUnit;
	}
	
	public DHRTSPStack serialize() {
		return (m_dataUnit == null) ? null : m_dataUnit.serialize();
	}
	
	/**
	 * Takes the method from the CSeq recorded at send time and removes the entry, so each CSeq
	 * resolves once. An unknown CSeq leaves strMethod null, and the reply is then rejected.
	 */
	public boolean deserialize(DHRTSPStack packet) {
		int nCSeq = packet.getHeadWithInt("CSeq");
		String strMethod = SequenceCounter.getMethod(nCSeq);
        SequenceCounter.delMethod(nCSeq);
		m_dataUnit = (strMethod == null) ? null : createDataUnit(strMethod);
		return  (m_dataUnit == null) ? false : m_dataUnit.deserialize(packet);
	}
	
	/**
	 * Codes: 2 SETUP, 3 PLAY, 4 TEARDOWN, 5 PAUSE, 6 DESCRIBE. Any other method, OPTIONS included,
	 * gives no data unit and leaves the code unchanged.
	 */
	private IDataUnit createDataUnit(String strMethod) {
		IDataUnit dataUnit;
		if (strMethod.compareToIgnoreCase("SETUP") == 0) {
			m_nCommand = 2;
			dataUnit = new DHRTSPSetupResponse3_0();
		} else if (strMethod.compareToIgnoreCase("PLAY") == 0) {
			m_nCommand = 3;
			dataUnit = new DHRTSPPlayResponse();
		} else if (strMethod.compareToIgnoreCase("TEARDOWN") == 0) {
			m_nCommand = 4;
			dataUnit = new DHRTSPTearDownResponse();
		} else if (strMethod.compareToIgnoreCase("PAUSE") == 0) {
			m_nCommand = 5;
			dataUnit = new DHRTSPPausePlayResponse();
		} else if (strMethod.compareToIgnoreCase("DESCRIBE") == 0) {
			m_nCommand = 6;
			dataUnit = new DHRTSPDescribeResponse();
		} else {
			dataUnit = null;
		}
		return dataUnit;
	}
}
