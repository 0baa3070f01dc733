/*
 * Draws a circular usage gauge. A translucent white disc shows the traffic value, converted from
 * bytes to megabytes with one decimal, with a caption above it. A thin outer ring surrounds it,
 * and an arc starts at the top and sweeps clockwise in proportion to value over maximum. The
 * setters store a value and redraw, and onSizeChanged derives every size from the smaller side of
 * the view.
 */
package com.mm.android.hsy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mm.android.hsy.util.Utils;

public class TrafficCircle extends View 
{
	private int mTextColor = Color.rgb(231, 108, 18);
	
	/**
	 * Value in bytes, divided by 1024 twice for display; it must share its unit with mMaxValue for
	 * the sweep.
	 */
	private long mTrafficValue = 100;
	private long mMaxValue = 300;
	
	private int mHeight;
	private int mWidth;
	private int mRadius;
	private int mCircleColor = Color.rgb(194, 225, 172);
	private int mCircleWidth;
	private int mCircleBackColor = Color.rgb(157, 157, 157);
	private int mCircleFillColor = Color.rgb(152, 195, 56);
	private int mCircleFillWidth;
	
	
	private float mTextSize;
	
	private Context mContext = null;
	public TrafficCircle(Context context) 
	{
		super(context);
		if(mContext == null){
			mContext = context;
		}
	}
	
	public TrafficCircle(Context context, AttributeSet attrs)
	{
        super(context,attrs);
        
        if(mContext == null){
			mContext = context;
		}
	}
	
	public void setTrafficValue(long value){
		mTrafficValue = value;
		invalidate();
	}
	
	public void setMaxValue(long value){
		mMaxValue = value;
		invalidate();
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		
		// Example with a smaller side of 300: radius 150*4/5 = 120, thin ring 120/4/9 = 3, wide
		// ring 30*4/9 = 13, text size 75. All of it is integer math.
		int variable = mWidth>mHeight?mHeight:mWidth;
		
		mRadius = variable/2*4/5;
		mCircleWidth = mRadius/4/9;
		mCircleFillWidth = mRadius/4*4/9;
		mTextSize = variable/4;
	}
	
	protected void onDraw(Canvas canvas){
		canvas.drawColor(Color.rgb(213, 213, 213));
		
		
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAlpha(180);
		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL);
		canvas.drawCircle(mWidth/2, mHeight/2, mRadius, paint);
		
		paint.setColor(mTextColor);
		paint.setTextSize(mTextSize);
		paint.setTextAlign(Align.CENTER);
		
		FontMetrics fontMetrics = paint.getFontMetrics(); 
		float fontHeight = fontMetrics.bottom - fontMetrics.top;
		
		String text = String.format("%.1f", mTrafficValue/1024f/1024f);
		canvas.drawText(text, mWidth/2 , mHeight/2 + fontHeight/4f, paint);
		
		paint.setColor(Color.BLACK);
		paint.setTextSize(mTextSize/4);
		paint.setTextAlign(Align.CENTER);
		
		fontMetrics = paint.getFontMetrics(); 
		
		text = "本月已用(M)";
		if(Utils.isEnglishLanguage(mContext)){
			text = "Month Used(M)";
		}
		// The caption sits above the number, offset by the large font's height measured before the
		// text size changed.
		canvas.drawText(text, mWidth/2, mHeight/2 - fontHeight/2f - fontHeight/8f , paint);
		
		
		
		paint.setAlpha(110);
		paint.setColor(mCircleColor);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(mCircleWidth);
		canvas.drawCircle(mWidth/2, mHeight/2, mRadius + mCircleWidth/2, paint);
		
		paint.setAlpha(0);
		paint.setColor(mCircleBackColor);
		paint.setStrokeWidth(mCircleFillWidth);
		// The wide ring is centered just outside the thin ring, and the arc's bounding rectangle
		// uses that same radius so the arc lies over it.
		canvas.drawCircle(mWidth/2, mHeight/2, mRadius + mCircleFillWidth/2 + mCircleWidth/2, paint);
		paint.setColor(mCircleFillColor);
		
		float left = mWidth/2 - (mRadius + mCircleFillWidth/2 + mCircleWidth/2);
		float right = mWidth/2 + (mRadius + mCircleFillWidth/2 + mCircleWidth/2);
		float top = mHeight/2 - (mRadius + mCircleFillWidth/2 + mCircleWidth/2);
		float bottom = mHeight/2 + (mRadius + mCircleFillWidth/2 + mCircleWidth/2);
		
		RectF rectF = new RectF(left, top, right, bottom);
		// Fraction of a full turn, starting at 270°, the top of the circle; e.g. 100 of 300 gives
		// 120°.
		float sweepAngle = 360*((float)mTrafficValue/(float)mMaxValue);
		canvas.drawArc(rectF, 270, sweepAngle, false, paint);
	}

}
