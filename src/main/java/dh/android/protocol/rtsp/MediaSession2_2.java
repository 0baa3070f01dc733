/*
 * Drives one RTSP client session. Play parses host and port from the URL, opens the control
 * connection and sends SETUP. It then blocks until onSetup, called on the reply, stores the
 * session id and RTP server port and signals m_eventReciveSetup. Only after that signal does Play
 * open the RTP data connection and send PLAY or a clock-based playback request. Every request
 * takes a fresh CSeq from SequenceCounter and records its method name under it. Stop sends
 * TEARDOWN and closes both transmitters. heartbeat reuses the OPTIONS request that connectRtspServ
 * builds, so it depends on a successful connect.
 */
package dh.android.protocol.rtsp;

import com.mm.android.tplayer.Event;

import dh.android.protocol.rtp.IRTPListener;
import dh.android.protocol.rtp.RTPTransmitter;

public class MediaSession2_2 extends MediaSession implements IRTSPListener
{
    private RTSPTransmitter m_RTSPTransmitter;
    private RTPTransmitter  m_RTPTransmitter;
    
    private String m_strURL;
    private String m_strIP;
    private String m_strSession;
    private int    m_nRtspServPort;
    private int    m_nRtpServPort;
    
    private DHRTSPOptionsRequest m_reqOptions;

    /**
     * Passed to setKeepLiveSpan together with the serialized OPTIONS bytes used as the keep-alive
     * payload.
     */
    private final long KEEP_LIVE_INTERVAL = 40;
    /**
     * Set by onSetup, reset in connectRtspServ and waited on by Play; its bSet flag, not the
     * wakeup, decides whether SETUP succeeded.
     */
    private Event           m_eventReciveSetup;
    
    public MediaSession2_2(IRTPListener rtpListener)
    {
        m_RTSPTransmitter = new RTSPTransmitter(this);
        m_RTPTransmitter = new RTPTransmitter(0, rtpListener);
        
        m_strURL = null;
        m_strIP  = null;
        m_strSession = null;
        m_nRtspServPort  =  0;
        m_nRtpServPort  = 0;
        
        m_reqOptions = null;
        m_eventReciveSetup = new Event(false);
    }
    
    /**
     * Variant where strURL supplies the host, port and m_strURL, while url goes into SETUP, PLAY
     * or playback, and TEARDOWN. A null clock sends PLAY; otherwise a playback request carries the
     * clock. Returns 0 on success, -1 if no SETUP reply arrives within 15000 ms, else the failing
     * connect or write result.
     */
    public int Play(String strURL,String url,String clock){
        int iRet;
        
        m_strURL = strURL;
        parseURL(strURL);
        
        iRet = connectRtspServ();
        if (iRet == 0)
        {
            iRet = setup(url);
            // wait must hold the same monitor that onSetup notifies on. It returns on notify,
            // after 15000 ms, or spuriously, which is why bSet is checked afterwards.
            synchronized (m_eventReciveSetup){
                try {
                    m_eventReciveSetup.wait(15000L);
                }catch(InterruptedException    e){
                    e.printStackTrace();
                }
            }
            if (!m_eventReciveSetup.bSet){
                // Stop always returns -1, so the next assignment only makes the failure code
                // explicit.
                iRet = Stop(url);
                iRet = -1;
            }
            else{
                // The RTP port used here was filled in by onSetup from the SETUP reply.
                iRet = connectRtpServ();
                if (iRet == 0){
                    if (clock == null){
                        iRet = play(url);
                    }else{
                        iRet = move(clock, url);
                    }
                }
                else{
                    // iRet keeps the nonzero RTP connect result, not Stop's -1.
                    Stop(url);
                }
            }
        }

        return iRet;
    }
    
    /**
     * Same flow as the other Play, but every request uses m_strURL.
     */
    public int Play(String strURL,String clock)
    {
        int iRet;
        
        m_strURL = strURL;
        parseURL(strURL);
        
        iRet = connectRtspServ();
        if (iRet == 0)
        {
            iRet = setup();
            synchronized (m_eventReciveSetup){
                try {
                    m_eventReciveSetup.wait(15000L);
                }catch(InterruptedException    e){
                    e.printStackTrace();
                }
            }
            if (!m_eventReciveSetup.bSet){
                iRet = Stop();
                iRet = -1;
            }
            else{
                iRet = connectRtpServ();
                if (iRet == 0){
                    if (clock == null){
                        iRet = play();
                    }else{
                        iRet = move(clock);
                    }
                }
                else{
                    Stop();
                }
            }
        }

        return iRet;
    }
    
    /**
     * Clears both listeners, writes TEARDOWN, then sleeps 100 ms before closing both transmitters.
     * It returns -1 whatever the write result.
     */
    public int Stop()
    {
        m_RTSPTransmitter.setListener(null);
        m_RTPTransmitter.setListener(null);
        teardown();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        m_RTSPTransmitter.close();
        m_RTPTransmitter.close();
        return -1;
    }
    
    /**
     * Identical to Stop() except that TEARDOWN names the given url.
     */
    public int Stop(String url)
    {
        m_RTSPTransmitter.setListener(null);
        m_RTPTransmitter.setListener(null);
        teardown(url);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        m_RTSPTransmitter.close();
        m_RTPTransmitter.close();
        return -1;
    }
    
    // Extracts the RTSP port and host from a URL of the form scheme://host:port/...; without a
    // port, scheme://host/... means RTSP's default port 554.
    private void parseURL(String strURL)
    {
        int indexBegin = strURL.indexOf(':');
        indexBegin = strURL.indexOf(':',indexBegin + 1);
        int indexEnd = strURL.indexOf('/', indexBegin);
        String strTmp = indexBegin < 0 ? "554" : strURL.substring(indexBegin + 1, indexEnd);
        
        try
        {
            m_nRtspServPort = Integer.valueOf(strTmp);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            m_nRtspServPort = 0;
        }

        indexBegin = strURL.indexOf("/");
        indexEnd = strURL.indexOf(':', indexBegin);
        if (indexEnd < 0) {
            indexEnd = strURL.indexOf('/', indexBegin + 2);
        }
        m_strIP = strURL.substring(indexBegin + 2, indexEnd);
    }
    
    private int connectRtspServ()
    {
        // Reset before connecting so a flag left by an earlier SETUP cannot satisfy the coming
        // wait.
        synchronized (m_eventReciveSetup) {
            m_eventReciveSetup.resetEvent();
        }
        m_RTSPTransmitter.setListener(m_RTSPTransmitter);
        int iRet = m_RTSPTransmitter.connect(m_strIP, m_nRtspServPort, 15000);
        if(iRet == 0)
        {
            // The OPTIONS request is created once and reused by heartbeat, which only renumbers
            // and reserializes it.
            if (m_reqOptions == null){
                m_reqOptions = new DHRTSPOptionsRequest();
            }

            int nCSeq = SequenceCounter.getSequnceNum();
            SequenceCounter.putMethod(nCSeq, "OPTIONS");
            m_reqOptions.setCSeq(nCSeq);
    
            // The serialized OPTIONS packet becomes the transmitter's keep-alive buffer.
            DHRTSPStack rtspStack = m_reqOptions.serialize();
            m_RTSPTransmitter.setKeepLiveBuf(rtspStack.packet().getBytes());
            m_RTSPTransmitter.setKeepLiveSpan(KEEP_LIVE_INTERVAL);
        }
        return iRet;
    }
    
    private int connectRtpServ()
    {

        m_RTPTransmitter.setListener(m_RTPTransmitter);
        // Uses the same 15000 timeout as the RTSP connect.
        return m_RTPTransmitter.connect(m_strIP, m_nRtpServPort, 15000);
    }
    
    private int setup()
    {
        DHRTSPSetupRequest setupReq = new DHRTSPSetupRequest();
        setupReq.setURL(m_strURL);
        setupReq.setTransport("RTP/AVP/DHTP;unicast");
        
        // SETUP is recorded under its CSeq like every other request.
        int nCSeq = SequenceCounter.getSequnceNum();
        SequenceCounter.putMethod(nCSeq, "SETUP");
        setupReq.setCSeq(nCSeq);
        
        DHRTSPStack rtspStack = setupReq.serialize();
        return m_RTSPTransmitter.write(-1, rtspStack.packet().getBytes());
    }
    private int setup(String url)
    {
        DHRTSPSetupRequest setupReq = new DHRTSPSetupRequest();
        setupReq.setURL(url);
        setupReq.setTransport("RTP/AVP/DHTP;unicast");
        
        int nCSeq = SequenceCounter.getSequnceNum();
        SequenceCounter.putMethod(nCSeq, "SETUP");
        setupReq.setCSeq(nCSeq);
        
        DHRTSPStack rtspStack = setupReq.serialize();
        return m_RTSPTransmitter.write(-1, rtspStack.packet().getBytes());
    }
    
    public int play()
    {
        DHRTSPPlayRequest playReq = new DHRTSPPlayRequest();
        playReq.setURL(m_strURL);
        int nCSeq = SequenceCounter.getSequnceNum();
        SequenceCounter.putMethod(nCSeq, "PLAY");
        playReq.setCSeq(nCSeq);
        // m_strSession is whatever the last SETUP reply held, null if none arrived yet.
        playReq.setSession(m_strSession);
        // Range is sent as (0, 0); move(int) uses the same request with a nonzero start.
        playReq.setRange(0L,0L);
        DHRTSPStack rtspStack = playReq.serialize();
        return m_RTSPTransmitter.write(-1, rtspStack.packet().getBytes());
    }
    public int play(String url)
    {
        DHRTSPPlayRequest playReq = new DHRTSPPlayRequest();
        playReq.setURL(url);
        int nCSeq = SequenceCounter.getSequnceNum();
        SequenceCounter.putMethod(nCSeq, "PLAY");
        playReq.setCSeq(nCSeq);
        playReq.setSession(m_strSession);
        playReq.setRange(0L,0L);
        DHRTSPStack rtspStack = playReq.serialize();
        return m_RTSPTransmitter.write(-1, rtspStack.packet().getBytes());
    }
    
    private int teardown()
    {
        DHRTSPTearDownRequest teardownReq = new DHRTSPTearDownRequest();
        teardownReq.setURL(m_strURL);
        int nCSeq = SequenceCounter.getSequnceNum();
        SequenceCounter.putMethod(nCSeq, "TEARDOWN");
        teardownReq.setCSeq(nCSeq);
        teardownReq.setSession(m_strSession);
        
        DHRTSPStack  rtspStack = teardownReq.serialize();
        return m_RTSPTransmitter.write(-1, rtspStack.packet().getBytes());
    }
    private int teardown(String url)
    {
        DHRTSPTearDownRequest teardownReq = new DHRTSPTearDownRequest();
        teardownReq.setURL(url);
        int nCSeq = SequenceCounter.getSequnceNum();
        SequenceCounter.putMethod(nCSeq, "TEARDOWN");
        teardownReq.setCSeq(nCSeq);
        teardownReq.setSession(m_strSession);
        
        DHRTSPStack  rtspStack = teardownReq.serialize();
        return m_RTSPTransmitter.write(-1, rtspStack.packet().getBytes());
    }
    
    @Override
    public int pause(boolean isPlay)
    {
        // true is recorded as PLAY and false as PAUSE; the request object is built from the same
        // flag.
        DHRTSPPausePlayRequest playPauseReq = new DHRTSPPausePlayRequest(isPlay);
        playPauseReq.setURL(m_strURL);
        int nCSeq = SequenceCounter.getSequnceNum();
        if(isPlay)
        {
            SequenceCounter.putMethod(nCSeq, "PLAY");
        }
        else
        {
            SequenceCounter.putMethod(nCSeq, "PAUSE");
        }
        
        playPauseReq.setCSeq(nCSeq);
        playPauseReq.setSession(m_strSession);
        
        DHRTSPStack rtspStack = playPauseReq.serialize();
        return m_RTSPTransmitter.write(-1, rtspStack.packet().getBytes());
    }

    @Override
    public int move(String clock) {
        // Delegates with the session URL parsed by Play.
        return move(clock, m_strURL);
    }
    
    private int move(String clock, String url)
    {
        // Recorded as PLAY, with the clock string set on the request.
        DHRTSPPlayBackInFileRequest playPauseReq = new DHRTSPPlayBackInFileRequest();
        playPauseReq.setURL(url);
        int nCSeq = SequenceCounter.getSequnceNum();
        SequenceCounter.putMethod(nCSeq, "PLAY");
    
        playPauseReq.setCSeq(nCSeq);
        playPauseReq.setSession(m_strSession);
        playPauseReq.setClock(clock);
        
        DHRTSPStack rtspStack = playPauseReq.serialize();
        return m_RTSPTransmitter.write(-1, rtspStack.packet().getBytes());
    }
    
    
    @Override
    public int move(int rangBegin)
    {
        DHRTSPPlayRequest playReq = new DHRTSPPlayRequest();
        playReq.setURL(m_strURL);
        int nCSeq = SequenceCounter.getSequnceNum();
        SequenceCounter.putMethod(nCSeq, "PLAY");
        playReq.setCSeq(nCSeq);
        playReq.setSession(m_strSession);
        // Range begins at rangBegin with end 0.
        playReq.setRange(rangBegin,0L);
        
        DHRTSPStack rtspStack = playReq.serialize();
        return m_RTSPTransmitter.write(-1, rtspStack.packet().getBytes());
    }
    
    
    @Override
    public int sendVoiceData(byte[] data,int nLen)
    {
        // Forwards straight to the RTP transmitter; it requires a connected RTP link.
        return m_RTPTransmitter.sendMediaData(data,nLen);
    }
    
    @Override
    public int onDisconnect()
    {
        // No action; this and the other empty callbacks all return 0. onSetup is the only callback
        // with an effect.
        return 0;
    }
    
    @Override
    public int onOptions(IDataUnit dataUnit)
    {
        return 0;
    }
    
    @Override
    public int onDescribe(IDataUnit dataUnit)
    {
        return 0;
    }
    
    @Override
    public int onSetup(IDataUnit dataUnit)
    {
        // A null reply returns -1 without setting the event, so Play waits out its 15000 ms and
        // fails.
        if (dataUnit == null){
            return -1;
        }
        else
        {
            // Session and port are stored before the event is set, so Play reads them only after
            // the signal.
            DHRTSPSetupResponse setupResp = (DHRTSPSetupResponse) dataUnit;
            m_strSession = setupResp.getSession();
            m_nRtpServPort = setupResp.getServerPort();
            try {
                // Sleeps 50 ms and yields before signalling the waiting Play thread.
                Thread.sleep(50);
                Thread.yield();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            synchronized (m_eventReciveSetup){
                m_eventReciveSetup.setEvent();
                // notify wakes at most one thread waiting on the event.
                m_eventReciveSetup.notify();
            }
        }
        return 0;
    }
    
    
    @Override
    public int onPlay(IDataUnit dataUnit)
    {
        return 0;
    }
    
    @Override
    public int onTearDown(IDataUnit dataUnit)
    {
        return 0;
    }
    
    @Override
    public int heartbeat()
    {
        // Each heartbeat gives OPTIONS a new CSeq and refreshes the keep-alive buffer before
        // triggering it. m_reqOptions is null until connectRtspServ succeeds, so calling heartbeat
        // earlier throws NullPointerException.
        int nCSeq = SequenceCounter.getSequnceNum();
        SequenceCounter.putMethod(nCSeq, "OPTIONS");
        m_reqOptions.setCSeq(nCSeq);
        
        DHRTSPStack rtspStack = m_reqOptions.serialize();
        m_RTSPTransmitter.setKeepLiveBuf(rtspStack.packet().getBytes());
        return m_RTSPTransmitter.heartbeat();
    }
    @Override
    public int onReconnect() {
        return 0;
    }
    
}
