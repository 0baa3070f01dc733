/*
 * Lists nearby access points whose SSIDs match one of two device name patterns, so the user can
 * pick a camera to add. Once the view exists, a progress dialog is shown and CameraAddActivity is
 * asked to refresh its Wi‑Fi scan with mHandler as the reply target. The handler then splits the
 * activity's shared scan list into device and non-device lists and refreshes the grid. Tapping Add
 * on a cell checks the serial with the web service on a worker thread and posts the answer back
 * through mHandler. On success, the handler stores the non-device list and the chosen access point
 * in the fragment arguments and passes them to the next step.
 */
package com.mm.android.hsy.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.ui.CameraAddActivity;
import com.mm.android.hsy.util.MsgHelper;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraAddWithWirelessSearchFragment extends Fragment implements View.OnClickListener  {

	private View mViewMain;
	/**
	 * Created in onViewCreated; getWifiList calls show() on it, so it must not run before the view
	 * has been created.
	 */
	public ProgressDialog pd;

	private WirelessGridAdapter mGridAdapter = null;
	/**
	 * Feeds the grid; the adapter reads this field directly, so refilling it in place and calling
	 * notifyDataSetChanged is enough to redraw.
	 */
	private List<ScanResult> mWifiResultDHList = new ArrayList<ScanResult>();
	/**
	 * Every scanned network that is not a device; it is handed on later as the list of routers to
	 * choose from.
	 */
	private List<ScanResult> mWifiResultWithNonDHList = new ArrayList<ScanResult>();

	private View mViewReSearch;
	private View mViewSearchEmpty;
	private TextView mTextViewSearching;
	private GridView mGridView;
	private TextView mTextViewTop;
    private View mTextViewHelp;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
            // Replies from the scan or the worker thread can arrive after the fragment has left
            // its activity, when getString or getArguments would fail.
            if(getActivity() == null || getActivity().isFinishing() || !CameraAddWithWirelessSearchFragment.this.isAdded()){
                return;
            }
			switch (msg.what) {
			// Only ends the waiting state; the lists are left unchanged, so the grid keeps what it
			// showed before.
			case 110:
				dismissDialog();
                mTextViewSearching.setVisibility(View.GONE);
				break;
			case 111: {
				dismissDialog();
				mTextViewSearching.setVisibility(View.GONE);
				// The scan result is read from the activity's static helper, not from the message.
				List<ScanResult> scanList =  CameraAddActivity.mWifiHelper.getWifiList();
				// Both lists are rebuilt from scratch, so a network that vanished from the scan
				// also leaves the grid.
				mWifiResultDHList.clear();
				mWifiResultWithNonDHList.clear();
				if (null != scanList) {
					// A network counts as a device when its whole SSID matches either pattern; for
					// example, "HHY005cam" matches the second. Everything else goes to the
					// non-device list.
					Pattern p = Pattern.compile("Dahua_.*_.*");
					Pattern p1 = Pattern.compile("HHY\\d{3}.*");
					for (ScanResult sr : scanList) {
						Matcher m = p.matcher(sr.SSID);
						Matcher m1 = p1.matcher(sr.SSID);
						if(m.matches() || m1.matches()){
							mWifiResultDHList.add(sr);
						}else {
							mWifiResultWithNonDHList.add(sr);
						}
					}
				}

				if(!mWifiResultDHList.isEmpty()){
					mViewSearchEmpty.setVisibility(View.GONE);
				}else{
                    // With no devices found, the help text is hidden and only the empty-state view
                    // is shown.
                    mTextViewHelp.setVisibility(View.INVISIBLE);
					mViewSearchEmpty.setVisibility(View.VISIBLE);
				}
				mGridAdapter.notifyDataSetChanged();

			}
				break;
			case CHECKDEVICEBACK:
				dismissDialog();			
				int ret = msg.arg1;
				// Any result other than 1016, -1 or 1017 lets the flow continue; those three show
				// a toast with the message MsgHelper maps to that code.
				if(ret != 1016 && ret != -1 && ret != 1017){
					ScanResult result = (ScanResult) msg.obj;
					// The cast holds because the field is created as an ArrayList and is only
					// cleared and refilled afterwards.
					getArguments().putParcelableArrayList(CameraAddActivity.KEY_PARAWIFILIST, (ArrayList<ScanResult>) mWifiResultWithNonDHList);
					getArguments().putParcelable(CameraAddActivity.KEY_PARADEVICEWIFI, result);
					((CameraAddActivity) getActivity()).toSetWifiFragment(getArguments());
				}else{										
					String errorMsg = getString(MsgHelper.instance().getServiceMsg(ret));
					Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Message code for the device-check reply; it is kept apart from the 110 and 111 scan codes
	 * that the same handler receives.
	 */
	private static final int CHECKDEVICEBACK = 1002;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built before the view so that inflaterView can attach it to the grid.
		mGridAdapter = new WirelessGridAdapter(getActivity());
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewMain = inflater.inflate(R.layout.fragment_adddevice_wireless_search, null);

		inflaterView(mViewMain);

		return mViewMain;
	}

	private void inflaterView(View mainView) {
		mGridView = (GridView) mViewMain.findViewById(R.id.ap_manager_grid);
		mGridView.setAdapter(mGridAdapter);
		
		mTextViewHelp = mViewMain.findViewById(R.id.txt_help);
		mTextViewHelp.setVisibility(View.VISIBLE);
        mTextViewTop = (TextView) mViewMain.findViewById(R.id.txt_top);
        // Without LinkMovementMethod, the ClickableSpans set below would not receive taps.
        mTextViewTop.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence c = mTextViewTop.getText();
        SpannableStringBuilder ssb = new SpannableStringBuilder(c);
        // Drops the URL spans copied from the layout text, so a tap toggles the help text instead
        // of opening the link; their ranges are still read from the original text.
        ssb.clearSpans();
        Spannable sp = (Spannable)c;
        URLSpan urlArray[] = sp.getSpans(0,c.length(), URLSpan.class);

        // Replace each link with a span that toggles the help text
        for (URLSpan urlSpan : urlArray)
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Toggles between VISIBLE and INVISIBLE, so the help text keeps its space in
                    // the layout either way.
                    mTextViewHelp.setVisibility(mTextViewHelp.getVisibility()==View.VISIBLE? View.INVISIBLE : View.VISIBLE);
                }
            }, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextViewTop.setText(ssb);
		
		mTextViewSearching = (TextView) mViewMain.findViewById(R.id.wireless_searching);
		mViewSearchEmpty = mViewMain.findViewById(R.id.wireless_search_empty);

		mViewReSearch = mViewMain.findViewById(R.id.wireless_research_btn);
		mViewReSearch.setOnClickListener(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The dialog is created once per fragment instance and reused if the view is created
		// again.
		if(pd == null){
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getString(R.string.common_msg_wait));
		}

		// Every new view starts a fresh scan; the re-search button repeats the same call.
		getWifiList();
		((CameraAddActivity) getActivity()).acitonUpdateBtn(true);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		((CameraAddActivity) getActivity()).acitonUpdateBtn(false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wireless_research_btn:
			getWifiList();
			break;
		default:
			break;
		}
	}

	/**
	 * Takes the text between the first and last underscore, e.g. "A_CE-C100_B" gives "CE-C100" and
	 * so 1; any other type gives 2. An SSID with no underscore makes substring(0, -1) throw
	 * StringIndexOutOfBoundsException.
	 */
	private int getAPDeviceType(String ssid) {
		int index_1 = ssid.indexOf("_") + 1;
		int index_2 = ssid.lastIndexOf("_");
		String type = ssid.substring(index_1, index_2);
		int ret = 2;
		if (type.equals("CE-C100")) {
			ret = 1;
		} else if (type.equals("IPC-KW12W")) {
			ret = 2;
		}
		return ret;
    }

	public void getWifiList(){	
		// pd must already exist, so this is only valid after onViewCreated.
		pd.show();
		mViewSearchEmpty.setVisibility(View.GONE);
		mTextViewSearching.setVisibility(View.VISIBLE);	
		((CameraAddActivity) getActivity()).updateWifiList(mHandler);
	}
	
	private void dismissDialog(){
		// Several replies can arrive for one wait, so dismissing is skipped when the dialog is not
		// showing.
		if(pd != null && pd.isShowing()){
			pd.dismiss();
		}
	}

	private class WirelessGridAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public WirelessGridAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// An empty list gives 0, the same as its size.
			return mWifiResultDHList.isEmpty() ? 0: mWifiResultDHList.size();
		}

		@Override
		public ScanResult getItem(int position) {
			return mWifiResultDHList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled cells keep their ViewHolder in the tag, so views are looked up only when a
			// cell is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.ap_manager_grid_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.ap_manager_grid_item_title);
				holder.image = (ImageView) convertView.findViewById(R.id.ap_manager_grid_item_image);
				holder.addButton = (TextView) convertView.findViewById(R.id.ap_manager_grid_item_button_add);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			/**
			 * 热点源数据
			 */
			final ScanResult result = getItem(position);


			/**
			 * 处理图片和SN显示
			 */
			int index = result.SSID.lastIndexOf("_") + 1;

			// The same value is shown as the label and sent to the web service as the serial in
			// the device check.
			final String title = ((CameraAddActivity) getActivity()).getSerialNo(result.SSID);
			// index is 0 only when the SSID has no underscore. SSIDs matching the first pattern
			// always contain one and get softap_ipc_2, as does an SSID like "HHY021_x".
			if (index != 0) {
				holder.image.setImageResource(R.drawable.softap_ipc_2);
			}else{
				// This branch only sees SSIDs without an underscore, which in the device list
				// matched the digit pattern. Their first six characters are therefore the prefix
				// plus three digits, so the substring cannot run past the end; for example,
				// "HHY021x" gives "021" and softap_hk_100.
				String typeStr = result.SSID.substring(3, 6);
				if(typeStr.equals("003") || typeStr.equals("004")){
					holder.image.setImageResource(R.drawable.softap_ipc_1);
				}else if(typeStr.equals("001") || typeStr.equals("002")){
					holder.image.setImageResource(R.drawable.softap_ipc_2);
				}else if(typeStr.equals("005")){
					holder.image.setImageResource(R.drawable.softap_p2);
				}else if(typeStr.equals("021")){
					holder.image.setImageResource(R.drawable.softap_hk_100);
				}else if(typeStr.equals("022")){
					holder.image.setImageResource(R.drawable.softap_hk_200);
				}else if(typeStr.equals("031")){
					holder.image.setImageResource(R.drawable.softap_zt_5600_1);
				}else if(typeStr.equals("032")){
					holder.image.setImageResource(R.drawable.softap_zt_6060h);
				}
				else {
					holder.image.setImageResource(R.drawable.softap_ipc_2);
				}
			}
			holder.title.setText(title);

			holder.addButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Repeated taps in quick succession are dropped, so only one check thread
					// starts.
					if(Utils.isFastDoubleClick()){
						return;
					}
					// The dialog stays up until the handler receives CHECKDEVICEBACK.
					pd.show();
					// The web call runs off the main thread. Its return code travels in arg1 and
					// the tapped ScanResult in obj, so the handler knows which access point to
					// pass on.
					new Thread(new Runnable() {
						@Override
						public void run() {
							int ret = WebServiceHelper.getInstance().checkDeviceAddOrNot(UserInfoHelper.getInstance().mSession,title);	
							mHandler.obtainMessage(CHECKDEVICEBACK, ret, 0, result).sendToTarget();
						}
					}).start();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView title;
			ImageView image;
			TextView addButton;
		}
	}
}
