/*
 * Finds devices on the LAN by multicast and changes their settings through a request exchange of
 * one or two steps. StartSearchLanDevice creates a MulticastClient with this object as its
 * listener and sends a search request. Replies come back through onData, which checks the packet
 * header and routes each reply by the text of its body. Device-info notices go to the search
 * listener, and config-change notices wake the modify operation waiting under that MAC.
 * ModifyLanDevice sends a first request and, if that reply reports failure, a second one built
 * from the first reply's fields. StopSearchLanDevice drops the client, after which every send
 * returns -1.
 */
package com.mm.android.avnetsdk.module.devicesearch;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_IN_ModifyLanDevice;
import com.mm.android.avnetsdk.param.AV_IN_SearchLanDevice;
import com.mm.android.avnetsdk.param.AV_OUT_ModifyLanDevice;
import com.mm.android.avnetsdk.param.AV_OUT_SearchLanDevice;
import com.mm.android.avnetsdk.param.SearchLanDeviceListener;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceModifyFirstRequest;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceModifyFirstResponse;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceModifySecondRequest;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceModifySecondResponse;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceSearchRequest;
import com.mm.android.avnetsdk.protocolstack.MulticastDeviceSearchResponse;
import com.mm.android.tplayer.MulticastClient;
import com.mm.android.tplayer.MulticastListener;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CDeviceSearchMdl extends CFuncMdl implements MulticastListener {
	/**
	 * Set by StartSearchLanDevice; onData and onSearchFinish call it without a null check, so they
	 * depend on a search having been started.
	 */
	private SearchLanDeviceListener m_searchLanDevListener = null;
	
	private MulticastClient m_muticastClient = null;
	
	/**
	 * Passed to the client's setListener and returned with each found device so the caller can
	 * tell searches apart.
	 */
	private int mSerachId;
	
	/**
	 * While false, onData drops device-info replies.
	 */
	private boolean m_isSearching = false;
	
	/**
	 * Operations blocked waiting for a modify reply, keyed by device MAC; onData reads the MAC
	 * from the reply to find which one to wake.
	 */
	private Map<String,COperate> m_operators = new HashMap<String,COperate>();
	
	public synchronized boolean StartSearchLanDevice(AV_IN_SearchLanDevice inParam, AV_OUT_SearchLanDevice outParam) {
		if(inParam == null || inParam.searchDeviceListener == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
            return false;
		}
		
		// A new client is built on every start, with the caller's timeout.
		m_isSearching = true;
		m_muticastClient = new MulticastClient(inParam.timeout);
		this.mSerachId = inParam.id;
		this.m_muticastClient.setListener(this,this.mSerachId);
		m_searchLanDevListener = inParam.searchDeviceListener;
		
        //generate protocol data unit,
		MulticastDeviceSearchRequest reqest = new MulticastDeviceSearchRequest();
        
        // generate COperate object and send its request over multicast
        COperate op = new COperate(OpType.NULL);
        // No response PDU: search replies are not matched to an operation but handled directly in
        // onData.
        op.setSRPDU(reqest, null);
        pushMuticastOperate(op);
        
        return true;
	}
	
	/**
	 * Not synchronized: holding this object's lock during the wait would block the synchronized
	 * onData, so the reply could never be delivered and every modify would time out.
	 */
	public boolean ModifyLanDevice(AV_IN_ModifyLanDevice inParam, AV_OUT_ModifyLanDevice outParam) {
		
		boolean bRet = false;

		int nRet = 0;
		
		//first request
		MulticastDeviceModifyFirstResponse modifyFirstRep = new MulticastDeviceModifyFirstResponse();
		MulticastDeviceModifyFirstRequest modifyFirstReq = new MulticastDeviceModifyFirstRequest();
		modifyFirstReq.lanDev = inParam.lanDevice;
	    
	    // push operate
	    COperate op = new COperate(OpType.NULL);
	    op.setSRPDU(modifyFirstReq, modifyFirstRep);
	    
	    // wait for response
	    nRet = pushMuticastOperate(op, CManager.instance().getNetWorkParam().nWaitTime * 2,inParam.lanDevice.MAC);
	    
	    // process first response 
	    if (nRet < 0) {
	        CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
	    }
	    else {
	        /*
	         * modify success with step 1 or modify failed
	         * result success or failed
	         */
	        if (modifyFirstRep.result) {
	            bRet = true;
	        }
	        else {
	            //second request
	        	MulticastDeviceModifySecondResponse modifySecondRep = new MulticastDeviceModifySecondResponse();
	        	MulticastDeviceModifySecondRequest modifySecondReq = new MulticastDeviceModifySecondRequest();
	        	modifySecondReq.lanDev = inParam.lanDevice;
	        	// The encryption, random and realm values from the first reply are echoed back in
	        	// the second request.
	        	modifySecondReq.encryption = modifyFirstRep.encryption;
	        	modifySecondReq.random = modifyFirstRep.random;
	        	modifySecondReq.realm = modifyFirstRep.realm;
	            // push operate
	            COperate op1 = new COperate(OpType.NULL);
	            op1.setSRPDU(modifySecondReq, modifySecondRep);
	            
	            // wait for response
	            nRet = pushMuticastOperate(op1, CManager.instance().getNetWorkParam().nWaitTime * 2,inParam.lanDevice.MAC);
	            
	            //process second response
	            if (nRet < 0) {
	                CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
	            }
	            else {
	                // A reply with result false returns false without setting a last error.
	                if (modifySecondRep.result) {
	                    bRet = true;
	                }
	            }
	        }
	    }
	    return bRet;
	}
	
	/*
	 * if find device,call back SearchLanDeviceListener.onFindDevice(int, LanDevice)
	 * 
	 * if modify device,fill the waiting operate's response and wake it up
	 */
	
	@Override
	public synchronized int onData(byte[] buffer, int nLen, int offset) {
		// limit() is offset + nLen, while the header and body below are read at absolute positions
		// from the start of the array.
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, offset, nLen);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        
        // A fixed 32-byte header must be present.
        if (byteBuffer.limit() < 32) {
        	return -1;
        }
        // A little-endian length at byte 16 gives the body size after the header; with a limit of
        // 132, an extLen of 100 passes and 101 is rejected.
        int extLen = byteBuffer.getInt(16);
        if (extLen < 0 || extLen > byteBuffer.limit() - 32) {
        	return -1;
        }
        String strContent;
		try {
			strContent = new String(buffer , 32, extLen,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// An encoding failure returns 0, not -1.
			return 0;
		}
        
        //search device response
        if(strContent.contains("client.notifyDevInfo"))
    	{
        	if(!m_isSearching)
        		return -1;

    		//Deserialize jason
    		MulticastDeviceSearchResponse rep = new MulticastDeviceSearchResponse();
    		boolean bRet = rep.Deserialize(buffer);
    		if(!bRet)
    			return -1;
    		m_searchLanDevListener.onFindDevice(mSerachId,rep.lanDevice);
    		return 0;

    	}
        //modify device response
    	else if(strContent.contains("client.notifyCfgChange"))
    	{
    		try 
    		{
    			// A missing "mac" field makes getString throw, which is caught below and returns
    			// -1.
    			JSONObject jason = new JSONObject(strContent);
    			String mac;
				mac = jason.getString("mac");
			
	    		if(mac == null)
	    			return -1;

	    		synchronized(m_operators) {
		    		// A reply for a MAC that nobody is waiting on, or whose wait has already timed
		    		// out, is dropped.
		    		if(!m_operators.containsKey(mac))
		    			return -1;

		    		COperate op = m_operators.get(mac);
		    		// This fills the response object that ModifyLanDevice reads once it wakes.
		    		op.getRecvPDU().Deserialize(buffer);
	    			
		            synchronized(op.getWaitEvent()) {
		                // setEvent marks the event so the waiter can tell a real reply from a
		                // timeout; notify must run while holding the event's monitor.
		                op.getWaitEvent().setEvent();
		                op.getWaitEvent().notify();
		            }
	    		}
	    		return 0;
			} 
    		catch (JSONException e) {
				e.printStackTrace();
				return -1;
			}
    	}
        
		return -1;
	}
	
	public int  pushMuticastOperate(COperate operate)
	{   
		// The field is read once so that a concurrent StopSearchLanDevice cannot null it between
		// the check and the send.
		MulticastClient client = m_muticastClient;
		if (client == null) {
			return -1;
		}
		// Fire and forget: 0 only means the data was handed to the client.
		client.send(operate.getSendPDU().Serialize());

	    return 0;
	}
	
	/**
	 * Returns 0 only if the send worked and a reply set the event within nWaitTime ms; otherwise
	 * it returns -1.
	 */
	public int pushMuticastOperate(COperate operate, int nWaitTime,String mac)
	{
	    int nRet = -1;

	    // no wait
	    if (nWaitTime == 0) {
	        // A zero wait just sends, without registering under the MAC.
	        nRet = pushMuticastOperate(operate) == 0 ? 0 : -1;
	    }
	    else {
	        synchronized (operate.getWaitEvent()) {
	        	
	            if (pushMuticastOperate(operate) == 0) {
	            	m_operators.put(mac, operate);
	                try {
	                    // wait releases the event's monitor so onData can notify. It can also
	                    // return on timeout or interrupt, which is why bSet is checked below.
	                    operate.getWaitEvent().wait(nWaitTime);
	                } catch (InterruptedException e) {
						e.printStackTrace();
					}
	                // The entry is removed whether or not a reply came, so any late reply is
	                // dropped.
	                m_operators.remove(mac);
	                if (operate.getWaitEvent().bSet) {
	                    nRet = 0;
	                }
	            }
	        }
	    }
	    return nRet;
	}
	
	/**
	 * Stop Search Lan Device
	 */
	public synchronized Object StopSearchLanDevice() {
		m_isSearching = false;
	    if (m_muticastClient != null) {
	        // The client is passed false through setFlag.
	        m_muticastClient.setFlag(m_isSearching);
	    }
		m_muticastClient = null;
		return null;
	}
	
	@Override
	public void onSearchFinish(int nResult) {
		// The result goes to the listener from the most recent start.
		m_searchLanDevListener.onSearchFinish(nResult);
	}
}
