/*
 * Persists the app's login details, viewing settings, counters and IDs as key/value pairs in one
 * private SharedPreferences file named by PRENAME. getInstance must run first: it stores the
 * application context in a static field, and getConfig opens the preferences from that context on
 * first use and caches them. Every getter reads one key with a fixed default. Every setter opens
 * an Editor, writes one key and commits it synchronously.
 */
package com.mm.android.hsy.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferencesHelper {
	
	/**
	 * Preferences file name; every key below lives in this single file.
	 */
	private static final String PRENAME="hsy_config";
	
	private static final String REMEMBER="isRemember";
	private static final String USERNAME="username";
	private static final String PASSWORD="password";
	private static final String NEWPASSWORD="newPassword";
	private static final String SERVICE_URL="service_url";

	private static final String FUNCTION="functions";
	private static final String PTZCONFIG="ptzConfig";
	private static final String CAPTUREMODE="captureMode";
	private static final String PUSHTIME="pushTime";
	private static final String CANVASTYPE="canvas";
	private static final String WINDOW="window";
	private static final String ISFIRST="isFirstLogin";
	private static final String PHONEUID="phone_uid";
	private static final String ALARM_SYS_LAST="alarm_sys_last";
	private static final String ACCOUNT_IS_LOGIN="account_is_login";
	private static final String CLOUD_GUIDE="cloud_guide";
	private static final String UNREAD_MSG="unread_msg";
	private static final String GCM_REGISTID="gcm_register_id";
	
	private static final String FLOW_WIFI="flow_wifi";
	private static final String FLOW_3G="flow_3g";
	
	/**
	 * Holder class: the JVM creates pfh once, the first time getInstance touches Instance, giving
	 * one shared helper without explicit locking.
	 */
	private static class Instance {  
		private static PreferencesHelper pfh = new PreferencesHelper();  
	 }  
	
	/**
	 * Only the application context goes into the static field, so a passed Activity is not
	 * retained. Each call overwrites the field, but once getConfig has cached mConfig the context
	 * is no longer read.
	 */
	public static PreferencesHelper getInstance(Context context){
		mContext=context.getApplicationContext();
		return Instance.pfh;
	}
	
	public boolean isRemember(){		
		boolean remember=getConfig().getBoolean(REMEMBER, false);
		return remember;
	}
	
	public void setRemember(boolean remember){
		Editor edit=getConfig().edit();
		edit.putBoolean(REMEMBER, remember);
		edit.commit();
	}
	
	public boolean isFirstLogin(){
		// Defaults to true, so a fresh install reports a first login until setIsFirstLogin(false)
		// has been stored.
		boolean remember=getConfig().getBoolean(ISFIRST, true);
		return remember;
	}
	
	public void setIsFirstLogin(boolean isfirst){
		Editor edit=getConfig().edit();
		edit.putBoolean(ISFIRST, isfirst);
		edit.commit();
	}
	
	public boolean isCloudGuide(){
		boolean isGuide=getConfig().getBoolean(CLOUD_GUIDE, false);
		return isGuide;
	}
	
	public void setCloudGuide(boolean isGuide){
		Editor edit=getConfig().edit();
		edit.putBoolean(CLOUD_GUIDE, isGuide);
		edit.commit();
	}
	
	public void saveServiceURL(String url){
		Editor edit=getConfig().edit();
		edit.putString(SERVICE_URL, url);
		edit.commit();
	}
	
	public String getServiceURL(){
		// Null when no URL has been saved.
		String url=getConfig().getString(SERVICE_URL, null);
		return url;
	}
	
	public void saveUserName(String userName){
		Editor edit=getConfig().edit();
		edit.putString(USERNAME, userName);
		edit.commit();		
	}
	
	public void savePassowrd(String password){
		Editor edit=getConfig().edit();
		edit.putString(PASSWORD, password);
		edit.commit();	
	}
	public void saveNewPassword(String newPassword){
		Editor edit=getConfig().edit();
		edit.putString(NEWPASSWORD, newPassword);
		edit.commit();
	}
	
	/**
	 * Promotes a pending new password: if one was saved, it is copied into PASSWORD and
	 * NEWPASSWORD is cleared, since putString with null removes the key. After
	 * saveNewPassword("abc"), the first call returns "abc" and makes getPassWord return "abc"; a
	 * second call returns null.
	 */
	public String getNewPassword(){
		String newPassword=getConfig().getString(NEWPASSWORD, null);
		if(newPassword!=null){
			savePassowrd(newPassword);
			saveNewPassword(null);
		}
		return newPassword;
	}

 	public String getUserName(){
		String username=getConfig().getString(USERNAME, null);
		return username;
	}
	
	public String getPassWord(){
		String password=getConfig().getString(PASSWORD, null);
		return password;
	}
	
	public String getFunctions(){
		String strFun=getConfig().getString(FUNCTION, null);
		return strFun;
	}
	
	public void setFunctions(String strFun){
		Editor edit=getConfig().edit();
		edit.putString(FUNCTION, strFun);
		edit.commit();		
	}
	
	public int getPTZStep(){
		// 5 is the step returned when none has been stored.
		int ptz=getConfig().getInt(PTZCONFIG, 5);
		return ptz;
	}
	
	public void setPTZStep(int ptz){
		Editor edit=getConfig().edit();
		edit.putInt(PTZCONFIG, ptz);
		edit.commit();
	}

	
	public int getCaptureMode(){
		int mode=getConfig().getInt(CAPTUREMODE, 0);
		return mode;
	}
	
	public void setCaptureMode(int mode){
		Editor edit=getConfig().edit();
		edit.putInt(CAPTUREMODE, mode);
		edit.commit();
	}
	
	public int getPushTime(){
		int time=getConfig().getInt(PUSHTIME, 0);
		return time;
	}
	
	public void setPushTime(int time){
		Editor edit=getConfig().edit();
		edit.putInt(PUSHTIME, time);
		edit.commit();
	}
	
	
	public int getCanvasMode(){
		int mode=getConfig().getInt(CANVASTYPE, 0);
		return mode;
	}
	
	public void setCanvasMode(int mode){
		Editor edit=getConfig().edit();
		edit.putInt(CANVASTYPE, mode);
		edit.commit();
		
	}
	
	/**
	 * 获取窗口记忆 
	 * @param index 窗体编号
	 */
	public String getWindowMemory(int index){
		// Each window index gets its own key, so index 3 reads "window3"; returns null when that
		// window has nothing saved.
		String memory=getConfig().getString(WINDOW+index, null);
		return memory;
	}
	
	/**
	 * 设置窗口记忆
	 * @param index 窗口编号
	 * @param memory 窗体记忆
	 * 
	 */
	public void setWindowMemory(int index, String memory){
		Editor edit=getConfig().edit();
		edit.putString(WINDOW+index, memory);
		edit.commit();
	}
	
	/**
	 * 返回当前手机的UID
	 */
	public String getPhoneUID(){
		String strUID=getConfig().getString(PHONEUID, null);
		return strUID;		
	}
	
	/**
	 * 保存手机的UID
	 */
	public void setPhoneUID(String UID){
		Editor edit=getConfig().edit();
		edit.putString(PHONEUID, UID);
		edit.commit();
	}
	
	
	
	public String getLastSystemID(){
		String date=getConfig().getString(ALARM_SYS_LAST, null);
		return date;
	}
	
	public void setLastSystemID(String ID){
		Editor edit=getConfig().edit();
		edit.putString(ALARM_SYS_LAST, ID);
		edit.commit();
	}
	
	public boolean getAccountLogin(){
		boolean isLogin=getConfig().getBoolean(ACCOUNT_IS_LOGIN, false);
		return true;
	}
	
	public void setAccountLogin(boolean isLogin){
		Editor edit=getConfig().edit();
		edit.putBoolean(ACCOUNT_IS_LOGIN, isLogin);
		edit.commit();
	}
	
	
	public int getUnReadMessage(){
		int unRead=getConfig().getInt(UNREAD_MSG, 0);
		return unRead;
	}
	
	public void setUnReadMessage(int count){
		Editor edit=getConfig().edit();
		edit.putInt(UNREAD_MSG, count);
		edit.commit();
	}
	
	public float getFlow3G(){
		// Returns 0 until a value has been stored.
		float folw_3g=getConfig().getFloat(FLOW_3G, 0);
		return folw_3g;
	}
	
	public void setFlow3G(float folw_3g){
		Editor edit=getConfig().edit();
		edit.putFloat(FLOW_3G, folw_3g);
		edit.commit();
	}
	
	public float getFlowWIFI(){
		float folw_3g=getConfig().getFloat(FLOW_WIFI, 0);
		return folw_3g;
	}
	
	public void setFlowWIFI(float folw_wifi){
		Editor edit=getConfig().edit();
		edit.putFloat(FLOW_WIFI, folw_wifi);
		edit.commit();
	}
	
	public String getGCMRegistID(){
		String gcmRegistedID=getConfig().getString(GCM_REGISTID, null);
		return gcmRegistedID;
	}
	
	public void setGCMRegistID(String id){
		Editor edit=getConfig().edit();
		edit.putString(GCM_REGISTID, id);
		edit.commit();
	}
	
	
	
	
	/**
	 * Loaded lazily by getConfig and kept for the lifetime of the shared instance.
	 */
	private SharedPreferences mConfig=null;
	/**
	 * Static because the static getInstance assigns it; getConfig reads it when it first loads the
	 * preferences.
	 */
	private static Context mContext=null;
	
	/**
	 * Calling any accessor before getInstance leaves mContext null, and the first load here then
	 * throws NullPointerException.
	 */
	private SharedPreferences getConfig(){
		if(mConfig==null){
			mConfig=mContext.getSharedPreferences(PRENAME, Context.MODE_PRIVATE);
		}
		return mConfig;
	}
			
	

}
