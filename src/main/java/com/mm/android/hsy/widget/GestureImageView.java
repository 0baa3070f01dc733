/*
 * Draws one bitmap inside a view and lets the user pan it with one finger, pinch-zoom it with two,
 * or step the zoom through zoomIn and zoomOut. Three rectangles carry the state: mWindowRectF is
 * the fitted rect at scale 1, mNowRectF is a snapshot of the drawn rect taken at each finger down
 * and up, and mRectF is what onDraw currently draws into. Each move or zoom step derives a new
 * mRectF from mNowRectF, and setZoom and setMove keep the result covering mWindowRectF. setRect
 * rebuilds all three and resets gesture state whenever the bitmap size, view size or scale type
 * changes.
 */
package com.mm.android.hsy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

public class GestureImageView extends View {
    /**
     * center fits the bitmap inside the view and keeps its aspect ratio; full stretches it over
     * the whole view.
     */
    public static enum ScaleType {
        center, full,
    }
    
    private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";
    
    private Paint mPaint;
    private Bitmap mBitmap;
    private Context mContext;
    private Rect mRect;
    private RectF mRectF;
    /**
     * Destination rect captured at each finger down and up; drags and pinches are applied relative
     * to it, not to the last drawn frame.
     */
    private RectF mNowRectF;
    /**
     * Bounds at scale 1 that the image must keep covering while it is zoomed or dragged.
     */
    private RectF mWindowRectF;
    private int mWidth, mHeight;
    
    private float startX, startY;
    private float midX, midY;
    private float desx, desy;
    private float ZoomStartdis, ZoomEnddis;
    /**
     * Ratio of the latest accepted pinch, folded into mCurrentScale when a finger lifts.
     */
    private float ZoomScale;
    /**
     * Zoom level relative to mWindowRectF; the touch and button paths clamp it to the range 1 to
     * mMaxScale.
     */
    private float mCurrentScale = 1.0f;
    
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mMode = NONE;
    
    private int mMaxScale = 8;
    private ScaleType mScaleType = ScaleType.center;
    
    private OnGestureClickListener mListener;

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPaint = new Paint();
        mPaint.clearShadowLayer();
        mPaint.setFilterBitmap(true);
        // Initial size read from the layout attributes, 250 if absent; onSizeChanged replaces it
        // with the measured size.
        mWidth = attrs.getAttributeIntValue(NAMESPACE, "layout_width", 250);
        mHeight = attrs.getAttributeIntValue(NAMESPACE, "layout_height", 250);
    }
    
    public void setOnGestureClickListener(OnGestureClickListener listener) {
        mListener = listener;
    }
    
    /**
     * A first bitmap, or one with different dimensions, re-fits the layout and resets zoom. A
     * same-size or null bitmap only redraws, so the current zoom and pan are kept.
     */
    public void setBitmap(Bitmap bitmap) {
        if(mBitmap == null) {
            mBitmap = bitmap;
            setRect();
        } else if(bitmap != null && (bitmap.getWidth() != mBitmap.getWidth() || bitmap.getHeight() != mBitmap.getHeight())){
            mBitmap = bitmap;
            setRect();
        }else {
            mBitmap = bitmap;
            invalidate();
        }
    }
    
    public void setImageResource(int res) {
        if(mBitmap == null) {
            mBitmap = BitmapFactory.decodeResource(mContext.getResources(), res);
            setRect();
        }
        setBitmap(BitmapFactory.decodeResource(mContext.getResources(), res));
    }
    
    public void setScaleType(ScaleType type) {
        mScaleType = type;
        setRect();
    }
    
    /**
     * Values of 1 or below are ignored, and the previous limit stays (8 by default).
     */
    public void setMaxScale(int max) {
        if(max > 1) {
            mMaxScale = max;
        }
    }
    
    /**
     * Recycles the bitmap. After this mBitmap is null, so onDraw and onTouchEvent skip their work
     * and never touch the null mPaint.
     */
    public void release() {
        mContext = null;
        mPaint = null;
        if(mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        setRect();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result=false;
        if(mBitmap!=null)
        {
            // Offset from the drag start point; it is used only in DRAG mode, where startX and
            // startY were set at the down event.
            desx=event.getX()-startX;
            desy=event.getY()-startY;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                if(mCurrentScale < 1.0f) {
                    mCurrentScale = 1.0f;
                }
                // One pointer starts a drag. A second pointer switches to pinch zoom, which uses
                // the distance and midpoint of the first two pointers.
                if ((event.getPointerCount()) <= 1) {
                    mMode = DRAG;
                } else {
                    mMode = ZOOM;
                }
                
                if (mMode == DRAG) {
                    startX = event.getX();
                    startY = event.getY();
                } else if (mMode == ZOOM) {
                    ZoomStartdis = spacing(event);
                    midPoint(event);
                }
                // Snapshot of the drawn rect; every MOVE of this gesture is computed from it.
                mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Commits the pinch: scale 2 and a released ratio of 1.5 give 3, which is then
                // clamped to the range 1 to mMaxScale.
                if (mMode == ZOOM) {
                    mCurrentScale = ZoomScale*mCurrentScale;
                    if(mCurrentScale > mMaxScale) {
                        mCurrentScale = mMaxScale;
                    } else if(mCurrentScale < 1.0f) {
                        mCurrentScale = 1.0f;
                    }
                }
                mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
                mMode = NONE;
                
                // Fires on every finger lift, including the end of a drag or pinch, not only on
                // taps.
                if(mListener != null) {
                    mListener.onClick(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == DRAG) {
                    setMove(desx,desy);
                } else if (mMode == ZOOM) {
                    ZoomEnddis = spacing(event);
                    // Ratio of the current to the starting finger distance, e.g. 150 px / 100 px =
                    // 1.5, applied to mNowRectF around the starting midpoint.
                    float scale = (ZoomEnddis/ZoomStartdis);
                    // Spreading further once the limit is reached is dropped, which leaves the
                    // last frame and ZoomScale unchanged; pinching in is still allowed.
                    if((mCurrentScale * scale) >= mMaxScale && scale >= 1) {
                        break;
                    }
                    ZoomScale = scale;
                    setZoom(scale, midX, midY);
                }
                break;
            }
            // The event is consumed only while a bitmap is set.
            result = true;
        }
        
        return result;
    }
    
    /**
     * Distance between the first two pointers; it is reached only in ZOOM mode, which is entered
     * with two or more pointers down.
     */
    private float spacing(MotionEvent event) {    
        float x = event.getX(0) - event.getX(1);    
        float y = event.getY(0) - event.getY(1);    
        return FloatMath.sqrt(x * x + y * y);    
    }
    
    private void midPoint(MotionEvent event) {    
        midX = event.getX(0) + event.getX(1);    
        midY = event.getY(0) + event.getY(1);    
        midX /= 2;    
        midY /= 2;    
    }
    
    /**
     * The source rect is the whole bitmap. The destination is the aspect fit or the full view, and
     * it also becomes the window and snapshot rects, so zoom restarts at 1. With no bitmap, both
     * rects are the view bounds.
     */
    private void setRect() {
        if(mBitmap != null) {
            mRect = new Rect(0,0,mBitmap.getWidth(),mBitmap.getHeight());
            if(mScaleType == ScaleType.center) {
                mRectF = getRectToFitView(mBitmap.getWidth(), mBitmap.getHeight(), mWidth, mHeight);
            }else {
                mRectF = new RectF(0, 0, mWidth, mHeight);
            }
        }else {
            mRect = new Rect(0,0,mWidth,mHeight);
            mRectF = new RectF(0, 0, mWidth, mHeight);
        }
        mWindowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
        mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
        
        startX = 0;
        startY = 0;
        midX = 0;
        midY = 0;
        desx = 0;
        desy = 0;
        ZoomStartdis = 0;
        ZoomEnddis = 0;
        ZoomScale = 0;
        mCurrentScale = 1.0f;
        mMode = NONE;

        invalidate();
    }
    
    /**
     * Aspect fit, centered. A 400x300 bitmap in a 200x200 view gives aspect 0.75 and height 150,
     * which fits, so the rect is (0, 25, 200, 175). A 300x600 bitmap gives height 400, which is
     * too tall, so width becomes 100 and the rect is (50, 0, 150, 200).
     */
    private RectF getRectToFitView(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        RectF rect = new RectF();
        float bmpAspect = bitmapHeight / (float) bitmapWidth;
        float newFVHeight = viewWidth * bmpAspect;
        
        if (viewHeight < newFVHeight) {
            float newFVWidth = viewHeight / bmpAspect;
            rect.set((int) (viewWidth - newFVWidth) / 2, 0, (int) (viewWidth + newFVWidth) / 2, viewHeight);
        } else {
            rect.set(0, (int) (viewHeight - newFVHeight) / 2, viewWidth, (int) (viewHeight + newFVHeight) / 2);
        }
       
        return rect;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if(mBitmap != null) {
            // Fills the destination with the default paint before drawing the bitmap, so
            // transparent pixels show that fill.
            canvas.drawRect(mRectF, mPaint);
            canvas.drawBitmap(mBitmap, mRect, mRectF, mPaint);
        }
        super.onDraw(canvas);
    }
    
    /**
     * Halves the image around the window center. If that would make it smaller than the window,
     * the image snaps back to the fitted rect at scale 1. From scale 2 the half size equals the
     * window and is accepted, giving 1; from scale 1 it is refused.
     */
    public void zoomIn() {
        final float scale = 0.5f;
        float x = (mWindowRectF.left + mWindowRectF.right) / 2;
        float y = (mWindowRectF.top + mWindowRectF.bottom) / 2;
        if(setZoom(scale, x, y)) {
            mCurrentScale *= scale;
            mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
        }else {
            mCurrentScale = 1.0f;
            mRectF = new RectF(mWindowRectF.left, mWindowRectF.top, mWindowRectF.right, mWindowRectF.bottom);
            
            invalidate();
        }
    }
    
    /**
     * Doubles the image around the window center. If doubling would pass mMaxScale (e.g. 6 to 12
     * with a max of 8), the rect is built directly as the window scaled by mMaxScale about its
     * center. At the max already, nothing is redrawn.
     */
    public void zoomOut() {
        if(mCurrentScale < 1.0f) {
            mCurrentScale = 1.0f;
        }
        final float scale = 2.0f;
        float x = (mWindowRectF.left + mWindowRectF.right) / 2;
        float y = (mWindowRectF.top + mWindowRectF.bottom) / 2;
        if(mCurrentScale >= mMaxScale) {
            mCurrentScale = mMaxScale;
        }else if((mCurrentScale * scale) > mMaxScale) {
            mCurrentScale = mMaxScale;
            float left = ((1-mCurrentScale)*x+(mWindowRectF.left * mCurrentScale));
            float top = ((1-mCurrentScale)*y+(mWindowRectF.top * mCurrentScale));
            float right = ((1-mCurrentScale)*x+(mWindowRectF.right * mCurrentScale));
            float bottom = ((1-mCurrentScale)*y+(mWindowRectF.bottom * mCurrentScale));
            mRectF = new RectF(left, top, right, bottom);
            
            invalidate();
        }else {
            if(setZoom(scale, x, y)) {
                mCurrentScale *= scale;
                mNowRectF = new RectF(mRectF.left, mRectF.top, mRectF.right, mRectF.bottom);
            }
        }
    }
    
    /**
     * Scales mNowRectF by scale about (x, y): each edge becomes x + (edge - x) * scale, so edges 0
     * and 200 at scale 2 about 100 become -100 and 300. Returns false and leaves mRectF unchanged
     * if the result is shorter than the window. Otherwise it shifts the rect so no gap opens at a
     * window edge, then redraws.
     */
    private boolean setZoom(float scale, float x, float y) {
        float left = ((1-scale)*x+(mNowRectF.left * scale));
        float top = ((1-scale)*y+(mNowRectF.top * scale));
        float right = ((1-scale)*x+(mNowRectF.right * scale));
        float bottom = ((1-scale)*y+(mNowRectF.bottom * scale));
        float difX = 0.0f;
        float difY = 0.0f;
        
        // refuse a zoom that would leave the image narrower than the window
        if(right - left < mWindowRectF.right - mWindowRectF.left) {
            return false;
        }
        
        // If the image's left edge is right of the window's while its right edge is past the
        // window, the image slides left by that gap. Edges 50 and 450 against a window of 0..200
        // give difX -50, so the edges become 0 and 400. The mirror case slides it right.
        if(mWindowRectF.left < left && mWindowRectF.right < right) {
            difX = mWindowRectF.left - left;
        }else if(mWindowRectF.right > right && mWindowRectF.left > left){
            difX = mWindowRectF.right - right;
        }
        // After the shift, any edge that still lies inside the window is pinned to the window
        // edge.
        if(left + difX > mWindowRectF.left) {
            left = mWindowRectF.left;
        }else {
            left += difX;
        }
        if(right + difX < mWindowRectF.right) {
            right = mWindowRectF.right;
        }else {
            right += difX;
        }
        
        if(bottom - top < mWindowRectF.bottom - mWindowRectF.top) {
            return false;
        }
        if(mWindowRectF.top < top && mWindowRectF.bottom < bottom) {
            difY = mWindowRectF.top - top;
        }else if(mWindowRectF.bottom > bottom && mWindowRectF.top > top){
            difY = mWindowRectF.bottom - bottom;
        }
        if(top + difY > mWindowRectF.top) {
            top = mWindowRectF.top;
        }else {
            top += difY;
        }
        if(bottom + difY < mWindowRectF.bottom) {
            bottom = mWindowRectF.bottom;
        }else {
            bottom += difY;
        }

        mRectF = new RectF(left, top, right, bottom);
        invalidate();
        
        return true;
    }
    
    /**
     * difX and difY are the total offsets since the finger went down, so they are added to the
     * mNowRectF snapshot rather than to the last frame.
     */
    private void setMove(float difX, float difY) {
        float left = mNowRectF.left + difX;
        float right = mNowRectF.right + difX;
        float top = mNowRectF.top + difY;
        float bottom = mNowRectF.bottom + difY;
        // keep the previous position on an axis where the move would uncover the window
        if(mWindowRectF.left < left || mWindowRectF.right > right) {
            left = mRectF.left;
            right = mRectF.right;
        }
        if(mWindowRectF.top < top || mWindowRectF.bottom > bottom) {
            top = mRectF.top;
            bottom = mRectF.bottom;
        }
        
        mRectF = new RectF(left, top, right, bottom);    
        invalidate();
    }
    
    /**
     * Receives this view on every ACTION_UP and ACTION_POINTER_UP while a bitmap is set.
     */
    public interface OnGestureClickListener {
        void onClick(View v);
    }
}
