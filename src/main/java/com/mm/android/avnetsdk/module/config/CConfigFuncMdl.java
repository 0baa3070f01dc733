/*
 * Routes configuration calls to per-topic helper objects. Most public AV_ methods first check
 * their arguments and set the CManager last error to AV_Illegal_Param on bad input. They then cast
 * the handle to CDevice and set AV_DEV_DISCONNECT if the device is disconnected. Otherwise they
 * build a fresh helper chosen by config type, config name or method name and return its boolean
 * result. AV_QueryTalkFormat and SetupSession talk to the device directly by pushing a COperate
 * with the global network wait time. Errors are reported only through the last-error value and the
 * false return; no method throws for a rejected request.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_IN_NewConfig;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_IN_TalkFormat;
import com.mm.android.avnetsdk.param.AV_IN_Transmit;
import com.mm.android.avnetsdk.param.AV_OUT_AlarmCaps;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_ConfigCaps;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfig;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_TalkFormat;
import com.mm.android.avnetsdk.param.AV_OUT_Transmit;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.AudioFormatRequest;
import com.mm.android.avnetsdk.protocolstack.AudioFormatResponse;
import com.mm.android.avnetsdk.protocolstack.SessionRequest;
import com.mm.android.avnetsdk.protocolstack.SessionResponse;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.DDNS;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.Record;

public class CConfigFuncMdl extends CFuncMdl {
    
    /**
     * Starts at 0 until setChnNameProtolcolVer is called; nothing else in this class reads or
     * writes it.
     */
    private int m_ChnNameProtocolVer = 0;
	
	public int getChnNameProtolcolVer(){
		return m_ChnNameProtocolVer;
	}
	
	public void setChnNameProtolcolVer(int nVer){
		m_ChnNameProtocolVer = nVer;
	}
	
    /**
     * Returns true when the device accepts the operation. On success the reported formats are
     * appended to outParam.lstAudioFormat, which must already be a non-null list.
     */
    public boolean AV_QueryTalkFormat(AV_HANDLE hLoginID, AV_IN_TalkFormat inParam, AV_OUT_TalkFormat outParam) {
        boolean result = false;
        
        if (null == hLoginID || null == inParam || null == outParam) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        } else {
            // The handle is expected to be the CDevice returned at login; any other AV_HANDLE
            // implementation fails the cast.
            CDevice device = (CDevice)hLoginID;
            if (device.isDisConnect()) {
                CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
            } else {
                //step1 封装请求
                AudioFormatRequest afReq = new AudioFormatRequest();
                
                //step2 构造COperate
                COperate op = new COperate(OpType.REQ_SI_AUDIO_TALK_FORMAT);
                op.setSendPDU(afReq);
                
                // The response object is attached before pushing so the device has a PDU to decode
                // the reply into; it is read back below through getRecvPDU.
                op.setRecvPDU(new AudioFormatResponse());
                
                //step3 交给相应的device处理
                int nRet = device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime);
                // Any non-negative return counts as success. A negative return only yields false
                // here, with no last error set by this method.
                if(nRet >= 0){
                    //step4,解析回包参数
                    AudioFormatResponse afRep = (AudioFormatResponse) op.getRecvPDU();
                    // Copies only the first m_audioFormatCount entries: a count of 2 adds
                    // m_audioFormat[0] and [1]. Entries are appended, not replaced, so reusing the
                    // same outParam accumulates formats across calls.
                    for(int i = 0; i < afRep.m_audioFormatCount; i++){
                        outParam.lstAudioFormat.add(afRep.m_audioFormat[i]);
                    }
                }
                
                result = (nRet >= 0); 
            }
        }

        return result;
    }

	/**
	 * Fills stuConnParam, which must be non-null, with the address and connection ID for a media
	 * connection on nChannelID. Returns false only for a null device or a failed negotiation on
	 * newer protocols.
	 */
	public boolean SetupSession(CDevice device, int nChannelID, Afk_connect_param_t stuConnParam){
        boolean result = false;   
        if(device == null){
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        }else{
            // Protocol version 6 and above ask the device for a passive connection and use the
            // port and connection ID it returns. Older versions reuse the login address and treat
            // the channel number as the connection ID.
            if(device.getDevInfo().protocol_version >= 6){
    			SessionRequest sReq = new SessionRequest(nChannelID);
    			SessionResponse sRep = new SessionResponse();
    			
    			COperate op = new COperate(OpType.EXT_Dahua_Device_Network_ControlConnection_Passive);
    			op.setSRPDU(sReq, sRep);
    			
    		    int nRet = device.pushOperate(op, CManager.instance().getNetWorkParam().nWaitTime);
    			// Success needs a push result of exactly 0 and a FaultCode of "OK". The reply map
    			// must contain FaultCode, because equals is called on the looked-up value.
    			if(nRet == 0 && sRep.mMap.get("FaultCode").equals("OK")){
    				stuConnParam.strSevIp = device.getDevIp();	
    				String portStr = sRep.mMap.get("Port");
    				// Port and ConnectionID are optional in the reply; a missing key leaves the
    				// caller's previous value in stuConnParam. A non-numeric value makes parseInt
    				// throw NumberFormatException.
    				if(null != portStr){
    				    stuConnParam.nSevPort = Integer.parseInt(portStr);
    				}
    				String connectIdStr = sRep.mMap.get("ConnectionID");
    				if(null != connectIdStr){
    				    stuConnParam.nConnectID = Integer.parseInt(connectIdStr);
    				}
    				stuConnParam.userdata = device;
    			}else{
    			    // On this path stuConnParam is left completely untouched.
    			    return result;
    			}
            }else{
                // For example, channel 3 on an old-protocol device gives the login IP, the login
                // port and nConnectID 3.
                stuConnParam.strSevIp = device.getDevIp();	
                stuConnParam.nSevPort = device.getDevPort();
                stuConnParam.nConnectID = nChannelID;
                stuConnParam.userdata = device;
            }
        	result = true;
        
        }
        return result;
	}
	
    /**
     * 设置系统本身已有的配置函数（管理员用户所有配置，普通用户部分配置 ）
     * */
	public boolean AV_SetDeviceConfig(AV_HANDLE hLoginID, AV_IN_Config inParam, AV_OUT_Config outParam) {
        boolean result = false;
        
        // Only null checks: the handle and inParam must be present. For types other than
        // NORMAL_CFG and SYS_CFG, type and value must be non-null, so those two types are accepted
        // with a null value. A null type fails both inequalities and is rejected.
        if ( null == hLoginID || null == inParam
        		|| ( inParam.type != E_ConfigType.NORMAL_CFG && inParam.type != E_ConfigType.SYS_CFG
        		&& ( null == inParam.type || null == inParam.value ) ) ) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        } else {
            CDevice device = (CDevice)hLoginID;
            if ( device.isDisConnect() ) {
                CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
            } else {
                // Types without a helper yield null and the call returns false without setting a
                // last error.
                IConfig cfg = getConfigObj(inParam.type);
                result = false;
                if ( null != cfg )
                {
                	result = cfg.setConfig(device, inParam, outParam);
                }
            }
        }
        
        return result;
	}
   /**
    * 获取系统本身已有的配置函数（管理员用户所有配置，普通用户部分配置 ）
    * */
	public boolean AV_GetDeviceConfig(AV_HANDLE hLoginID, AV_IN_Config inParam, AV_OUT_Config outParam) {
        boolean result = false;
        
        // Unlike the setter, value is not required here; only the type selects what to read.
        if ( null == hLoginID || null == inParam || null == inParam.type ) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        } else {
            CDevice device = (CDevice)hLoginID;
            if ( device.isDisConnect() ) {
                CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
            } else {
                IConfig cfg = getConfigObj(inParam.type);
                result = false;
                if ( null != cfg )
                {
                	result = cfg.getConfig(device, inParam, outParam);
                }
            }
        }
        
        return result;
	}

    /**
     * 根据参数工厂不同的配置
     * 
     * @param cfgType
     */
    private IConfig getConfigObj(E_ConfigType cfgType) {
    	IConfig config;
        // Switching on an enum needs a non-null cfgType; both callers reject a null type before
        // getting here. A new helper instance is built on every call.
        switch ( cfgType )
        {
        		case NORMAL_CFG:
        			config = new CNormalConfig();
        			break;
        		case CHANNEL_NAME:
        			config = new CChannelNameConfig();
        			break;
        		case MEDIA_CAPABILITY:
        			config = new CMediaAbility();
        			break;
        		case SYS_CFG:
        			config = new SysConfig();
        			break;
        		case MMS_CFG:
        			config = new CSMSConfig();
        			break;
        		// Any other enum value leaves config null, which the callers turn into a false
        		// result.
        		default:
        			config = null;
        			break;
        }
        return config;
    }

	/**
	 * Needs only the handle, inParam and strCfgName; outParam is passed to CNewConfig unchecked.
	 */
	public boolean AV_GetNewDeviceConfig(AV_HANDLE hLoginID,
			AV_IN_NewConfig inParam, AV_OUT_NewConfig outParam) {
		boolean result = false;

		if (hLoginID == null || inParam == null|| inParam.strCfgName == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			
		} else {
			CDevice device = (CDevice) hLoginID;
			if (device.isDisConnect()) {
				CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			} else {
				CNewConfig newCfg = new CNewConfig();
				result = newCfg.getNewConfig(device, inParam, outParam);
			}
		}

		return result;
	}

	public boolean AV_SetNewDeviceConfig(AV_HANDLE hLoginID,
			AV_IN_NewConfig inParam, AV_OUT_NewConfig outParam) {
		boolean result = false;
		
		// Setting also requires setBuffer, the data to send.
		if (hLoginID == null || inParam == null|| inParam.strCfgName == null|| inParam.setBuffer == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
		} else {
			CDevice device = (CDevice) hLoginID;
			if (device.isDisConnect()) {
				CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			}
			else{
				CNewConfig newCfg=new CNewConfig();
				result=newCfg.setNewConfig(device, inParam, outParam);
			}
		}

		return result;
	}
	
	public boolean AV_GetNewDeviceConfigEx(AV_HANDLE hLoginID,
			AV_IN_NewConfigEx inParam, AV_OUT_NewConfigEx outParam) {
		boolean result = false;

		if (hLoginID == null || inParam == null|| inParam.strCfgName == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			
		} else {
			CDevice device = (CDevice) hLoginID;
			if (device.isDisConnect()) {
				CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			} else {
				result = false;
				// The name match is exact and case-sensitive. An unknown name falls through every
				// branch and returns false without setting a last error.
				if ("Encode".equals(inParam.strCfgName)) {
					CEncodeConfig cfg = new CEncodeConfig();
					result = cfg.getConfig(device, inParam, outParam);
				}
				else if ("DDNS".equals(inParam.strCfgName)) {
					CDDNSConfig cfg = new CDDNSConfig();
					result = cfg.getConfig(device, inParam, outParam);
				}
				else if ("MotionDetect".equals(inParam.strCfgName)) {
					CMotionDetectConfig cfg = new CMotionDetectConfig();
					result = cfg.getConfig(device, inParam, outParam);
				}
				else if ("Record".equals(inParam.strCfgName)) {
					CRecordPlanConfig cfg = new CRecordPlanConfig();
					result = cfg.getConfig(device, inParam, outParam);
				}
				else if("BlindDetect".equals(inParam.strCfgName)) {
					CBlindDetectConfig cfg = new CBlindDetectConfig();
					result = cfg.getConfig(device, inParam, outParam);
				}
				else if ("Alarm".equals(inParam.strCfgName)) {
					CAlarmConfig cfg = new CAlarmConfig();
					result = cfg.getConfig(device, inParam, outParam);
				}else if ("FlashLight".equals(inParam.strCfgName)) {
					// FlashLight is served by CF6Config through the older parameter types. Method,
					// name and channel are copied into a new AV_IN_NewConfig.
					AV_IN_NewConfig f6InParam = new AV_IN_NewConfig();
					AV_OUT_NewConfig f6OutParam = new AV_OUT_NewConfig();

			        f6InParam.strMethod = "configManager.getConfig";
			        f6InParam.strCfgName = inParam.strCfgName;
			        f6InParam.nChannelID = inParam.nChannelID;
					
					CF6Config cfg = new CF6Config();
					result = cfg.getF6Config(device, f6InParam, f6OutParam);
					// retBuffer is assigned whatever value CF6Config left, even when result is
					// false.
					outParam.retBuffer = f6OutParam.value;
				}
			}
		}

		return result;
	}

	public boolean AV_SetNewDeviceConfigEx(AV_HANDLE hLoginID, AV_IN_NewConfigEx inParam,
			AV_OUT_NewConfigEx outParam) {
		boolean result = false;

		if (hLoginID == null || inParam == null|| inParam.strCfgName == null|| inParam.setBuffer == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			
		} else {
			CDevice device = (CDevice) hLoginID;
			if (device.isDisConnect()) {
				CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			}
			else{
				result = false;
				if ("Encode".equals(inParam.strCfgName)) {
					CEncodeConfig cfg = new CEncodeConfig();
					result = cfg.setConfig(device, inParam, outParam);
				}
				else if ("DDNS".equals(inParam.strCfgName) && inParam.setBuffer instanceof DDNS) {
					CDDNSConfig cfg = new CDDNSConfig();
					result = cfg.setConfig(device, inParam, outParam);
				}
				else if ("MotionDetect".equals(inParam.strCfgName) && inParam.setBuffer instanceof MotionDetect) {
					CMotionDetectConfig cfg = new CMotionDetectConfig();
					result = cfg.setConfig(device, inParam, outParam);
				}
				else if ("Record".equals(inParam.strCfgName) && inParam.setBuffer instanceof Record) {
					CRecordPlanConfig cfg = new CRecordPlanConfig();
					result = cfg.setConfig(device, inParam, outParam);
				}
				else if("BlindDetect".equals(inParam.strCfgName) && inParam.setBuffer instanceof BlindDetect) {
					CBlindDetectConfig cfg = new CBlindDetectConfig();
					result = cfg.setConfig(device, inParam, outParam);
				}
				else if ("Alarm".equals(inParam.strCfgName) && inParam.setBuffer instanceof Alarm) {
					CAlarmConfig cfg = new CAlarmConfig();
					result = cfg.setConfig(device, inParam, outParam);
				}else if ("FlashLight".equals(inParam.strCfgName)) {
					CF6Config cfg = new CF6Config();
					AV_IN_NewConfig f6InParam = new AV_IN_NewConfig();
					AV_OUT_NewConfig f6OutParam = new AV_OUT_NewConfig();
					
					f6InParam.strMethod = "configManager.getConfig";
			        f6InParam.strCfgName = inParam.strCfgName;
			        f6InParam.nChannelID = inParam.nChannelID;
			        // The buffer to write travels to CF6Config as the value of the older input
			        // type.
			        f6InParam.value = inParam.setBuffer;

					result = cfg.setF6Config(device, f6InParam, f6OutParam);
				}
			}
		}

		return result;
	}
	
    /**
     * encodeArray must be non-null; capabilities always come from the encode helper.
     */
    public boolean AV_GetConfigCaps(AV_HANDLE hLoginID, AV_IN_ConfigCaps inParam, AV_OUT_ConfigCaps outParam){
		boolean result = false;
		
		if (hLoginID == null || inParam == null|| inParam.encodeArray == null ) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			
		} else {
			CDevice device = (CDevice) hLoginID;
			if (device.isDisConnect()) {
				CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			} else {
				CEncodeConfig cfg = new CEncodeConfig();
				result = cfg.getConfigCaps(device, inParam,outParam);
			}
		}
		
		return result;
    }
    
    /**
     * Only the handle and inParam are checked; outParam goes to CAlarmCapsConfig as given.
     */
    public boolean AV_GetAlarmCaps(AV_HANDLE hLoginID, AV_IN_AlarmCaps inParam, AV_OUT_AlarmCaps outParam){
		boolean result = false;
		
		if (hLoginID == null || inParam == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			
		} else {
			CDevice device = (CDevice) hLoginID;
			if (device.isDisConnect()) {
				CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			} else {
				CAlarmCapsConfig cfg = new CAlarmCapsConfig();
				result = cfg.getAlarmCaps(device, inParam, outParam);
			}
		}
		
		return result;
    }

    public boolean AV_Transmit(AV_HANDLE hLoginID, AV_IN_Transmit inParam, AV_OUT_Transmit outParam) {
    	boolean result = false;
    	// The checks are written positively here, so the illegal-parameter error sits in the
    	// trailing else.
    	if ((null != hLoginID) && (null != inParam) && (null != inParam.methodName)) {
	    	CDevice device = (CDevice)hLoginID;
			if (device.isDisConnect()) {
				CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			} else {
				result = false;
		    	// methodName is matched exactly against three WLAN operations. Any other name
		    	// returns false with no last error set.
		    	if (inParam.methodName.equals("WLAN_GET")) {
		    		CWLANConfig wlanConfig = new CWLANConfig(); 
		    		result = wlanConfig.getConfig(device, inParam, outParam);
		    	} else if (inParam.methodName.equals("WLAN_SET")) {
		    		CWLANConfig wlanConfig = new CWLANConfig();
		    		result = wlanConfig.setConfig(device, inParam, outParam);
		    	} else if (inParam.methodName.equals("WLAN_SEARCH")) {
		    		CWLANConfig wlanConfig = new CWLANConfig();
		    		result = wlanConfig.search(device, inParam, outParam);
		    	}
			}
    	} else {
    		CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
    	}
    	
    	return result;
    }
}
