/*
 * Shows one device's cloud plans, lets the user pick and pay for one, and handles a second path
 * where a remote-monitoring order is placed by SMS. Worker threads make the network calls, store
 * results in fields and post a message code to the main-thread handler. The handler updates views
 * and decides which dialog to show or whether to finish. Results are posted under the clock lock
 * only while handler is non-null, and onDestroy clears handler under the same lock. An SMS content
 * observer sets isSendSMS, and onResume turns that flag into a PAYREMOTEORDERBACK message.
 */
package com.mm.android.hsy.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.adapter.CameraOrderAdapter;
import com.mm.android.hsy.util.MsgHelper;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.CameraOrder;
import com.mm.android.hsy.webservice.entity.ChannelInfo;
import com.mm.android.hsy.webservice.entity.DeviceInfo;
import com.mm.android.hsy.widget.DialogHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CameraOrderDetailActivity extends Activity implements View.OnClickListener {


	private View btn_back;
	private TextView txt_title;
	private ListView list_orders;
	private Button btn_pay;
	private Button btn_reload;

	private View view_load_failed;
	private View view_pay_content;
	private View view_remote_pay_content;

	/**
	 * From the "isShowOrderDetailBack" extra, default true. When false, plan id 1 is preselected,
	 * the action title is hidden, the back key is routed to onClick, and a successful order leads
	 * to the rename dialog instead of finishing.
	 */
	private boolean isShowBack;

	private CameraOrderAdapter adapter;

	private List<CameraOrder> list;

	private ReNameDialog reNameDialog;

	private TextView view_actionTitle;

	/**
	 * Reset by initData and set to true after a successful payment when isShowBack is false.
	 */
	private boolean isAddDeviceChoiceMenuSuccess = false;
	
	/**
	 * From the "fromWhere" extra. When true, the pay button and list selection stay enabled
	 * whatever the device state, and a successful rename may lead to the Wi-Fi prompt.
	 */
	private boolean isFromWireAddType = false;

	private String deviceCode;

	/**
	 * Snapshot taken in onCreate, used only to gate the pay button and item selection; the handler
	 * looks the device up again each time.
	 */
	private DeviceInfo deviceInfo;
	/** 当前设备的策略 */
	private CameraOrder currentOrder;
	/** 是否返回了获取当前用户策略的结果 */
	private boolean isGetPayBack;
	/** 是否返回了获取所有云套餐的结果 */
	private boolean isGetAllBack;

	/**
	 * Lock pairing each worker's null check and send on handler with onDestroy clearing it, so a
	 * send cannot happen between the check and the clear.
	 */
	private Object clock = new Object();

	/**
	 * Message codes for the handler; each background path posts one of these.
	 */
	private final int GETALLORDERBACK = 1000;
	private final int GETPAYORDERBACK = 1001;
	private final int PAYORDERBACK = 1002;
	private final int UNSELECTED = 1003;
	private final int DELETEDEVICEBACK = 1004;
	private final int RENAMEBACK = 1005;
	private final int PAYREMOTEORDERBACK = 1006;
	private final int GETREMOTEMESSCODE = 1007;

	private Button btn_orderisbuy;

	/**
	 * Copied from the device when GETPAYORDERBACK arrives and 0 until then, so a tap on the remote
	 * button before that result requests a code.
	 */
	private int isBuyedVideoStrategy;

	/**
	 * Text returned by getRemoteMessCode and used as the SMS body; the literal "error" marks
	 * failure.
	 */
	private String deviceNum;
	private MySMSObserver mySMSObserver;
	/**
	 * Set by the SMS observer, cleared in onPause and checked in onResume.
	 */
	private boolean isSendSMS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.camera_order_detail);

		// Extras are read before inflaterView because it uses deviceInfo and isFromWireAddType to
		// hide the pay button.
		isShowBack = getIntent().getBooleanExtra("isShowOrderDetailBack", true);
		deviceCode = getIntent().getStringExtra("deviceCode");
		deviceInfo = UserInfoHelper.getInstance().getDevice(deviceCode);
		isFromWireAddType = getIntent().getBooleanExtra("fromWhere", false);
		inflaterView();

		setListener();

		initData();
	}

	private void inflaterView() {
		txt_title = (TextView) findViewById(R.id.title_center);
		btn_back = findViewById(R.id.title_left);

		list_orders = (ListView) findViewById(R.id.list_order);

		btn_pay = (Button) findViewById(R.id.btn_pay);

		// 隐藏购买按钮
		if (!isFromWireAddType && (deviceInfo == null || deviceInfo.isOnline != 1)) {
			// INVISIBLE keeps the button's space in the layout. Example: a device with isOnline 0,
			// not reached from the wired-add path, gets no pay button.
			btn_pay.setVisibility(View.INVISIBLE);
		}

		view_load_failed = findViewById(R.id.rly_load_failed);
		view_pay_content = findViewById(R.id.lly_paycontent);
		view_remote_pay_content = findViewById(R.id.lly_remote_paycontent);

		btn_reload = (Button) findViewById(R.id.btn_reload);

		view_actionTitle = (TextView) findViewById(R.id.txt_action_title);

		// Both areas start hidden; dismissDialog later shows either the failure area or the remote
		// pay area.
		view_pay_content.setVisibility(View.GONE);
		view_load_failed.setVisibility(View.GONE);

		btn_orderisbuy = (Button) findViewById(R.id.btn_remote_orderisbuy);

		btn_orderisbuy.setOnClickListener(this);
	}

	private void setListener() {
		btn_pay.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_reload.setOnClickListener(this);
		list_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// && binds tighter than ||, so selection is allowed when the device is known and
				// online, or whenever the wired-add flag is set.
				if ((CameraOrderDetailActivity.this.deviceInfo != null) && CameraOrderDetailActivity.this.deviceInfo.isOnline == 1
						|| isFromWireAddType) {
					adapter.setCurrentSelector(position);
				}
			}
		});
	}

	private void initData() {
		// Flags are reset so a reload from btn_reload starts a fresh round that waits for both
		// results again.
		isGetPayBack = false;
		isGetAllBack = false;
		isAddDeviceChoiceMenuSuccess = false;
		// Stays up until the strategy result arrives, because dismissDialog acts only after
		// isGetPayBack is set, whichever result comes first.
		DialogHelper.instance().showProgressDialog(this, false);
		// Fetches the current device's strategy and, beside it, every plan; GETALLORDERBACK then
		// builds the list and its adapter.
		Thread getAllThread = new Thread(){
			public void run() {
				super.run();
				list = WebServiceHelper.getInstance().getAllStrategy(UserInfoHelper.getInstance().mSession);
				synchronized (clock) {
					if (CameraOrderDetailActivity.this.handler != null) {
						CameraOrderDetailActivity.this.handler.sendEmptyMessage(GETALLORDERBACK);
					}
				}
			}
		};
		getAllThread.start();
		Thread getpayThread = new Thread(){
			public void run() {
				super.run();
				// A null id leaves out the plan key, so only deviceCode is sent.
				currentOrder = WebServiceHelper.getInstance().getDeviceStrategy(UserInfoHelper.getInstance().mSession,
						getJsonWithParams(null));
				synchronized (clock) {
					if (CameraOrderDetailActivity.this.handler != null) {

						CameraOrderDetailActivity.this.handler.sendEmptyMessage(GETPAYORDERBACK);
					}
				}
			}
		};
		getpayThread.start();

		if (mySMSObserver == null) {
			mySMSObserver = new MySMSObserver(handler, this);
			// Registered once, when the observer is first created; it is unregistered once in
			// onDestroy.
			this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mySMSObserver);
		}
	}

	private void payOrder() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// A negative id means no plan is selected; the handler then shows a toast instead
				// of paying.
				if (adapter.getCurrentOrder().getId() < 0) {
					if (handler != null) {
						handler.sendEmptyMessage(UNSELECTED);
					}
				} else {
					// The handler treats a return of 1 as success and any other code as an error
					// message key.
					int ret = WebServiceHelper.getInstance().payForStrategy(UserInfoHelper.getInstance().mSession,
							getJsonWithParams(adapter.getCurrentOrder().getId()));
					synchronized (clock) {
						if (CameraOrderDetailActivity.this.handler != null) {
							Message msg = CameraOrderDetailActivity.this.handler.obtainMessage(PAYORDERBACK, ret, 0);
							CameraOrderDetailActivity.this.handler.sendMessage(msg);
						}
					}
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages arriving while finishing are ignored, so no dialog or view update follows a
			// finish().
			if (isFinishing()){
				return;
			}
			switch (msg.what) {
			case GETALLORDERBACK:
				isGetAllBack = true;
				dismissDialog();
				// A null list leaves the list view empty; the failure view depends only on
				// currentOrder.
				if (list != null) {
					// The adapter is built on the first result only; later rounds just notify it.
					if (adapter == null) {
						adapter = new CameraOrderAdapter(CameraOrderDetailActivity.this, list);
						list_orders.setAdapter(adapter);
						if (!isShowBack) {
							// Default selection of plan 1, overridden below if the strategy result
							// arrived first.
							adapter.setCurrentOrderId(1);
						}
						if (isGetPayBack && currentOrder != null) {
							adapter.setCurrentOrderId(Math.abs(currentOrder.getId()));
						}
					} else {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case GETPAYORDERBACK:
				isGetPayBack = true;
				dismissDialog();

				// Looked up again here rather than using the onCreate snapshot.
				DeviceInfo dInfo = UserInfoHelper.getInstance().getDevice(deviceCode);
				if (dInfo != null) {
					isBuyedVideoStrategy = dInfo.isBuyedVideoStrategy;//1:已开通 0:未开通
					if (1 == isBuyedVideoStrategy) {
						btn_orderisbuy.setText(R.string.oder_remote_cancel);
						btn_orderisbuy.setBackgroundResource(R.drawable.btn_cancel_remote_monitoring);
						// With a plan already bought and isShowBack false, an online device gets
						// the rename dialog and break skips the title update; an offline device
						// finishes but still falls through.
						if (!isShowBack) {
							if (dInfo.isOnline == 1) {
								reNameDialog = new ReNameDialog(CameraOrderDetailActivity.this, deviceCode);
								reNameDialog.show();
								break;
							} else {
								finish();
							}
						}
					}
					if (currentOrder != null) {
						// An id of -1 adds the not-paid text to the action title.
						if (currentOrder.getId() == -1) {
							view_actionTitle.setText(getResources().getString(R.string.oder_change)+getResources().getString(R.string.oder_not_pay));
						} else {
							view_actionTitle.setText(R.string.oder_change);
						}
						if (adapter != null) {
							adapter.setCurrentOrderId(Math.abs(currentOrder.getId()));
						}
					}
				}
				break;
			case PAYORDERBACK:
				DialogHelper.instance().dismissProgressDialog();
				int ret = msg.arg1;
				// Success goes through the same online check as PAYREMOTEORDERBACK; failures show
				// the service message for the code.
				if (ret == 1) {
					if (!isShowBack) {
						isAddDeviceChoiceMenuSuccess = true;
						DeviceInfo deviceInfo = UserInfoHelper.getInstance().getDevice(deviceCode);
						if (deviceInfo != null && deviceInfo.isOnline == 1) {
							reNameDialog = new ReNameDialog(CameraOrderDetailActivity.this, deviceCode);
							reNameDialog.show();
						} else {
							finish();
						}
					} else {
						finish();
					}

				} else {
					DialogHelper.instance().showToast(CameraOrderDetailActivity.this, MsgHelper.instance().getServiceMsg(ret));
				}
				break;
			case DELETEDEVICEBACK:
				DialogHelper.instance().dismissProgressDialog();
				ret = msg.arg1;
				if (ret == 1) {
					// The device is removed from the local cache only after the server reports
					// success.
					UserInfoHelper.getInstance().delDevice(deviceCode);
					finish();
				} else {
					DialogHelper.instance().showToast(CameraOrderDetailActivity.this, MsgHelper.instance().getServiceMsg(ret));
				}
				break;
			case RENAMEBACK:
				DialogHelper.instance().dismissProgressDialog();
				ret = msg.arg1;
				if (ret == 1) {
					// Broadcasts the refresh_device action before closing the rename dialog.
					sendBroadcast(new Intent("refresh_device"));
					if (reNameDialog != null && reNameDialog.isShowing()) {
						reNameDialog.dismiss();
					}
					if (isFromWireAddType) {
						DeviceInfo deviceInfo = UserInfoHelper.getInstance().getDevice(deviceCode);
						// The Wi-Fi prompt appears only for the wired-add path with an online
						// device that has Wi-Fi; every other success finishes.
						if (deviceInfo != null && deviceInfo.isOnline == 1 && deviceInfo.hasWifi) {
						new SetWifiTipDialog(CameraOrderDetailActivity.this).show();
						} else {
						finish();
						}
					} else {
						finish();
					}
				} else {
					DialogHelper.instance().showToast(CameraOrderDetailActivity.this, MsgHelper.instance().getServiceMsg(ret));
				}
				break;
			case UNSELECTED:
				dismissDialog();
				DialogHelper.instance().showToast(CameraOrderDetailActivity.this, R.string.oder_not_pay_tip);
				break;
			case PAYREMOTEORDERBACK:
				// Posted from onResume after the observer found the SMS; it branches like a
				// successful PAYORDERBACK but without setting the success flag.
				if (!isShowBack) {
					DeviceInfo deviceInfo2 = UserInfoHelper.getInstance().getDevice(deviceCode);
					if (deviceInfo2 != null && deviceInfo2.isOnline == 1) {
						new ReNameDialog(CameraOrderDetailActivity.this, deviceCode).show();
					} else {
						finish();
					}
				} else {
					finish();
				}
				break;
			case GETREMOTEMESSCODE:
				DialogHelper.instance().dismissProgressDialog();
				// Case-insensitive match against the failure marker returned by the request.
				if ("error".equalsIgnoreCase(deviceNum)) {
					DialogHelper.instance().showToast(CameraOrderDetailActivity.this, R.string.get_remote_mess_code_fail);
				} else {
					// Any id other than -1 puts PayCloudTipDialog into remote-order mode.
					new PayCloudTipDialog(CameraOrderDetailActivity.this, 2).show();
				}
				break;
			default:
				break;
			}
		}
	};

	private void showSMS() {
		// Opens the SMS composer to the fixed number with deviceNum as body; the user sends it,
		// and the observer detects it in the outbox.
		Uri uri = Uri.parse("smsto://10658284");   
		Intent it = new Intent(Intent.ACTION_VIEW, uri);   
		it.putExtra("sms_body", deviceNum);   
		startActivity(it); 
	}

	private void dismissDialog() {
		// Nothing changes until the strategy result has arrived. A null currentOrder then shows
		// the failure area with the reload button; otherwise the remote pay area is shown.
		if (isGetPayBack) {

			DialogHelper.instance().dismissProgressDialog();

			view_load_failed.setVisibility(currentOrder == null ? View.VISIBLE : View.GONE);
			view_remote_pay_content.setVisibility(view_load_failed.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_remote_orderisbuy:
			// A value of 0 (not opened) starts the code request and then the SMS path; otherwise
			// the cancel notice is shown.
			if (0 == isBuyedVideoStrategy) {
				getRemoteMessCode();
			} else {
				new MessageToastDialog(CameraOrderDetailActivity.this).show();
			}
			break;
		case R.id.btn_pay:
			// Needs the adapter, which GETALLORDERBACK creates.
			if (adapter != null) {
				new PayCloudTipDialog(this, adapter.getCurrentOrder()).show();
			}
			break;
		case R.id.btn_reload:
			// Reload reruns both fetches; the observer is not registered a second time.
			initData();
			break;
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}

	}

	private void getRemoteMessCode() {
		DialogHelper.instance().showProgressDialog(this, false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				deviceNum = WebServiceHelper.getInstance().getRemoteMessCode(UserInfoHelper.getInstance().mSession, deviceCode);
				synchronized (clock) {
					if (CameraOrderDetailActivity.this.handler != null) {
						CameraOrderDetailActivity.this.handler.sendEmptyMessage(GETREMOTEMESSCODE);
					}
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// update title
		btn_back.setVisibility(isShowBack ? View.VISIBLE:View.VISIBLE);
		txt_title.setText(isShowBack ? R.string.oder_title:R.string.oder_title);

		// The action title is hidden when isShowBack is false.
		view_actionTitle.setVisibility(!isShowBack ? View.GONE:View.VISIBLE);
		
		// True only if the observer saw the outgoing SMS after onPause cleared the flag, that is,
		// while the user was in the SMS app.
		if (isSendSMS) {
			handler.sendEmptyMessage(PAYREMOTEORDERBACK);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When isShowBack is false the hardware back key is consumed and handled as the title back
		// button, which finishes.
		if (!isShowBack && keyCode == KeyEvent.KEYCODE_BACK) {
			onClick(btn_back);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		isSendSMS = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the single registration in initData.
		this.getContentResolver().unregisterContentObserver(mySMSObserver);
		synchronized (clock) {
			// Cleared under the lock so a worker holding the lock either sends before this point
			// or sees null and drops its result.
			handler = null;
		}
		adapter = null;
	}

	/**
	 * 获取请求参数
	 *
	 * @param id 策略ID，为null时不加入
	 * @return 请求参数的JSON字符串
	 */
	private String getJsonWithParams(java.lang.Integer id) {

		// Example: deviceCode "abc" and id 5 give {"deviceCode":"abc","strageyId":5}. The key is
		// spelled as the server request uses it. A JSONException is only logged, and whatever was
		// built is returned.
		JSONObject jo = new JSONObject();

		try {
			jo.put("deviceCode", deviceCode);
			if (id != null) {
				jo.put("strageyId", id.intValue());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jo.toString();
	}

	/**
	 * Two modes chosen by id. The default of -1 confirms a plan by name, price and phone number,
	 * and OK pays. Any other id shows the remote-order tip, and OK opens the SMS composer.
	 */
	class PayCloudTipDialog extends AlertDialog {

		private CameraOrder currentOrder;
		private int id = -1;

		private PayCloudTipDialog(Context context) {
			super(context, R.style.MyDialogStyle);
			this.setCanceledOnTouchOutside(false);
		}

		private PayCloudTipDialog(Context context, CameraOrder currentOrder) {
			this(context);
			this.currentOrder = currentOrder;
		}
		
		private PayCloudTipDialog(Context context, int id) {
			this(context);
			this.id = id;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.dialog_paycloud_tip);

			TextView txtTip = (TextView) findViewById(R.id.txt_paycloud_tip);
			if (-1 == id) {
			// Plan mode reads currentOrder, which the pay button passes from the adapter.
			txtTip.setText(getString(R.string.tip_paycloud_commit, currentOrder.getName(),
					"" + currentOrder.getPrice(), UserInfoHelper.getInstance().mPhoneNumber));
			} else {
				txtTip.setText(getString(R.string.order_remote_tip, UserInfoHelper.getInstance().mPhoneNumber));
			}
			this.findViewById(R.id.btn_paycloud_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PayCloudTipDialog.this.dismiss();
					if (-1 != id) {
						showSMS();
					} else {
						// The progress dialog is closed later by PAYORDERBACK or UNSELECTED.
						DialogHelper.instance().showProgressDialog(CameraOrderDetailActivity.this, false);
						payOrder();
					}
				}
			});
			this.findViewById(R.id.btn_paycloud_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PayCloudTipDialog.this.dismiss();
				}
			});
		}
	}

	/**
	 * Cannot be cancelled, so it stays until a rename succeeds; RENAMEBACK dismisses it.
	 */
	class ReNameDialog extends Dialog {

		private String deviceCode;

		private ReNameDialog(Context context) {
			super(context, R.style.MyDialogStyle);
			this.setCancelable(false);
			this.setCanceledOnTouchOutside(false);
		}

		private ReNameDialog(Context context, String deviceCode) {
			this(context);
			this.deviceCode = deviceCode;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.dialog_rename);

			final EditText editText = (EditText) findViewById(R.id.edit_name);

			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The text is rewritten only when the filter changed it. That stops the loop
					// that setText would start by calling onTextChanged again, and the cursor is
					// moved to the end.
					String str = Utils.strFilter(s.toString());
					if(!str.equals(s.toString())){
						editText.setText(str);
						editText.setSelection(str.length());
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String newName = editText.getText().toString();

					// An empty name only shows the hint toast; no request is sent.
					if (newName.length() == 0) {
						DialogHelper.instance().showToast(CameraOrderDetailActivity.this, R.string.hint_edit_devicename);
					} else {

						DialogHelper.instance().showProgressDialog(CameraOrderDetailActivity.this, false);

						reNameForDevice(deviceCode, editText.getText().toString());
					}
				}
			});
		}
	}

	private void reNameForDevice(final String deviceCode, final String deviceName) {

		new Thread() {
			public void run() {
				super.run();

				// Stays -1 when the device is not cached, so the handler shows the service message
				// for -1.
				int ret = -1;

				DeviceInfo dInfo = UserInfoHelper.getInstance().getDevice(deviceCode);

				if (dInfo != null) {

					// The cached device and its first channel are renamed before the server call,
					// whatever its result. Only channel 0 is sent.
					dInfo.name = deviceName;

					ChannelInfo cInfo = dInfo.channelList[0];

					cInfo.name = deviceName;

					ret = WebServiceHelper.getInstance().modifyChannelName(UserInfoHelper.getInstance().mSession, cInfo);
				}

				// Like the other workers this posts under the lock with a null check, so a result
				// arriving after destroy is dropped.
				synchronized (clock) {
					if (handler != null) {
						handler.obtainMessage(RENAMEBACK, ret, 0).sendToTarget();
					}
				}
			}
		}.start();
	}

	/**
	 * 云套餐提示类，确认后发送消息
	 */
	class MessageToastDialog extends AlertDialog {

		private MessageToastDialog(Context context) {
			super(context, R.style.MyDialogStyle);
			this.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.dialog_paycloud_tip);

			TextView txtTip = (TextView) findViewById(R.id.txt_paycloud_tip);
			// Reuses the plan tip layout but hides OK and cancel and shows the close image button
			// instead.
			findViewById(R.id.imgbt_paycloud_tip_remote_canceldialog).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_paycloud_ok).setVisibility(View.GONE);
			findViewById(R.id.btn_paycloud_cancel).setVisibility(View.GONE);
			txtTip.setText(R.string.order_remote_toast_cancel);

			this.findViewById(R.id.imgbt_paycloud_tip_remote_canceldialog).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MessageToastDialog.this.dismiss();
					DialogHelper.instance().showProgressDialog(CameraOrderDetailActivity.this, false);
					// Closing posts PAYORDERBACK with a code of 1, so it is handled as a
					// successful payment without any network call.
					CameraOrderDetailActivity.this.handler.sendMessage(CameraOrderDetailActivity.this.handler.obtainMessage(PAYORDERBACK, 1, 0));
				}
			});
		}
	}

	/**
	 * Built with the activity's handler, so onChange is delivered on the main thread. It scans the
	 * outbox for the fixed number.
	 */
	public class MySMSObserver extends ContentObserver {

		private Context context;

		public MySMSObserver(Handler handler, Context context) {
			super(handler);
			this.context = context;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// 检查发件箱中是否有发往该号码的短信
			Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/outbox"), null, null, null, null);
			Log.i("address", cursor.getCount()+"");
			while (cursor.moveToNext()) {
				// The address column can be null for some rows; the log and comparison below
				// tolerate that.
				String address = cursor.getString(cursor.getColumnIndex("address"));
				Log.i("address", "" + address);
				// The first matching row sets the flag, and the scan stops.
				if ("10658284".equalsIgnoreCase(address)) {
					isSendSMS = true;
					Log.i("address", "已复值为true");
					break;
				}
			}
			cursor.close();

		}
	}
	
	/**
	 * Cannot be cancelled. Cancel finishes the activity, and OK moves to Wi-Fi setup.
	 */
	class SetWifiTipDialog extends AlertDialog {

		private SetWifiTipDialog(Context context) {
			super(context, R.style.MyDialogStyle);
			this.setCanceledOnTouchOutside(false);
			this.setCancelable(false);
		}
		
		/**
		 * The order argument is ignored.
		 */
		private SetWifiTipDialog(Context context, CameraOrder currentOrder) {
			this(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.dialog_setwifi_tip);

			this.findViewById(R.id.btn_setwifi_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SetWifiTipDialog.this.dismiss();
					finish();
				}
			});
			
            this.findViewById(R.id.btn_setwifi_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SetWifiTipDialog.this.dismiss();
					goToSetWifi();
				}
			});
		}
	}
	
	private void goToSetWifi() {
		Intent i = new Intent();
		// Passes deviceCode and fromWhere true, then finishes so Back does not return here.
		i.setClass(CameraOrderDetailActivity.this.getApplicationContext(), CameraWifiActivity.class);
		i.putExtra("deviceCode", deviceCode);
		i.putExtra("fromWhere", true);
		startActivity(i);
		finish();
	}
}
