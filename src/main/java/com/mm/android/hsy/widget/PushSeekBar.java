/*
 * A custom View that draws a horizontal time bar and lets the user drag a thumb across it,
 * measuring progress in seconds from 0 to max. setTime sets max from a start and end time.
 * setProgress and touch input move the thumb, and onDraw paints the background, filled part,
 * labels and thumb in that order, all from mThumbX. Width and height stay 0 until onSizeChanged
 * runs, so positions only mean something after layout. Touch drags report pixel positions to the
 * listener, and getProgress returns the matching value in seconds.
 */
package com.mm.android.hsy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dh.mm.android.avplatformsdk.params.AVP_Time;
import com.dh.mm.android.client.ProtocolDefine;

public class PushSeekBar extends View {
    /**
     * Pixel sizes, set in onSizeChanged; mThumbWidth is also the height of the black strip along
     * the bottom.
     */
    private float mWidth = 0f;
    private float mHeight = 0f;
    private float mThumbWidth = 0f;
    private AVP_Time mStartTime;
    private AVP_Time mEndTime;
    private OnDateSeekBarChangeListener mSeekBarListener;
    /**
     * Progress range in seconds, used to convert between seconds and pixels; keeps 3600 until
     * setTime is called.
     */
    private float max = 3600;
    private float mTextSize = 20;
    /**
     * Thumb position in pixels; every draw step reads it, and drawText derives the left label from
     * it.
     */
    private float mThumbX = 0f;
    private float m_curPos = 0f;
    private boolean mCanTouch = true;
    
    private int mBgColor = Color.rgb(0x4d, 0x4d, 0x4d);
    private int mFillColor = Color.rgb(0x50, 0x6e, 0xe);
    private int mTextColor = 0xffffffff;

    /**
     * x and y are pixel coordinates, and y is always the view height.
     */
    public interface OnDateSeekBarChangeListener {
        public void onProgressChanged(PushSeekBar seekBar, float x, float y);
        public void onStartTrackingTouch(PushSeekBar seekBar, float x, float y);
        public void onStopTrackingTouch(PushSeekBar seekBar);
    }

    public PushSeekBar(Context context) {
        super(context);
    }

    public PushSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnDateSeekBarChangeListener l) {
        mSeekBarListener = l;
    }

    public void setTime(AVP_Time startTime, AVP_Time endTime) {
        mStartTime = startTime;
        mEndTime = endTime;

        // If the difference call returns 600, max becomes 599, so a progress of 599 places the
        // thumb at the right edge.
        max = ProtocolDefine.getDifSeconds(mEndTime, mStartTime) - 1;

        invalidate();
    }

    public float getSeekBarWidth() {
        return mWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //背景
        drawBack(canvas);               
        //进度条
        drawFill(canvas);
        //时间
        drawText(canvas);
        //拖动按钮
        drawThumb(canvas);
    }

    public void clear() {
        this.setProgress(0.0f);
    }

    private void drawFill(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mFillColor);
        // Covers the area from the left edge up to the thumb, stopping above the bottom strip.
        canvas.drawRect(0, 0, mThumbX, mHeight - mThumbWidth, paint);
    }

    private void drawBack(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mBgColor);

        // The unfilled area to the right of the thumb; the next rectangle is the black strip of
        // height mThumbWidth.
        canvas.drawRect(mThumbX, 0, mWidth, mHeight - mThumbWidth, paint);
        paint.setColor(Color.BLACK);
        canvas.drawRect(0, mHeight - mThumbWidth, mWidth, mHeight, paint);
    }

    private void drawText(Canvas canvas) {
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mTextColor);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(mTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        // mFontWidth is the line height (descent minus ascent), and it is used below as an
        // estimate of character width.
        float mFontWidth = (float)(fontMetrics.descent - fontMetrics.ascent);
        float mFontHeight = Math.abs(fontMetrics.bottom + fontMetrics.top);
        // The baseline sits 1.5 times the absolute value of bottom plus top below the top edge.
        float y = mFontHeight + (mFontHeight / 2);

        String leftText = "00:00:00";

        if (null != mStartTime) {
            AVP_Time time;
            // Maps the thumb position back to seconds, truncated: width 720, thumb 360 and max
            // 3599 give 1799.5, which becomes an offset of 1799.
            long offset = (long) ((mThumbX / mWidth) * max);
            // The start time in seconds plus the offset is converted back to a time so it can be
            // shown as hh:mm:ss.
            long left = ProtocolDefine.getSeconds(mStartTime) + offset;
            time = ProtocolDefine.getAV_Time(left);
            leftText = String.format("%02d:%02d:%02d",
                    time.nHour,
                    time.nMinute,
                    time.nSecond);
        }

        String rightText = "00:00:00";
        if (null != mEndTime) {
            rightText = String.format("%02d:%02d:%02d", mEndTime.nHour, mEndTime.nMinute, mEndTime.nSecond);
        }
        canvas.drawText(leftText, 0, y, paint);
        // For an 8-character label, x is mWidth minus 3.5 times mFontWidth.
        canvas.drawText(rightText, mWidth - (mFontWidth * (rightText.length() - 1)) / 2, y, paint);
    }
    
    private void drawThumb(Canvas canvas) {
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mTextColor);

        
        
        //画刻度线
        RectF rect = new RectF(mThumbX - mThumbWidth / 32, 0, mThumbX + mThumbWidth / 32, mHeight - mThumbWidth);
        // A vertical line mThumbWidth/16 wide, centred on the thumb, above the bottom strip; the
        // circle below it has diameter mThumbWidth and is centred in that strip.
        canvas.drawRect(rect, paint);
        //画圆点
        canvas.drawCircle(mThumbX, mHeight - mThumbWidth / 2, mThumbWidth / 2, paint);
        
    }

    public void setProgress(float value) {
        // Only negative values are clamped, and values above max are kept as given.
        if (value < 0) {
            value = 0;
        }

        m_curPos = value;
        // For example, value 1800, max 3599 and width 720 give a thumb at about 360.1. Before
        // layout mWidth is 0, so the thumb stays at 0 while m_curPos keeps the value.
        mThumbX = value / max * mWidth;

        invalidate();
    }

    public float getProgress() {
        return m_curPos;
    }

    /** 
     * 是否可以触摸
     */
    public void setCanTouch(boolean canTouch) {
        mCanTouch = canTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar still consumes the event by returning true, so views underneath do not
        // receive it.
        if (mCanTouch == false)
            return true;

        // x is clamped to the range 0 to mWidth, so m_curPos stays between 0 and max.
        float x = event.getX();
        if (x < 0) {
            x = 0;
        }

        if (x > mWidth) {
            x = mWidth;
        }

        // Updated for every action, including a tap with no move, while mThumbX and redrawing
        // change only on ACTION_MOVE.
        m_curPos = x / mWidth * max;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                if (mSeekBarListener != null) {
                    mSeekBarListener.onStartTrackingTouch(this, x, mHeight);
                }
                setPressed(true);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSeekBarListener != null) {
                    mSeekBarListener.onStopTrackingTouch(this);
                }
                setPressed(false);
                break;
            case MotionEvent.ACTION_MOVE:
                mThumbX = x;
                invalidate();
                if (mSeekBarListener != null) {
                    mSeekBarListener.onProgressChanged(this, x, mHeight);
                }
                break;
            default:
                break;
        }
        return true;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mHeight = h;
        // w is an int, so the division truncates: both 720 and 730 give a text size of 36.
        mTextSize = w / 20;
        mThumbWidth = mHeight / 4;
        mWidth = w;
        
        // Rescales the thumb to the new width, so 360 at width 720 becomes 540 at 1080. This is
        // skipped on the first layout, when oldw is 0.
        if (oldw > 0) {
            mThumbX =(float) (mThumbX / oldw * w);
        }
    }
}
