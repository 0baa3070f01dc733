/*
 * Static helpers shared across the app for file storage, input checks, text conversion, window and
 * UI tweaks, app metadata and device scene-mode lookups. File helpers build paths under external
 * storage from App.appFileName and create missing directories through createFilePath before
 * writing. Scene lookups run on the ThreadPoolFactory pool, write results into UserInfoHelper's
 * device map or App, then announce them with broadcasts. The only mutable state is lastClickTime,
 * which isFastDoubleClick reads and updates.
 */
package com.mm.android.hsy.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

import com.dh.mm.android.avplatformsdk.AVPlatformSDK;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_GetDeviceScene;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_GetDeviceScene;
import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.gzyd.R;
import com.mm.android.hsy.app.App;
import com.mm.android.hsy.ui.TimeHandler;
import com.mm.android.hsy.ui.ToastInThreadActivity;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.entity.ChannelInfo;
import com.mm.android.hsy.webservice.entity.CloudChannelInfo;
import com.mm.android.hsy.webservice.entity.DeviceInfo;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Maps a push alarm type to its text from the push_type array, where index 2 is local alarm, 0
	 * and 1 are motion and blind, and 3 to 5 are the storage types; any other type falls back to
	 * the PIR string, and a null type throws.
	 */
	public static final String getAlarmStringByType(Context context, String strType)
	{
		String[] mPushTypes = context.getResources().getStringArray(R.array.push_type);
		return strType.equals("AlarmLocal") ? mPushTypes[2] :
			strType.equals("VideoMotion") ? mPushTypes[0] :
				strType.equals("VideoBlind") ? mPushTypes[1] :
					strType.equals("StorageNotExist") ? mPushTypes[3] :
						strType.equals("StorageLowSpace") ? mPushTypes[4] :
							strType.equals("StorageFailure") ? mPushTypes[5] :
								context.getString(R.string.remote_type_alarm_PIR);
	}
	
	/**
	 * Copies src to target through file channels and returns the elapsed milliseconds, or 0 when
	 * the copy throws.
	 */
	public static final long forTransfer(File src, File target) throws Exception
	{
		long start = new Date().getTime();
		FileInputStream strInput = new FileInputStream(src);
		FileOutputStream strOut = new FileOutputStream(target);
		try {
			FileChannel inChannel = strInput.getChannel();
			FileChannel outChannel = strOut.getChannel();
			while(inChannel.position()!=inChannel.size()){
				int count = 0;
				// Each pass moves at most 20971520 bytes (20 MiB), and the last pass takes
				// whatever remains; a 50 MiB file takes passes of 20, 20 and 10 MiB.
				if(inChannel.size() - inChannel.position() < 20971520)
					count = (int)(inChannel.size()-inChannel.position());
				else
					count = 20971520;
				inChannel.transferTo(inChannel.position(), count, outChannel);
				// The positional transferTo leaves the channel position unchanged, so the loop
				// advances it by hand to reach the size check.
				inChannel.position(inChannel.position()+count);
			}
			inChannel.close();
			outChannel.close();
			long end = new Date().getTime();
			return (end-start);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (strInput!=null) {
				strInput.close();
			}
			if (strOut!=null) {
				strOut.close();
			}
		}
			
		return 0;
	}
	
	/**
	 * 在指定路径下创建目录。<br>
	 * 注意，创建一个目录，必须确保上一级目录已经存在，否则不会成功。<br><br>
	 * 
	 * @param parentFile 父目录，可以为空。<br>
	 * @param path 全路径。如:abc/def/gh
	 * @return
	 * boolean true成功 false失败
	 */
	public static boolean createFilePath(File parentFile, String path){
		boolean bRet = false;
		// Only segments followed by "/" become directories, so "abc/def/" creates abc then
		// abc/def, while the final "def" of "abc/def" is not created; that lets callers pass a
		// full file path.
		int nPos = path.indexOf("/");
		if(nPos != -1)
		{
			if(nPos == 0)
			{
				// 第一个是分割符，去掉
				path = path.substring(nPos+1, path.length());
				nPos = path.indexOf("/");
			}

			// 获取当前目录
			String strCurrentPath = path.substring(0, nPos);
			File fPath;
			if(parentFile == null) {
				fPath = new File(strCurrentPath);
			}else {
				fPath = new File(parentFile.getPath() + "/" + strCurrentPath);
			}
			// 当前目录不存在，则创建
			if(!fPath.exists()) {
				bRet = fPath.mkdir();
			}else {
				bRet = true;
			}

			// 还有下级目录
			if(bRet)
			{
				// Recurses into the rest of the path with the new directory as parent, but the
				// result reports only this level.
				if( nPos < path.length()-1 ) {
					// 下级目录字符串
					String strSubPath = path.substring(nPos+1, path.length());
					createFilePath(fPath, strSubPath);
				}
				//创建当前目录成功
				bRet = true;
			}
		}
		return bRet;
	}
	
	/**
	 * 保存图片到SD卡中。<br>
	 * 
	 * @param bitmap
	 * @param fileName 除应用指定目录外的全路径<br>
	 * @return
	 * boolean true:保存成功 false：保存失败
	 */
	public static boolean saveBitmapToSDCard(Bitmap bitmap, String fileName){
		boolean bSaved = false;
		
		FileOutputStream fos = null;
		File f = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				// Keeps everything up to and including the last '/', so the parent folders are
				// created before the file is opened.
				String strFilePath = fileName.substring(0, fileName.lastIndexOf('/')+1);
				// 判断目录是否存在，不存在则创建
				createFilePath(null, strFilePath);
				
				// 创建文件
				f = new File(fileName);
				fos = new FileOutputStream(f);
				if (null != fos) {
					if (null != bitmap && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
						bSaved = true;
					}else {
						// 保存失败，删除文件
						bSaved = false;
						f.delete();
					}
				}
			} catch (FileNotFoundException e) {
				if(f != null) {
					f.delete();
				}
				bSaved = false;
				e.printStackTrace();
			} catch (Exception e) {
				if(f != null) {
					f.delete();
				}
				bSaved = false;
				e.printStackTrace();
			}finally{
				// 关闭流
				try {
					if(fos != null)
						fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bSaved;
	}
	
	public static boolean stringFilter(String str) {
		// Returns true only when none of the listed special characters appear anywhere in the
		// string.
		String regEx = "[!$&*()+=\\/'\"<>,~\\[\\]#@%^:?]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return !m.find();
	}
	
	public static void init(String appName) {
		//录像文件目录
		String filePath =App.appFileName;
		String recordPath = Environment.getExternalStorageDirectory().toString()
				+ File.separator + filePath + "/record/";
		// The record directory is created before the SDKs start.
		createFilePath(null, recordPath);
		AVPlatformSDK.startup(appName);
		//初始化SDK
		if(!AVNetSDK.AV_SDKInit()){
			AVNetSDK.AV_Startup(appName);
		}
	}
	
	/**
	 * 根据传入网络地址获取输入流
	 * @param strUrl 网络地址
	 * @return
	 */
	public static InputStream getInputStream(String strUrl) {
		InputStream is = null;
		try {
			// Sends a POST with a 10 s connect and 15 s read timeout, and returns the body stream
			// only on HTTP 200; otherwise null, and the caller owns any stream returned.
			URL url = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");// Post请求
			conn.setReadTimeout(15000);// 读取超时
			conn.setConnectTimeout(10000);// 连接超时
			int nCode = conn.getResponseCode();
			if (nCode == 200) {
				is = conn.getInputStream();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}
	
	/**
	 * 删除文件或目录
	 * @param   sPath   被删除文件或目录的路径
	 * @return  删除成功返回true，否则返回false
	 */
	public static boolean DeleteFolder(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (!file.exists()) {  // 不存在返回 false
			return flag;
		} else {
			// Sends files and directories to different helpers because a directory has to be
			// emptied before it can be removed.
			if (file.isFile()) {  // 为文件时调用删除文件方法
				return deleteFile(sPath);
			} else {  // 为目录时调用删除目录方法
				return deleteDirectory(sPath);
			}
		}
	}

	/**
	 * 删除单个文件
	 * @param   sPath    被删除文件的文件名
	 * @return 单个文件删除成功返回true，否则返回false
	 */
	private static boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且不为空则进行删除
		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * @param   sPath 被删除目录的文件路径
	 * @return  目录删除成功返回true，否则返回false
	 */
	private static boolean deleteDirectory(String sPath) {
		boolean deleted=false;
		//如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		//如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return deleted;
		}
		boolean flag = true;
		//删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		// Stops at the first child that fails, which leaves the entries already removed gone and
		// the directory itself in place.
		for (int i = 0; i < files.length; i++) {
			//删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag) break;
			}
			//删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag) break;
			}
		}
		if (!flag) return deleted;
		//删除当前目录
		if (dirFile.delete()) {
			deleted=true;
		}
		return deleted;
	}
	
	/**
	 * 获取设备抓拍文件路径
	 * @param appName 未使用
	 * @param fileTye 文件类型 0: 图片 1: 录像
	 * @param channel 通道名称
	 * @return
	 */
	public static String getCapturePath(String appName, int fileTye, String channel){
		String strUserName = UserInfoHelper.getInstance().mName;
		//文件保存路径
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String type = "image";
		if(fileTye == 1)
			type = "video";
		
		//文件名称
		String appFileName = App.appFileName;
		// Builds
		// <external>/<appFileName>/record/<user>/yyyy-MM-dd/yyyyMMddHHmmss_<image|video>_<channel>.jpg,
		// with type "video" only when fileTye is 1.
		String strFilePath = Environment.getExternalStorageDirectory().toString()
					+ File.separator + appFileName+"/record/"
					+ strUserName + "/"
					+ simpleDateFormat.format(date) + "/" 
					+ timeFormat.format(date) +"_"+ type + "_" + channel + ".jpg";
		
		// 判断目录是否存在，不存在则创建
		createFilePath(null, strFilePath);
		return strFilePath;
	}
	
	public static String getEncryptPD(String strUser,String strPassWord)
	{
		// The result is the MD5 of the password in lower case.
		String H1 = MD5Helper.encode(strPassWord).toLowerCase(Locale.US);
		return H1;
	}
	
	
	public static boolean checkSDCard() {   
		// 判断SD卡上是否有足够的空间
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// True only when free space exceeds 30 * 1024 * 1024 = 31457280 bytes.
		if (blockSize * availableBlocks > 30 * 1024 * 1024) {
			return true;
		} else {
			return false;
		}
	}  
	
	
	public static boolean  checkPhone(String str)
	{
		// Requires the whole string to be 11 characters: '1', one character from the bracket
		// class, a digit and eight more digits, so "13812345678" matches.
		String numEx="^1[3|4|5|7|8][0-9]\\d{8}$";
		Pattern pNum=Pattern.compile(numEx);
		Matcher mNUm=pNum.matcher(str);
		return mNUm.matches();
	}
	
	
	/**
	 * 字母、数字、下划线+小数点+@
	 * @param strLimit
	 * @return
	 */
	public static boolean checkInput(String strLimit) {
		// The whole string must be 0 to 32 letters, digits, '@', '.' or '_', so an empty string
		// passes.
		String regEx = "[0-9A-Za-z\\@._]{0,32}";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(strLimit);
		return m.matches();
	}
	
	private static long lastClickTime;   
	/**
	 * A click within 800 ms of the last accepted click returns true and does not move
	 * lastClickTime, so the window runs from the last accepted click: clicks at 1000, 1500 and
	 * 1900 give false, true, false.
	 */
	public static boolean isFastDoubleClick() {
	    long time = System.currentTimeMillis();   
	    long timeD = time - lastClickTime; 
	    if ( 0 < timeD && timeD < 800) {   
	        return true;   
	    }   
	    lastClickTime = time;
	    return false;   
	}   
	
	public static String replaceString(String strInput)  
    {  
		String strRet = "";
        // '&' is escaped first so the ampersands added by the later entities are not escaped
        // again; "a<b" becomes "a&lt;b".
        strInput = strInput.replaceAll("&", "&amp;");  
        strInput = strInput.replaceAll("\"", "&quot;");  
        strInput = strInput.replaceAll("'", "&apos;");  
        strInput = strInput.replaceAll("<", "&lt;");  
        strInput = strInput.replaceAll(">", "&gt;");  
        strRet = strInput;
        return strRet;  
    } 
	
	public static Animation getEnableAlpha() {
		// Fades to 30 % opacity over 100 ms, and fill-after keeps the view dimmed once the
		// animation ends.
		Animation aniAlp = new AlphaAnimation(1.0f, 0.3f);
		aniAlp.setDuration(100);
		aniAlp.setInterpolator(new AccelerateDecelerateInterpolator());
		aniAlp.setFillEnabled(true);
		aniAlp.setFillAfter(true);
		return aniAlp;
	}
	
	public static void setFullScreen(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	public static void quitFullScreen(Activity activity) {
		final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		// Clears the fullscreen flag from the window attributes and then drops
		// FLAG_LAYOUT_NO_LIMITS, so the layout respects the system bars again.
		attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().setAttributes(attrs);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	
	public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);   
        // Only the top task is read; the app counts as foreground when that task's top activity
        // belongs to this package, compared case-insensitively.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);  
        if(taskInfo.size()>0){  
           String packName = taskInfo.get(0).topActivity.getPackageName().trim();  
           if(context.getPackageName().trim().equalsIgnoreCase(packName)){  
               return true;  
           }  
        }  
        return false;
        
    } 
	
	public static String[] getPushType(Context context){
		return  new String[]{context.getString(R.string.dev_manager_alarm_pir),
							 context.getString(R.string.dev_manager_alarm_area)};
	}
	
	public static String getVersionName(Context context){
		String verName ="";
		try {
			PackageManager pm = context.getPackageManager();
			verName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
			// Prefixed with "V", so versionName "2.1" gives "V2.1"; an empty string is returned if
			// the lookup fails.
			verName = "V"+verName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return verName;
	}
	
	
	public static int getVersionCode(Context context){
		int verCode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			// Falls back to 0 when the package info cannot be read.
			verCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
			return verCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verCode;
	}
	
	/**
	 * 获取缓存图片
	 * @param localPath 图片缓存路径
	 */
	public static Bitmap getCacheImage(String localPath) {
		Bitmap bitmap = null;
		File file = new File(localPath);
		// Returns null when the file is missing, cannot be decoded, or decoding runs out of
		// memory.
		if(file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				if (fis != null) {
					bitmap = BitmapFactory.decodeStream(fis);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}
	
	public static void getDeviceScene(final Context contex,final String deviceCode) {
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Log.e("testScene","获取设备情景模式");
				TimeHandler  timeHandler = new TimeHandler();
				
				DeviceInfo device = UserInfoHelper.getInstance().getDevice(deviceCode);
				// Runs on the pool thread; the flag isGet records success as 1 and failure as 0,
				// and the handler is stored in App even when the lookup failed.
				boolean isSuccessed = timeHandler.getDeviceScene(device.DMSIp, device.DMSPort, device.deviceCode);
				timeHandler.isGet = isSuccessed?1:0;
				App.setDeviceScene(deviceCode, timeHandler);
				// Listeners get the "device_scene" broadcast with the device code once the result
				// is stored.
				Intent intent = new Intent("device_scene");
				intent.putExtra("deviceCode", deviceCode);
				contex.sendBroadcast(intent);
			}
		});
	}
	
	public static String strFilter(String str) {
		// Removes \ : * ? " < > | and /; the backslash is not in the regex class, so a plain
		// replace strips it, and "a:b\c" becomes "abc".
		String strEx="[\\:*?\"<>|/]";
		Pattern pattern = Pattern.compile(strEx);
		Matcher matcher = pattern.matcher(str);
		String strRet = matcher.replaceAll("");
		String strRT = strRet.replace("\\", "");
		return strRT;
	}
	
	public static String passWordFilter(String  password) {
		if(TextUtils.isEmpty(password)) {
			return password;
		}

		//中文汉字的编码范围：\u4e00-\u9fa5
        String chinese1 = "[\u2E80-\uA4CF]";
        String chinese2 = "[\uF900-\uFAFF]";
        String chinese3 = "[\uFE30-\uFE4F]";
        String chinese4 = "[\uFF00-\uFFEF]";
        
        String temp;
        // On the first character found in one of the four ranges, every occurrence of it is
        // removed and the method runs again on the shorter string, so recursion depth equals the
        // number of distinct matching characters; "ab中c中" becomes "abc".
        for(int i = 0; i < password.length(); i++) {    	
        		temp = password.substring(i, i+1);
        		if(temp.matches(chinese1)) {   
        			password = password.replace(temp, "");
        			password = passWordFilter(password);
        			break;
        		}else if(temp.matches(chinese2)) {
        			password = password.replace(temp, "");
        			password = passWordFilter(password);
        			break;
        		}else if(temp.matches(chinese3)) {            			
        			password = password.replace(temp, "");
        			password = passWordFilter(password);
        			break;
        		}else if(temp.matches(chinese4)) {            			
        			password = password.replace(temp, "");
        			password = passWordFilter(password);
        			break;
        		}
        }
		return password;
	}
	
	/**
	 * 判断语言
	 * @param c
	 * @return
	 */
	public static boolean isEnglishLanguage(Context c) {
		String country = c.getResources().getConfiguration().locale.getCountry();
		// Only the country code is checked, so only US or UK return true.
		if(country.equals("US") || country.equals("UK")) {
			return true;
		} else {
			return false;
		}
	} 
	
	/**
	 * 判断sd卡是否存在
	 * @return
	 */
	public static boolean isHaveSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	
	/**
	 * 将半角字符串转换为全角字符串
	 * @param input
	 * @return
	 */
	public static String ToSBC(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // A space maps to the ideographic space U+3000.
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] < '\177' && c[i]>' ') {
                c[i] = (char) (c[i] + 65248);

            }
        }
        return new String(c);
    }
	
	/**
	 * 传入的字符串中是否包含非半角字符
	 * @param input 
	 * @return true：输入字符串中包含有非半角字符，false:不包含
	 */
	public static boolean isNotSBC(String input) {
		boolean isNotSBC = false;
		if(!TextUtils.isEmpty(input)) {
			for(char str : input.toCharArray()) {
				 try {
					 //半角占一个字节，全角占两个字节
					 if (new Character(str).toString().getBytes("MS932").length == 1) {
						 isNotSBC = true;
						 break;
					 }
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// If the charset is unavailable the loop stops and returns the value found so
					// far.
					break;
				}
			 }
		}
		return isNotSBC;
	}
	
	/**
	 * 判断流量是否已经超限
	 * @param context 上下文
	 * @return true: 已经超过限制，false：未超过限制
	 */
	public static boolean checkTraffic(Context context) {
		SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("shadow_traffic", Context.MODE_PRIVATE);
		long send = preferences.getLong("send", 0);
		long rev = preferences.getLong("rev", 0);
		long max = preferences.getLong("max", 0);
		// A max of 0 means no limit is set; otherwise usage is over when send + rev reaches max,
		// so 600 sent plus 500 received against 1000 returns true.
		if(max == 0)
			return false;
		if(send + rev >= max) {
			return true;
		}
		return false;
	}
	
	public static void getCurrentDeviceScene(final Context context,final String deviceCode) {
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				DeviceInfo d;
				// A single code refreshes that device only when it exists and is online, without a
				// broadcast; "all" refreshes every online device and then sends "refresh_device".
				if(!deviceCode.equals("all")) {
					d = UserInfoHelper.getInstance().getDevice(deviceCode);
					if (d != null && d.isOnline == 1) {
						getSceneMode(d);
					}
				}else {
					Map<String, DeviceInfo> devices = UserInfoHelper.getInstance().getDeviceList();
					if(devices != null && !devices.isEmpty()) {
						for (DeviceInfo device : devices.values()) {
							if (device.isOnline == 1) {
								getSceneMode(device);
							}
						}
					}
					
					Intent intent = new Intent("refresh_device");
					context.sendBroadcast(intent);
				}
			}
		});
	}
	
	private static void getSceneMode(DeviceInfo d) {
		AVP_IN_GetDeviceScene inParam = new AVP_IN_GetDeviceScene();
		inParam.serverAddr = d.DMSIp;
		inParam.serverPort = d.DMSPort;
		inParam.deviceID = d.deviceCode;
		AVP_OUT_GetDeviceScene outParam = new AVP_OUT_GetDeviceScene();
		boolean isSuccessed = AVPlatformSDK.getDeviceScene_Now(inParam, outParam);
		try {
			if(isSuccessed) {
				// The "Mode" field of the SDK's JSON becomes the device mode and is copied onto
				// each channel before the device is stored again in UserInfoHelper.
				String mode = new JSONObject(outParam.jsonContent).getString("Mode");
				d.currentMode = mode;
				for (ChannelInfo c : d.channelList) {
					c.currentMode = d.currentMode;
				}
				UserInfoHelper.getInstance().addDevice(d.deviceCode, d);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A synchronous query that returns the "Mode" string, or null on SDK or JSON failure, and
	 * leaves the cached device untouched.
	 */
	public static String getDeviceCurrentScene(DeviceInfo d) {
		String mode = null;
		AVP_IN_GetDeviceScene inParam = new AVP_IN_GetDeviceScene();
		inParam.serverAddr = d.DMSIp;
		inParam.serverPort = d.DMSPort;
		inParam.deviceID = d.deviceCode;
		AVP_OUT_GetDeviceScene outParam = new AVP_OUT_GetDeviceScene();
		boolean isSuccessed = AVPlatformSDK.getDeviceScene_Now(inParam, outParam);
		if(isSuccessed) {
			try {
				mode = new JSONObject(outParam.jsonContent).getString("Mode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mode;
	}
	
	public static void showToastInThread(Context c, String content) {
		Intent i = new Intent("com.android.SHOW_TOAST");
		// FLAG_ACTIVITY_NEW_TASK lets the toast activity start from a non-Activity context.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(ToastInThreadActivity.KEY_CONTENT, content);
		c.startActivity(i);
	}
	
	public static void writeGCMLog(String path, String content)
	{
		BufferedWriter fw;
		try {
			// Opens in append mode, so each call adds to the end of the file; nothing is added
			// after the content and the default charset is used.
			fw = new BufferedWriter(new OutputStreamWriter (new FileOutputStream(path, true)));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			fw.write(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			try {
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
     * 对汉字进行转码
     * @param uri 待转码uri
     * @return 转码后uri
     */
    public static String encode(final String uri){
        if(!TextUtils.isEmpty(uri)){
            String tempUri = uri;
            // Each character from U+0391 to U+FFE5 is percent-encoded; String.replace changes all
            // its copies at once, and the ASCII output is never matched again.
            String chinese = "[\u0391-\uFFE5]";
            String temp;
            for(int i = 0; i < tempUri.length(); i++) {    
                temp = tempUri.substring(i, i+1); 
                if(temp.matches(chinese)) {
                    tempUri = tempUri.replace(temp, Uri.encode(temp));
                }
            }
            // Spaces are turned into "%20" after the character pass.
            tempUri = tempUri.replace(" ", "%20");
            return tempUri;
        }
        return uri;
    }
    
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The + 0.5f rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5.
        return (int) (dpValue * scale + 0.5f);
    }
    
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
    	ByteArrayOutputStream output = new ByteArrayOutputStream();  
        // Compression has to happen before recycle(), since a recycled bitmap cannot be
        // compressed.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);  
        if (needRecycle) {  
            bmp.recycle();  
        }  
        
        byte[] result = output.toByteArray();  
        try {  
            output.close();  
        } catch (Exception e) {  
        	e.printStackTrace();
        }  
        return result;
    }
    
    public static boolean isSupportCloud(ChannelInfo cInfo) {
    	if(cInfo instanceof CloudChannelInfo) {
    		CloudChannelInfo ccInfo = (CloudChannelInfo)cInfo;
    		if(ccInfo.getStatus() == 1)
    			return true;
    	}
    	return true;
    }
    
    public static void closeInputMethod(Activity activity) {
    	try {
    		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    		View view = activity.getCurrentFocus();
    		// Failures such as having no focused view are caught and only logged.
    		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	} catch(Exception e) {
    		Log.d("25845", "-----隐藏键盘异常----");
    	}
    }
    
    public static boolean isExitDeviceAtUpdate() {
    	boolean isExit = false;
    	Map<String, DeviceInfo> devices = UserInfoHelper.getInstance().getDeviceList();
    	if(devices != null && !devices.isEmpty()) {
    		for(DeviceInfo info : devices.values()) {
    			// True when at least one device is both marked for update and online.
    			if(info.isUpdate && info.isOnline == 1) {
    				isExit = true;
    				break;
    			}
    		}
    	}
    	return isExit;
    }
    
    /**
     * 根据设备编码判断设备类型
     * @param deviceCode 设备编码
     * @return true:非22位编码或第5、6位为"01"   false:其他设备
     */
    public static boolean isDHDevice(String deviceCode) {
    	// Only 22-character codes are checked: characters at index 4 and 5 must be "01", while
    	// codes of any other length return true.
    	if (deviceCode.length() == 22) {
    		String mark = deviceCode.substring(4, 6);
    		if (!"01".equals(mark)) {
    			return false;
    		}
    	}
    	return true;
    }

}
