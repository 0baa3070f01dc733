/*
 * Lets the user choose the router network the camera should join. It starts from the non-device
 * scan list that the search step stored in the fragment arguments and shows each network with
 * signal and lock icons. The list can be refreshed through CameraAddActivity, and mHandler filters
 * the new scan the same way the search step does. Choosing a network stores it in the arguments
 * and moves on, to the configuration step for open networks or to the password step otherwise.
 */
package com.mm.android.hsy.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.ui.CameraAddActivity;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.util.WifiHelper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraAddWithWirelessSetWifiFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{

	private View mViewMain;
	private ProgressDialog pd;
	private ListView mListViewWifi;
	private WifiListAdapter mWifiListAdapter;
	private List<ScanResult> mWifiResultWithNonDHList;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
            // Skips scan replies that arrive after the fragment has left its activity.
            if(getActivity() == null || getActivity().isFinishing() || !CameraAddWithWirelessSetWifiFragment.this.isAdded()){
                return;
            }
			switch (msg.what) {
			// Only the dialog is closed; the list keeps its last contents.
			case 110:
				dismissDialog();
				break;
			case 111: {
					dismissDialog();

					List<ScanResult> scanList =  CameraAddActivity.mWifiHelper.getWifiList();
					// The list is cleared and refilled in place, so the adapter, which reads this
					// field, needs only notifyDataSetChanged.
					mWifiResultWithNonDHList.clear();
					if (null != scanList) {
						Pattern p = Pattern.compile("Dahua_.*_.*");
						Pattern p1 = Pattern.compile("HHY\\d{3}.*");
						for (ScanResult sr : scanList) {
							Matcher m = p.matcher(sr.SSID);
							Matcher m1 = p1.matcher(sr.SSID);
							// Keeps only networks matching neither device pattern, so a camera's
							// own access point never shows up as a router choice.
							if(!m.matches() && !m1.matches()){
								mWifiResultWithNonDHList.add(sr);
							}
						}
					}
					// Refreshed after a null scan too, which leaves the list empty.
					mWifiListAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null if the argument is absent; getCount then reports 0.
		mWifiResultWithNonDHList = getArguments().getParcelableArrayList(CameraAddActivity.KEY_PARAWIFILIST);
		mWifiListAdapter = new WifiListAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewMain = inflater.inflate(R.layout.fragment_adddevice_wireless_setwifi, null);
		inflaterView(mViewMain);
		return mViewMain;
	}

	private void inflaterView(View viewMain) {
		mListViewWifi = (ListView) viewMain.findViewById(R.id.list_wifi);
		mListViewWifi.setAdapter(mWifiListAdapter);
		mListViewWifi.setOnItemClickListener(this);
		viewMain.findViewById(R.id.btn_update).setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Created once here, because onClick shows it before a refresh.
		if(pd == null){
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getString(R.string.common_msg_wait));
		}
	}

	@Override
	public void onClick(View v) {
		// Repeated taps in quick succession are ignored, so only one refresh request is sent.
		if(Utils.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.btn_update:
			pd.show();
			((CameraAddActivity) getActivity()).updateWifiList(mHandler);
			break;
		default:
			break;
		}
	}

	private void dismissDialog(){
		if(pd != null && pd.isShowing()){
			pd.dismiss();
		}
	}

	/**
	 * WIFI列表
	 */
	private class WifiListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public WifiListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A missing list shows as an empty view instead of failing.
			return (mWifiResultWithNonDHList != null)?mWifiResultWithNonDHList.size():0;
		}

		@Override
		public ScanResult getItem(int position) {
			return mWifiResultWithNonDHList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ap_list_item, null);
				holder = new ViewHolder();
				holder.ssid = (TextView) convertView.findViewById(R.id.ssid);
				holder.signalQuality = (ImageView) convertView.findViewById(R.id.ap_signal_quality);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			boolean security = true;
			ScanResult sr = getItem(position);
			String name = sr.SSID;

			// Only WIFICIPHER_NOPASS counts as open; every other cipher type gets a locked icon.
			WifiHelper.WifiCipherType type = WifiHelper.getWifiCipherType(sr.capabilities);
			if(type == WifiHelper.WifiCipherType.WIFICIPHER_NOPASS){
				security = false;
			}
			holder.ssid.setText(name);
			holder.ssid.setTextColor(Color.BLACK);
			// Highlights the currently connected network in opaque orange. WifiInfo.getSSID may
			// return the name wrapped in double quotes, so both the raw and the quoted form are
			// compared.
			if (CameraAddActivity.mIsWifiConnection) {
				if(sr.SSID.equals(CameraAddActivity.mWifiHelper.getCurrentWifiInfo().getSSID())
						|| (CameraAddActivity.mWifiHelper.getCurrentWifiInfo().getSSID().equals("\""+sr.SSID+"\""))){
					holder.ssid.setTextColor(0xFFE76C12);
				}else{
					holder.ssid.setTextColor(Color.BLACK);
				}
			}
			int imageResourceId ;
			// Uses the magnitude of the dBm level; for example, -45 gives the great icon, -70 good
			// and -85 weak.
			if (Math.abs(sr.level)<50){
				imageResourceId = security ? R.drawable.wifi_great_locked : R.drawable.wifi_great_open;
			}else if(Math.abs(sr.level)<80){
				imageResourceId = security ? R.drawable.wifi_good_locked : R.drawable.wifi_good_open;
			}else{
				imageResourceId = security ? R.drawable.wifi_week_locked : R.drawable.wifi_weak_open;
			}
			holder.signalQuality.setImageResource(imageResourceId);
			return convertView;
		}

		class ViewHolder {
			TextView ssid; //WIFI名称
			ImageView signalQuality; //WIFI信号强度
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter's current list, so the choice matches what is on screen
		// after a refresh.
		ScanResult sr = mWifiListAdapter.getItem(position);
		getArguments().putParcelable(CameraAddActivity.KEY_PARAWIFIINFO, sr);
		WifiHelper.WifiCipherType type = WifiHelper.getWifiCipherType(sr.capabilities);
		// Open networks skip the password step and go straight to configuration with the same
		// arguments.
		if(type == WifiHelper.WifiCipherType.WIFICIPHER_NOPASS){
			((CameraAddActivity)getActivity()).toConfigFragment(getArguments());
		}else{
			((CameraAddActivity)getActivity()).toSetWifiPasswordFragment(getArguments());
		}
	}

}
