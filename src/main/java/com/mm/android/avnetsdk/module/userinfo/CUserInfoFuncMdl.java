/*
 * Answers permission queries and password changes for a logged-in device handle by asking the
 * device for its authority list and its user-account list, then matching the current user's
 * authorization IDs against them. hasPermission picks a channel check or a named check by auth
 * type, and both checks fetch fresh lists on every call, so each query costs two device round
 * trips. Checks return 0 for granted, -1 for denied and -2 when no authority list was obtained.
 * operateUser handles only password changes, which first run a permission query for ACCOUNT and
 * only then send the change request.
 */
package com.mm.android.avnetsdk.module.userinfo;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_ModifyPW;
import com.mm.android.avnetsdk.param.AV_IN_OperateAccount;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_ModifyPW_ErrorCode;
import com.mm.android.avnetsdk.param.AV_OUT_OperateAccount;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.param.E_AccountType;
import com.mm.android.avnetsdk.param.ParamHelper;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avnetsdk.protocolstack.UAAuthListResponse;
import com.mm.android.avnetsdk.protocolstack.UAModifyUserPWRequest;
import com.mm.android.avnetsdk.protocolstack.UAModifyUserPWResponse;
import com.mm.android.avnetsdk.protocolstack.UARequest;
import com.mm.android.avnetsdk.protocolstack.UAUserAccountResponse;

import java.util.List;
import java.util.Map;

/**
 * The Class CUserInfoFuncMdl.
 */
public class CUserInfoFuncMdl extends CFuncMdl {
	/**
	 * Instantiates a new c user info func mdl.
	 */
	public CUserInfoFuncMdl() {
		
	}
	
	/*"Alarm",IPC报警;
		"AlarmConf",报警配置;
		"Account",用户账号管理;
		"VideoConfig",视频参数配置;
		"RecordConf",录像参数配置;
		"EncodeConf",编码参数配置;*/
	/** The Constant AUTH_NAME_ALARMCONF. */
	private static final String AUTH_NAME_ALARMCONF  = "AlarmConf";
	
	/** The Constant AUTH_FLAG_ALARM. */
	private static final String AUTH_FLAG_ALARM  = "Alarm";
	
	/** The Constant AUTH_NAME_ACCOUNT. */
	private static final String AUTH_NAME_ACCOUNT  = "Account";
	
	/** The Constant AUTH_NAME_VIDEOCONF. */
	private static final String AUTH_NAME_VIDEOCONF  = "VideoConfig";
	
	/** The Constant AUTH_NAME_ENCODECONF. */
	private static final String AUTH_NAME_ENCODECONF   = "EncodeConf";
	
	/** The Constant AUTH_NAME_RECORDCONF. */
	private static final String AUTH_NAME_RECORDCONF =  "RecordConf";
	
	/**
	 * Checks for permission.
	 *
	 * @param hLoginID the h login id
	 * @param inParam the in param
	 * @param outParam the out param
	 * @return true, if successful
	 */
	public boolean hasPermission(AV_HANDLE hLoginID,
			                     AV_IN_QueryUserInfo inParam, 
			                     AV_OUT_QueryUserInfo outParam)
	{

		boolean result = false;
		// The handle must be a CDevice: any other handle type, or a null in or out param, sets
		// AV_Illegal_Param and returns false with outParam untouched.
		if (hLoginID == null || !(hLoginID instanceof CDevice)
		  || inParam == null
		  || outParam == null)
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return result;
		}
		CDevice dev = (CDevice) hLoginID;
		// A disconnected device sets AV_DEV_DISCONNECT and falls through to return false without
		// querying.
		if (dev.isDisConnect())
		{
		    CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
		}
		else
		{
		    //云设备不做权限检查,直接视为有权限
	        if (dev.getDevInfo().mBCloud)
	        {
	            // Cloud devices skip every device query and are reported as permitted for any auth
	            // type.
	            outParam.bHasPermission = true;
	        
	            result = true;
	            return result;
	        }
			// -2 stays the result for auth types with no case below, so they return false and
			// leave bHasPermission unset.
			int nRet = -2;
			switch (inParam.authTpe)
			{
                // MONITOR and REPLAY are per channel, so they use nChanneID; every other listed
                // type is a single named right looked up by string.
                case MONITOR:
                case REPLAY:
                {
                    //通道权限先查看是否全通道操作权限，再查看单个通道操作
                    nRet = hasChannelAuth(dev, inParam.nChanneID, inParam.authTpe, dev.getUsername());
                    break;
                }
                case ACCOUNT:
                {
                    nRet = hasAuth(dev, inParam.authTpe, dev.getUsername(), AUTH_NAME_ACCOUNT);
                    break;
                }
                case VIDEOCONF:
                {
                    nRet = hasAuth(dev, inParam.authTpe, dev.getUsername(), AUTH_NAME_VIDEOCONF);
                    break;
                }
                case ENCODECONF:
                {
                    nRet = hasAuth(dev, inParam.authTpe, dev.getUsername(), AUTH_NAME_ENCODECONF);
                    break;
                }
                case RECORDCONF:
                {
                    nRet = hasAuth(dev, inParam.authTpe, dev.getUsername(), AUTH_NAME_RECORDCONF);
                    break;
                }
                case ALARMCONF:
                {
                    // Devices whose type string contains IPC are checked against the ALARM type
                    // under the Alarm name; others use ALARMCONF under the AlarmConf name.
                    if (dev.getDevInfo().szDevType.contains("IPC"))
                    {
                    	nRet = hasAuth(dev, AuthType.ALARM, dev.getUsername(), AUTH_FLAG_ALARM);
                    }
                    else
                    {
                    	nRet = hasAuth(dev, inParam.authTpe, dev.getUsername(), AUTH_NAME_ALARMCONF);
                    }
                    break;
                }
                
			}
			// Only -2 means the check could not finish; 0 and -1 both count as a completed query,
			// with the verdict carried in bHasPermission.
			if (nRet != -2)
			{
				outParam.bHasPermission = (nRet == 0);
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Operate user.
	 *
	 * @param hLoginID the h login id
	 * @param inParam the in param
	 * @param outParam the out param
	 * @return true, if successful
	 */
	public boolean operateUser(AV_HANDLE hLoginID, 
			                   AV_IN_OperateAccount inParam,
							   AV_OUT_OperateAccount outParam)
	{

		boolean result = false;
		if (hLoginID == null || !(hLoginID instanceof CDevice)
		  || inParam == null
		  || outParam == null)
		{
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return result;
		}
		CDevice dev = (CDevice) hLoginID;
		if (dev.isDisConnect())
		{
		    CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
		}
		else
		{
			// Only a MODIFY_PASSWORD request whose value is an AV_IN_ModifyPW is handled; any
			// other request on a connected device returns false without setting a last error.
			if (inParam.accountTpe == E_AccountType.MODIFY_PASSWORD
					&& inParam.value != null && inParam.value instanceof AV_IN_ModifyPW)
			{
				AV_IN_ModifyPW modifyPW = (AV_IN_ModifyPW) inParam.value;
				result = modifyUserPW(dev, modifyPW, outParam);
			}
		}
		return result;
	}
	
	//检查用户是否在通道上的权限
	/**
	 * Checks for channel auth.
	 *
	 * @param dev the dev
	 * @param nConnectID the n connect id
	 * @param authType the auth type
	 * @param strUsername the str username
	 * @return the int
	 */
	private int hasChannelAuth(CDevice dev, int nConnectID, AuthType authType, String strUsername)
	{
	    //-1: 表示无当前操作的权限
	    //0 :表示有当前操作的权限
	    //-2: 表示没有获取到权限列表,重新获取一次
	    int result = 0;
	    //Map<设备连接ID,授权ID>
	    Map<AuthType, Map<Integer, Integer>> mapAuth = getAuthMap(dev);
	    
	    // A failed authority-list fetch has already set AV_NET_WAIT_TIMEOUT; -2 tells the caller
	    // nothing was decided.
	    if (mapAuth == null)
	    {
	        //无权限信息
	        result = -2;
	        return result;
	    }
	    // An auth type missing from the device list counts as denied, not as unknown.
	    if (!mapAuth.containsKey(authType))
	    {   
	        result = -1;
	        return result;
	    }
	    // Key -1 in the per-type map marks the all-channel authorization; if it is absent, this
	    // stays -1 and the all-channel test below passes only if the user's own list holds -1.
	    int nAllChannelAuthID = -1;
	    
	    //获取该权限类型的授权ID
	    Map<Integer, Integer> mointorAuth = mapAuth.get(authType);
	    if (mointorAuth == null)
	    {
	        result = -1;
	        return result;
	    }
	    //全通道的授权ID
	    if (mointorAuth.containsKey(-1))
	    {
	        //全通道
	        nAllChannelAuthID  = mointorAuth.get(-1);
	    }
	    //<用户名,拥有的所有的通道权限>
	    Map<String,List<Integer>> mapAllUserInfo = getUserAccountInfo(dev);
	    // Second device round trip, this time for every user's authorization IDs.
	    if (mapAllUserInfo == null)
	    {
	        //无权限信息
	        result = -2;
	        return result;
	    }

	    //当前用户所拥有的所有授权ID
	    List<Integer> lstAuthIDs = mapAllUserInfo.get(strUsername);
	    // A username missing from the account list is denied.
	    if (lstAuthIDs == null)
	    {
	        result = -1;
	        return result;
	    }
	    
	    //判断是否有全通道权限
	    if (lstAuthIDs.contains(nAllChannelAuthID))
	    {
	        // All-channel rights grant access on any channel without looking at nConnectID.
	        result = 0;
	        return result;
	    }
	    // Example: map {-1:5, 3:7} with user IDs [7] gives 0 for channel 3 and -1 for channel 4,
	    // since channel 4 has no entry.
	    if (!mointorAuth.containsKey(nConnectID))
	    {
	        result = -1;
	        return result;
	    }
	    // intValue boxes back to Integer, so contains compares by value, not by position.
	    result =
			lstAuthIDs.contains(mointorAuth.get(nConnectID).intValue()) ? 0 : -1;
	    return result;
	}
	
	//非通道的权限检查
	/**
	 * Checks for auth.
	 *
	 * @param dev the dev
	 * @param authType the auth type
	 * @param strUsername the str username
	 * @return the int
	 */
	private int hasAuth(CDevice dev, AuthType authType,String strUsername, String authName)
	{
		//-1: 表示无当前操作的权限
    	//0 :表示有当前操作的权限
	    //-2: 表示没有获取到权限列表,重新获取一次
	    int result = 0;
	    
	    // Same device request as the channel check, but reads the map keyed by right name instead
	    // of channel.
	    Map<AuthType, Map<String, Integer>> mapAuth = getStrAuthMap(dev);
	    
	    if (mapAuth == null)
	    {
	        //无权限信息
	        result = -2;
	        return result;
	    }
	    
	    if (!mapAuth.containsKey(authType))
	    {   
	        result = -1;
	        return result;
	    }
	    // The per-type map's keys are right names and its values are authorization IDs.
	    Map<String, Integer> accountAuth = mapAuth.get(authType);
	    if (accountAuth == null)
	    {
	    	result = -1;
	    	return result;
	    }
	    // When the account list cannot be fetched this method returns -1, so hasPermission reports
	    // a denial rather than a failure.
	    Map<String,List<Integer>> mapAllUserInfo = getUserAccountInfo(dev);
	    if (mapAllUserInfo == null)
	    {
	        //无权限信息
	        result = -1;
	        return result;
	    }
	    //当前用户所拥有的所有授权ID
	    List<Integer> lstAuthIDs = mapAllUserInfo.get(strUsername);
	    if (lstAuthIDs == null)
	    {
	        result = -1;
	        return result;
	    }
	    // An auth list without this name returns -1.
	    Integer nAuthID = accountAuth.get(authName);
	    // Example: accountAuth {Account:12} and user IDs [3, 12] give 0; user IDs [3] give -1.
	    if (nAuthID != null && lstAuthIDs.contains(
				nAuthID.intValue()))
	    {
	    	result = 0;
	    }
	    else
	    {
	    	result = -1;
	    }
	    return result;	
	}
	
	//获取设备上的权限列表
	/**
	 * Gets the auth map.
	 *
	 * @param dev the dev
	 * @return the auth map
	 */
	private Map<AuthType, Map<Integer, Integer>> getAuthMap(CDevice dev)
	{
		// A fresh request and response pair is built per call, so nothing is cached between
		// permission checks.
		UARequest pdu = new UARequest((byte) 1);
		UAAuthListResponse pduRep = new UAAuthListResponse();
		COperate authIDOp = new COperate(OpType.REQ_UA_AUTH_LIST);
		authIDOp.setSendPDU(pdu);
		authIDOp.setRecvPDU(pduRep);
		// Blocks up to the configured nWaitTime; any nonzero result is reported as
		// AV_NET_WAIT_TIMEOUT whatever its cause.
		int nRet = super.pushOperate(dev, authIDOp, CManager.instance().getNetWorkParam().nWaitTime);
		Map<AuthType, Map<Integer, Integer>> map = null;
		if (nRet != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		} else {
			// The map is read from the response only after pushOperate returns 0, once the
			// response has been filled.
			map = pduRep.m_mapIntAuth;
		}
		return map;
	}
	
	//获取设备上的权限列表(按权限名)
	/**
	 * Gets the str auth map.
	 *
	 * @param dev the dev
	 * @return the str auth map
	 */
	private Map<AuthType, Map<String, Integer>> getStrAuthMap(CDevice dev)
	{
		// Sends the same REQ_UA_AUTH_LIST operation as getAuthMap; the two differ only in which
		// response map they return.
		UARequest uaReq = new UARequest((byte) 1);
		UAAuthListResponse uaRep = new UAAuthListResponse();
		COperate authIDOp = new COperate(OpType.REQ_UA_AUTH_LIST);
		authIDOp.setSendPDU(uaReq);
		authIDOp.setRecvPDU(uaRep);
		int nRet = super.pushOperate(dev, authIDOp, CManager.instance().getNetWorkParam().nWaitTime);
        Map<AuthType, Map<String, Integer>> map = null;
		if (nRet != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		} else {
			map =  uaRep.m_mapStrAuth;
		}
		return map;
	}

	/**
	 * Gets the user account info.
	 *
	 * @param dev the dev
	 * @return the user account info
	 */
	private Map<String, List<Integer>> getUserAccountInfo(CDevice dev)
	{
		// Result maps username to the list of authorization IDs that user holds.
		UARequest uaReq = new UARequest((byte) 9);
		UAUserAccountResponse uaRep = new UAUserAccountResponse();
		COperate authOp = new COperate(OpType.REQ_UA_USER_ACCOUNT);
		// setSRPDU sets the send and receive PDUs in one call, like the separate setters used
		// above.
		authOp.setSRPDU(uaReq, uaRep);
		int nRet = super.pushOperate(dev, authOp, CManager.instance().getNetWorkParam().nWaitTime);
		Map<String, List<Integer>> map = null;
		if (nRet != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		} else {
			map = uaRep.mMapAllUser;
		}
		return map;

	}
	
	/**
	 * Modify user pw.
	 *
	 * @param dev the dev
	 * @param inParam the in param
	 * @param outParam the out param
	 * @return true, if successful
	 */
	private boolean modifyUserPW(CDevice dev, AV_IN_ModifyPW inParam,
			AV_OUT_OperateAccount outParam)
	{
		// False means the change could not be carried out; true means a verdict exists in
		// outParam.errorCode.
		boolean result = false;
        //首先判断是否有修改本机密码的权限
        AV_IN_QueryUserInfo in = new AV_IN_QueryUserInfo();
        in.authTpe = AuthType.ACCOUNT;
        AV_OUT_QueryUserInfo out = new AV_OUT_QueryUserInfo();
        // The ACCOUNT check goes through the public query entry point with this same device, so a
        // failed query is reported here as a timeout.
        boolean operate = AVNetSDK.AV_QuerryUserInfo(dev, in, out);
        if (!operate)
        {
        	CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
        	return result;
        }
        //无权限
        if (!out.bHasPermission)
        {
            // Missing rights are a completed call: true is returned with a no-permission code and
            // no change request is sent.
            outParam.errorCode = AV_ModifyPW_ErrorCode.AV_ModifyPW_noPremission;
            return true;
        }
	    UAModifyUserPWRequest uaReq = new UAModifyUserPWRequest(10);
	    // The account name always comes from the logged-in session, so only the current user's
	    // password can be changed.
	    uaReq.accountName = dev.getUsername();
	    uaReq.oldPassword = inParam.oldPassword;
	    uaReq.newPassword = inParam.newPassword;
	    uaReq.checkPassword = inParam.checkPassword;
	    
	    UAModifyUserPWResponse uaRep = new UAModifyUserPWResponse();
	    COperate authOp = new COperate(OpType.REQ_UA_USER_MODIFYPW);
	    authOp.setSRPDU(uaReq, uaRep);
	    // The device reply code is only read when the operation completed; on failure errorCode is
	    // left as it was.
	    int nRet = super.pushOperate(dev, authOp, CManager.instance().getNetWorkParam().nWaitTime);
		if (nRet != 0)
		{
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		} else {
			result = true;
            int reslutCode = uaRep.resultCode;
            // ParamHelper turns the device result code into the SDK's password error code.
            outParam.errorCode = ParamHelper.accountErrorConvert(reslutCode);
        }
        return result;
	}
}
