/*
 * Drives one RTSP client session over RTSPTransmitter3_0. Play connects and arms an OPTIONS
 * keep-alive. The two overloads taking a time send DESCRIBE, then SETUP for the video track, then
 * PLAY, while Play(strURL) sends one SETUP and then PLAY. Replies come back through onDescribe and
 * onSetup, which store the SDP, status and session and then set and notify m_eventReciveSetup; the
 * calling thread waits on that single event for up to 15 seconds per step. Each request takes a
 * fresh CSeq, recorded with its method in SequenceCounter, so its reply can be typed.
 */
package dh.android.protocol.rtsp;

import android.util.Log;

import com.mm.android.tplayer.Event;

import dh.android.protocol.rtp.IRTPListener;

import java.util.HashMap;

public class MediaSession3_0  extends MediaSession implements IRTSPListener {

    /**
     * Owns the TCP connection and is built with the RTP listener, so media interleaved on the same
     * socket reaches rtpListener.
     */
    private RTSPTransmitter3_0 m_RTSPTransmitter;
    private String m_strURL;
    private String m_strIP;
    private int m_nRtspServPort;
    private DHRTSPOptionsRequest m_reqOptions;
    /**
     * Shared by the DESCRIBE wait and the SETUP wait. Its bSet flag, not the wakeup, decides
     * success, so a reply that lands before wait starts still counts once the 15-second wait times
     * out.
     */
    private Event m_eventReciveSetup;
    /**
     * Taken from the first 200 SETUP reply of a Play call and sent with every later PLAY, PAUSE,
     * move and TEARDOWN; null until then.
     */
    private String m_strSession;
    private final long KEEP_LIVE_INTERVAL = 40;
    /**
     * False at the start of each Play and set after the first 200 SETUP reply. Only that reply
     * stores the session and issues the audio SETUP, so the audio track's own reply does not
     * repeat either step.
     */
    private boolean m_bIsRequest;
    /**
     * Status of the latest SETUP reply, read by Play after its SETUP wait: 200 leads to PLAY, and
     * any other status returns -2.
     */
    private int m_nStatusCode;
    /**
     * Filled by onDescribe and cleared by Stop() and before each connect; Play reads it only after the DESCRIBE wait.
     */
    private HashMap<SDPInfo.MEDIATYPE, SDPInfo> mSdpInfo;



    public MediaSession3_0(IRTPListener rtpListener) {
        m_RTSPTransmitter = new RTSPTransmitter3_0(this, rtpListener);
        m_strURL = null;
        m_strIP = null;
        m_strSession = null;
        m_nRtspServPort = 0;
        m_reqOptions = null;
        m_eventReciveSetup = new Event(false);
        m_bIsRequest = false;

    }


    /**
     * Returns connect's own result if connecting fails, and -1 if DESCRIBE brings no SDP or either
     * wait times out. Returns -2 if SETUP is answered with a non-200 status, otherwise the result
     * of the PLAY write.
     */
    @Override
    public int Play(String strURL, String startTime) {
        int nRet;
        m_bIsRequest = false;
        m_strURL = strURL;
        parseURL(strURL);

        nRet = connectRtspServ();
        if(nRet == 0){

            describe(strURL);
            Log.d("aa", "onDescribe start");
            // wait needs the event's monitor held. It returns on notify, on the 15-second timeout,
            // or spuriously, so bSet below is the real test.
            synchronized (m_eventReciveSetup) {
                try {
                    m_eventReciveSetup.wait(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.d("aa", "onDescribe midle " + (mSdpInfo == null));
            if (m_eventReciveSetup.bSet && mSdpInfo != null) {
                // Cleared so the following SETUP wait only sees the signal from the SETUP reply.
                m_eventReciveSetup.resetEvent();
            } else {
                Stop(strURL);
                nRet = -1;
                return nRet;
            }

            // The video track is set up first with no session; onSetup then chains the audio
            // track's SETUP using the session it receives.
            int trackID = mSdpInfo.get(SDPInfo.MEDIATYPE.VIDEO).trackID;
            setup(strURL, trackID, null);
            synchronized (m_eventReciveSetup) {
                try {
                    m_eventReciveSetup.wait(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Wakes on the first SETUP reply, which belongs to the video track, because the audio
            // SETUP is only sent from inside that reply's handler.
            if (m_eventReciveSetup.bSet) {
                if(m_nStatusCode == 200){
                    nRet = play(strURL);
                } else {
                    nRet = -2;
                }
            } else {
                Stop(strURL);
                nRet = -1;
            }

        }

        return nRet;
    }

    /**
     * Runs the same DESCRIBE, SETUP and PLAY sequence against strURL as Play(strURL, startTime),
     * with the same return codes.
     */
    @Override
    public int Play(String strURL, String url, String startTime) {
        int nRet;
        m_bIsRequest = false;
        m_strURL = strURL;
        parseURL(strURL);

        nRet = connectRtspServ();
        if(nRet == 0){

            describe(strURL);
            synchronized (m_eventReciveSetup) {
                try {
                    m_eventReciveSetup.wait(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (m_eventReciveSetup.bSet && mSdpInfo != null) {
                m_eventReciveSetup.resetEvent();
            } else {
                Stop(strURL);
                nRet = -1;
                return nRet;
            }

            int trackID = mSdpInfo.get(SDPInfo.MEDIATYPE.VIDEO).trackID;
            setup(strURL, trackID, null);
            synchronized (m_eventReciveSetup) {
                try {
                    m_eventReciveSetup.wait(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (m_eventReciveSetup.bSet) {
                if(m_nStatusCode == 200){
                    nRet = play(strURL);
                } else {
                    nRet = -2;
                }
            } else {
                Stop(strURL);
                nRet = -1;
            }

        }

        return nRet;
    }

    /**
     * Skips DESCRIBE and sends one SETUP with the DHTP transport and no track token, then PLAY
     * through play(). Without SDP, onSetup sends no audio SETUP. Returns -1 if the SETUP wait
     * times out.
     */
    @Override
    public int Play(String strURL) {
        int nRet;
        m_bIsRequest = false;
        m_strURL = strURL;
        parseURL(strURL);

        nRet = connectRtspServ();
        if(nRet == 0){

            setup();
            synchronized (m_eventReciveSetup) {
                try {
                    m_eventReciveSetup.wait(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (m_eventReciveSetup.bSet) {
                nRet = connectRtpServ();
                if(nRet == 0){
                    nRet = play();
                } else {
                    Stop();
                }
            } else {
                nRet = -1;
                Stop();
            }
        }

        return nRet;
    }

    /**
     * Clears the transmitter's data listener first (connectRtspServ sets it again) and drops
     * mSdpInfo. TEARDOWN then goes out with the stored URL and session, and 100 ms pass before the
     * connection closes. Always returns -1.
     */
    @Override
    public int Stop() {
        m_RTSPTransmitter.setListener(null);
        mSdpInfo = null;
        teardown();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        m_RTSPTransmitter.close();
        return -1;
    }

    /**
     * Same steps as Stop(), but the TEARDOWN carries url, and mSdpInfo is left for connectRtspServ
     * to clear on the next Play.
     */
    @Override
    public int Stop(String url) {
        m_RTSPTransmitter.setListener(null);
        teardown(url);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        m_RTSPTransmitter.close();
        return -1;
    }

    private void parseURL(String strURL){
        int indexBegin;
        int indexEnd;
        indexBegin = strURL.indexOf(':');
        // Skips the scheme colon to reach the port colon; with no port, RTSP's default 554.
        indexBegin = strURL.indexOf(':',indexBegin+1);
        indexEnd = strURL.indexOf('/', indexBegin);
        try {
            m_nRtspServPort = indexBegin < 0 ? 554 : Integer.valueOf(strURL.substring(indexBegin+1, indexEnd));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            m_nRtspServPort = 0;
        }

        // indexBegin lands on the first '/' of "//", so the host starts two characters later.
        indexBegin = strURL.indexOf("/");
        indexEnd = strURL.indexOf(':', indexBegin);
        if (indexEnd < 0) {
            indexEnd = strURL.indexOf('/', indexBegin+2);
        }
        m_strIP = strURL.substring(indexBegin+2, indexEnd);
    }

    /**
     * Clears the event and mSdpInfo under the event's lock, so a signal or SDP left from an
     * earlier attempt cannot satisfy this Play's waits.
     */
    private  int connectRtspServ(){
        int nRet = 0;
        synchronized (m_eventReciveSetup) {
            m_eventReciveSetup.resetEvent();
            mSdpInfo = null;
        }
        m_RTSPTransmitter.setListener(m_RTSPTransmitter);

        // 15000 is the connect timeout; a nonzero result is returned unchanged and Play stops
        // there.
        nRet = m_RTSPTransmitter.connect(m_strIP, m_nRtspServPort, 15000);

        if (nRet == 0) {
            // The OPTIONS request object is created once and reused; each connect gives it a fresh
            // CSeq.
            if (m_reqOptions == null) {
                m_reqOptions = new DHRTSPOptionsRequest();
            }
            int nCSeq = SequenceCounter.getSequnceNum();
            SequenceCounter.putMethod(nCSeq, "OPTIONS");
            m_reqOptions.setCSeq(nCSeq);
            DHRTSPStack rtspStack = m_reqOptions.serialize();
            // The serialized OPTIONS bytes become the keep-alive packet the transmitter resends at
            // KEEP_LIVE_INTERVAL, so every keep-alive carries the same CSeq.
            m_RTSPTransmitter.setKeepLiveBuf(rtspStack.packet().getBytes());
            m_RTSPTransmitter.setKeepLiveSpan(KEEP_LIVE_INTERVAL);
            nRet = 0;
        }

        return nRet;
    }

    private int connectRtpServ() {
        return 0;
    }

    /**
     * Play ignores this write result and relies on the DESCRIBE wait.
     */
    private int describe(String strURL) {
        DHRTSPDescribeRequest desReq = new DHRTSPDescribeRequest();
        desReq.setURL(strURL);
        int nCSeq = SequenceCounter.getSequnceNum();
        SequenceCounter.putMethod(nCSeq, "DESCRIBE");
        desReq.setCSeq(nCSeq);
        DHRTSPStack rtspStack = desReq.serialize();

        int ret = m_RTSPTransmitter.write(-1, rtspStack.packet().getBytes());
        return ret;
    }

    private int setup() {
        DHRTSPSetupRequest setupReq = new DHRTSPSetupRequest();
        setupReq.setURL(m_strURL);
        setupReq.setTransport("RTP/AVP/DHTP;unicast");
        int nCSeq = SequenceCounter.getSequnceNum();
        SequenceCounter.putMethod(nCSeq, "SETUP");
        setupReq.setCSeq(nCSeq);
        DHRTSPStack rtspStack = setupReq.serialize();

        return m_RTSPTransmitter.write(-1, rtspStack.packet().getBytes());
    }

    /**
     * Requests interleaved TCP channels 0-1 and sends the SDP track ID as the token. strSession is
     * null for the first (video) SETUP and holds the received session for the audio SETUP sent
     * from onSetup.
     */
    private int setup(String strURL, int trackID, String strSession) {
        DHRTSPSetupRequest3_0 setupReq = new DHRTSPSetupRequest3_0();
        setupReq.setURL(strURL);
        setupReq.setTransport("RTP/AVP/TCP; interleaved=0-1");
        int nCSeq = SequenceCounter.getSequnceNum();
        SequenceCounter.putMethod(nCSeq, "SETUP");
        setupReq.setCSeq(nCSeq);
        setupReq.setToken(trackID);
        setupReq.setSession(strSession);
        DHRTSPStack rtspStack = setupReq.serialize();

        return m_RTSPTransmitter.write(-1, rtspStack.packet().getBytes());
    }


    /**
     * Follows the single DHTP SETUP of Play(strURL); m_strSession is whatever that reply set, or
     * null if its status was not 200.
     */
    public int play(){
        DHRTSPPlayRequest playReq = new DHRTSPPlayRequest();
        playReq.setURL(m_strURL);
        int nCSeq = SequenceCounter.getSequnceNum();
        SequenceCounter.putMethod(nCSeq, "PLAY");
        playReq.setCSeq(nCSeq);
        playReq.setSession(m_strSession);
        playReq.setRange(0, 0);
        DHRTSPStack rtspStack = playReq.serialize();

        return m_RTSPTransmitter.write(-1, rtspStack.packet().getBytes());
    }

    /**
     * Used by both DESCRIBE-based Play overloads once the video SETUP has returned 200.
     */
    public int play(String url){
        DHRTSPPlayRequest3_0 playReq = new DHRTSPPlayRequest3_0();
        playReq.setURL(url);
        int nCSeq = SequenceCounter.getSequnceNum();
        SequenceCounter.putMethod(nCSeq, "PLAY");
        playReq.setCSeq(nCSeq);
        playReq.setSession(m_strSession);
        playReq.setContentLength(0);
        DHRTSPStack rtspStack = playReq.serialize();

        return m_RTSPTransmitter.write(-1, rtspStack.packet().getBytes());
    }

    /**
     * The session is null if no SETUP has succeeded yet; Stop ignores the write result.
     */
    private int teardown(){
        DHRTSPTearDownRequest teardownReq = new DHRTSPTearDownRequest();
        teardownReq.setURL(m_strURL);
        int nCSeq = SequenceCounter.getSequnceNum();
        SequenceCounter.putMethod(nCSeq, "TEARDOWN");
        teardownReq.setCSeq(nCSeq);
        teardownReq.setSession(m_strSession);
        DHRTSPStack rtspStack = teardownReq.serialize();

        return m_RTSPTransmitter.write(-1, rtspStack.packet().getBytes());
    }

    private int teardown(String strURL){
        DHRTSPTearDownRequest teardownReq = new DHRTSPTearDownRequest();
        teardownReq.setURL(strURL);
        int nCSeq = SequenceCounter.getSequnceNum();
        SequenceCounter.putMethod(nCSeq, "TEARDOWN");
        teardownReq.setCSeq(nCSeq);
        teardownReq.setSession(m_strSession);
        DHRTSPStack rtspStack = teardownReq.serialize();

        return m_RTSPTransmitter.write(-1, rtspStack.packet().getBytes());
    }

    /**
     * bPause is inverted before the request is built. pause(true) builds with false and records
     * PAUSE; pause(false) builds with true and records PLAY, so the reply is decoded as the
     * matching response type.
     */
    @Override
    public int pause(boolean bPause){
        int nRet;

        DHRTSPPausePlayRequest3_0 playPauseReq;

        boolean pause = !bPause;
        playPauseReq = new DHRTSPPausePlayRequest3_0(pause);

        playPauseReq.setURL(m_strURL);
        int nCSeq = SequenceCounter.getSequnceNum();

        if (pause) {
            SequenceCounter.putMethod(nCSeq, "PLAY");
        } else {
            SequenceCounter.putMethod(nCSeq, "PAUSE");
        }

        playPauseReq.setCSeq(nCSeq);
        playPauseReq.setSession(m_strSession);
        DHRTSPStack rtspStack = playPauseReq.serialize();

        nRet =m_RTSPTransmitter.write(-1, rtspStack.packet().getBytes());

        return nRet;
    }


    /**
     * Sends a PLAY that carries strClock in the in-file playback request, with the stored URL and
     * session; the reply is decoded as a PLAY response.
     */
    @Override
    public int move(String strClock){
        int nRet;

        DHRTSPPlayBackInFileRequest3_0 playPauseReq;
        playPauseReq = new DHRTSPPlayBackInFileRequest3_0();

        playPauseReq.setURL(m_strURL);
        int nCSeq = SequenceCounter.getSequnceNum();

        SequenceCounter.putMethod(nCSeq, "PLAY");

        playPauseReq.setCSeq(nCSeq);
        playPauseReq.setSession(m_strSession);
        playPauseReq.setClock(strClock);
        DHRTSPStack rtspStack = playPauseReq.serialize();

        nRet =m_RTSPTransmitter.write(-1, rtspStack.packet().getBytes());

        return nRet;
    }


    /**
     * Returns the write result without waiting for the reply, which is decoded as a PLAY response.
     */
    public int move(long nTime){
        DHRTSPPlayRequest3_0 playReq = new DHRTSPPlayRequest3_0();
        playReq.setURL(m_strURL);
        int nCSeq = SequenceCounter.getSequnceNum();
        SequenceCounter.putMethod(nCSeq, "PLAY");
        playReq.setCSeq(nCSeq);
        playReq.setSession(m_strSession);
        playReq.setRange(nTime, 86400);
        playReq.setSpeed("1.000");
        playReq.setSeek(true);
        DHRTSPStack rtspStack = playReq.serialize();

        return m_RTSPTransmitter.write(-1, rtspStack.packet().getBytes());
    }


    /**
     * Wraps the bytes in RTP through the transmitter's RTPTransmitter3_0 and writes them on the
     * same TCP connection.
     */
    @Override
    public int sendVoiceData(byte[] bytes, int nLen){
        return m_RTSPTransmitter.sendMediaData(bytes, nLen);
    }

    /**
     * Reached through RTSPTransmitter3_0.onRtspCommand for command 2. The cast holds because
     * RTSPCommand builds a DHRTSPSetupResponse3_0 for every SETUP reply. A null unit returns -1
     * without signaling, so Play waits out its 15 seconds.
     */
    @Override
    public int onSetup(IDataUnit data) {
        int nRet;

        if (data == null) {
            nRet = -1;
            return nRet;
        }

        DHRTSPSetupResponse3_0 setupResp = (DHRTSPSetupResponse3_0) data;
        // Recorded for every SETUP reply, so a later audio reply overwrites the status the video
        // reply left.
        m_nStatusCode = setupResp.getStatusCode();
        if ( setupResp.getStatusCode() == 200 && !m_bIsRequest) {
            m_strSession = setupResp.getSession();
            // Only the DESCRIBE path fills mSdpInfo; with no audio entry, or on the Play(strURL)
            // path, no second SETUP is sent.
            if (mSdpInfo != null && mSdpInfo.containsKey(SDPInfo.MEDIATYPE.AUDIO)) {
                int trackID = mSdpInfo.get(SDPInfo.MEDIATYPE.AUDIO).trackID;
                setup(m_strURL, trackID, m_strSession);
            }
            m_bIsRequest = true;
        }

        try {
            Thread.sleep(50);
            Thread.yield();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // setEvent runs before notify, and both run under the lock Play waits on, so the woken
        // thread sees bSet true.
        synchronized (m_eventReciveSetup) {
            m_eventReciveSetup.setEvent();
            m_eventReciveSetup.notify();
        }

        nRet = 0;
        return nRet;
    }

    /**
     * The PLAY, TEARDOWN, OPTIONS, disconnect and reconnect callbacks take no action and return 0.
     */
    @Override
    public int onPlay(IDataUnit data) {
        return 0;
    }

    @Override
    public int onTearDown(IDataUnit data) {
        return 0;
    }

    @Override
    public int onOptions(IDataUnit data) {
        return 0;
    }

    @Override
    public int onDisconnect() {
        return 0;
    }

    @Override
    public int onReconnect() {
        return 0;
    }

    /**
     * Reached for command 6. A null unit returns -1 without signaling.
     */
    @Override
    public int onDescribe(IDataUnit data) {
        int nRet;
        if (data == null) {
            nRet = -1;
            return nRet;
        }

        DHRTSPDescribeResponse desResp = (DHRTSPDescribeResponse) data;

        try {
            Thread.sleep(50);
            Thread.yield();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        synchronized (m_eventReciveSetup) {
            m_eventReciveSetup.setEvent();
            m_eventReciveSetup.notify();
            // Assigned after notify but still inside the block; the waiting thread cannot leave
            // wait until the lock is released, so it reads this SDP. A null SDP makes Play stop
            // with -1.
            mSdpInfo = desResp.getSDPINfo();
            Log.d("aa", "onDescribe back");
        }


        nRet = 0;
        return nRet;
    }
}
