/*
 * Draws a horizontal rounded track, an orange segment for each ClipRect range, and a bitmap thumb
 * placed by a float progress out of max. Progress maps to pixels as progress / max times the track
 * width, which is the view width minus the margin on both sides. setProgress, onSizeChanged and
 * touch moves each rebuild mThumbRectF, and onDraw paints it over the background and the segments.
 * When setCanTouch allows it, touches move the thumb and report start, move and stop to the
 * listener. Progress is stored apart from the thumb position, so a resize can place the thumb
 * again from the saved progress.
 */
package com.mm.android.hsy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class VideoSeekBar extends View {

    /**
     * The float arguments that onTouchEvent passes are the touch x in pixels, clamped to the view,
     * and the view height, not a progress value.
     */
    public interface OnDVRSeekBarChangeListener {
        public void onProgressChanged(VideoSeekBar seekBar, float progress, float h);

        public void onStartTrackingTouch(VideoSeekBar seekBar, float progress, float h);

        public void onStopTrackingTouch(VideoSeekBar seekBar);
    }

    private OnDVRSeekBarChangeListener mSeekBarListener;
    private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";

    private ArrayList<ClipRect> mClipRects;// 剪开的区域

    private Bitmap mThumb;
    /**
     * Track height in pixels; it is also the diameter of the half-circle caps at each end of the
     * background and of each segment.
     */
    private int SEEKBARHEIGHT = 10;

    private float mMargin = 0;// seekbar边距
    private float mThumbTop = 0;
    private float mSeekTop = 0;
    private Rect mThumbRect;
    private RectF mThumbRectF;
    private float mWidth = 0;

    private float mHeight = 0;

    /**
     * Progress value at the right end of the track; every progress-to-pixel conversion divides by
     * it.
     */
    private float max = 100;

    private float mThumbX = mMargin;

    private float m_curPos = 0;

    /**
     * When false, setProgress shifts the thumb left by half its width so it sits centered over any
     * nonzero position; when true, the thumb's left edge sits at the position.
     */
    private boolean mBDVR = true;

    /**
     * While false, onTouchEvent still consumes touches but ignores them.
     */
    private boolean mCanTouch = true;

    public float getMax() {
        return max;
    }

    /**
     * Values of zero or below become 1, so the divisions by max in drawFill and setProgress stay
     * finite.
     */
    public void setMax(float max) {
        this.max = max;
        if (this.max <= 0) {
            this.max = 1;
        }
    }

    public ArrayList<ClipRect> getClipRects() {
        return mClipRects;
    }

    /**
     * Stores the given list itself; changes show only on the next draw, and this setter does not
     * call invalidate.
     */
    public void setClipRects(ArrayList<ClipRect> clipLinkedlist) {
        mClipRects = clipLinkedlist;
    }

    public VideoSeekBar(Context context) {
        super(context);
    }

    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Thumb image and padding are read from android:thumb and android:padding; the
        // one-argument constructor leaves mThumb null; onDraw and onSizeChanged skip the thumb
        // then, but setProgress calls methods on it.
        int id = attrs.getAttributeResourceValue(NAMESPACE, "thumb", 0);
        mThumb = BitmapFactory.decodeResource(getResources(), id);
        int padding = attrs.getAttributeResourceValue(NAMESPACE, "padding", 0);
        if (padding != 0) {
            this.mMargin = padding;
        }
    }

    public void setOnSeekBarChangeListener(OnDVRSeekBarChangeListener l) {
        mSeekBarListener = l;
    }

    /**
     * Usable track length: a 500 px wide view with a 10 px margin gives 480.
     */
    public float getSeekBarWidth() {
        return mWidth - 2 * mMargin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The thumb and the track are centered vertically on every frame from the current height;
        // a negative offset is clamped to 0 when the view is shorter than the image or the track.
        if (mThumb != null) {
            mThumbTop = (mHeight - mThumb.getHeight()) / 2 > 0 ? (mHeight - mThumb.getHeight()) / 2
                    : 0;
        }
        mSeekTop = (mHeight - SEEKBARHEIGHT) / 2 > 0 ? (mHeight - SEEKBARHEIGHT) / 2 : 0;
        // The background goes first, so the segments and then the thumb paint over it.
        drawBack(canvas);

        drawFill(canvas);

        // 绘制拖动的图标
        if (mThumb != null) {
            // The source rectangle covers the whole bitmap and is created once; the first
            // destination at the left margin is used only until setProgress, a touch move or a
            // resize replaces mThumbRectF.
            if (mThumbRect == null) {
                mThumbRect = new Rect(0, 0, mThumb.getWidth(), mThumb.getHeight());
                mThumbRectF = new RectF(mMargin, mThumbTop, mMargin + mThumb.getWidth(),
                        mThumb.getHeight() + mThumbTop);
            }
            // 应用程序区中draw一张图片
            canvas.drawBitmap(mThumb, mThumbRect, mThumbRectF, new Paint());
        }
    }

    public void clear() {
        mClipRects = null;
        this.setProgress(0);
        invalidate();
    }

    private void drawFill(Canvas canvas) {
        if (mClipRects != null && mClipRects.size() > 0) {
            for (int i = 0; i < mClipRects.size(); i++) {
                // Segment ends are progress values mapped to pixels: with max 100, a 480 px track
                // and a margin of 10, start 25 gives 480*25/100+10 = 130.
                float start = getSeekBarWidth() * mClipRects.get(i).start / max + mMargin;
                float end = getSeekBarWidth() * mClipRects.get(i).end / max + mMargin;
                // Left cap: a half circle at the segment start, inset by half a pixel top and
                // bottom; the body rectangle starts near the cap's center so the two overlap.
                RectF ovalLeft = new RectF(start, mSeekTop + 0.5f, SEEKBARHEIGHT + start,
                        SEEKBARHEIGHT + mSeekTop - 0.5f);
                Paint paintLeft = new Paint();
                paintLeft.setAntiAlias(true);
                paintLeft.setStyle(Paint.Style.FILL);
                // The gradient runs from y 0 to SEEKBARHEIGHT in canvas coordinates, not from
                // mSeekTop.
                LinearGradient lgLeft = new LinearGradient(0, 0, 0, SEEKBARHEIGHT, 0xffcb6400,
                        0xffea7400, Shader.TileMode.CLAMP);
                paintLeft.setShader(lgLeft);
                // 画左边圆弧
                canvas.drawArc(ovalLeft, 90, 180, true, paintLeft);
                // 画中间长方形,注意宽度为圆的两个半径+margin减去
                canvas.drawRect(
                        (SEEKBARHEIGHT + start + start) / 2 - 1,
                        mSeekTop + 0.5f,
                        end - SEEKBARHEIGHT / 2 - mMargin,
                        SEEKBARHEIGHT + mSeekTop - 0.5f,
                        paintLeft);
                // 画右边圆弧
                RectF ovalRight = new RectF(end - SEEKBARHEIGHT - mMargin, mSeekTop, end - mMargin,
                        SEEKBARHEIGHT + mSeekTop);
                // Right cap: the half circle from 270 degrees through 180 degrees of sweep; its
                // box ends mMargin to the left of the segment end.
                canvas.drawArc(ovalRight, 270, 180, true, paintLeft);
            }
        }
    }

    /**
     * 绘制进度条背景
     * 
     * @param canvas
     */
    private void drawBack(Canvas canvas) {
        // 画左边圆弧
        RectF ovalLeft = new RectF(mMargin, mSeekTop, mMargin + SEEKBARHEIGHT + 1, SEEKBARHEIGHT
                + mSeekTop);
        Paint paintLeft = new Paint();
        paintLeft.setAntiAlias(true);
        paintLeft.setStyle(Paint.Style.FILL);
        // A grey vertical gradient for the full track; the segments use the same shapes with an
        // orange gradient.
        LinearGradient lgLeft = new LinearGradient(0, 0, 0, SEEKBARHEIGHT, 0xff818172, 0xff9a9a8f,
                Shader.TileMode.CLAMP);
        paintLeft.setShader(lgLeft);
        // 画左边圆弧
        canvas.drawArc(ovalLeft, 90, 180, true, paintLeft);
        // 画中间长方形,注意宽度为圆的两个半径+margin减去
        canvas.drawRect(
                (mMargin + (mMargin + SEEKBARHEIGHT)) / 2,
                mSeekTop,
                mWidth - SEEKBARHEIGHT / 2 - mMargin,
                mSeekTop + SEEKBARHEIGHT,
                paintLeft);
        // 画右边圆弧
        RectF ovalRight = new RectF(mWidth - SEEKBARHEIGHT - mMargin, mSeekTop, mWidth - mMargin,
                SEEKBARHEIGHT + mSeekTop);
        // The caps at mMargin and at mWidth - mMargin bound the same span that getSeekBarWidth
        // measures.
        canvas.drawArc(ovalRight, 270, 180, true, paintLeft);
    }

    public void setProgress(float pos) {
        if (pos < 0) {
            pos = 0;
        }
        // The progress is stored before conversion; negative values are clamped to 0, but values
        // above max are kept as given, and getProgress returns this stored value.
        m_curPos = pos;
        // Example: max 100, a 480 px track and pos 25 give curX 120; with mBDVR false and a 20 px
        // thumb it becomes 110.
        float curX = pos / max * getSeekBarWidth();
        if (!mBDVR) {
            if (pos != 0) {
                curX = curX - mThumb.getWidth() / 2;
                if (curX < 0) {
                    curX = 0;
                }
            }

        }
        // Keeps the thumb's right edge inside the track: with a 480 px track and a 20 px thumb,
        // curX tops out at 460.
        if (curX > (getSeekBarWidth() - mThumb.getWidth())) {
            curX = getSeekBarWidth() - mThumb.getWidth();
        }
        mThumbRectF = new RectF(curX, mThumbTop, mThumb.getWidth() + curX, mThumb.getHeight()
                + mThumbTop);
        mThumbX = curX;

        // Only asks for a redraw; setting the progress from code fires no listener callback.
        this.invalidate();

    }

    public void setDVR(boolean dvr) {
        this.mBDVR = dvr;
    }

    public float getProgress() {
        return m_curPos;
    }

    public void setCanTouch(boolean bCanTouch) {
        mCanTouch = bCanTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCanTouch) {
            float x = event.getX();
            if (x < 0) {
                x = 0;
            }
            if (x > mWidth) {
                x = mWidth;
            }

            // Progress comes from the clamped x over the full view width, ignoring the margin, on
            // every action including down and up: x 250 on a 500 px view with max 100 gives 50.
            m_curPos = (x / mWidth) * max;

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (mSeekBarListener != null) {
                    mSeekBarListener.onStartTrackingTouch(this, x, mHeight);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // During a drag, the thumb's left edge is held between mMargin and mWidth -
                // mMargin - thumb width; the listener gets this clamped x, while m_curPos keeps
                // the value computed before the clamp.
                if (x <= mMargin) {
                    x = mMargin;
                } else if (x > mWidth - mMargin - mThumb.getWidth()) {
                    x = mWidth - mMargin - mThumb.getWidth();
                }

                mThumbRectF = new RectF(x, mThumbTop, mThumb.getWidth() + x, mThumb.getHeight()
                        + mThumbTop);
                mThumbX = x;
                invalidate();// 重画组件

                if (mSeekBarListener != null) {
                    mSeekBarListener.onProgressChanged(this, x, mHeight);
                }
                break;
            // Cancel is handled like up, so the listener gets a stop call whether the gesture is
            // lifted or canceled.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mSeekBarListener != null) {
                    mSeekBarListener.onStopTrackingTouch(this);
                }
                setPressed(false);
                break;
            default:
                break;
            }

        }
        // Returns true even when touch is off, so the view keeps receiving the rest of each
        // gesture.
        return true;
    }

    // 当组件的大小被改变时回调此方法
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;
        mWidth = w;
        // Scales the old thumb x by the ratio of the new track width to the old one, truncated to
        // an int.
        int curX = (int) (((float) mThumbX) / (oldw - mMargin * 2) * (w - mMargin * 2));
        if (mThumb != null) {
            mThumbRectF = new RectF(curX, mThumbTop, mThumb.getWidth() + curX, mThumb.getHeight()
                    + mThumbTop);
        }
        mThumbX = curX;

        // When a thumb exists, setProgress then recomputes the position from the stored progress
        // and the new width, replacing the scaled value.
        if (mThumb != null) {
            setProgress(m_curPos);
        }

        invalidate();// 重画组件
    }
}
