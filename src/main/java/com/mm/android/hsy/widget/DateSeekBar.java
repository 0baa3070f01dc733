/*
 * Draws a zoomable 24-hour timeline: a grey bar, spans from mClipRects shaded by mapping them
 * through max, hour and ten-minute ticks with labels, and a thumb made of a thin line with a
 * circle in the bottom strip. The timeline runs from mDrawStart to mDrawEnd in view pixels and may
 * be wider than the view (mSourceWidth) when zoomed. mCurrentStart, mCurrentEnd and mWidth hold
 * the committed state between gestures, while the mDraw fields follow a pan or pinch live and are
 * copied back when the finger lifts. A press near the thumb drags it and notifies the listener, a
 * press elsewhere pans, and two pointers pinch-zoom around their midpoint. onSizeChanged sets the
 * height, text size, thumb size and starting widths that the drawing and touch code depend on.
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
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DateSeekBar extends View {
	// 一天中的时间桶数
	private static final int TIME = 24;
	// 无交互
	private static final int NONE = 0;
	// 漂移
	private static final int DRAG = 1;
	// 缩放
	private static final int ZOOM = 2;

	/**
	 * Committed timeline width in pixels; it is copied from mDrawWidth when a gesture ends and is
	 * used to map max units to pixels.
	 */
	private float mWidth = 0;
	private float mHeight = 0;
	// 滑动视频帧图片宽度
	private float mThumbWidth = 0;
	// SeekBar控制视频流的进度范围
	private float max = 86400;
	// 时间刻度文本大小
	private float mTextSize = 20;
	/**
	 * X of the thumb centre in view pixels, clamped so the circle stays within [mThumbWidth/2,
	 * mWidth - mThumbWidth/2].
	 */
	private float mThumbX = 0;
	/**
	 * Position in max units; setProgress sets it, and every touch event recomputes it from the
	 * touch x.
	 */
	private float m_curPos = 0;

	private boolean mCanTouch = true;
	/**
	 * Set on each press to DRAG for one pointer or ZOOM for more, and reset to NONE when any
	 * pointer lifts.
	 */
	private int mMode = NONE;// 初始状态
	// 允许最大缩放倍数
	private int mMaxScale = 40;
	/**
	 * Committed zoom factor, kept in [1, mMaxScale] when a pinch ends; drawText reads it against
	 * the thresholds 5, 15 and 20 to choose tick density and label format.
	 */
	private float mCurrentScale = 1;
	// 起点x 终点x
	private float mCurrentStart = 0;
	/**
	 * Edges of the committed timeline; setZoom and setMove work from these so that a gesture is
	 * not compounded on every move.
	 */
	private float mCurrentEnd = 0;
	// 绘制的宽度
	private float mDrawWidth = 0;

	// 起点x 终点x
	private float mDrawStart = 0;
	/**
	 * Live edges used for drawing; after controlSide, mDrawStart <= 0 and mDrawEnd >=
	 * mSourceWidth.
	 */
	private float mDrawEnd = 0;
	// 可绘制的有效区域宽度
	private float mSourceWidth = 0;

	/**
	 * Press point of the current one-finger gesture; desx and desy are each event's offset from
	 * it, and setMove uses desx.
	 */
	private float startX;
	private float startY;
	private float desx;
	private float desy;
	/**
	 * Midpoint of the two pointers, fixed when the second finger goes down and used as the zoom
	 * anchor; oldMidX keeps it for setClipZoom.
	 */
	private float midX;
	private float midY;
	private float oldMidX;

	// 整个视图的背景颜色
	private int mBgColor = Color.rgb(61, 61, 61);
	// hasvideo部分的画笔颜色
	private int mFillColor = Color.rgb(132, 77, 11);
	// 时间刻度文本颜色
	private int mTextColor = Color.WHITE;

	/**
	 * Spans in max units to shade; null or empty means nothing is shaded.
	 */
	private ArrayList<ClipRect> mClipRects;
	/**
	 * Pointer spacing at pinch start, latest spacing, and the last accepted ratio of the two,
	 * which is multiplied into mCurrentScale when the pinch ends.
	 */
	float ZoomStartdis, ZoomEnddis, ZoomScale;

	// 通知事件接口
	public interface OnDateSeekBarChangeListener {
		/**
		 * Called while the thumb is dragged; progressX is the clamped thumb x in pixels, not max
		 * units, and seekpX receives the view height.
		 */
		public void onProgressChanged(DateSeekBar seekBar, float progressX,
				float seekpX);

		/**
		 * Called when a press lands near the thumb, with the clamped touch x and the view height.
		 */
		public void onStartTrackingTouch(DateSeekBar seekBar,
				float progressX, float seekpX);

		/**
		 * Called when a press that began near the thumb lifts or is cancelled.
		 */
		public void onStopTrackingTouch(DateSeekBar seekBar);
	}

	private OnDateSeekBarChangeListener mSeekBarListener;

	public void setOnSeekBarChangeListener(
			OnDateSeekBarChangeListener listener) {
		mSeekBarListener = listener;
	}

	public float getMax() {
		return max;
	}

	/**
	 * Values of zero or below become 1, so the divisions by max in drawFill and setProgress never
	 * divide by zero or flip sign.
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
	 * Keeps the caller's list as is and does not call invalidate, so new spans appear on the next
	 * redraw.
	 */
	public void setClipRects(final ArrayList<ClipRect> clipRects) {
		this.mClipRects = clipRects;
	}

	/**
	 * Returns the committed timeline width, which is larger than the view width when zoomed.
	 */
	public float getSeekBarWidth() {
		return mWidth;
	}

	public DateSeekBar(Context context) {
		super(context);
	}

	public DateSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Order sets layering: background, then shaded spans over it, then ticks and labels, then
		// the thumb on top.
		drawBack(canvas);
		drawFill(canvas);
		drawText(canvas);
		drawThumb(canvas);
	}

	/**
	 * Drops the spans and moves the thumb to position 0; setProgress already invalidates.
	 */
	public void clear() {
		mClipRects = null;
		setProgress(0);
		invalidate();
	}

	private void drawFill(Canvas canvas) {
		if (mClipRects == null || mClipRects.size() <= 0) {
			return;
		}
		for (ClipRect cr : mClipRects) {
			// Maps max units to pixels: with mDrawWidth 1080, max 86400 and cr.start 43200, xStart
			// is 540 + mDrawStart.
			float xStart = (mDrawWidth * cr.start) / max + mDrawStart;
			float xEnd = (mDrawWidth * cr.end) / max + mDrawStart;
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setStyle(Style.FILL);
			p.setColor(mFillColor);
			// Shading stops mThumbWidth above the bottom, leaving the black strip to the thumb
			// circle.
			RectF rf = new RectF(xStart, 0, xEnd, mHeight - mThumbWidth);
			canvas.drawRect(rf, p);
		}

	}

	/**
	 * Fills the timeline grey down to the thumb strip, then paints the bottom strip, mThumbWidth
	 * tall, black.
	 */
	private void drawBack(Canvas canvas) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Style.FILL);
		p.setColor(mBgColor);
		RectF rf = new RectF(mDrawStart, 0, mDrawEnd, mHeight - mThumbWidth);
		canvas.drawRect(rf, p);
		p.setColor(Color.BLACK);
		RectF rf2 = new RectF(mDrawStart, mHeight - mThumbWidth, mDrawEnd,
				mHeight);
		canvas.drawRect(rf2, p);
	}

	private void drawText(Canvas canvas) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Style.FILL);
		p.setColor(mTextColor);
		p.setTextAlign(Align.LEFT);
		// 精确到10分钟的单位
		float temp = mDrawWidth / TIME / 6;
		// 时间刻度文字大小默认是surface宽度的1/24
		p.setTextSize(mTextSize);
		// The font height (descent minus ascent) serves as an estimated label width for centring
		// and clamping labels.
		FontMetrics fm = p.getFontMetrics();
		float fontWidth = fm.descent - fm.ascent;

		// 文字显示底部基准线, 避开thumb视频帧图片的高度
		float loctionY = (float) (mHeight - mThumbWidth * 1.3);
		// i counts ten-minute steps: 144 per day plus the closing 24:00 mark. i/6 is the hour and
		// i%6*10 the minutes.
		for (int i = 0; i <= TIME * 6; i++) {
			float tmpx = i * temp + mDrawStart;
			// 默认显示小时数, 如00
			String text = String.format("%02d", i / 6);
			// 文字显示位置基准的左边, 居中
			float tmpTextLocX = i * temp + mDrawStart - fontWidth / 2;
			// The left clamp applies only while the timeline is not panned; the right clamp
			// compares against mDrawWidth, so a label near the end never passes that width.
			if (mDrawStart == 0 && tmpTextLocX < 0) {
				// 最左边的时间文字显示
				tmpTextLocX = 0;
				// 如果刻度值小于0,紧贴控件左侧显示
			} else if (tmpTextLocX + fontWidth > mDrawWidth) {
				// 最右边的时间文字显示
				tmpTextLocX = mDrawWidth - fontWidth;
				// 如果刻度值超出控件右侧,紧贴控件右侧显示
			}
			// TIME*6/4 is 36 steps, six hours, so i = 0, 36, 72, 108 and 144 always get a
			// full-length line and a label.
			if (i % (TIME * 6 / 4) == 0) { // 每6小时: 0,6,12,18,24
				if (mCurrentScale > 15) {
					// 时间刻度改为00:00的形式
					text = String.format("%02d:%02d", i / 6, i % 6 * 10);
				}
				canvas.drawText(text, tmpTextLocX, loctionY, p);
				// 长刻度线
				canvas.drawLine(tmpx, 0, tmpx, loctionY - mThumbWidth, p);
			} else if (i % 6 == 0) { // 每1小时
				// Other hour marks get a full line and a label only when the scale is above 5;
				// otherwise they get a half-length line with no label.
				if (mCurrentScale > 5) {
					canvas.drawLine(tmpx, 0, tmpx, loctionY - mThumbWidth, p);
					if (mCurrentScale > 15) {
						text = String.format("%02d:%02d", i / 6, i % 6 * 10);
					}
					canvas.drawText(text, tmpTextLocX, loctionY, p);
				} else {
					canvas.drawLine(tmpx, 0, tmpx, (loctionY - mThumbWidth) / 2,
							p);
				}
			} else if (mCurrentScale > 5) { // 10分钟产生刻度线,高度是长刻度的一半
				// Ten-minute marks appear only above scale 5, at half length or three quarters
				// above 20. Above 15 the half-hour mark is labelled, for example i = 15 gives
				// 02:30.
				float _y = (loctionY - mThumbWidth) / 2;
				if (mCurrentScale > 20) {
					_y = (loctionY - mThumbWidth) * 3 / 4;
				}
				canvas.drawLine(tmpx, 0, tmpx, _y, p);
				if (mCurrentScale > 15) {
					if (i % 6 == 3) {
						text = String.format("%02d:%02d", i / 6, i % 6 * 10);
						canvas.drawText(text, tmpTextLocX, loctionY, p);
					}
				}
			}
			// Above scale 20, each ten-minute cell is split into six by five short lines, one
			// every 100 seconds of timeline.
			if (mCurrentScale > 20) {
				// 每个10分钟格内再绘制5条细刻度线, 高度是长刻度的1/3
				for (int j = 1; j < 6; j++) {
					float bl = tmpx + (temp / 6) * j;
					canvas.drawLine(bl, 0, bl, (loctionY - mThumbWidth) / 3, p);
				}
			}
		}
	}

	/**
	 * Draws a bar mThumbWidth/16 wide centred on mThumbX down to the strip, and a circle of
	 * diameter mThumbWidth centred in the strip.
	 */
	private void drawThumb(Canvas canvas) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Style.FILL);
		p.setColor(mTextColor);
		RectF rf = new RectF(mThumbX - mThumbWidth / 32, 0, mThumbX
				+ mThumbWidth / 32, mHeight - mThumbWidth);
		canvas.drawRect(rf, p);
		canvas.drawCircle(mThumbX, mHeight - mThumbWidth / 2, mThumbWidth / 2,
				p);
	}

	/**
	 * Negative positions become 0. The x is pos/max*mWidth + mDrawStart, then clamped: with max
	 * 86400, mWidth 1080, mDrawStart 0 and pos 21600, x is 270.
	 */
	public void setProgress(float pos) {
		if (pos < 0) {
			pos = 0;
		}
		m_curPos = pos;
		float tmpx = pos / max * mWidth + mDrawStart;
		if (tmpx - mThumbWidth / 2 < 0) {
			tmpx = mThumbWidth / 2;
		} else if (tmpx > (mWidth - mThumbWidth / 2)) {
			tmpx = mWidth - mThumbWidth / 2;
		}
		mThumbX = tmpx;
		invalidate();
	}

	public float getProgress() {
		return m_curPos;
	}

	public void setCanTouch(boolean touch) {
		mCanTouch = touch;
	}

	/**
	 * Decided at press time; it routes the following moves to thumb dragging rather than panning.
	 */
	boolean isThumbArea = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disabled touch still consumes events, so nothing beneath the view receives them.
		if (!mCanTouch) {
			return true;
		}
		final float x = event.getX();
		final float y = event.getY();
		float tmpx = x;
		// The touch x is clamped to [0, mWidth] before it is used for position and thumb
		// placement.
		if (x < 0) {
			tmpx = 0;
		}
		if (x > mWidth) {
			tmpx = mWidth;
		}
		m_curPos = (tmpx - mDrawStart) / mWidth * max;
		desx = tmpx - startX;
		desy = y - startY;
		// 检查手势行为
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 按下
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			if (mCurrentScale < 1) {
				mCurrentScale = 1;
			}
			// The first finger gives DRAG; ACTION_POINTER_DOWN with a second finger switches to
			// ZOOM.
			if (event.getPointerCount() <= 1) {
				mMode = DRAG;
			} else {
				mMode = ZOOM;
			}
			if (mMode == DRAG) {
				startX = event.getX();
				startY = event.getY();
				// The hit test uses x only, within two thumb widths on each side of mThumbX.
				isThumbArea = isOnThumbArea(startX, startY);
				if (isThumbArea && null != mSeekBarListener) {
					mSeekBarListener.onStartTrackingTouch(this, tmpx, mHeight);
				}
			} else if (mMode == ZOOM) {
				// Records the starting spacing and the midpoint that stays fixed while zooming.
				ZoomStartdis = spacing(event);
				midPoint(event);
			}
			setPressed(true);
			break;
		// 抬起或取消
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Commits the pinch by multiplying in the last accepted ratio and clamping to [1,
			// mMaxScale], then shifts the edges so the timeline still covers the view.
			if (mMode == ZOOM) {
				mCurrentScale *= ZoomScale;
				if (mCurrentScale > mMaxScale) {
					mCurrentScale = mMaxScale;
				} else if (mCurrentScale < 1) {
					mCurrentScale = 1;
				}
				if (mDrawStart > 0) {
					mDrawEnd -= mDrawStart;
					mDrawStart = 0;
				}
				if (mDrawEnd < mSourceWidth) {
					mDrawStart += mSourceWidth - mDrawEnd;
					mDrawEnd = mSourceWidth;
				}
			}
			// Every lift, including after a pan, makes the live edges and width the new baseline
			// for the next gesture.
			mWidth = mDrawWidth;
			mCurrentStart = mDrawStart;
			mCurrentEnd = mDrawEnd;
			controlSide();
			invalidate();
			// Back to NONE, so after one finger of a pinch lifts, moves by the other finger are
			// ignored until a new press.
			mMode = NONE;
			if (isThumbArea && null != mSeekBarListener) {
				mSeekBarListener.onStopTrackingTouch(this);
			}
			isThumbArea = false;
			setPressed(false);
			break;
		// 手势按下后移动
		case MotionEvent.ACTION_MOVE:
			if (mMode == DRAG) {
				if (isThumbArea) {
					float imgx = tmpx;
					if (imgx - mThumbWidth / 2 < 0) {
						imgx = mThumbWidth / 2;
					} else if (imgx > (mWidth - mThumbWidth / 2)) {
						imgx = mWidth - mThumbWidth / 2;
					}
					mThumbX = imgx;
					invalidate();
					if (mSeekBarListener != null) {
						// The listener receives the clamped pixel x, not a value in max units.
						mSeekBarListener.onProgressChanged(this, imgx, mHeight);
					}
				} else {
					// 下面代码中起作用的 desx
					setMove(desx, desy);
				}
			} else if (mMode == ZOOM) {
				// The ratio is taken against the spacing at pinch start and applied to the
				// committed state, so moves replace the zoom rather than stack it. A ratio is used
				// only if the result stays under mMaxScale or it shrinks; otherwise the previous
				// ZoomScale stays.
				ZoomEnddis = spacing(event);
				float scale = ZoomEnddis / ZoomStartdis;
				if (mCurrentScale * scale < mMaxScale || scale < 1) {
					ZoomScale = scale;
					setZoom(scale, midX, midY);
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Text size is w/TIME in integer division, so a 1080-pixel view gives 45; the thumb is a
		// quarter of the height.
		super.onSizeChanged(w, h, oldw, oldh);
		// 初始宽度就是父布局的宽度
		mHeight = h;
		mSourceWidth = w;
		mTextSize = w / TIME;// 时间刻度文本大小默认是surface宽度的1/24
		mThumbWidth = mHeight / 4;
		// On first layout the timeline equals the view. Later resizes scale width and edges by
		// w/oldw, so a zoomed timeline keeps its zoom.
		if (mDrawWidth == 0) {
			mDrawWidth = w;
			mDrawStart = 0;
			mDrawEnd = mDrawWidth;
		} else {
			mDrawWidth = mDrawWidth * w / oldw;
			mDrawStart = mDrawStart * w / oldw;
			mDrawEnd = mDrawEnd * w / oldw;
		}
		mCurrentStart = mDrawStart;
		mCurrentEnd = mDrawEnd;
		mWidth = mDrawWidth;
		// The thumb keeps its relative place: it is scaled by w/oldw and then clamped inside the
		// timeline.
		if (oldw > 0) {
			float imgx = mThumbX / oldw * w;
			if (imgx < mThumbWidth / 2) {
				imgx = mThumbWidth / 2;
			}
			if (imgx > (mWidth - mThumbWidth / 2)) {
				imgx = mWidth - mThumbWidth / 2;
			}
			mThumbX = imgx;
		}
		// Before any position is set, the thumb starts at the leftmost spot where its circle fits.
		if (mThumbX == 0) {
			mThumbX = mThumbWidth / 2;
		}
	}

	/** 两点的距离 */
	private float spacing(MotionEvent event) {
		// Used only in ZOOM mode, which is set only while more than one pointer is down, so index
		// 1 exists.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * The midpoint is also copied to oldMidX so setClipZoom can reset the zoom around the same
	 * anchor.
	 */
	private void midPoint(MotionEvent event) {
		midX = event.getX(0) + event.getX(1);
		midY = event.getY(0) + event.getY(1);
		midX /= 2;
		midY /= 2;
		oldMidX = midX;
	}

	// y为刻度尺中线。抛弃
	private void setZoom(float zoom, float x, float y) {
		// Scales the committed width and pushes both edges away from anchor x by the factor, so
		// the point under x stays put. With edges 0 and 1080, x 540 and zoom 2, the edges become
		// -540 and 1620.
		mDrawWidth = mWidth * zoom;
		mDrawStart = x - (x - mCurrentStart) * zoom;
		mDrawEnd = x + (mCurrentEnd - x) * zoom;
		Log.e("setZoom", "zoom:" + zoom + " x:" + x + " y:" + y
				+ " mCurrentStart:" + mCurrentStart + " mCurrentEnd"
				+ mCurrentEnd);
		controlSide();
		invalidate();
	}

	/**
	 * Commits a programmatic zoom like the touch-up path, clamping scale to [1, mMaxScale]. An
	 * edge inside the view is pinned to the view bound, and controlSide then restores coverage.
	 */
	public void scaleEnd(float zoom) {
		mCurrentScale *= zoom;
		if (mCurrentScale > mMaxScale) {
			mCurrentScale = mMaxScale;
		} else if (mCurrentScale < 1) {
			mCurrentScale = 1;
		}
		if (mDrawStart > 0) {
			mDrawStart = 0;
		}
		if (mDrawEnd < mSourceWidth) {
			mDrawEnd = mSourceWidth;
		}
		mWidth = mDrawWidth;
		mCurrentStart = mDrawStart;
		mCurrentEnd = mDrawEnd;
		controlSide();
	}

	/**
	 * Resets to scale 1 around oldMidX, then zooms by the given factor around the start of the
	 * first span and commits it. The local width is read after that reset.
	 */
	public void setClipZoom(float zoom) {
		mDrawStart = 0;
		if (mCurrentScale != 1) { // 回到原始尺度
			setZoom(1 / mCurrentScale, oldMidX, 0);
			scaleEnd(1 / mCurrentScale);
		}
		if (mClipRects == null || mClipRects.size() <= 0) {
			return;
		}

		float mDrawWidth = this.mDrawWidth;
		ClipRect cr = mClipRects.get(0);
		float x = (mDrawWidth * cr.start) / max + mDrawStart;
		oldMidX = x;
		float y = (mHeight - mThumbWidth) / 2;
		setZoom(zoom, x, y);
		scaleEnd(zoom);
	}

	/**
	 * Pans the committed edges by x. If the left edge would pass 0 or the right edge would fall
	 * short of mSourceWidth, x is cut to stop there. For example, with mCurrentStart -300 and x
	 * 500, x becomes 300 and the start lands at 0.
	 */
	private void setMove(float x, float y) {
		float tmpLeft = mCurrentStart + x;
		float tmpRight = mCurrentEnd + x;
		if (tmpLeft > 0) {
			mDrawStart = 0;
			x = mDrawStart - mCurrentStart;
		} else if (tmpRight < mSourceWidth) {
			mDrawEnd = mSourceWidth;
			x = mDrawEnd - mCurrentEnd;
		}
		mDrawStart = mCurrentStart + x;
		mDrawEnd = mCurrentEnd + x;
		controlSide();
		invalidate();
	}

	/**
	 * Keeps the timeline at least as wide as the view and covering it: mDrawStart <= 0 and
	 * mDrawEnd >= mSourceWidth. For example, start 100 and end 2260 become 0 and 2160.
	 */
	private void controlSide() {
		if (mDrawWidth < mSourceWidth) {
			mDrawWidth = mSourceWidth;
			mDrawStart = 0;
			mDrawEnd = mDrawWidth - mDrawStart;
		}
		if (mDrawStart > 0) {
			mDrawEnd -= mDrawStart;
			mDrawStart = 0;
		}
		if (mDrawEnd < mSourceWidth) {
			mDrawStart += mSourceWidth - mDrawEnd;
			mDrawEnd = mSourceWidth;
		}
	}

	/**
	 * Only x is tested, against a band four thumb widths wide centred on the thumb; y is ignored.
	 */
	private boolean isOnThumbArea(float x, float y) {
		float left = mThumbX - mThumbWidth * 2;
		float right = mThumbX + mThumbWidth * 2;
		if (x >= left && x <= right) {
			return true;
		}
		return false;
	}
}
