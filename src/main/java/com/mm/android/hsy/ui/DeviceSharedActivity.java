/*
 * Runs the screen for viewing and editing which accounts a device, named by the "deviceCode"
 * intent extra, is shared with. On create it loads phone numbers from the local database for
 * suggestions, then a worker thread fetches the current share list; mHandler builds one locked row
 * per shared user plus a reusable "add" row. New entries are checked against the server when their
 * row loses focus or the user touches elsewhere, and become pending additions ("1") in
 * mPhoneListDeal; deleted rows become pending removals ("0"). The title-bar share button sends the
 * pending list and, on success, stores it and broadcasts "device_share". All network work shares
 * the single mThread slot: a request is started only when no worker is alive, otherwise it is
 * dropped.
 */
package com.mm.android.hsy.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.db.DBHelper;
import com.mm.android.hsy.util.MsgHelper;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;
import com.mm.android.hsy.webservice.entity.SharedUserInfo;
import com.mm.android.hsy.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceSharedActivity extends BaseFragmentActivity {

	/**
	 * Sent by the fetch thread when the share-list request ends, whether it succeeded or threw;
	 * mHandler handles it on the main thread.
	 */
	private static final int GET_DEVICE_SHARE_INFO = 100;
	private static final int JUDGE_PHONE_NUMBER = 101;
	private static final int DOWNLOAD_FINISH = 102;
	private static final int REFRESH_PROGRESS = 103;
	private static final int START_UPDATE = 104;
	
	/**
	 * The one entry row that currently has focus is found by scanning mLinearLayout's children,
	 * not through this field.
	 */
	private AutoCompleteTextView mAutoTextHelp;
	private AutoTextViewAdapter mAutoAdapter;
	/**
	 * Holds one row per shared user followed by addFlagView; addFlagView is a single instance
	 * tagged "add", so it is removed and re-added rather than inflated again.
	 */
	private LinearLayout mLinearLayout;
	private View addFlagView;

	/**
	 * Open from onCreate until clear(); setShareInfos writes successful additions through it.
	 */
	private DBHelper mDBHelper;

	/**
	 * Single slot for whichever background request is running; each launcher starts a new thread
	 * only when this is null or no longer alive.
	 */
	private Thread mThread;
	private String mDeviceCode;
	
	/**
	 * Phone numbers read from the database; selectContacts matches typed text against these to
	 * fill the suggestion list.
	 */
	private List<SharedUserInfo> mPhoneListCache = new ArrayList<SharedUserInfo>();
	/**
	 * Users shown as shared: replaced by the fetch thread, then extended by each entry the server
	 * accepts and trimmed by row deletions.
	 */
	private List<SharedUserInfo> mPhoneList = new ArrayList<SharedUserInfo>();
	/**
	 * Changes waiting to be sent: operateType "1" adds a share, "0" removes one; lastPhoneListDeal
	 * drops older entries with the same display text before a new one is added.
	 */
	private List<SharedUserInfo> mPhoneListDeal = new ArrayList<SharedUserInfo>();
	
	private ListView mListView;
	/**
	 * True while initData fills rows with setText, so afterTextChanged skips suggestions for the
	 * prefilled text.
	 */
	private boolean isFirst = true;
	private boolean bShareMyself = false;
	/**
	 * Set only while a delete click runs, so a focus loss caused by removing the row skips
	 * validation.
	 */
	private boolean mDeleteIconTouched = false;
	private Resources mRes = null;
	/**
	 * Set when requestLostFocus or the share button has already checked the focused entry, so
	 * onFocusChange does not check it again; touching or clicking an entry resets it to false.
	 */
	private boolean isTouchOutSide;
	/**
	 * Created as a field, so it is bound to the main thread's looper; workers post UI updates
	 * through it.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs whether or not the fetch succeeded; after an exception mPhoneList is whatever
			// was left, usually the list cleared at the start of the request.
			case GET_DEVICE_SHARE_INFO:
				DialogHelper.instance().dismissProgressDialog();
				int size = 0;
				if (mPhoneList != null) {
					size = mPhoneList.size();
				}
				initData();
				break;
			default:
				break;
			}
		}
	};
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Touches not consumed by any child view land here, so tapping blank space validates the
    	// focused entry.
    	requestLostFocus();
    	return super.onTouchEvent(event);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_shared);

		mDeviceCode = getIntent().getStringExtra("deviceCode");
		mRes = getResources();

		// The database is opened before the cache is read, and initUI runs before the fetch
		// because initData needs mLinearLayout and addFlagView.
		mDBHelper = new DBHelper();
		mDBHelper.open(getApplicationContext());
		mPhoneListCache = mDBHelper.getDeviceSharePhoneNumber();
		initUI();
		getDeviceShareInfo();
	}
	
	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	/**
	 * Removing the pending message stops initData from touching views after destroy if the fetch
	 * finishes late.
	 */
	private void clear() {
		cancelThread();
		if (mDBHelper != null) {
			mDBHelper.close();
			mDBHelper = null;
		}

		if (mHandler != null) {
			mHandler.removeMessages(GET_DEVICE_SHARE_INFO);
		}
	}

	private void exit() {
		clear();
		finish();
	}

	private void initData() {
		// Keeps the first entry for each phoneNumber, so a user returned twice by the server gets
		// one row.
		mPhoneList = removeRepeatItemOfList(mPhoneList);
		
		for (int i = 0; i < mPhoneList.size(); i++) {
			// A non-empty argument makes childView create a prefilled, disabled row.
			mLinearLayout.addView(childView(mPhoneList.get(i).userPhoneNumber));
		}
		
		isFirst = false;

		// Appends the add row after the user rows only if it is not already present.
		if (mLinearLayout.findViewWithTag("add") == null) {
			mLinearLayout.addView(addFlagView);
		}
		
		// checkChildCount hides the add row once more than ten children exist, limiting how many
		// rows can be added.
		checkChildCount();
	}

	/**
	 * Quadratic scan that keeps the first occurrence of each phoneNumber in its original order;
	 * each item's phoneNumber must be non-null, since equals is called on it.
	 */
	private List<SharedUserInfo> removeRepeatItemOfList(List<SharedUserInfo> list){

		List<SharedUserInfo> retList = new ArrayList<SharedUserInfo>();
		retList.clear();
		
		for (int i = 0; i < list.size(); i++) {
			boolean isBExist = false;
			for (int z = 0; z < retList.size(); z++) {
				if (list.get(i).phoneNumber.equals(retList.get(z).phoneNumber)) {
					isBExist = true;
					break;
				}
			}
			if(!isBExist)
			{
				retList.add(list.get(i));
			}
		}
		return retList;
	}

	private void initUI() {
		initTitle();
		addFlagView = View.inflate(this,
				R.layout.device_share_add_flag, null);
		// Every loop over mLinearLayout skips the child with this tag; it is the same string
		// literal each time, so == matches it.
		addFlagView.setTag("add");
		View textview = addFlagView.findViewById(R.id.textview);
		textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one blank entry row may exist at a time, so the click is ignored while any
				// row is empty.
				if (isHaveOneNullChild()) {
					return;
				}

				// The add row is swapped for a blank entry row; it returns when an entry is
				// touched or clicked.
				mLinearLayout.removeView(addFlagView);
				mLinearLayout.addView(childView(""));
				
				checkChildCount();
			}
		});

		mAutoAdapter = new AutoTextViewAdapter(this);
		// Looked up after the click listener is registered, which is fine because the listener
		// reads it only when clicked.
		mLinearLayout = (LinearLayout) findViewById(R.id.auto_textview_layout);
	}

	private void getDeviceShareInfo() {
		if (mThread == null || !mThread.isAlive()) {
			// The earlier thread is already finished here, so this just resets the field.
			cancelThread();
			DialogHelper.instance().showProgressDialog(
					this, false);

			mThread = new Thread() {
				@Override
				public void run() {
					try {
						// Both lists are cleared before the request, so a failed request leaves
						// the screen with no user rows.
						mPhoneList.clear();
						mPhoneListDeal.clear();
						
						JSONObject object = new JSONObject();
						object.put("deviceCode", mDeviceCode);
						// With org.json, putting null removes the key, so the request body holds
						// only deviceCode.
						object.put("chnSeq", null);
						mPhoneList = WebServiceHelper.getInstance().getShareInfos(
								UserInfoHelper.getInstance().mSession,
								object.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Sent after the try block so the progress dialog is dismissed and rows are
					// built even when the request throws.
					mHandler.sendEmptyMessage(GET_DEVICE_SHARE_INFO);
				}
			};
			mThread.start();
		}
	}

	/**
	 * Asks the server whether the text before the first space names a registered user. The reply
	 * is JSON whose "error" field is "1" on success and whose "user" field is a nested JSON string
	 * with id, loginName and phoneNumber. On success the row shows "phone (login)", for example
	 * "555 (amy)", and is locked; the user joins mPhoneList and replaces any pending entry with
	 * the same display text as an addition. Otherwise the row gets an error and stays editable.
	 */
	private void judgePhoneOrUserNameLegal(final String phoneNumber, final AutoCompleteTextView tv, final TextView helpTextView) {
		if (mThread == null || !mThread.isAlive()) {
			cancelThread();
			DialogHelper.instance().showProgressDialog(
					this, false);
			mThread = new Thread() {
				@Override
				public void run() {
					try {
						String result = WebServiceHelper.getInstance()
								.judgePhoneOrUserNameLegal(
										UserInfoHelper.getInstance().mSession,
										phoneNumber);
						
						JSONObject obj = new JSONObject(result);
						// A missing or non-numeric "error" throws here, which goes to the catch
						// block and leaves the row unchanged.
						if (Integer.valueOf(obj.getString("error")) == 1) {
							JSONObject user = new JSONObject(obj.getString("user"));
							final String userID =  user.getString("id");
							final String userName =  user.getString("loginName");
							final String phoneNum =  user.getString("phoneNumber");
							
							SharedUserInfo item = new SharedUserInfo();
							item.id = userID;
							item.loginName = userName;
							item.phoneNumber = phoneNum;
							item.userPhoneNumber = phoneNum + " (" + userName +")";
							item.operateType = "1";

							mPhoneList.add(item);
							lastPhoneListDeal(item.userPhoneNumber);
							mPhoneListDeal.add(item);
							
							// View changes must run on the main thread, so they are posted instead
							// of applied in the worker.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									tv.setText(phoneNum + " (" + userName +")");
									tv.setFocusable(false);
									tv.setEnabled(false);
									tv.setError(null, null);
									helpTextView.setVisibility(View.VISIBLE);
								}
							});
						} else {
							mHandler.post(new Runnable() {
	                            @Override
	                            public void run() {
	                            		tv.setError(mRes.getString(R.string.dsa_id_not_register));
	                            		tv.setEnabled(true);
	                            		tv.setFocusable(true);
	                            		helpTextView.setVisibility(View.GONE);
	                            }
	                        });
						}
						
						
					} catch (Exception e) {
						DialogHelper.instance().dismissProgressDialog();
						e.printStackTrace();
					}
					DialogHelper.instance().dismissProgressDialog();
				}
			};
			mThread.start();
		}
	}
	
	/**
	 * Exact match against any of the three stored forms, so "555", "555 (amy)" and "amy" all count
	 * as already shared for that user.
	 */
	private boolean isPhoneNumberIsInShareList(String text) {

		boolean bExist = false;

		for (int i = 0; i < mPhoneList.size(); i++) {
			if (text.equals(mPhoneList.get(i).phoneNumber) || 
				text.equals(mPhoneList.get(i).userPhoneNumber) || 
				text.equals(mPhoneList.get(i).loginName)) {
				bExist = true;
				break;
			}
		}

		return bExist;
	}

	/**
	 * Sends each pending change as {acceptShareUserId, shareFunction "videoMonitor", operateFlag}.
	 * An empty list only shows a toast. If any entry's id equals the logged-in user's id, building
	 * stops and nothing is sent. A return code of 1 stores the pending list in the database for
	 * this device, clears it, reloads the suggestion cache and broadcasts; any other code is
	 * turned into a message by MsgHelper.
	 */
	private void setShareInfos(final List<SharedUserInfo> list) {
		if (mThread == null || !mThread.isAlive()) {
			cancelThread();
			DialogHelper.instance().showProgressDialog(
					this, false);

			mThread = new Thread() {
				@Override
				public void run() {
					try {
						JSONArray arr = new JSONArray();
						JSONObject obj;
						if (list.size() == 0) {
							DialogHelper.instance().showToast(
									DeviceSharedActivity.this,
									R.string.device_share_no_user);
						} else {
							boolean bSharedMyself = false;
							for (int i = 0, c = list.size(); i < c; i++) {
								obj = new JSONObject();
								obj.put("acceptShareUserId", list.get(i).id);
							
								String st1 = UserInfoHelper.getInstance().mUserId.toString();
								String st2 = list.get(i).id.toString();
								if(st1.equals(st2)){
									bSharedMyself = true;
									break;
								}
								
								obj.put("shareFunction", "videoMonitor");
								obj.put("operateFlag", list.get(i).operateType);
								arr.put(obj);
							}
							
							if(bSharedMyself){
								DialogHelper.instance().showToast(
										DeviceSharedActivity.this,
										R.string.device_share_has_login_user);
							} else {
								JSONObject body = new JSONObject();
								body.put("shareInfos", arr);

								int ret = WebServiceHelper
										.getInstance()
										.setShareInfos(
												UserInfoHelper.getInstance().mSession,
												body.toString(), mDeviceCode, "");
								if (ret == 1) {
									// Pending entries are cleared only after a successful send, so
									// a failed send keeps them for the next attempt.
									mDBHelper.insertDeviceSharePhoneNumber(mDeviceCode, mPhoneListDeal);
									mPhoneListDeal.clear();

									mPhoneListCache.clear();
									mPhoneListCache = mDBHelper.getDeviceSharePhoneNumber();
									
									sendBroadcast();
									DialogHelper.instance().showToast(
											DeviceSharedActivity.this,
											R.string.device_share_success);
								} else {
									DialogHelper.instance().showToast(
											DeviceSharedActivity.this,
											MsgHelper.instance().getServiceMsg(ret));
								}
							}
						}
					} catch (Exception e) {
						DialogHelper.instance().dismissProgressDialog();
						e.printStackTrace();
					}
					DialogHelper.instance().dismissProgressDialog();
				}
			};
			mThread.start();
		}
	}

	//请求失去焦点
	private void requestLostFocus(){

		// Marks the entry as checked here so the focus listener, which fires when focus leaves,
		// does not run the same checks again.
		isTouchOutSide = true;
		for (int i = 0; i < mLinearLayout.getChildCount(); i++) {

			if (mLinearLayout.getChildAt(i).getTag() == "add") {
				continue;
			}
			View view = mLinearLayout.getChildAt(i);
   			final AutoCompleteTextView autoTextView = (AutoCompleteTextView) view
   					.findViewById(R.id.auto_tv);
   			final TextView helpTextView = (TextView) view.findViewById(R.id.helper_textview);

   			// Only the focused, non-empty row is checked; the others have already been validated
   			// or are blank.
   			if (autoTextView.hasFocus() && !TextUtils.isEmpty(autoTextView.getText().toString())) {
   				
				String text = autoTextView.getText().toString();
				// The lookup key is the text before the first space: "555 (amy)" gives "555", and
				// plain "amy" stays "amy".
				String[] s = text.split(" ");
				final String phoneNumber = s[0];

				// 判断添加的手机号是否已经存在分享列表
				if (isPhoneNumberIsInShareList(text)) {
					autoTextView.setError(mRes.getString(R.string.dsa_id_already_in_list));
					continue;
				}

				//屏蔽自己
				String strText = autoTextView.getText().toString();
				// Takes the text inside the first pair of brackets, so "555 (amy)" becomes "amy";
				// text without brackets, or starting with "(", is compared whole with the login
				// name.
				int nIndex = strText.indexOf("(");
				int nIndex2 = strText.indexOf(")");
				
				if(nIndex > 0 && nIndex2 > 0 && nIndex2 > nIndex){
					strText = strText.substring(nIndex+1, nIndex2);
				}

				String strUserLoginName = UserInfoHelper.getInstance().mName.toString();
				if(strUserLoginName.equals(strText)){
					bShareMyself = true;
					autoTextView.setError(getResources().getString(R.string.device_share_has_login_user));
					continue;
				}else{
					bShareMyself = false;
				}

				// 判断是否已经注册改手机号
				judgePhoneOrUserNameLegal(phoneNumber, autoTextView, helpTextView);
   			}
		}

		// The add row may have been removed when an entry was tapped, so it is restored after
		// validation.
		if (mLinearLayout.findViewWithTag("add") == null) {
			mLinearLayout.addView(addFlagView);
		}
	}
	
	/**
	 * True when any entry row, ignoring the add row, has empty text.
	 */
	private boolean isHaveOneNullChild() {
		for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
			if (mLinearLayout.getChildAt(i).getTag() == "add") {
				continue;
			}
			AutoCompleteTextView auto = (AutoCompleteTextView) mLinearLayout
					.getChildAt(i).findViewById(R.id.auto_tv);
			if (TextUtils.isEmpty(auto.getText().toString())) {
				return true;
			}
		}

		return false;
	}

	private void sendBroadcast() {
		// Implicit broadcast with action "device_share" and no extras.
		Intent intent = new Intent("device_share");
		sendBroadcast(intent);
	}

	/**
	 * This interrupts the worker and drops the reference without waiting for it to finish.
	 */
	private void cancelThread() {
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}

	private void checkChildCount() {
		// The count includes the add row. Example: nine user rows plus add makes ten, so add
		// stays; with ten user rows, re-adding it makes eleven and it is removed again.
		if (mLinearLayout.getChildCount() > 10) {
			if (mLinearLayout.findViewWithTag("add") != null) {
				mLinearLayout.removeView(addFlagView);
			}
		}
	}

	/**
	 * Pending changes are searched before shown users, ignoring case, so an entry changed in this
	 * session is found first; returns null for text never accepted by the server.
	 */
	private SharedUserInfo getSharedUser(String userPhoneNumber) {
		SharedUserInfo item = null;
		for (int i = 0; i < mPhoneListDeal.size(); i++) {
			if (userPhoneNumber.equalsIgnoreCase(mPhoneListDeal.get(i).userPhoneNumber)) {
				return mPhoneListDeal.get(i);
			}
		}
		
		for (int i = 0; i < mPhoneList.size(); i++) {
			if (userPhoneNumber.equalsIgnoreCase(mPhoneList.get(i).userPhoneNumber)) {
				return mPhoneList.get(i);
			}
		}
		return item;
	}
	
	/**
	 * Removes pending entries whose display text matches ignoring case, so the caller's next add
	 * replaces them.
	 */
	private void lastPhoneListDeal(String userPhoneNumber) {
		for (int i = 0; i < mPhoneListDeal.size(); i++) {
			if (userPhoneNumber.equalsIgnoreCase(mPhoneListDeal.get(i).userPhoneNumber)) {
				mPhoneListDeal.remove(i);
			}
		}
	}
	
	/**
	 * Substring test: an entry is removed when its phone number, login name or display text occurs
	 * anywhere inside the row's text, so "555 (amy)" matches the entry for 555 and also one whose
	 * login name is "am".
	 */
	private void deleteFromPhoneList(String phoneNumber) {
		for (int i = 0; i < mPhoneList.size(); i++) {
			if (phoneNumber.contains(mPhoneList.get(i).phoneNumber) || 
				phoneNumber.contains(mPhoneList.get(i).loginName) || 
				phoneNumber.contains(mPhoneList.get(i).userPhoneNumber)) {
				mPhoneList.remove(i);
			}	
		}
	}

	/**
	 * Builds one entry row. A non-empty argument gives a prefilled, disabled row for an existing
	 * share; an empty one gives an editable row that offers suggestions and is validated when it
	 * loses focus.
	 */
	private View childView(final String phoneNumber) {
		final View childView = View.inflate(DeviceSharedActivity.this,
				R.layout.device_share_listitem, null);

		final AutoCompleteTextView textView = (AutoCompleteTextView) childView
				.findViewById(R.id.auto_tv);
		
		final TextView img = (TextView) childView.findViewById(R.id.delete_phone);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	   				// A known user other than the logged-in one becomes a pending removal ("0"),
	   				// replacing any pending addition. Deleting the logged-in user's row only drops
	   				// its pending entry. An unknown entry only updates bShareMyself.
	   				SharedUserInfo item = getSharedUser(textView.getText().toString());
	   				// Removing the row moves focus away; this flag makes onFocusChange skip
	   				// validation for that focus loss.
	   				mDeleteIconTouched = true;
					if(item != null){
						String strText = textView.getText().toString();
						int nIndex = strText.indexOf("(");
						int nIndex2 = strText.indexOf(")");
						
						if(nIndex > 0 && nIndex2 > 0 && nIndex2 > nIndex){
							strText = strText.substring(nIndex+1, nIndex2);
						}

						String strUserLoginName = UserInfoHelper.getInstance().mName.toString();
						if(!strUserLoginName.equals(strText)){
							lastPhoneListDeal(textView.getText().toString());
							item.operateType = "0";
							mPhoneListDeal.add(item);
						}else{
							mPhoneListDeal.remove(item);
						}
					}else{
						//新加的分享，记录是否为自己
						String strText = textView.getText().toString();
						int nIndex = strText.indexOf("(");
						int nIndex2 = strText.indexOf(")");
						
						if(nIndex > 0 && nIndex2 > 0 && nIndex2 > nIndex){
							strText = strText.substring(nIndex+1, nIndex2);
						}

						String strUserLoginName = UserInfoHelper.getInstance().mName.toString();
						if(strUserLoginName.equals(strText)){
							bShareMyself = true;
						}else{
							bShareMyself = false;
						}
					}
					deleteFromPhoneList(textView.getText().toString());
					mLinearLayout.removeView(childView);
					
					mDeleteIconTouched = false;
			}
		});

		final TextView helpTextView = (TextView) childView.findViewById(R.id.helper_textview);
		helpTextView.setVisibility(View.GONE);

		helpTextView.setOnLongClickListener(new View.OnLongClickListener() {
			// Each row keeps its own toggle, so a long press shows or hides the delete icon for
			// that row only.
			boolean mIsDeleteMode = false;

			@Override
			public boolean onLongClick(View v) {
				mIsDeleteMode = !mIsDeleteMode;

				if (mIsDeleteMode) {
					img.setVisibility(View.VISIBLE);
				} else {
					img.setVisibility(View.GONE);
				}

				// Returning false leaves the long press unconsumed, unlike the entry's own
				// long-press handler.
				return false;
			}
		});
		
		helpTextView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				requestLostFocus();
				return false;
			}
		});

		textView.setAdapter(mAutoAdapter);
		// Suggestions start from the first typed character.
		textView.setThreshold(1);
		textView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(isFirst){
					return;
				}
				
				final String input = s.toString();
				// The list is rebuilt from the cache on each change; the adapter's filter passes
				// mList through unchanged, so the drop-down shows exactly what selectContacts
				// found.
				mAutoAdapter.mList.clear();
				selectContacts(input);

				mAutoAdapter.notifyDataSetChanged();
				textView.showDropDown();
			}
		});

		textView.setOnLongClickListener(new View.OnLongClickListener() {
			boolean mIsDeleteMode = false;

			@Override
			public boolean onLongClick(View v) {
				mIsDeleteMode = !mIsDeleteMode;

				if (mIsDeleteMode) {
					img.setVisibility(View.VISIBLE);
				} else {
					img.setVisibility(View.GONE);
				}

				return true;
			}
		});

		textView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Clearing the flag means the next focus loss of this entry runs validation in
				// onFocusChange.
				isTouchOutSide = false;
				if (mLinearLayout.findViewWithTag("add") == null) {
	   				mLinearLayout.addView(addFlagView);
	   			}

				checkChildCount();
			}
		});
		
		textView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isTouchOutSide = false;

				if (mLinearLayout.findViewWithTag("add") == null) {
	   				mLinearLayout.addView(addFlagView);
	   			}

				checkChildCount();
				return false;
			}
		});

		textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs the same checks as requestLostFocus, unless they were already done for this
				// focus change or the change came from a delete click.
				if (!hasFocus&&!TextUtils.isEmpty(textView.getText().toString())) {
						
					String text = textView.getText().toString();
					String[] s = text.split(" ");
					final String phoneNumber = s[0];
					
					if(isTouchOutSide){
						return;
					}
					
					//点击删除图标引起的失焦不做校验
					if(mDeleteIconTouched){
						return;
					}
					
					// 判断添加的手机号是否已经存在分享列表
					if (isPhoneNumberIsInShareList(text)) {
						textView.setError(mRes.getString(R.string.dsa_id_already_in_list));
						return;
					}

					//屏蔽自己
					String strText = textView.getText().toString();
					int nIndex = strText.indexOf("(");
					int nIndex2 = strText.indexOf(")");
					
					if(nIndex > 0 && nIndex2 > 0 && nIndex2 > nIndex){
						strText = strText.substring(nIndex+1, nIndex2);
					}

					String strUserLoginName = UserInfoHelper.getInstance().mName.toString();
					if(strUserLoginName.equals(strText)){
						bShareMyself = true;
						textView.setError(getResources().getString(R.string.device_share_has_login_user));
						return;
					}else{
						bShareMyself = false;
					}

					// 判断是否已经注册改手机号
					judgePhoneOrUserNameLegal(phoneNumber, textView,helpTextView);
				}
			}
		});
		
		// Rows for existing shares are locked so they can only be removed through the delete icon.
		if (!TextUtils.isEmpty(phoneNumber)) {
			textView.setText(phoneNumber);
			textView.setFocusable(false);
			textView.setEnabled(false);
			helpTextView.setVisibility(View.VISIBLE);
		}

		return childView;
	}

	/**
	 * Returns the first non-add row whose entry has text and focus, or null when there is none.
	 */
	private View getHasFocusView() {

		for (int i = 0; i < mLinearLayout.getChildCount(); i++) {

			if (mLinearLayout.getChildAt(i).getTag() == "add") {
				continue;
			}

			final AutoCompleteTextView autoText = (AutoCompleteTextView) (mLinearLayout
					.getChildAt(i)).findViewById(R.id.auto_tv);
			TextView view = (TextView) mLinearLayout.getChildAt(i)
					.findViewById(R.id.helper_textview);

			if (!TextUtils.isEmpty(autoText.getText().toString())) {
				if (autoText.hasFocus()) {
					return mLinearLayout.getChildAt(i);
				}
			}
		}
		return null;
	}

	private void initTitle() {
		View left = findViewById(R.id.title_left);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}
		});

		TextView center = (TextView) findViewById(R.id.title_center);
		center.setText(R.string.dev_manager_detail_share);

		final ImageView right = (ImageView) findViewById(R.id.title_right);
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.btn_share);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no focused entry the pending changes are sent at once; otherwise that entry
				// is checked first and the send happens only if it is accepted.
				View view = getHasFocusView();
				if (view == null) {
					setShareInfos(mPhoneListDeal);
				} else {
					final AutoCompleteTextView autoText = (AutoCompleteTextView) view
							.findViewById(R.id.auto_tv);
					final TextView helpTextView = (TextView) view
							.findViewById(R.id.helper_textview);

					if (TextUtils.isEmpty(autoText.getText().toString())
							|| !autoText.hasFocus()) {
						return;
					}
					
					// Set so that focus leaving the entry during this check does not start a
					// second check.
					isTouchOutSide = true;
					// 判断添加的手机号是否已经存在分享列表
					if (isPhoneNumberIsInShareList(autoText.getText().toString())) {
						autoText.setError(mRes.getString(R.string.dsa_id_already_in_list));
						return;
					}

					// 判断是否已经注册改手机号
					if (mThread == null || !mThread.isAlive()) {
						cancelThread();
						mThread = new Thread() {
							@Override
							public void run() {
								try {
									String strText = autoText.getText()
											.toString();
									int nIndex = strText.indexOf("(");
									int nIndex2 = strText.indexOf(")");

									if (nIndex > 0 && nIndex2 > 0
											&& nIndex2 > nIndex) {
										strText = strText.substring(nIndex + 1,
												nIndex2);
									}

									String strUserLoginName = UserInfoHelper
											.getInstance().mName.toString();
									bShareMyself = false;
									if (strUserLoginName.equals(strText)) {
										bShareMyself = true;
									}

									// The key here is the bracketed login name when present,
									// otherwise the whole text, while judgePhoneOrUserNameLegal
									// uses the text before the first space.
									String result = WebServiceHelper
											.getInstance()
											.judgePhoneOrUserNameLegal(
													UserInfoHelper.getInstance().mSession,
													strText);

									JSONObject obj = new JSONObject(result);
									// optString defaults to "-1", so a missing field counts as a
									// failure rather than throwing; the logged-in user is also
									// rejected even if the server knows it.
									if (Integer.valueOf(
											obj.optString("error", "-1"))
											.intValue() == 1 && !bShareMyself) {
										
										JSONObject user = new JSONObject(obj
												.getString("user"));
										final String userID = user.getString("id");
										final String userName = user.getString("loginName");
										final String phoneNum = user.getString("phoneNumber");

										SharedUserInfo item = new SharedUserInfo();
										item.id = userID;
										item.loginName = userName;
										item.phoneNumber = phoneNum;
										item.userPhoneNumber = phoneNum + " ("+ userName + ")";
										item.operateType = "1";
										mPhoneList.add(item);
										lastPhoneListDeal(item.userPhoneNumber);
										mPhoneListDeal.add(item);
										
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												autoText.setText(phoneNum
														+ " (" + userName + ")");
												autoText.setFocusable(false);
												autoText.setEnabled(false);
												helpTextView.setVisibility(View.VISIBLE);
												// The worker may still be alive while this posted
												// code runs, and setShareInfos would refuse to
												// start, so the slot is cleared first.
												mThread = null;
												setShareInfos(mPhoneListDeal);
											}
										});
									} else {
										// Copied into a final local so the posted runnable sees
										// the value from this check.
										final boolean bSetMyself = bShareMyself;
										mHandler.post(new Runnable() {
				                            @Override
				                            public void run() {
				                            		if(bSetMyself){
		    		    							autoText.setError(getResources().getString(R.string.device_share_has_login_user));
		    		    						}else{
		    		    							autoText.setError(mRes.getString(R.string.dsa_id_not_register));
		    		    						}
		    		    						autoText.setFocusable(true);
		    		    						helpTextView.setVisibility(View.GONE);
				                            }
				                        });
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						mThread.start();
					}
				}
			}
		});
	}

	/**
	 * Appends every cached phone number that contains the input; it does not clear mList first, so
	 * callers clear it before calling.
	 */
	public void selectContacts(String input) {
		for (int i = 0; i < mPhoneListCache.size(); i++) {
			if (mPhoneListCache.get(i).phoneNumber.contains(input)) {
				mAutoAdapter.mList.add(mPhoneListCache.get(i).phoneNumber);
			}
		}
	}

	/**
	 * Suggestion adapter backed by mList, which the activity fills directly; its filter returns
	 * the list as it is.
	 */
	public class AutoTextViewAdapter extends BaseAdapter implements Filterable {

		public List<String> mList;
		private Context mContext;
		private MyFilter mFilter;

		public AutoTextViewAdapter(Context context) {
			mContext = context;
			mList = new ArrayList<String>();
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused; new rows are black text at size 20, which setTextSize
			// treats as scaled pixels.
			if (convertView == null) {
				TextView tv = new TextView(mContext);

				tv.setTextColor(Color.BLACK);
				tv.setTextSize(20);
				convertView = tv;
			}

			TextView tv = (TextView) convertView;
			tv.setText(mList.get(position));

			return tv;
		}

		@Override
		public Filter getFilter() {
			if (mFilter == null) {
				mFilter = new MyFilter();
			}

			return mFilter;
		}

		private class MyFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				// The constraint is ignored; results are the same list object that selectContacts
				// has already filled.
				if (mList == null) {
					mList = new ArrayList<String>();
				}

				results.values = mList;
				results.count = mList.size();

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// An empty result invalidates the data set, which lets the drop-down close instead
				// of showing stale rows.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
	}
}
