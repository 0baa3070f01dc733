/*
 * Draws an interactive monthly traffic chart. The top 70% of the view holds a line-and-area graph
 * of per-day usage. Below it sit a range bar with two draggable thumbs, a summary of the usage
 * summed over the selected days, and month labels. setDayUsed supplies the per-day list and
 * rescales the vertical maximum, and onSizeChanged derives the thumb size and the pixel width of
 * one day. onTouchEvent moves the thumbs, and onDraw repaints in a fixed order. drawSeek records
 * the thumb rectangles that onTouchEvent hit-tests, so touches only register after a first draw.
 */
package com.mm.android.hsy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TrafficAnalysis extends View
{
	private int mWidth;
	private int mHeight;
	
	private int mNormalColor = Color.rgb(77, 77, 77);
	private int mTrafficColor = Color.rgb(87,87,87);
	private int m3GColor = Color.rgb(116, 145, 51);
	private int m3GTextColor = Color.rgb(144, 202, 16);
	private int mWifiColor = Color.rgb(159, 98, 52);
	private int mWifiTextColor = Color.rgb(231, 108, 18);
	
	private int mBgColor = Color.rgb(33, 33, 33);
	
	private Bitmap mLeftBitmap;
	private Bitmap mRightBitmap;
		
	/**
	 * Picks the line and number colors and the mode word in the summary; setMode maps any nonzero
	 * value to 1.
	 */
	private int mMode = 0; //0:3G 1:WIFI
	
	private float mTextSize = 0;
	private Time mCurrentTime;
	private int mMonthDays;
	/**
	 * Vertical scale: a daily value equal to mTraffic reaches the top of the chart. It starts at
	 * 10 and only setDayUsed raises it.
	 */
	private int mTraffic = 10;
	/**
	 * Number of horizontal grid bands the chart is split into.
	 */
	private float mAverage = 5;
		
	private List<Integer> mDayUsedList = new ArrayList<Integer>();
	
	private float mSeekHeight;
	private float mSeekWidth;
	/**
	 * mLeftSeek and mRightSeek are the x of each thumb's left edge, in pixels.
	 */
	private float mLeftSeek;
	private float mRightSeek;  
	
	/**
	 * Thumb being dragged: -1 none, 0 left, 1 right. It also decides whether drawSeek shows the
	 * tooltip.
	 */
	private int mPosition = -1;
	
	/**
	 * Rebuilt on every drawSeek and read by onTouchEvent; null until the first draw.
	 */
	private RectF mLeftRectF;
	private RectF mRightRectF;
	
	private Context mContext = null;
	
	private String[] mMonthEng = new String[]{
			"Jan.",
			"Feb.",
			"Mar.",
			"Apr.",
			"May",
			"Jun.",
			"Jul.",
			"Aug.",
			"Sept.",
			"Oct.",
			"Nov.",
			"Dec."
	};
	
	public TrafficAnalysis(Context context) 
	{
		super(context);
		if(mContext == null){
			mContext = context;
		}
		init();
	}
	
	public TrafficAnalysis(Context context, AttributeSet attrs)
	{
        super(context,attrs);
        
        if(mContext == null){
			mContext = context;
		}
        
        init();
	}
	
	public void setMode(int mode){
		if(mode == 0){
			mMode = mode;
		}
		
		else {
			this.mMode = 1;
		}
		
		invalidate();
	}
	
	/**
	 * Keeps the list itself, where element i is day i+1. Example: mTraffic 10 and list [4,12,6]
	 * give max 12, so mTraffic becomes 18. A later call with the same list finds max 18, equal to
	 * mTraffic, and leaves it. A list whose values never exceed the current scale keeps the scale.
	 */
	public void setDayUsed(List<Integer> usedList){
	
		if(usedList == null){
			return;
		}
		
		mDayUsedList = usedList;
		
		int max = mTraffic;
		for(int i=0; i< mDayUsedList.size(); i++){
			int num = mDayUsedList.get(i);
			if(num > max){
				max = num;
			}
		}
		
		if(max != mTraffic){
			mTraffic = (int)(max*1.5); 
		}
		
		// Moves the right thumb to the last listed day. Example: width 620, thumb width 10 and 30
		// days give 20 px per day, so 5 entries put it at 10 + 4*20 = 90. Before layout the width
		// and thumb width are 0, so this yields 0 and onSizeChanged then repositions it.
		if(!mDayUsedList.isEmpty()){
			float day = (mWidth - mSeekWidth*2)/mMonthDays;
			mRightSeek = mSeekWidth + (mDayUsedList.size()-1)*day;
		}
		
		invalidate();
	}
	
	/**
	 * Order matters: drawUseText sets mTextSize on the first draw after a size change, and
	 * drawSeek and drawDate read it afterwards.
	 */
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(mNormalColor);
		drawTraffic(canvas);
		drawUseText(canvas);
		drawSeek(canvas);
		drawDate(canvas);
	}	
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		
		// Thumb height is 7% of the view height in integer math (height 300 gives 21). Its width
		// keeps the bitmap's aspect ratio plus 20%. This needs the bitmap that init decoded.
		mSeekHeight = mHeight*7/100;
		float sX = mSeekHeight/mLeftBitmap.getHeight();
		mSeekWidth = mLeftBitmap.getWidth()*sX*1.2f;
		
		mLeftSeek = 0;	
		
		// Only when no list has placed the right thumb: put it on today's day of month.
		if(mRightSeek == 0){
			float day = (mWidth - mSeekWidth*2)/mMonthDays;
			mRightSeek = mSeekWidth + (mCurrentTime.monthDay-1)*day;
		}
		
		// Cleared so drawUseText recomputes the text size for the new dimensions.
		mTextSize = 0;
	}
	
	public boolean onTouchEvent(MotionEvent e){
		float x = e.getX();
		float y = e.getY();
		
		// Clamping pins drags outside the view to its edges.
		if(x < 0) x = 0;
		if(x > mWidth) x = mWidth;
		
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			// Hit areas grow by 20 px on each side; the right thumb is tested second, so it wins
			// where both overlap.
			int extend = 20;
			RectF rectF0 = new RectF(mLeftRectF.left-extend, mLeftRectF.top-extend, mLeftRectF.right+extend, mLeftRectF.bottom+extend);
			RectF rectF1 = new RectF(mRightRectF.left-extend, mRightRectF.top-extend, mRightRectF.right+extend, mRightRectF.bottom+extend);
			
			if(rectF0.contains(x, y)){
				mPosition = 0;
			}
			if(rectF1.contains(x, y)){
				mPosition = 1;
			}			
			
			break;
		
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPosition = -1;	
			invalidate();
			break;
			
		case MotionEvent.ACTION_MOVE:
			
			// The left thumb stays one pixel short of touching the right thumb and never goes
			// below 0.
			if(mPosition == 0){
				mLeftSeek = x;
				
				if((mLeftSeek + mSeekWidth) >= mRightSeek){
					mLeftSeek = mRightSeek - mSeekWidth - 1;
				}
				
				if(mLeftSeek < 0){
					mLeftSeek = 0;
				}
				
				invalidate();
			}
			
			else if(mPosition == 1){
				mRightSeek = x;
				
				// The right thumb stays just past the left thumb's right edge and never beyond the
				// last position that still fits in the view.
				if(mRightSeek <= mLeftSeek+mSeekWidth){
					mRightSeek = mLeftSeek + mSeekWidth +1;
				} else if(mRightSeek > mWidth - mSeekWidth){
					mRightSeek = mWidth - mSeekWidth;
				}
				
				invalidate();
			} 
			
			break;
		}

		
		// Returning true for every action keeps the following move and up events coming to this
		// view.
		return true;
	}
	
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		if(mLeftBitmap == null){
			mLeftBitmap.recycle();
			mLeftBitmap = null;
		}
		
		if(mRightBitmap == null){
			mRightBitmap.recycle();
			mRightBitmap = null;
		}
	}

	/**
	 * The month is fixed at construction; the labels and day count stay on that month.
	 */
	private void init(){
		mCurrentTime = new Time();
		mCurrentTime.setToNow();
		mMonthDays = mCurrentTime.getActualMaximum(Time.MONTH_DAY);
		
		if(mLeftBitmap == null){
			mLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.traffic_left);
		}
		if(mRightBitmap == null){
			mRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.traffic_right);
		}
	}
	
	private void drawTraffic(Canvas canvas){
		
		Paint paint = new Paint();
		paint.setColor(mTrafficColor);
		paint.setAntiAlias(true);
		
		
		// The chart fills the top 70% of the height between the thumb margins. Grid lines fall
		// every traffic_h/mAverage px, the last one on the chart bottom.
		float traffic_h = mHeight*7/10;
		
		RectF rect = new RectF(mSeekWidth, 0, mWidth-mSeekWidth, traffic_h);
		canvas.drawRect(rect, paint);
		
		paint.setColor(Color.WHITE);
		paint.setAlpha(50);
		
		float width = traffic_h/mAverage;
		for(int i=1; i <= mAverage; i++){
			canvas.drawLine(mSeekWidth, i*width, mWidth-mSeekWidth, i*width, paint);
		}
		
		int color = mMode==0?m3GColor:mWifiColor;
		
		paint.setColor(color);
		paint.setStyle(Style.STROKE);
		float strokeWidth = 3;
		paint.setStrokeWidth(strokeWidth);
		
		float day = 0;
		day = (mWidth - mSeekWidth*2)/mMonthDays;
		
		// Each positive day gets a marker. For example, used 9 with mTraffic 18 and traffic_h 210
		// gives y = 105. Markers shift right and up by a quarter day and have that radius. Days at
		// 0 are skipped and break the line.
		for(int i=0; i < mDayUsedList.size(); i++){
			float used = mDayUsedList.get(i);
			if(used > 0){
				
				// Reset because the hollow-center fill below switches the color to mTrafficColor;
				// setColor also restores full alpha.
				paint.setColor(color);
				
				float x = mSeekWidth + (i*day);
				float y = traffic_h - used/mTraffic * traffic_h; 
				
				// Only two consecutive positive days get a connecting line and a translucent fill
				// down to the chart baseline.
				if(i < (mDayUsedList.size()-1)){
					float next_used = mDayUsedList.get(i+1);
					if(next_used > 0){
						float x_1 = mSeekWidth + ((i+1)*day);
						float y_1 = traffic_h - next_used/mTraffic * traffic_h;
						
						canvas.drawLine(x+day/4f, y - day/4f, x_1+day/4f, y_1 - day/4f, paint);
						
						paint.setStyle(Style.FILL);
						paint.setAlpha(200);
						
						Path path = new Path();
						path.moveTo(x-0.5f+day/4f, y - day/4f);
						path.lineTo(x-0.5f+day/4f, traffic_h);
						path.lineTo(x_1+day/4f, traffic_h);
						path.lineTo(x_1+day/4f, y_1 - day/4f);
						path.close();
						
						canvas.drawPath(path, paint);
					}
				}
				
				// A ring in the mode color comes first. An inner disc in the chart color, half a
				// stroke smaller, then leaves the marker hollow.
				paint.setAlpha(255);
				paint.setStyle(Style.STROKE);
				canvas.drawCircle(x+day/4f, y - day/4f, day/4f, paint);
				
				paint.setColor(mTrafficColor);
				paint.setStyle(Style.FILL);
				canvas.drawCircle(x+day/4f, y - day/4f, day/4f-strokeWidth/2f, paint);	
				
			}
		}
		
	}
	
	
	private void drawDate(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTextSize(mTextSize*1.2f);
		paint.setTextAlign(Align.LEFT);
		
		FontMetrics fontMetrics = paint.getFontMetrics(); 
		float fontWidth = Math.abs(fontMetrics.descent - fontMetrics.ascent);
		float fontHeight = Math.abs(fontMetrics.bottom + fontMetrics.top);
		
		// Labels the first day of this month at the left and the first day of next month at the
		// right, a quarter of the height above the bottom.
		float x = fontWidth/2;
		float y = mHeight + fontHeight/2 - mHeight/4;
		
		// Time.month is 0-based, hence +1. Next month is +2 with 13 wrapping to 1, so December
		// (month 11) gives 1.
		String text = String.format("%d月1日", mCurrentTime.month+1);
		
		if(Utils.isEnglishLanguage(mContext)){
			paint.setTextSize(paint.getTextSize()*1.5f);
			text = mMonthEng[mCurrentTime.month] + " 1st";
		}
		
		canvas.drawText(text, x, y, paint);
		
		int nextMonth = mCurrentTime.month + 2;
		nextMonth = nextMonth>12?1:nextMonth;
		text = String.format("%d月1日", nextMonth);
		
		if(Utils.isEnglishLanguage(mContext)){
			
			text = mMonthEng[nextMonth - 1] + " 1st";
			
		}
		
		// The right label's x is estimated from its character count so the text ends near the
		// right edge.
		x = mWidth - fontWidth*2 - (text.length()-2)*fontWidth/2;
		
		canvas.drawText(text, x, y, paint);
		
	}
	
	private void drawSeek(Canvas canvas){
		
		Paint paint = new Paint();
		paint.setColor(mBgColor);
		paint.setAntiAlias(true);
		
		// A dark band runs from 80% to 90% of the height. Each thumb also draws a vertical line up
		// to the top of the view.
		Rect rect = new Rect(0, mHeight*8/10, mWidth, mHeight*9/10);
		
		canvas.drawRect(rect, paint);
		
		Rect bitmapRect = new Rect(0, 0, mLeftBitmap.getWidth(), mLeftBitmap.getHeight());
		paint.setColor(Color.WHITE);
		mLeftRectF = new RectF(mLeftSeek, mHeight*8/10, mLeftSeek + mSeekWidth, 
				mHeight*8/10 + mSeekHeight);
		canvas.drawBitmap(mLeftBitmap, bitmapRect, mLeftRectF, paint);
		canvas.drawLine(mLeftSeek + mSeekWidth - 1, 0, mLeftSeek + mSeekWidth, mHeight*8/10, paint);
		
		mRightRectF = new RectF(mRightSeek, mHeight*8/10, mRightSeek + mSeekWidth, 
				mHeight*8/10 + mSeekHeight);
		canvas.drawBitmap(mRightBitmap, bitmapRect, mRightRectF, paint);
		canvas.drawLine(mRightSeek, 0, mRightSeek + 1, mHeight*8/10, paint);
		
		if(mDayUsedList == null || mDayUsedList.isEmpty()) return;
		
		// Maps the thumbs to 1-based days. The start is floor((mLeftSeek+thumbWidth)/day) clamped
		// to [1,size], and the end rounds (mRightSeek-thumbWidth)/day up and caps it at size. With
		// day 20 and thumb 10, a left thumb at 0 gives 10/20, floored to 0 and raised to 1. A
		// right thumb at 90 gives exactly 80/20 = 4.
		float day = (mWidth - mSeekWidth*2)/mMonthDays;
		int index_start = (int)((mLeftSeek + mSeekWidth) / day);
		index_start = index_start<1?1:index_start;
		index_start = index_start>mDayUsedList.size()?mDayUsedList.size():index_start;
		
		int index_end = (int)((mRightSeek - mSeekWidth) / day);
		index_end = (mRightSeek - mSeekWidth)%day>0?(index_end+1):index_end;
		index_end = index_end>mDayUsedList.size()?mDayUsedList.size():index_end;
		
		int start = index_start - 1;
		
		// The tooltip shows only while a thumb is held, with the date and usage of the dragged
		// thumb's day.
		if(mPosition == -1) return;
		
		int index = 0;
		if(mPosition == 0){
			index = index_start;
		} else {
			index = index_end;
		}
		
		if(index < 1) index = 1;
		
		int use = mDayUsedList.get(index-1);
		
		String text = String.format("%d月%d日 ", mCurrentTime.month+1, index);
		String num = String.format("%dM", use);
		
		Log.e("TestTraffic", "text:" + text + "---traffic:" + num);
		
		paint.setTextSize(mTextSize*1.2f);
		paint.setTextAlign(Align.LEFT);
		
		if(Utils.isEnglishLanguage(mContext)){
			paint.setTextSize(paint.getTextSize()*1.5f);
			text = mMonthEng[mCurrentTime.month];
			if(index == 1){
				text += " 1st";
			} else if(index == 2){
				text += " 2nd";
			} else if(index == 3){
				text += " 3rd";
			} else {
				text += " " + index + "th";
			}
		}
		
		FontMetrics fontMetrics = paint.getFontMetrics(); 
		float fontWidth = Math.abs(fontMetrics.descent - fontMetrics.ascent);
		float fontHeight = Math.abs(fontMetrics.bottom + fontMetrics.top);
		
		paint.setStyle(Style.STROKE);
		float x = 0;
		
		float y = 0;
		float y1 = mHeight/10;
		float y2 = (y1+fontHeight)/2;
		
		// Box width is estimated from character counts times the font size, plus 20%. It is
		// anchored at the dragged thumb's inner edge and pulled left if it would overflow the
		// view.
		float width = fontWidth*2 + (text.length()-2)*fontWidth/2 + num.length()*fontWidth/2;
		width = width*1.2f;
		
		x = mRightSeek;
		if(mPosition==0){
			x = mLeftSeek+mSeekWidth;
		}
		if(x+width > mWidth){
			x = mWidth - width;
		}
		
		//空心的矩形
		RectF rectF = new RectF(x, y, (x + width), mHeight/10);
		canvas.drawRect(rectF, paint);
		
		// Centers the date and number inside the box; the number is drawn in the mode's text
		// color.
		float x1 = x + (width - (fontWidth*2 + (text.length()-2)*fontWidth/2+ num.length()*fontWidth/2))/2;
		float x2 = x1 + (text.length()-2)*fontWidth/2;
		
		canvas.drawText(text, x1, y2, paint);
		
		paint.setColor(mMode==0?m3GTextColor:mWifiTextColor);
		canvas.drawText(num, x2+fontWidth*2, y2, paint);
		
	}
	
	
	private void drawUseText(Canvas canvas){
		
		String mode;
		if(mMode == 0){
			mode = " 3G ";
		} else {
			mode = "WIFI";
		}
		
		// Nothing is drawn for an empty list, so mTextSize stays unset until data arrives.
		if(mDayUsedList == null || mDayUsedList.isEmpty()) return;
		
		float day = (mWidth - mSeekWidth*2)/mMonthDays;
		int index_start = (int)((mLeftSeek + mSeekWidth) / day);
		index_start = index_start<1?1:index_start;
		index_start = index_start>mDayUsedList.size()?mDayUsedList.size():index_start;
		
		int index_end = (int)((mRightSeek - mSeekWidth) / day);
		index_end = (mRightSeek - mSeekWidth)%(day)>0?(index_end+1):index_end;
		index_end = index_end>mDayUsedList.size()?mDayUsedList.size():index_end;
		
		int start = index_start - 1;
		
		// Sums the inclusive day range; with start 1 and end 4 that is entries 0 to 3.
		int use = 0;
		for(int i=start; i<index_end; i++){
			use += mDayUsedList.get(i);
		}
		
		start = index_start;
		if(start < 1) start = 1;
		
		String text = String.format("%d月%d - %d日 : 已使用%s流量约", mCurrentTime.month+1, start, index_end, mode);
		
		if(Utils.isEnglishLanguage(mContext)){
			String month = mMonthEng[mCurrentTime.month];
			
			if(start == 1){
				month += " 1st";
			} else if(start == 2){
				month += " 2nd";
			} else if(start == 3){
				month += " 3rd";
			} else {
				month += " " + start + "th";
			}
			
			month += " - ";
			
			if(index_end == 1){
				month += "1st";
			} else if(index_end == 2){
				month += "2nd";
			} else if(index_end == 3){
				month += "3rd";
			} else {
				month += index_end + "th";
			}
			
			text = String.format("%s: Already used %s flow", month, mode);
		}
		
		String num = String.format("%dMB", use);
		
		// Set once per size: the shorter side divided by the total character count, in integer
		// division; e.g. 300 / (25+5) = 10.
		if(mTextSize == 0){
			int length = mWidth>mHeight?mHeight:mWidth;
			mTextSize = length/(text.length()+num.length());
		}
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTextSize(mTextSize * 1.2f);
		
		if(Utils.isEnglishLanguage(mContext)){
			paint.setTextSize(paint.getTextSize()*1.5f);
		}
		
		paint.setTextAlign(Align.LEFT);
		
		FontMetrics fontMetrics = paint.getFontMetrics(); 
		float fontWidth = Math.abs(fontMetrics.descent - fontMetrics.ascent);
		float fontHeight = Math.abs(fontMetrics.bottom + fontMetrics.top);
		
		// The summary sits near the bottom. The number goes a fixed multiple of the font width
		// after the text start, further for English.
		float x = fontWidth;
		float y = mHeight + fontHeight/2 - mHeight/20;
		
		canvas.drawText(text, x, y, paint);
		
		int color = mMode==0?m3GTextColor:mWifiTextColor;
		paint.setColor(color);
		
		if(Utils.isEnglishLanguage(mContext)){
			canvas.drawText(num, x+fontWidth*15.5f, y, paint);
		} else {
			canvas.drawText(num, x+fontWidth*13, y, paint);
		}
		
	}
}
