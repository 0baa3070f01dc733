/*
 * Drives device firmware upgrades through the AV platform SDK and keeps an upgrade state for each
 * device. getUpdateDeviceInfo finds an available version, and startUpdateDevice sends it and marks
 * the device START when the request is accepted. getProgress then polls the SDK every second,
 * passing each result to a listener and moving the state to DOWNLOAD, UPGRADE or IDLE. isUpGrading
 * reads that shared map, and release stops the polling.
 */
package com.mm.android.hsy.util;

import android.text.TextUtils;

import com.dh.mm.android.avplatformsdk.AVPlatformSDK;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_UpdateDevice;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_UpdateDeviceProgress;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_UpdateDevice;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_UpdateDeviceProgress;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.DeviceInfo;
import com.mm.android.hsy.webservice.entity.DeviceVersionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceUpdateHelper {

	/**
	 * Keyed by device code. A device with no entry reads as null, which isUpGrading treats as not
	 * upgrading.
	 */
	private Map<String, State> currentStates = new HashMap<String, DeviceUpdateHelper.State>();

	private Timer progressTimer;
	private TimerTask progressTask;

	private DeviceUpdateHelper() {

	}

	static class Instance {
		static DeviceUpdateHelper instance = new DeviceUpdateHelper();
	}

	public static DeviceUpdateHelper getInstance() {
		return Instance.instance;
	}

	private State getCurrentState(String deviceCode) {
		return currentStates.get(deviceCode);
	}

	private void setCurrentState(String deviceCode, State currentState) {
		currentStates.put(deviceCode, currentState);
	}

	/**
	 * Only START, DOWNLOAD and UPGRADE count as upgrading. IDLE, or a device that was never
	 * started, gives false.
	 */
	public boolean isUpGrading(String deviceCode) {
		State currentState = getCurrentState(deviceCode);
		if (currentState == State.START
				|| currentState == State.DOWNLOAD
				|| currentState == State.UPGRADE) {
			return true;
		}
		return false;
	}

	enum State {
		START, DOWNLOAD, UPGRADE, IDLE
	}

	/**
	 * Sends the web service a one-element list with this code and returns the first result.
	 * Returns null if the code is empty or nothing comes back.
	 */
	public DeviceVersionInfo getUpdateDeviceInfo(String deviceCode) {
		DeviceVersionInfo info = null;
		if (!TextUtils.isEmpty(deviceCode)) {
			List<String> list = new ArrayList<String>();
			list.add(deviceCode);
			List<DeviceVersionInfo> infos = WebServiceHelper.getInstance()
					.getDeviceUpgradeVersions(list);
			if (infos != null && infos.size() > 0) {
				info = infos.get(0);
			}
		}
		return info;
	}

	/**
	 * Returns -1 if either argument is null, 1 if the SDK accepted the request and 0 if it
	 * refused. Only an accepted request records START.
	 */
	public int startUpdateDevice(DeviceInfo deviceInfo, DeviceVersionInfo versionInfo) {
		int res = -1;
		if (deviceInfo != null && versionInfo != null) {
			AVP_IN_UpdateDevice in = new AVP_IN_UpdateDevice();
			in.serverAddr = deviceInfo.DMSIp;
			in.serverPort = deviceInfo.DMSPort;
			in.deviceID = deviceInfo.deviceCode;
			in.updateURL = versionInfo.downloadUrl;
			AVP_OUT_UpdateDevice out = new AVP_OUT_UpdateDevice();
			boolean updateDevice = AVPlatformSDK.UpdateDevice(in, out);
			if (updateDevice) {
				setCurrentState(deviceInfo.deviceCode, State.START);
			}
			res = updateDevice ? 1 : 0;
		}
		return res;
	}

	/**
	 * The SDK in-parameters are filled once in the constructor. Each run reuses the same
	 * out-parameter object and hands it to the listener.
	 */
	class UpdateTimerTask extends TimerTask {

		AVP_OUT_UpdateDeviceProgress outParam = new AVP_OUT_UpdateDeviceProgress();
		AVP_IN_UpdateDeviceProgress inParam = new AVP_IN_UpdateDeviceProgress();

		OnUpdateDeviceListener listener;
		DeviceInfo deviceInfo;

		UpdateTimerTask(DeviceInfo deviceInfo,
				OnUpdateDeviceListener onUpdateDeviceListener) {
			listener = onUpdateDeviceListener;
			this.deviceInfo = deviceInfo;
			inParam.serverAddr = deviceInfo.DMSIp;
			inParam.serverPort = deviceInfo.DMSPort;
			inParam.deviceID = deviceInfo.deviceCode;
		}

		@Override
		public void run() {
			boolean getUpgradeDeviceProcess = AVPlatformSDK
					.GetUpgradeDeviceProcess(inParam, outParam);
			// With a null listener nothing is forwarded and the state is not updated, even when
			// the query succeeds.
			if (getUpgradeDeviceProcess && listener != null) {
				listener.onProgressInfo(outParam);

				// For example, a poll returning state 2 marks the device UPGRADE, so isUpGrading
				// stays true. Codes other than 0, 1 and 2 leave the state as it was.
				switch (outParam.state) {
				case 1:
					setCurrentState(deviceInfo.deviceCode, State.DOWNLOAD);
					break;
				case 2:
					setCurrentState(deviceInfo.deviceCode, State.UPGRADE);
					break;
				case 0:
					setCurrentState(deviceInfo.deviceCode, State.IDLE);
					break;
				default:
					break;
				}

			}
		}

	};

	public interface OnUpdateDeviceListener {
		void onProgressInfo(AVP_OUT_UpdateDeviceProgress outUpdateProgress);
	}

	/**
	 * The first poll runs after 100 ms and then every 1000 ms. A null deviceInfo schedules
	 * nothing.
	 */
	public void getProgress(DeviceInfo deviceInfo,
			OnUpdateDeviceListener onUpdateDeviceListener) {
		if (deviceInfo != null) {
			progressTask = new UpdateTimerTask(deviceInfo,
					onUpdateDeviceListener);
			progressTimer = new Timer();
			progressTimer.schedule(progressTask, 100, 1000);
		}
	}

	public void release() {
		if(progressTask != null){
			progressTask.cancel();
			progressTask = null;
		}
		if(progressTimer != null){
			progressTimer.purge();
			progressTimer.cancel();
			progressTimer = null;
		}
	}

}
