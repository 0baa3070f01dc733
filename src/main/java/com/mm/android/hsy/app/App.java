/*
 * Sets up process-wide services when the app starts and keeps static state shared across screens.
 * onCreate creates the lock-pattern helper and then runs init, which configures the image loader,
 * statistics, the traffic service, push registration (GCM when Utils reports English, JPush
 * otherwise), a per-install phone id, the server URL, the database, file logging and the crash
 * handler. The static alarm cache and unread count are guarded by locking on mAlarmList, the scene
 * countdowns by locking on mSceneMap; clear resets them together with the login info and device
 * state. getMessage pulls new alarms and system messages from the web service into the cache, the
 * database and preferences.
 */
package com.mm.android.hsy.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.google.android.gcm.GCMRegistrar;
import com.mm.android.gzyd.R;
import com.mm.android.hsy.db.DBHelper;
import com.mm.android.hsy.db.PreferencesHelper;
import com.mm.android.hsy.push.PushUtil;
import com.mm.android.hsy.service.TrafficService;
import com.mm.android.hsy.ui.TimeHandler;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.AlarmMessage;
import com.mm.android.hsy.webservice.entity.LoginInfo;
import com.mm.android.hsy.webservice.entity.SystemMessage;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.way.view.LockPatternUtils;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Level;

public class App extends Application {

    private static final String TAG = "App";

    public static boolean DEBUG_MODE = false;// 是否调试模式

    public static boolean EDIT_MODE = false;// 视频广场是否处于编辑模式

    /**
     * Intent action strings that senders and receivers must match exactly.
     */
    public static final String ACTION_INTENT_PUSH = "refresh_push";

    public static final String ACTION_INTENT_CAPTURE = "refresh_image";

    public static final String ACTION_INTENT_ALARM = "refresh_alarm";

    public static final String ACTION_INTENT_SYSTEM_ALARM = "refresh_system_alarm";// 请求获取系统信息

    public static final String ACTION_INTENT_DEVICE = "refresh_device";

    public static final String ACTION_INTENT_DEVICE_SHARE = "device_share";

    public static final String ACTION_INTENT_DEVICE_SCENE = "device_scene";

    public static final String ACTION_INTENT_ITEM_CLICK = "item_click";

    public static final String ACTION_INTENT_LOGOUT = "logout";

    public static final String ACTION_INTENT_EDIT_MODE = "cancel_edit";

    public static final String ACTION_INTENT_VIDEO_ITEM_CHECK = "video_item_check";

    public static final String ACTION_INTENT_DE_CAM = "delete_cam";

    /** Signature permission that the message lists ask of whoever sends them a broadcast. */
    public static final String PERMISSION_BROADCAST = "com.mm.android.gzyd.permission.BROADCAST";

    public static final String ACTION_INTENT_DE_SYS = "delete_sys";

    public static final String TRAFFIC_PREFERENCE = "shadow_traffic";// 流量统计的数据库文件

    public static final String PROJECT_NAME = "HHY";

    public static final String APK_NAME = "HHY.apk";

    /**
     * Display settings built in initImageLoader; null until onCreate has run.
     */
    public static DisplayImageOptions options;

    private static final String DISKDIRNAME = "DH-Bitmap";

    // 最初用户登录的设备是否设防及其用户信息
    public static LoginInfo loginInfo = null;

    /**
     * Guarded by the mAlarmList monitor in its getter and setter; clear() writes it without the
     * lock.
     */
    private static int unReadMessage = 0; // 未读警情计数

    /**
     * Created in onCreate, so getLockPatternUtils returns null only before the Application is
     * created.
     */
    private static LockPatternUtils mLockPatternUtils;

    public static final int MESSAGE_READ_COUNT = 10;// 请求获取警情的数量

    /**
     * AddAlarm puts new alarms at the front; the list object itself is the lock for the alarm
     * cache and the unread count.
     */
    public static List<AlarmMessage> mAlarmList = new ArrayList<AlarmMessage>();// 警情缓存

    /**
     * One countdown per device code; the three scene methods lock on this map.
     */
    public static Map<String, TimeHandler> mSceneMap = new HashMap<String, TimeHandler>();// 场景缓存

    public static String appFileName = "HSWX";

    public static int DEVICE_STATE = 0;// 设备结果

    /**
     * Replaced in init by a non-empty server URL stored in preferences.
     */
    public static String mURL = "www.service.example:9000";// 默认的域名

    /**
     * 应用被创建时调用，初始化各项配置
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mLockPatternUtils = new LockPatternUtils(this);
        init();
    }

    /**
     * 此应用终止运行的时候会被调用
     */
    @Override
    public void onTerminate() {
        Log.d(TAG, "Application Terminate");
        super.onTerminate();
    }

    /**
     * 系统内存不足时会被调用
     */
    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
        super.onLowMemory();
    }

    private void init() {
        initImageLoader(this);// 图片加载库
        initBaiduStat();// 百度统计SDK
        startFlowService();// 流量统计
        // Only one push service is set up per start: GCM for English, JPush for any other
        // language.
        if (Utils.isEnglishLanguage(this.getApplicationContext())) {
            initGCM();
        } else {
            // 极光同步配置
            JPushInterface.setDebugMode(false); // 关闭日志
            JPushInterface.init(this); // 初始化极光推送
        }
        Utils.init(getPackageName());

        // 设置别名
        PreferencesHelper helper = PreferencesHelper.getInstance(this.getApplicationContext());
        // The id is created only on first run: the stored value, else the JPush udid, else a
        // random UUID; it is saved and passed to setTag only then, so later starts skip setTag.
        String IMEI = helper.getPhoneUID();
        if (IMEI == null) {
            IMEI = JPushInterface.getUdid(this.getApplicationContext());
            if (IMEI == null) {
                UUID uuid = UUID.randomUUID();
                IMEI = uuid.toString();
                Toast.makeText(this.getApplicationContext(), IMEI, Toast.LENGTH_LONG).show();
            }
            helper.setPhoneUID(IMEI);// 存储到配置文件
            setTag(IMEI);
        }
        // 配置服务器地址
        String url = helper.getServiceURL();
        // A stored non-empty URL overrides the default for both mURL and WebServiceHelper;
        // otherwise WebServiceHelper.setURL is not called here.
        if (url != null && url.length() > 0) {
            mURL = url;
            WebServiceHelper.setURL(mURL);
        }
        // Opens the database just long enough to run initDataBase, then closes it.
        DBHelper dbHelper = new DBHelper();
        dbHelper.open(this.getApplicationContext());
        dbHelper.initDataBase();
        dbHelper.close();
        initLog4j();
        // 异常处理
        CrashHandler.getInstance().init(this);
    }

    /** 初始化Log4j */
    private void initLog4j() {
        // Writes to Log/hswx_log.txt under the StorageUtils cache directory; with the root level
        // at ERROR only error and fatal events are written.
        final LogConfigurator mLogConfigurator = new LogConfigurator();
        mLogConfigurator.setFileName(StorageUtils.getCacheDirectory(getApplicationContext()).getAbsolutePath() +
                File.separator + "Log" + File.separator + "hswx_log.txt");
        // 设置日志输出级别
        mLogConfigurator.setRootLevel(Level.ERROR);
        mLogConfigurator.configure();
    }

    /**
     * 初始化图片加载库
     * 
     * @param context
     */
    public void initImageLoader(Context context) {
        /** 设置缓存路径 ，图片缓存目录 ，存储容量的最大值 ，存放文件数量 **/
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)// 设置图片下载和显示的工作队列排序
                .writeDebugLogs()
                .discCache(new UnlimitedDiscCache(new File(getDiskCacheDir(context, DISKDIRNAME)))) // 自定义缓存路径
                .discCacheSize(50 * 1024 * 1024)// 缓存到文件的最大数据
                .discCacheFileCount(100)// 文件数量
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())// 用URI的hashCode作为保存的文件名
                .build();

        // 然后再初始化ImageLoader：
        ImageLoader.getInstance().init(config);

        // Static options shared by image displays: the ic_empty drawable for empty URIs, caching
        // in memory and on disk, exact scaling and RGB_565 decoding at 2 bytes per pixel instead
        // of 4.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空时显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();
    }

    /**
     * 拍照和录像的绝对路径 /sdcard/包名最后一段/cache/用户名/
     * 
     * @return
     */
    public String getCachePath() {
        String appName = this.getPackageName();
        // Keeps the text after the last dot of the package name, e.g. a.b.c gives c; a name
        // without dots is kept whole because lastIndexOf returns -1 and the substring starts at 0.
        String filePath = appName.substring(appName.lastIndexOf(".") + 1);
        String userName = UserInfoHelper.getInstance().mName;
        // The path is absolute under /sdcard and ends with a slash, one folder per user name taken
        // from UserInfoHelper.
        String path = "/sdcard/" + filePath + "/cache/" + userName + "/";
        Utils.createFilePath(null, path);
        return path;
    }

    /**
     * 获取场景接受倒计时参数
     * 
     * @param deviceCode 设备唯一编号
     * @return 倒计时(为空表示没有进行倒计时)
     */
    public static TimeHandler getDeviceScene(String deviceCode) {
        // Returns null when no countdown is stored for the code.
        synchronized (mSceneMap) {
            TimeHandler timeHandler = mSceneMap.get(deviceCode);
            return timeHandler;
        }
    }

    /**
     * 设置场景倒计时
     * 
     * @param deviceCode 设备唯一编号
     * @param timeHandler 倒计时参数
     */
    public static void setDeviceScene(String deviceCode, TimeHandler timeHandler) {
        synchronized (mSceneMap) {
            mSceneMap.put(deviceCode, timeHandler);
        }
    }

    /**
     * 移除场景倒计时
     * 
     * @param deviceCode 设备唯一编号
     */
    public static void removeDeviceScene(String deviceCode) {
        synchronized (mSceneMap) {
            if (mSceneMap.containsKey(deviceCode)) {
                mSceneMap.remove(deviceCode);
            }
        }
    }

    public static List<AlarmMessage> getAlarmList() {
        // The lock is released on return, so callers that iterate or change the returned live list
        // must lock mAlarmList themselves.
        synchronized (mAlarmList) {
            return mAlarmList;
        }
    }

    /**
     * 添加警情到列表
     * 
     * @param alarmMessage 警情
     */
    public static void AddAlarm(AlarmMessage alarmMessage) {
        synchronized (mAlarmList) {
            // Only the first entry with the same id is removed before the message goes to the
            // front, so a repeated alarm moves to the top instead of appearing twice; ids must be
            // non-null for equals.
            for (int i = 0; i < mAlarmList.size(); i++) {
                if (mAlarmList.get(i).id.equals(alarmMessage.id)) {
                    mAlarmList.remove(i);
                    break;
                }
            }
            mAlarmList.add(0, alarmMessage);
        }
    }

    /**
     * 添加警情列表
     * 
     * @param index 插入位置（如果index=-1表示，追加到最后）
     * @param list 警情列表
     */
    public static void AddAlarmList(int index, List<AlarmMessage> list) {
        synchronized (mAlarmList) {
            // Cached entries whose id matches an incoming one are removed before insertion, so the
            // incoming copy replaces them.
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < mAlarmList.size(); j++) {
                    if (list.get(i).id.equals(mAlarmList.get(j).id)) {
                        mAlarmList.remove(j);
                    }
                }
            }

            // index applies to the list after those removals and must lie between 0 and its
            // remaining size; e.g. 0 puts the batch ahead of all cached alarms.
            if (index != -1) {
                mAlarmList.addAll(index, list);
            } else {
                mAlarmList.addAll(list);
            }
        }
    }

    /**
     * 设置警情列表
     * 
     * @param list 警情列表
     */
    public static void setAlarmList(List<AlarmMessage> list) {
        synchronized (mAlarmList) {
            mAlarmList.clear();
            // A null list just empties the cache, which clear relies on.
            if (list != null) {
                mAlarmList.addAll(list);
            }
        }
    }

    /**
     * 获取未读警情数
     * 
     * @return
     */
    public static int getUnReadCount() {
        synchronized (mAlarmList) {
            return unReadMessage;
        }
    }

    /**
     * 设置未读警情数
     * 
     * @param count 设置未读警情数
     */
    public static void setUnReadCount(int count) {
        synchronized (mAlarmList) {
            unReadMessage = count;
        }
    }

    /** 清空变量 */
    public static void clear() {
        // Resets the shared session state; the scene map is cleared without taking its lock.
        mSceneMap.clear();
        DEVICE_STATE = 0;
        loginInfo = null;
        setAlarmList(null);
        unReadMessage = 0;
    }

    /** 获取未读警情和系统信息 */
    public void getMessage(Context context) {
        // Runs both web service calls in turn and returns only after they finish; the database
        // stays open across them and is closed at the end.
        DBHelper mDBHelper = new DBHelper();
        mDBHelper.open(context);
        PreferencesHelper mPreferencesHelper = PreferencesHelper.getInstance(context);

        /** 获取未读警情，默认查询MESSAGE_READ_COUNT条警情 */
        List<AlarmMessage> countList = WebServiceHelper.getInstance()
                .getAlarmMsgByRange(UserInfoHelper.getInstance().mSession, "-1", MESSAGE_READ_COUNT);
        if (countList != null && !countList.isEmpty()) {
            // Appends with dedupe under the list lock; the unread count is taken from the last
            // returned message's unRead field.
            AddAlarmList(-1, countList);
            setUnReadCount(countList.get(countList.size() - 1).unRead);
        }

        /** 获取系统信息 */
        String localSysID = mPreferencesHelper.getLastSystemID();// 获取本地系统信息最新一条数据id
        // With no stored id, "0" is sent as the starting system message id.
        if (localSysID == null) {
            localSysID = "0";
        }
        List<SystemMessage> list = WebServiceHelper.getInstance().getSystemMsg(
                UserInfoHelper.getInstance().mSession,
                localSysID);
        if (list != null && !list.isEmpty()) {
            mDBHelper.insertSysMessage(list);
            // The remoteId of the last returned message is saved as the starting point for the
            // next request.
            mPreferencesHelper.setLastSystemID(list.get(list.size() - 1).remoteId);
        }
        mDBHelper.close();
    }

    /**
     * 设置别名
     * 
     * @param tag 别名
     */
    private void setTag(String tag) {

        // ","隔开的多个 转换成 Set
        String[] sArray = tag.split(",");
        // A LinkedHashSet drops repeated items and keeps their order; any item PushUtil rejects
        // ends the method before the JPush call, so either all items become tags or none are set,
        // and no alias is passed.
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            if (!PushUtil.isValidTagAndAlias(sTagItme)) {
                return;
            }
            tagSet.add(sTagItme);
        }

        // 调用JPush API设置Tag
        JPushInterface.setAliasAndTags(this.getApplicationContext(), null, tagSet);
    }

    /** 开启流量统计 */
    private void startFlowService() {
        // Starts TrafficService on every application start.
        Intent intent = new Intent(this, TrafficService.class);
        startService(intent);
    }

    /** 初始化百度统计SDK */
    private void initBaiduStat() {
        // 设置渠道
        StatService.setAppChannel(this, "testmarket", true);
        // 设置数据采集策略
        StatService.setOn(this, 1);
        StatService.setDebugOn(true);// 调试是否开启
    }

    /** 初始化GCM */
    private void initGCM() {
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        String regId = GCMRegistrar.getRegistrationId(this);
        // Registers with GCM only when no registration id is stored yet.
        if (regId.equals("")) {
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        }
    }

    public static LockPatternUtils getLockPatternUtils() {
        return mLockPatternUtils;
    }

    // 根据特定路径，加上特定名称获取磁盘缓存目录
    private String getDiskCacheDir(Context context, String uniqueName) {
        // Environment.MEDIA_MOUNTED是指SD卡已正确安装，并有读写权限
        String cacheDir = null;
        // The external cache is used when storage is mounted and the directory is available;
        // otherwise the internal cache directory, if it exists.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // 得到SD卡的默认缓存目录
            File fileDir = context.getExternalCacheDir();
            if (fileDir != null) {
                // 得到SD的缓存路径
                cacheDir = fileDir.getPath();
            }
        }
        if (cacheDir == null) {
            // 得到本程序默认缓存目录
            File filedir = context.getCacheDir();
            if (filedir != null && filedir.exists()) {
                cacheDir = filedir.getPath();
            }
        }

        // If neither directory is available, cacheDir stays null and the result starts with the
        // text null.
        return cacheDir + File.separator + uniqueName;
    }
}
