/*
 * Builds a seven-column month grid of 49 cells: seven weekday headings followed by 42 consecutive
 * dates, starting on the first column of the week that holds the 1st of the shown month.
 * showCalendar tracks the month on display and week holds the column of its 1st; changeMonth moves
 * to another month and rebuilds the date list. setMarkers maps one character per day onto the date
 * cells, and getView uses the dates and markers to color each cell and show or hide its marker
 * image. Taps on date cells reach the registered OnClickDateListener with the cell's grid
 * position.
 */
package com.mm.android.hsy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.gzyd.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.core.Arrays;

public class CalendarAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Values passed to changeMonth to step back or forward one month; changeMonth adds whatever
     * value it gets to the month field, so other amounts also work.
     */
    public static final int LASTMONTH = -1;
    public static final int NEXTMONTH = 1;
    /**
     * Number of leading cells before the 1st of the shown month, from Calendar.DAY_OF_WEEK minus
     * one, so 0 when the 1st is a Sunday and 6 when it is a Saturday; marker data also starts at
     * this index.
     */
    private int week;
    private Calendar currentCalendar;// 当前日期
    private Calendar showCalendar; // 中间显示的日期
    private List<Calendar> list = new ArrayList<Calendar>();
    private Context context;
    private String currentMonthColor = "#666666";
    private String notCurrentMonthColor = "#dddddd";
    private String currentDayColor = "#ed6d00";// 当前日期的颜色
    private String[] weekNames;
    /**
     * Seven weekday headings plus the 42 date cells that fill six weeks of the grid.
     */
    private static final int itemCounts = 49;
    private static final int itemCountsNotWeek = 42;
    /**
     * One entry per date cell, holding the character code from setMarkers, or 0 for cells outside
     * the shown month.
     */
    private int[] markers = new int[42];

    public CalendarAdapter(Context context) {
        weekNames = context.getResources().getStringArray(R.array.week_short);
        this.context = context;
        getDataAtCurrentMonth();
    }

    /**
     * Takes one character per day of the shown month, the first character for the 1st, and needs
     * at least that many characters; it uses week as computed for the shown month, so it belongs
     * after the changeMonth call for that month. Null or empty input leaves the current markers
     * untouched.
     */
    public void setMarkers(String markerStr) {
        if (TextUtils.isEmpty(markerStr)) {
            return;
        }
        char[] tempMarkers = markerStr.toCharArray();
        int monthDays = showCalendar.getActualMaximum(Calendar.DATE);
        for (int i = 0; i < markers.length; i++) {
            // Example: week 3 and a 30-day month fill markers[3] through markers[32] from
            // characters 0 to 29 and zero the other 12 cells.
            if (i < week || i >= week + monthDays) {
                markers[i] = 0;
            } else {
                // The char is widened to its code, so '1' is stored as 49, which is what getView
                // compares against.
                markers[i] = tempMarkers[i - week];
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 刷新日历中间的日期显示
     * 
     * @param changeKey 正代表下个月, -1为上个月
     */
    public void changeMonth(int changeKey) {
        // Clearing both list and markers first keeps the old month's dates and markers from
        // showing in the new grid.
        list.clear();
        Arrays.fill(markers, 0); // 月份切换重置标志位
        // Adding months before moving to day 1 lets Calendar clamp the day, e.g. 31 March plus one
        // month becomes 30 April, and the next step then moves it to 1 April; after this call
        // showCalendar sits on the 1st.
        showCalendar.add(Calendar.MONTH, changeKey);
        // 切换到上一个月或者下一个月时需要展现的第一天
        showCalendar.set(showCalendar.get(Calendar.YEAR),
                showCalendar.get(Calendar.MONTH),
                1);
        week = showCalendar.get(Calendar.DAY_OF_WEEK) - 1;// 获取每月1号为星期几
        // Cell i holds the date i - week days from the 1st, so the grid runs 42 days and spills
        // into the previous and next months.
        for (int i = 0; i < itemCountsNotWeek; i++) {
            Calendar tempCalendar = (Calendar) showCalendar.clone();
            tempCalendar.add(Calendar.DATE, i - week);
            list.add(tempCalendar);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own Calendar, so changes made by the caller alter which month getView
     * treats as shown.
     */
    public Calendar getShowCalendar() {
        return showCalendar;
    }

    public Calendar getCurrentCalendar() {
        return currentCalendar;
    }

    /**
     * Called only from the constructor, so list is still empty; unlike changeMonth it leaves
     * showCalendar on today's date and moves a separate copy to the 1st.
     */
    private void getDataAtCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        currentCalendar = (Calendar) calendar.clone();
        showCalendar = (Calendar) calendar.clone(); // 从当前月开始showCalendar代表中间显示的日期
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                1);
        week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        for (int i = 0; i < itemCountsNotWeek; i++) {
            Calendar tempCalendar = (Calendar) calendar.clone();
            tempCalendar.add(Calendar.DATE, i - week);
            list.add(tempCalendar);
        }
    }

    @Override
    public int getCount() {
        return itemCounts;
    }

    @Override
    public Object getItem(int position) {
        // Heading positions have no date and return null; later positions shift down by 7 into
        // list.
        if (position < 7) {
            return null;
        } else {
            return list.get(position - 7);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is made only when a row is inflated; recycled views bring theirs in the tag,
        // so every branch below resets the visibility and colors an earlier cell may have changed.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.calendar_item, null);
            holder.dateName = (TextView) convertView
                    .findViewById(R.id.txt_dateName);
            holder.weekName = (TextView) convertView
                    .findViewById(R.id.txt_weekName);
            holder.imgPic = (ImageView) convertView
                    .findViewById(R.id.img_pic);
            holder.backGround = (Button) convertView
                    .findViewById(R.id.btn_backgroud);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        if (position < 7) {
            holder.dateName.setVisibility(View.GONE);
            holder.imgPic.setVisibility(View.GONE);
            holder.weekName.setVisibility(View.VISIBLE);
            // Uses the first seven entries of the week_short string array in order, so that array
            // needs at least seven items.
            holder.weekName.setText(weekNames[position]);
            holder.backGround.setVisibility(View.GONE);
            convertView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            holder.dateName.setVisibility(View.VISIBLE);
            holder.weekName.setVisibility(View.GONE);
            holder.backGround.setVisibility(View.VISIBLE);
            // The grid position stored here is read back in onClick to report which cell was
            // tapped.
            holder.backGround.setTag(position);
            holder.backGround.setOnClickListener(this);

            if (markers[position - 7] == (int) '1') {// 获取数组中字符1的int值
                holder.imgPic.setVisibility(View.VISIBLE);
            } else {
                holder.imgPic.setVisibility(View.GONE);
            }

            int day = list.get(position - 7).get(Calendar.DATE);
            // Only the month field is compared; a 42-day grid cannot reach the same month number
            // in another year, so this is enough to tell outside days apart.
            if (list.get(position - 7).get(Calendar.MONTH) != showCalendar
                    .get(Calendar.MONTH)) {
                convertView.setBackgroundColor(Color.parseColor("#f6f6f6"));
                holder.dateName.setTextColor(Color
                        .parseColor(notCurrentMonthColor));
            } else {
                convertView.setBackgroundColor(Color.WHITE);
                // Today is marked only when day, month and year all match currentCalendar, which
                // is set once when the adapter is created.
                if (day == currentCalendar.get(Calendar.DATE)
                        && list.get(position - 7).get(Calendar.MONTH) == currentCalendar
                                .get(Calendar.MONTH)
                        && list.get(position - 7).get(Calendar.YEAR) == currentCalendar
                                .get(Calendar.YEAR)) {
                    holder.dateName
                            .setTextColor(Color.parseColor(currentDayColor));
                } else {
                    holder.dateName.setTextColor(Color
                            .parseColor(currentMonthColor));
                }
            }
            holder.dateName.setText(String.valueOf(day));
        }
        return convertView;
    }

    /**
     * Receives taps on date cells; while it is null, taps are ignored.
     */
    private OnClickDateListener listener;

    public interface OnClickDateListener {
        /**
         * position is the grid position, 7 to 48 for date cells, so getItem(position) gives the
         * tapped date.
         */
        public void clickDateItem(int position);
    }

    public void setOnClickDateListener(OnClickDateListener listener) {
        this.listener = listener;
    }

    private class ViewHolder {
        private TextView weekName;
        private TextView dateName;
        private ImageView imgPic;
        private Button backGround;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is the Integer position set in getView; heading positions below 7 are not
            // reported.
            int position = Integer.valueOf(v.getTag().toString());
            if (position < 7) {
                return;
            } else {
                listener.clickDateItem(position);
            }
        }
    }
}
