/*
 * Searches the local network for cameras with two SearchDeviceHelper instances, types 1 and 2,
 * which both report to this fragment and share mHandler. Each found device passes from
 * onFindDevice into a handler message. There, repeated serials and NVR/HDVR devices are dropped,
 * devices already in the user's account are marked, and the rest go into mDeviceList, which
 * SearchAdapter shows in a grid. A message whose what is 100 ends the search UI with the final
 * count. This fragment never sends it itself; it only hands mHandler to the helpers.
 */
package com.mm.android.hsy.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.avnetsdk.param.LanDevice;
import com.mm.android.avnetsdk.param.SearchLanDeviceListener;
import com.mm.android.gzyd.R;
import com.mm.android.hsy.ui.CameraAddActivity;
import com.mm.android.hsy.util.SearchDeviceHelper;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 有线搜索摄像机
 */
public class CameraAddWithWireSearchFragment extends Fragment implements android.view.View.OnClickListener, SearchLanDeviceListener {

	private View mViewMain = null;	// 根View
	private TextView mSearchResult = null; //搜索结果提示
	private TextView mSearchIcon = null;        //当前搜索到的设备数
	private View mSearchBtn = null; 		//搜索
	private ProgressBar mProgressBar = null; //搜索进度
	private GridView mGridView = null;		//网格控件
	
	private SearchDeviceHelper	searchDHDevice;
	private SearchDeviceHelper	searchGBDevice;
	private SearchAdapter mAdapter;
	/**
	 * Shared by the handler, which changes it, and the adapter, which reads it. Both run on the
	 * handler's looper thread.
	 */
	private List<LanDevice> mDeviceList = new ArrayList<LanDevice>();
	private static final int SEARCH_DEVICE = 1000;//设备搜索到了
	/**
	 * Passed unchanged to both helpers when a search starts.
	 */
	private static int TIMEOUT = 8000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		searchDHDevice = new SearchDeviceHelper();
		searchGBDevice = new SearchDeviceHelper();
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewMain = inflater.inflate(R.layout.fragment_adddevice_wire_search, null);
		inflaterView(mViewMain);
		return mViewMain;
	}
	
	private void inflaterView(View viewMain) {
		View searchParent = viewMain.findViewById(R.id.camera_add_search_parent);
		searchParent.setOnClickListener(this);
		mSearchResult = (TextView) viewMain.findViewById(R.id.camera_add_serach_text);
		mProgressBar = (ProgressBar) viewMain.findViewById(R.id.camera_add_search_dialog);
		mSearchIcon = (TextView) viewMain.findViewById(R.id.camera_add_search_icon);
		mSearchBtn = viewMain.findViewById(R.id.camera_add_search_btn);
		mSearchBtn.setOnClickListener(this);
		
		mGridView = (GridView) viewMain.findViewById(R.id.camera_add_search_result);
		mAdapter = new SearchAdapter(getActivity());
		mGridView.setAdapter(mAdapter);
		mGridView.setBackgroundResource(R.drawable.surface_bg_normal);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null){
			// Searches automatically once. Clearing the bundle stops a later view re-creation from
			// starting a new search.
			boolean isSearch = bundle.getBoolean(CameraAddActivity.KEY_ISFIRSTSEARCH);
			if(isSearch){
				startSerach();
				bundle.clear();
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_add_search_btn:
			startSerach();
			break;
		default:
			break;
		}
		
	}
	
	private void startSerach(){
		// Old results are cleared and the adapter is notified before the helpers start, so stale
		// rows never mix with the new search.
		mDeviceList.clear();
		mSearchIcon.setVisibility(View.GONE);
		mSearchResult.setText(getString(R.string.caa_scanning));
		mGridView.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
		mSearchBtn.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		
		// Both helpers run at once and feed the same handler, so their results merge. Duplicates
		// across them are removed by serial in handleMessage.
		searchDHDevice.setCurrentSearchType(1);
		searchDHDevice.startSearchLanDevice(mHandler, this, TIMEOUT);
		
		searchGBDevice.setCurrentSearchType(2);
		searchGBDevice.startSearchLanDevice(mHandler, this, TIMEOUT);
	}
	@Override
	public void onFindDevice(int findCount, LanDevice findDevice) {
		// Posting moves the list and view changes onto the handler's thread, whatever thread the
		// helper calls this from.
		mHandler.sendMessage(mHandler.obtainMessage(SEARCH_DEVICE, findDevice));
	}
	@Override
	public void onSearchFinish(int flag) {
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			//判断页面是否仍然有效
			if(getActivity() == null || getActivity().isFinishing() || !isAdded()){
				return;
			}
			
			switch (msg.what) {
			case 100:
				//搜索完毕
				int findDeviceCount = mDeviceList.size();
				if(findDeviceCount > 0){
					mSearchResult.setText(R.string.camera_add_searched);
					mGridView.setVisibility(View.VISIBLE);
					
					mAdapter.notifyDataSetChanged();
					
				}else{
					mSearchResult.setText(R.string.camera_add_searched_null);
				}
				mSearchIcon.setVisibility(View.VISIBLE);
				mSearchBtn.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mSearchIcon.setText(""+findDeviceCount);
				break;
			 case SEARCH_DEVICE:
				 //搜索到了新设备
				 LanDevice lanDevice = (LanDevice) msg.obj;
				 // Returns from handleMessage without adding when the serial is already listed.
				 for (LanDevice d : mDeviceList) {
					if(TextUtils.isEmpty(lanDevice.serialNo) || 
							lanDevice.serialNo.equals(d.serialNo)){
						return;
					}
				}
				 
				 // Marks whether this serial is already in the account's device map. The adapter
				 // makes the same check when it binds each row.
				 lanDevice.centralizationManager = false;
				 Map<String, DeviceInfo> deviceList = UserInfoHelper.getInstance().getDeviceList();
				 String deviceSerial = lanDevice.serialNo;
				 
				 if(deviceList != null && deviceList.containsKey(deviceSerial)){
					 lanDevice.centralizationManager = true;
				 }
				 
				 // Recorders of type NVR or HDVR are left out of this camera list.
				 if(lanDevice == null || (lanDevice.deviceType != null &&
						 									(lanDevice.deviceType.equals("NVR") 
						 											||lanDevice.deviceType.equals("HDVR"))))
					 return;
				 mDeviceList.add(lanDevice);
				 mGridView.setVisibility(View.VISIBLE);
				 
				 mSearchIcon.setVisibility(View.VISIBLE);
				 mSearchIcon.setText(String.valueOf(mDeviceList.size()));
				 
				 mAdapter.notifyDataSetChanged();
				 
				 break;
			}
		};
	};
	
	private class SearchAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		
		public SearchAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Row count comes straight from mDeviceList, so notifyDataSetChanged after each change
			// is enough to refresh the grid.
			return mDeviceList != null ? mDeviceList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the device. Rows read mDeviceList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
			ViewHolder holder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.grid_search_item, null);
				
				holder = new ViewHolder();
				
				holder.vieContent = convertView.findViewById(R.id.rrl_content);
				//让条目保持正方形
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.vieContent.getLayoutParams();
				// Copies the layout width into the height to keep each cell square.
				params.height = params.width;
				holder.vieContent.setLayoutParams(params);
				
				holder.textView = (TextView) convertView.findViewById(R.id.search_item_text);
				holder.btnView = (Button) convertView.findViewById(R.id.search_item_btn);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			//绑定数据
			final String name = mDeviceList.get(position).serialNo;
			holder.textView.setText(name);
			// Rows are recycled, so each branch sets the button's enabled state, animation and
			// text again. Otherwise a reused row could keep the look of the previous device.
			if(UserInfoHelper.getInstance().getDeviceList()!=null && UserInfoHelper.getInstance().getDeviceList().containsKey(mDeviceList.get(position).serialNo)){
				holder.btnView.setText(R.string.common_msg_isAdd);
				holder.btnView.setEnabled(false);
				holder.btnView.startAnimation(Utils.getEnableAlpha());
			}else{
				holder.btnView.setEnabled(true);
				holder.btnView.clearAnimation();
				holder.btnView.setText(R.string.common_title_add);
				holder.btnView.setBackgroundResource(R.drawable.btn_common_short);
				holder.btnView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((CameraAddActivity)getActivity()).addCamera(name, position);
					}
				});
			}
			return convertView;
		}
		
		class ViewHolder{
			View vieContent;
			TextView textView;
			Button btnView;
		}
		
	}
}
