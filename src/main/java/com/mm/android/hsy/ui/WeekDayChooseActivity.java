/*
 * Shows the seven weekdays as a checkable list, preselected from the selectedDays extra. When the
 * title's left button is pressed, it returns the chosen names space-separated under
 * selectedString. onCreate parses the incoming text into daySelected, and the adapter holds that
 * same array, so row clicks, checkbox clicks and the final result all read and write one array.
 */
package com.mm.android.hsy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.util.Utils;

public class WeekDayChooseActivity extends BaseFragmentActivity {
	private WeekDayChooseAdapter mAdapter;
	private final int SELECT_DAYS = 100;
	private String[] weekday = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	private String[] weekdayTransEn = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
	/**
	 * Indexed like weekday: 0 is Monday and 6 is Sunday.
	 */
	private boolean[] daySelected = new boolean[7];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weekday_list_layout);
		initTitle();
			String selectedDays = getIntent().getStringExtra("selectedDays");
			// The two shorthand values expand to all seven days and to Monday through Friday
			// before the text is split on spaces.
			if (selectedDays.equals("每天")) {
				selectedDays = "周一 周二 周三 周四 周五 周六 周日";
			} else if (selectedDays.equals("工作日")) {
				selectedDays = "周一 周二 周三 周四 周五";
			} 
			String[] days = selectedDays.trim().split(" ");
			
		ListView list = (ListView) findViewById(R.id.weekday_listView);
			for(int i=0;i<days.length;i++){
				// Tokens that are "-" or empty (from repeated spaces) are skipped; any other
				// unknown token marks index 0 through GetWeekDayIndex.
				if (!days[i].equals("-") && !days[i].equals("")) {
					daySelected[GetWeekDayIndex(days[i], weekday)] = true;
				}
			}
			
		mAdapter = new WeekDayChooseAdapter(this, weekday,daySelected);
		list.setAdapter(mAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 选中状态切换
				CheckBox cb = (CheckBox)view.findViewById(R.id.selected);
				// A row click flips both the row's checkbox and the array entry for that position.
				if(cb.isChecked()){
					cb.setChecked(false);
					daySelected[position] = false;
				}else{
					cb.setChecked(true);
					daySelected[position] = true;
				}
			}
		});
	}

	private void initTitle() {
		View left = this.findViewById(R.id.title_left);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String option = "";
				// Builds the result in list order from the Chinese names in days, even when
				// English labels are shown; Monday and Wednesday give "周一 周三".
				for (int i = 0; i < mAdapter.getCount(); i++) {
					if (mAdapter.selected[i])
						option += mAdapter.days[i] + " ";
				}
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putString("selectedString", option.trim());
				intent.putExtras(bundle);
				// Uses result code SELECT_DAYS (100) rather than RESULT_OK, so the caller has to
				// check for that value.
				setResult(SELECT_DAYS, intent);
				finish();
			}
		});
		TextView textView = (TextView) this.findViewById(R.id.title_center);
		textView.setText(R.string.common_title_add_formtted);
	}

	public class WeekDayChooseAdapter extends BaseAdapter {
		Context context;
		LayoutInflater mInflater;
		String[] days;
		boolean[] selected;

		public WeekDayChooseAdapter(Context context, String[] days,
				boolean[] sel) {
			super();
			this.context = context;
			this.days = days;
			// Keeps the passed array itself, so selected and the activity's daySelected are the
			// same array.
			this.selected = sel;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return days.length;
		}

		@Override
		public Object getItem(int position) {
			return days[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.weekday_listitem, null);
				holder.weekdayName = (TextView) convertView.findViewById(R.id.weekday_name);
				holder.selectedDay = (CheckBox) convertView.findViewById(R.id.selected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.weekdayName.setText(days[position]);
			// The English label only changes what is displayed; days keeps the Chinese names used
			// in the result.
			if(Utils.isEnglishLanguage(WeekDayChooseActivity.this)) {
				holder.weekdayName.setText(weekdayTransEn[position]);
			}
			// Recycled rows get the checked state and a click listener for their current position
			// bound again here.
			holder.selectedDay.setChecked(selected[position]);
			holder.selectedDay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						daySelected[position] = true;
					}else{
						daySelected[position] = false;
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView weekdayName;
			CheckBox selectedDay;

		}
	}
	
	/**
	 * Returns the index of the last case-insensitive match, or 0 when no name matches.
	 */
	private int GetWeekDayIndex(String whichDay, String[] weekDay){
		int tempIndex = 0;
		
		for(int i=0; i<weekDay.length; i++){
			if(whichDay.equalsIgnoreCase((String)weekDay[i])){
				tempIndex = i;
			}
		}
		
		return tempIndex;
	}
}
