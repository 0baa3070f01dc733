/*
 * Shows one device channel's recordings for a chosen day in a grid, and opens playback when a
 * recording with a known end time is tapped. initDate clears the grid and starts a chain of
 * background queries through RecorderManager. When the channel supports cloud, cloud pages are
 * fetched first and local DMS recordings after them. Each reply reaches handler, which decides the
 * next request. startTime serves as the local paging cursor and queryCloudCount as the cloud page
 * counter. Replies reach handler only through the queryHandler made for the current date.
 */
package com.mm.android.hsy.recorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dh.mm.android.avplatformsdk.params.AVP_Time;
import com.dh.mm.android.avplatformsdk.params.RecordFileInfo;
import com.mm.android.gzyd.R;
import com.mm.android.hsy.ui.VideoPlayBackWithCloudActivity;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.entity.DeviceInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 录像管理器Fragment，用于显示录像列表信息
 */
public class VideoPlayBackManagerFragment extends Fragment {
    
    /** 日历数据传输数据 */
    public static final String CALENDAR_DATA = "CALENDAR_DATA" ;
    
	private GridView gridView_recorder; // 录像显示Grid
	private View mainView; // 父布局View
	private View noRecordView; // 无录像显示布局
	private ProgressBar proLoading ; // 下一页加载等待

	private VideoPlaybackManagerAdapter adapter;
	
	private RecorderManagerActivity baseActivity ;
	
	/**
	 * Stays empty when the device is unknown. initDate then returns at once, so it is never parsed
	 * while empty.
	 */
	private String channelId = "";
	
	private DeviceInfo info ;
	
	/** 录像数量 */
	private int allRecorderCounts;
	/** 查询的开始时间和结束时间 */
	private String startTime, endTime;
	
	private String deviceCode;
	/** 已查询云录像的次数 */
	private int queryCloudCount = 0;
	/** Receives the replies of the current date's queries and passes them to handler. */
	private Handler queryHandler;
    
	private final int GETRECORDERCOUNTBACK = 1000;
	private final int GETRECOEDERBACK = 1001;
	private final int GETCLOUDRECOEDERBACK = 1002;
	
	/**
	 * Created on the main thread along with the fragment, so every reply is handled there and may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Replies that arrive after the fragment is detached are dropped, because getActivity
			// and the views can no longer be used.
			if(!isAdded()) {
				return ;
			}
			switch (msg.what) {
			case GETRECORDERCOUNTBACK:
				allRecorderCounts = msg.arg1;
				// A count of 0 is handled the same way as a failed query.
				if(allRecorderCounts == 0 || allRecorderCounts == -1) { // 查询失败
					proLoading.setVisibility(View.GONE);
					Toast.makeText(getActivity(), R.string.common_msg_request_timeout, Toast.LENGTH_SHORT).show();
				}else{
					getRecorderList(startTime, endTime);
				}
				break;
			case GETCLOUDRECOEDERBACK:
				List<RecordFileInfo> items = (List<RecordFileInfo>) msg.obj;
				if (!items.isEmpty()) {
					adapter.addItems(items);
				}
				// A cloud page of fewer than 15 items means the cloud list is used up, and the
				// local list is queried next. A full page asks for the next cloud page; the second
				// request covers "16-30".
				if (items.size() < RecorderManager.RECORDERCOUNTSINONCE) {
				    // 查本地
				    getRecorderList(startTime, endTime);
				} else {
					// 继续查云录像
					getCloudRecorderList(startTime, endTime);
				}
				break;
			case GETRECOEDERBACK:
				int arg1 = msg.arg1;
				// Any failure ends the chain with the spinner hidden, and items already shown
				// stay.
				if (arg1 == 0 || arg1 == -1 || msg.obj == null) { // 查询失败
					proLoading.setVisibility(View.GONE);
					return;
				}
				List<RecordFileInfo> items2 = (List<RecordFileInfo>) msg.obj;
				if (!items2.isEmpty()) {
					adapter.addItems(items2);
					// Moves the cursor one second past the last item's end so the next local query
					// does not return that item again; an end of 10:20:30 gives a new start of
					// 10:20:31.
					startTime = new AVP_Time(new Date(
							(items2.get(items2.size() - 1).endTimeSeconds + 1) * 1000)).formatString();
				}
				// A local page of fewer than 15 items is the last one. The no-record view appears
				// only if the adapter holds nothing after filtering.
				if(items2.size() < RecorderManager.RECORDERCOUNTSINONCE) {
					proLoading.setVisibility(View.GONE);
					if (adapter.getCount() == 0) {
						noRecordView.setVisibility(View.VISIBLE);
					}
				}else{
					getRecorderList(startTime, endTime);
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be RecorderManagerActivity; any other host throws
		// ClassCastException.
		baseActivity = (RecorderManagerActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new VideoPlaybackManagerAdapter(getActivity());
		
        // Arguments must hold deviceCode. channelId is read only when UserInfoHelper knows the
        // device.
        deviceCode = getArguments().getString("deviceCode") ;
        info = UserInfoHelper.getInstance().getDevice(deviceCode);
        if(info != null) {
        	channelId = String.valueOf(getArguments().getInt("channelId", 0));
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and reused across onCreateView calls. The same instance is
		// detached from any old parent below, because a View can have only one parent.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.fragment_video_playback_manager, container, false);
			
			noRecordView = mainView.findViewById(R.id.txt_norecord) ;
			proLoading = (ProgressBar) mainView.findViewById(R.id.pro_loading) ;
			
			gridView_recorder = (GridView) mainView.findViewById(R.id.grid_video_playback);
			gridView_recorder.setAdapter(adapter);
			
			setListener();
		}

		// 防止创建多次视图
		ViewParent viewP = mainView.getParent();
		if (viewP != null) {
			ViewGroup parent = (ViewGroup) viewP;
			parent.removeView(mainView);
		}
		return mainView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Loads at once only when the arguments carry a date; otherwise the list waits for the
		// activity to call initDate.
		if(getArguments().containsKey(CALENDAR_DATA)) {
			initDate((Calendar)getArguments().getSerializable(CALENDAR_DATA));
		}
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		gridView_recorder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VideoPlaybackManagerAdapter adapter = (VideoPlaybackManagerAdapter) parent.getAdapter();
				RecordFileInfo info = adapter.getItem(position);
                // Items without an end time are still waiting for their length and are not opened.
                if(info == null || info.endTimeSeconds == 0) {
                    return;
                }
				Intent intent = new Intent(getActivity(), VideoPlayBackWithCloudActivity.class);
				intent.putExtra("deviceCode", deviceCode);
				intent.putExtra("channelId", channelId);
				intent.putExtra("recorderFile", info);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化视图信息
	 * @param calendar
	 */
	public void initDate(Calendar calendar) {
		// Needs onCreateView to have run, since noRecordView is used below.
		if(info == null) {
			return ;
		}
		
		adapter.clearItems();
		noRecordView.setVisibility(View.GONE);
		// Each selected date gets its own reply handler, so replies for an earlier date are dropped.
		queryHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (this == queryHandler) {
					handler.handleMessage(msg);
				}
			}
		};
		
		// Calendar.MONTH is zero-based, hence the + 1: month index 2 gives month 3. The query
		// spans 00:00:00 to 23:59:59 of that day.
		startTime = new AVP_Time(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0).formatString();
		endTime = new AVP_Time(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59, 0).formatString();
		// channelId is used as an index into channelList. Cloud-capable channels start at cloud
		// page 1 and move on to local recordings afterwards. Other channels are queried locally
		// only when isOnline is 1; otherwise nothing loads and no spinner shows.
		if(Utils.isSupportCloud(info.channelList[Integer.valueOf(channelId)])) {
			queryCloudCount = 0;
			getCloudRecorderList(startTime, endTime);
			
			proLoading.setVisibility(View.VISIBLE);
		}else if(info.isOnline == 1) { // 不支持云才判断是否在线
		    getRecorderList(startTime, endTime);
			
			proLoading.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 获取本地录像列表
	 */
	private void getRecorderList(String startTime, String endTime) {
		if(info != null) {
			RecorderManager.getInstance().getRecorderList(queryHandler, GETRECOEDERBACK, info.DMSIp, 
					info.DMSPort, deviceCode, channelId, startTime, endTime);
		}
	}
	
	/**
	 * 获取云存储录像列表，每调用一次，查询15个录像信息
	 */
	private void getCloudRecorderList(String startTime, String endTime) {
		if(info != null) {
			RecorderManager.getInstance().getCloudRecorderList(queryHandler, GETCLOUDRECOEDERBACK, 
					deviceCode, channelId, startTime, endTime, queryCloudCount*RecorderManager.RECORDERCOUNTSINONCE+1);
			queryCloudCount++;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		baseActivity.setTitleContent(getString(R.string.pb_title));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The date suffix comes from the argument calendar, not from any calendar later passed to
		// initDate. Without CALENDAR_DATA only the plain title shows.
		baseActivity.setTitleContent(getString(R.string.pb_title)+getFormatDate((Calendar)getArguments().getSerializable(CALENDAR_DATA)));
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
    /**
     * 获取格式化日期
     */
    private String getFormatDate(Calendar calendar) {
        StringBuffer str = new StringBuffer("");
        if (calendar == null) {
            return str.toString();
        }
        // The month is 1-based and unpadded, so month index 2 prints as "3" between the year and
        // the day.
        str.append("/").append(calendar.get(Calendar.YEAR)).append(".")
                .append((calendar.get(Calendar.MONTH) + 1)).append(".").append(calendar.get(Calendar.DAY_OF_MONTH)) ;

        return str.toString();
    }
}
