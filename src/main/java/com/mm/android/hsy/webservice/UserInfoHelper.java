package com.mm.android.hsy.webservice;

import com.mm.android.hsy.webservice.entity.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user's session and device list, kept for the whole process.
 */
public class UserInfoHelper {
	private static UserInfoHelper mInstance;

	public String mSession;
	public String mName;
	public String mPassword;
	public String mUserId;
	public String mPhoneId;
	public String mSubscribe;
	public String mNickName;
	public String mPhoneNumber;
	/** How many devices an account may hold. */
	public int allowAddDeviceCount = 32;

	private Map<String, DeviceInfo> mDeviceList;

	/**
	 * One instance per process, created on first use under the class lock.
	 */
	public static synchronized UserInfoHelper getInstance() {
		if (mInstance == null) {
			mInstance = new UserInfoHelper();
		}
		return mInstance;
	}

	private UserInfoHelper() {
	}

	/**
	 * The live device map by device code; null before the first load.
	 */
	public Map<String, DeviceInfo> getDeviceList() {
		// Returns the map itself, not a copy; changes made through it show in every other method
		// here.
		return mDeviceList;
	}

	public synchronized void setDeviceList(Map<String, DeviceInfo> deviceList) {
		// Keeps the caller's map; later changes by the caller show here too.
		mDeviceList = deviceList;
	}

	public synchronized DeviceInfo getDevice(String deviceCode) {
		return mDeviceList == null ? null : mDeviceList.get(deviceCode);
	}

	public synchronized void addDevice(String deviceCode, DeviceInfo device) {
		if (mDeviceList == null) {
			// A device added before any load starts a fresh, empty map.
			mDeviceList = new HashMap<String, DeviceInfo>();
		}
		mDeviceList.put(deviceCode, device);
	}

	public synchronized void delDevice(String deviceCode) {
		if (mDeviceList != null) {
			mDeviceList.remove(deviceCode);
		}
	}

	/**
	 * A snapshot of the devices, or null before the first load.
	 */
	public synchronized Object[] getDeviceListClone() {
		// toArray copies the values under the lock, so the array can be walked while the map
		// changes.
		return mDeviceList == null ? null : mDeviceList.values().toArray();
	}

	/**
	 * True while the list holds fewer devices than allowAddDeviceCount.
	 */
	public synchronized boolean isAllowAddDevice() {
		// No list yet counts as room. With the limit at 32, 31 devices give true and 32 give
		// false.
		return mDeviceList == null || mDeviceList.size() < allowAddDeviceCount;
	}

	/**
	 * Forgets the user (logout).
	 */
	public synchronized void clear() {
		mSession = null;
		mName = null;
		mPassword = null;
		mUserId = null;
		mPhoneId = null;
		mSubscribe = null;
		mNickName = null;
		mPhoneNumber = null;
		// The next getDeviceList returns null again; allowAddDeviceCount is kept.
		mDeviceList = null;
	}
}
