/*
 * Shows the details of one device, found by the "deviceCode" intent extra, and lets the user act
 * on it. The user can rename the device or its channels, open the Wi‑Fi, time-section, order,
 * sharing and authorization screens, delete it, or upgrade its firmware. Network work runs on
 * background threads that post messages to mHandler, which changes views on the main thread.
 * mDeviceInfo is shared by the handler, the click listeners and ChannelAdapter, and
 * onActivityResult replaces it after a rename. mIsUpdated records a finished upgrade so that exit
 * and onDestroy set RESULT_OK.
 */
package com.mm.android.hsy.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dh.mm.android.avplatformsdk.params.AVP_OUT_UpdateDeviceProgress;
import com.mm.android.gzyd.R;
import com.mm.android.hsy.app.App;
import com.mm.android.hsy.dialog.UpdateDeviceTipDialog;
import com.mm.android.hsy.util.DeviceUpdateHelper;
import com.mm.android.hsy.util.MsgHelper;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.ChannelInfo;
import com.mm.android.hsy.webservice.entity.DeviceInfo;
import com.mm.android.hsy.webservice.entity.DeviceVersionInfo;
import com.mm.android.hsy.widget.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CameraDetailActivity extends BaseFragmentActivity {
	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on a successful rename
	 * result.
	 */
	private static final int OPEN_RENAME = 100;
	private static final int OPEN_WIFI = 101;
	
	/**
	 * Message codes for mHandler; worker threads and update listeners send them, so view changes
	 * happen on the main thread.
	 */
	private static final int DOWNLOAD_FINISH = 102;
	private static final int START_UPDATE_FAILED = 103;
	private static final int START_UPDATE = 104;
	private static final int DELETEBACK = 105;
	private static final int DEVICEUPGRADING = 106;
	
	private DeviceInfo mDeviceInfo;
	private TextView mNameText;
	private TextView mTypeText;
	private TextView mSerialText;
	private TextView mVersionText;
	private TextView mWifiText;
	
	private View mNameSub;
	private View mUpdateSub;
	private View mUpdateIcon;
	private View mDeviceUpdate;
	private View mNameEdit;
	private View mWifiLayout;
	private View mWifiSub;
	private View mTimeSub;
	
	private View mChannelLayout;
	
	/**
	 * Becomes true only when an upgrade progress message reports state 0; exit and onDestroy turn
	 * it into RESULT_OK for the calling screen.
	 */
	private boolean mIsUpdated = false;
	
	private DeviceUpdateHelper deviceUpdateHelper;
	
	private TextView mChannelText;
	private ListView mChannelList;
	private TextView mChannelArrow;
	
	private ChannelAdapter mAdapter;
	
	/**
	 * Built with the activity on the main thread, so its messages run there. Messages that arrive
	 * once the activity is finishing are dropped, so views of a closing screen are not touched.
	 */
	private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return ;
            }
            switch (msg.what) {
            case DOWNLOAD_FINISH:
            	if(mAdapter != null){
            		mAdapter.notifyDataSetChanged();
            	}
				break;
            // arg1 is 1 when update() found no version info or an empty download URL, and 2 when
            // startUpdateDevice did not return 1.
            case START_UPDATE_FAILED:
            	DialogHelper.instance().dismissProgressDialog();
				int type = msg.arg1;
				switch (type) {
					case 1: //获取下载地址失败
						Toast.makeText(CameraDetailActivity.this, R.string.dev_manager_update_get_failed, Toast.LENGTH_SHORT).show();
						break;
					default: //下发设备进行升级失败
						Toast.makeText(CameraDetailActivity.this, R.string.realplay_failed, Toast.LENGTH_SHORT).show();
						break;
				}
            	break;
            // Switches the screen to upgrading mode. isOnline is set to 3, which initUI reads as
            // an upgrade in progress, so the Wi‑Fi and update rows are locked and the version text
            // shows the updating label.
            case START_UPDATE:
            	DialogHelper.instance().dismissProgressDialog();
            	mDeviceInfo.isOnline = 3;
            	mDeviceInfo.isUpdate = true;
            	
            	mWifiLayout.setEnabled(false);
            	mWifiSub.setVisibility(View.INVISIBLE);
            	mDeviceUpdate.setEnabled(false);
            	mUpdateSub.setVisibility(View.INVISIBLE);
            	mUpdateIcon.setVisibility(View.INVISIBLE);
            	mVersionText.setText(getString(R.string.dev_manager_updating)+"...");
            	break;
            // arg1 is the result of WebServiceHelper.delDevice. Only 1 removes the local copy,
            // sends the refresh broadcast and closes the screen; any other code is turned into a
            // message by MsgHelper.
            case DELETEBACK:
                DialogHelper.instance().dismissProgressDialog();
                int ret = msg.arg1;
                if(ret == 1) { // 删除成功
                    UserInfoHelper.getInstance().delDevice(mDeviceInfo.deviceCode);
                    sendBroadcast();
                    exit();
                } else {
                    DialogHelper.instance().showToast(CameraDetailActivity.this,
                            MsgHelper.instance().getServiceMsg(ret));
                }
                break;
            // obj comes from the getProgress listener. State 0 means done, 1 means downloading and
            // 2 means upgrading; other states and non-progress objects are ignored.
            case DEVICEUPGRADING:
            	Object pro = msg.obj;
            	if(pro != null && pro instanceof AVP_OUT_UpdateDeviceProgress) {
            		AVP_OUT_UpdateDeviceProgress info = (AVP_OUT_UpdateDeviceProgress)pro;
            		switch (info.state) {
						case 0://升级成功
							// On success the helper is released, the device is marked online with
							// the new version, and mIsUpdated makes exit report RESULT_OK.
							mDeviceInfo.isOnline = 1;
							deviceUpdateHelper.release();
							
							
							mIsUpdated = true;
							mDeviceInfo.isUpdate = false;
							mDeviceInfo.version = info.version;
							mVersionText.setText(mDeviceInfo.version);
							Toast.makeText(CameraDetailActivity.this, R.string.dev_manager_update_finish, Toast.LENGTH_SHORT).show();
							sendBroadcast();
							break;
						case 1://下载中
							mVersionText.setText(getString(R.string.dev_manager_update_downing)+"\u3000"+info.progress+"%");
							break;
						case 2://升级中
							int progress = info.progress;
							// A progress of 100 in the upgrading state shows the restart text
							// instead of a percentage; 40, for example, shows the updating label
							// followed by "40%".
							if(progress == 100) {
								mVersionText.setText(R.string.dev_manager_update_restart);
							}else {
								mVersionText.setText(getString(R.string.dev_manager_updating)+"  "+progress+"%");
							}
							break;
	
						default:
							break;
					}
            	}
            	
            	break;
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camrea_device_detail);
		// The helper must be fetched before initUI, which calls isUpGrading on it.
		deviceUpdateHelper = DeviceUpdateHelper.getInstance();
		initData();
		initUI();
	}

	@Override
	protected void onDestroy() {
		// Releases the shared update helper on every teardown, whether or not an upgrade ran.
		deviceUpdateHelper.release();
		if(mIsUpdated) {
			setResult(RESULT_OK);
		}
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through exit so the channel list is hidden and an upgrade result is set before
		// finishing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case OPEN_RENAME:
			if (resultCode == RESULT_OK) {
				// Reloads the device from UserInfoHelper because the rename screen changed the
				// stored copy. A single-channel device (type 0) shows channel 0's name, while a
				// multi-channel device shows its own name and refreshes the list so renamed
				// channels appear.
				mDeviceInfo = UserInfoHelper.getInstance().getDevice(mDeviceInfo.deviceCode);
				if(mDeviceInfo.type == 0) {
					mNameText.setText(mDeviceInfo.channelList[0].name);
				}else {
					mNameText.setText(mDeviceInfo.name);
					if(mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}
	}
	
	private void initData() {
		// The device can be null when the extra is missing or matches no stored device; initUI
		// handles that case by finishing.
		String deviceCode = getIntent().getStringExtra("deviceCode");
		mDeviceInfo = UserInfoHelper.getInstance().getDevice(deviceCode);
	}
	
	private void initUI() {
		// With no device, the screen shows a toast and finishes before any view is looked up, so
		// the rest of the method may assume mDeviceInfo is not null.
		if (mDeviceInfo == null) {
			Toast.makeText(this, R.string.data_lose, Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			this.initTitle();
			mNameSub = findViewById(R.id.cam_name_sub);
			mUpdateSub = findViewById(R.id.cam_version_sub);
			mUpdateIcon = findViewById(R.id.cam_version_update_icon);
			mWifiSub = findViewById(R.id.cam_wifi_sub);
			mTimeSub = findViewById(R.id.cam_time_sub);
			mNameText = (TextView) findViewById(R.id.cam_name_edit);
			mNameEdit = findViewById(R.id.cam_name_layout);
			mNameEdit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!Utils.isFastDoubleClick()){
						// -1 is passed for a multi-channel device and 0 for a single-channel one.
						int channelNum = -1;
						if (mDeviceInfo.type == 0) { // 单通道
							channelNum = 0;
						}
						reNameCamera(mDeviceInfo.deviceCode, channelNum);
					}
					
				}
			});
			mTypeText = (TextView) findViewById(R.id.cam_type_edit);
			mTypeText.setText(mDeviceInfo.model);
			mSerialText = (TextView) findViewById(R.id.cam_serial_edit);
			mSerialText.setText(mDeviceInfo.deviceCode);
			mVersionText = (TextView) findViewById(R.id.cam_version_edit);
			mVersionText.setText(mDeviceInfo.version);
			mWifiText = (TextView) findViewById(R.id.cam_wifi_edit);
			mWifiText.setText("");
			mWifiLayout = findViewById(R.id.cam_wifi_layout);
			// The Wi‑Fi row is shown and clickable only for a device with Wi‑Fi that is online
			// (isOnline == 1); otherwise it is removed from the layout.
			if (mDeviceInfo.hasWifi && mDeviceInfo.isOnline == 1) {
				mWifiLayout.setVisibility(View.VISIBLE);
				mWifiSub.setVisibility(View.VISIBLE);
				
				mWifiLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!Utils.isFastDoubleClick()){
							openWifi(mDeviceInfo);
						}
						
					}
				});
			} else {
				mWifiLayout.setVisibility(View.GONE);
			}
			
			mDeviceUpdate = findViewById(R.id.cam_version_layout);
			// The version row starts disabled with its arrow hidden; only the update icon can
			// start an upgrade.
			mDeviceUpdate.setEnabled(false);
			mUpdateSub.setVisibility(View.INVISIBLE);
			// isOnline 3, or the helper reporting this device code as upgrading, means an upgrade
			// is already running. A background thread reattaches the progress listener, and
			// START_UPDATE locks the rows in the same way a new upgrade does.
			if(mDeviceInfo.isOnline == 3 || deviceUpdateHelper.isUpGrading(mDeviceInfo.deviceCode)) {
				new Thread() {
					@Override
					public void run() {
						super.run();
						deviceUpdateHelper.getProgress(mDeviceInfo, new DeviceUpdateHelper.OnUpdateDeviceListener() {
							
							@Override
							public void onProgressInfo(AVP_OUT_UpdateDeviceProgress obj) {
								mHandler.obtainMessage(DEVICEUPGRADING, obj).sendToTarget();
							}
						});
					}
				}.start();
				mDeviceInfo.progress = 1;
				
				mHandler.sendEmptyMessage(START_UPDATE);
				
			}else if(mDeviceInfo.isOnline == 1 && mDeviceInfo.isUpdate) {
				mUpdateIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!Utils.isFastDoubleClick()){
							new UpdateDeviceTipDialog(CameraDetailActivity.this) {
								
								@Override
								public void clickOk() {
									update();
								}
							}.show();
						}
					}
				});
			}else {
				// With no upgrade running or on offer, the update icon is hidden.
				mUpdateIcon.setVisibility(View.INVISIBLE);
			}
			
			
			mChannelLayout = findViewById(R.id.cam_detail_channel_layout);
			// Type 0 is a single-channel device, so the channel section is hidden and the name row
			// shows channel 0's name.
			if (mDeviceInfo.type == 0) { // 单通道
				mNameText.setText(mDeviceInfo.channelList[0].name);
				
				mChannelLayout.setVisibility(View.GONE);
			} else { // 多通道
				mNameText.setText(mDeviceInfo.name);
				
				mChannelLayout.setVisibility(View.VISIBLE);
				mChannelText = (TextView) findViewById(R.id.cam_detail_channel_name);
				// Shows the channel count followed by a localized suffix; for example, 4 channels
				// shows "4" and then the remote_chn_num string.
				String text = mDeviceInfo.channelList.length + getString(R.string.remote_chn_num);
				mChannelText.setText(text);
				
				mChannelList = (ListView) findViewById(R.id.cam_detail_channel_list);
				mAdapter = new ChannelAdapter(this);
				mChannelList.setAdapter(mAdapter);
				
				mChannelArrow = (TextView) findViewById(R.id.cam_detail_arrow);
				View deviceLayout = findViewById(R.id.cam_detail_device_layout);
				// Tapping the device row toggles the channel list and switches the arrow icon
				// between the right and down drawables.
				deviceLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!Utils.isFastDoubleClick()){
							if (mChannelList.getVisibility() == View.VISIBLE) {
								mChannelList.setVisibility(View.GONE);
								mChannelArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.time_section_arrow, 0);
							} else {
								mChannelList.setVisibility(View.VISIBLE);
								mChannelArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.time_section_arrow_down, 0);
							}
						}
						
					}
				});
			}
			
			View timeSectionSetting = findViewById(R.id.cam_time_layout);
			timeSectionSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(), TimeSectionSettingActivity2.class);
					i.putExtra("IP", mDeviceInfo.DMSIp);
					i.putExtra("Port", mDeviceInfo.DMSPort);
					i.putExtra("DeviceCode", mDeviceInfo.deviceCode);
					startActivity(i);
				}
			});
			
			View orderDetail = findViewById(R.id.cam_order_layout);
			// Order details are hidden for devices authorized or shared to the user.
			if (mDeviceInfo.isAuthorizeToMe || mDeviceInfo.isShareToMe) {
				orderDetail.setVisibility(View.GONE);
			}else {
				orderDetail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!Utils.isFastDoubleClick()){
							Intent i = new Intent();
							i.putExtra("deviceCode", mDeviceInfo.deviceCode);
							i.setClass(getApplicationContext(), CameraOrderDetailActivity.class);
							startActivity(i);
						}
						
					}
				});
			}
			
			
			View deviceShared = findViewById(R.id.cam_detail_device_share_layout);
			View deviceSharedSub = findViewById(R.id.cam_shared_arrow);
			// Sharing is offered only for an online device not authorized to the user; otherwise
			// the row, its arrow and its listener are all removed.
			if ((mDeviceInfo != null) && (mDeviceInfo.isOnline == 1) && (!mDeviceInfo.isAuthorizeToMe)) {
				deviceShared.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(!Utils.isFastDoubleClick()){
							if (mDeviceInfo != null) {
								Intent i = new Intent();
								i.putExtra("deviceCode", mDeviceInfo.deviceCode);
								i.setClass(getApplicationContext(), DeviceSharedActivity.class);
								startActivity(i);
							}
						}
					}
				});
			} else {
				deviceSharedSub.setVisibility(View.GONE);
				deviceShared.setOnClickListener(null);
				deviceShared.setVisibility(View.GONE);
			}
			
			View deviceAuthoriz = findViewById(R.id.cam_detail_device_authoriz_layout);
			View deviceAuthorizSub = findViewById(R.id.cam_authoriz_arrow);
			View deviceAuthorizNull = findViewById(R.id.cam_detail_null_authoriz);
			// With no authorizations granted to others, the row shows its empty label and does
			// nothing when tapped.
			if ((mDeviceInfo != null) && (mDeviceInfo.isAuthorizeToOther)) {
				deviceAuthorizSub.setVisibility(View.VISIBLE);
				deviceAuthorizNull.setVisibility(View.GONE);
				deviceAuthoriz.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(!Utils.isFastDoubleClick()){
							Intent i = new Intent();
							i.putExtra("deviceCode", mDeviceInfo.deviceCode);
							i.setClass(getApplicationContext(), DeviceAuthorizActivity.class);
							startActivity(i);
						}
					}
				});
			} else {
				deviceAuthorizSub.setVisibility(View.GONE);
				deviceAuthoriz.setOnClickListener(null);
				deviceAuthorizNull.setVisibility(View.VISIBLE);
			}
			
			if (mDeviceInfo.isOldVersion) { //旧版本没分段定时录像功能
				timeSectionSetting.setVisibility(View.GONE);
			}
			
			// Any state other than 1, including the upgrading value 3, disables rename, Wi‑Fi and
			// time-section settings and hides their arrows.
			if(mDeviceInfo.isOnline != 1) {
				mNameEdit.setEnabled(false);
				mWifiSub.setVisibility(View.INVISIBLE);
				mWifiLayout.setEnabled(false);
				mNameSub.setVisibility(View.INVISIBLE);
				mTimeSub.setVisibility(View.INVISIBLE);
				timeSectionSetting.setEnabled(false);
			}
		}
		
	}
	
	private void initTitle() {
		View left = findViewById(R.id.title_left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utils.isFastDoubleClick()){
					CameraDetailActivity.this.exit(); 
				}
				
			}
		});
		TextView txt = (TextView) findViewById(R.id.title_center);
		txt.setText(R.string.dev_manager_detail);
		ImageView right = (ImageView) findViewById(R.id.title_right);
		// The delete button appears only for devices that are neither authorized nor shared to the
		// user.
		if (mDeviceInfo != null && (mDeviceInfo.isAuthorizeToMe || mDeviceInfo.isShareToMe)) {
			right.setVisibility(View.INVISIBLE);
		} else { // 删除
			right.setVisibility(View.VISIBLE);
			right.setImageResource(R.drawable.title_delete);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!Utils.isFastDoubleClick()){
						delete(mDeviceInfo.deviceCode);
					}
				}
			});
		}
	}
	
	private void openWifi(DeviceInfo device) {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), CameraWifiActivity.class);
		i.putExtra("deviceCode", device.deviceCode);
		// The Wi‑Fi screen receives only the device code.
		startActivityForResult(i, OPEN_WIFI);
	}
	
	/**
	 * Opens the rename screen for a device code and channel number; channel rows pass their own
	 * code and num, and a successful result is handled by onActivityResult.
	 */
	private void reNameCamera(String deviceId, int channelNum) {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), CamreaReNameActivity.class);
		i.putExtra("deviceId", deviceId);
		i.putExtra("channelNum", channelNum);
		startActivityForResult(i, OPEN_RENAME);
	}
	
	private void update() {
		// The dialog is dismissed by the START_UPDATE or START_UPDATE_FAILED message, whichever
		// the worker sends.
		DialogHelper.instance().showProgressDialog(CameraDetailActivity.this, false);
		new Thread() {
			public void run() {
				super.run();
				// Runs on a worker thread because it asks the helper for version info before
				// starting the upgrade.
				final DeviceVersionInfo versionInfo = deviceUpdateHelper.getUpdateDeviceInfo(mDeviceInfo.deviceCode);
				if(versionInfo != null && !TextUtils.isEmpty(versionInfo.downloadUrl)) {
					final int ret = deviceUpdateHelper.startUpdateDevice(mDeviceInfo, versionInfo);
					// startUpdateDevice returns 1 on success. Any other value is reported as
					// failure type 2, and on success START_UPDATE is sent before the progress
					// listener is attached.
					if (ret != 1) {
						mHandler.obtainMessage(START_UPDATE_FAILED, 2, 0).sendToTarget();
					}else {
						
						mHandler.sendEmptyMessage(START_UPDATE);
						deviceUpdateHelper.getProgress(mDeviceInfo, new DeviceUpdateHelper.OnUpdateDeviceListener() {
							
							@Override
							public void onProgressInfo(AVP_OUT_UpdateDeviceProgress obj) {
								mHandler.obtainMessage(DEVICEUPGRADING, obj).sendToTarget();
							}
						});
					}
				}else {
					mHandler.obtainMessage(START_UPDATE_FAILED, 1, 0).sendToTarget();
				}
			};
		}.start();
	}
	
	private void delete(final String deviceId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.common_msg_title);
	    builder.setMessage(R.string.common_msg_del_confirm);
	    builder.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
	        
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
                // showProgressDialog returns false when no dialog was opened; in that case no
                // delete request is sent.
                boolean open = DialogHelper.instance().showProgressDialog(CameraDetailActivity.this, false);
                if (open) {
                    new Thread(new Runnable() {
                        public void run() {
                            // The delete request uses the current user session and posts its
                            // result code to the handler as DELETEBACK.
                            int ret = WebServiceHelper.getInstance().delDevice(UserInfoHelper.getInstance().mSession, deviceId);
                            mHandler.sendMessage(mHandler.obtainMessage(DELETEBACK, ret, 0));
                        }
                    }).start();
                }
	        }
	    });
	    builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
	        
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    });
	    builder.show();
	}
	
	private void exit() {
		// The channel list is hidden before finishing; a finished upgrade is reported to the
		// caller as RESULT_OK.
		if (mChannelList != null) {
			mChannelList.setVisibility(View.GONE);
		}
		
		if(mIsUpdated) {
			setResult(RESULT_OK);
		}
		this.finish();
	}
	
	/**
	 * Lists the channels of a multi-channel device, one row per entry of mDeviceInfo.channelList.
	 * It reads the field on every call, so after onActivityResult replaces the device,
	 * notifyDataSetChanged shows the new data.
	 */
	class ChannelAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public ChannelAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDeviceInfo.channelList.length;
		}

		@Override
		public Object getItem(int position) {
			// The item and its id are both the row position; rows read the channel straight from
			// mDeviceInfo.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.camera_detail_channel_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView)convertView.findViewById(R.id.cam_channel_img);
				holder.edit = convertView.findViewById(R.id.cam_channel_edit);
				holder.name = (TextView)convertView.findViewById(R.id.cam_channel_name);
				holder.channel_item = convertView.findViewById(R.id.channel_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			final ChannelInfo channel = mDeviceInfo.channelList[position];
			
			holder.name.setText(channel.name);
			// The click listener is set or cleared on every bind because a recycled row would
			// otherwise keep the previous channel's listener. Only online channels show the edit
			// mark and open the rename screen for that channel's code and num.
			if(channel.isOnline == 1) {
				holder.edit.setVisibility(View.VISIBLE);
				holder.channel_item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						reNameCamera(channel.deviceCode, channel.num);
					}
				});
			}else {
				holder.edit.setVisibility(View.INVISIBLE);
				holder.channel_item.setOnClickListener(null);
			}
			String url = channel.picPath;
			// The thumbnail is loaded from the channel's picPath by the shared ImageLoader with
			// the app-wide display options.
			ImageLoader.getInstance().displayImage(url, holder.image, App.options);
			
			return convertView;
		}
		
		class ViewHolder{
			ImageView image;
			TextView name;
			View edit;
			View channel_item;
		}
	}

	private void sendBroadcast() {
		// The "refresh_device" broadcast is sent after a deletion or a finished upgrade so that
		// receivers can reload the device list.
		Intent intent = new Intent("refresh_device");
		sendBroadcast(intent);
	}
}
