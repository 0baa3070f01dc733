/*
 * Shows one image, downloaded from the intent's "url" extra, in a zoomable GestureImageView, with
 * the "type" extra as the title. The download runs once, on the first onStart, in a worker thread
 * that decodes into mBitmap and posts REFRESH_IMAGE; the handler sets the bitmap on the view
 * unless the activity is finishing or the bitmap is recycled. Landscape hides the title and goes
 * full screen, portrait restores them, and both re-apply the bitmap. clear releases the dialog,
 * pending messages, bitmap and worker, and runs from the title back button and from onDestroy.
 */
package com.mm.android.hsy.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.util.Utils;
import com.mm.android.hsy.widget.DialogHelper;
import com.mm.android.hsy.widget.GestureImageView;

public class MessageShowActivity extends BaseFragmentActivity {
    private static final int REFRESH_IMAGE = 100;
    private String mUrl;
    private GestureImageView mGestureView;
    private Thread mNetThread;
    private Bitmap mBitmap;
    /**
     * Stops a later onStart, such as after returning from another screen, from downloading again.
     */
    private boolean mIsFirst = true;
    private View mTitleLayout;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(!isFinishing()) {
                switch(msg.what) {
                case REFRESH_IMAGE:
                    if(null != mBitmap && !mBitmap.isRecycled())
                        mGestureView.setBitmap(mBitmap);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_image);
        initData();
        initUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(mIsFirst) {
            getBitmap();
            mIsFirst = false;
        }
    }

    @Override
    protected void onDestroy() {
        clear();
        super.onDestroy();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            Utils.setFullScreen(this);
            mTitleLayout.setVisibility(View.GONE);
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Utils.quitFullScreen(this);
            mTitleLayout.setVisibility(View.VISIBLE);
        }
        // This callback only runs when the activity handles orientation changes itself; re-posting
        // REFRESH_IMAGE hands the same bitmap to the view after the title bar is shown or hidden.
        if(null != mHandler) {
            mHandler.sendEmptyMessage(REFRESH_IMAGE);
        }
        super.onConfigurationChanged(newConfig);
    }

    private void initData() {
        mUrl = getIntent().getStringExtra("url");
    }

    private void initUI() {
        initTitle();
    }

    private void initTitle() {
    	mTitleLayout = findViewById(R.id.title_preview);
        View left = findViewById(R.id.title_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        String type = getIntent().getStringExtra("type");
        TextView center = (TextView) findViewById(R.id.title_center);
        center.setText(type);
        mGestureView = (GestureImageView) findViewById(R.id.push_image);
    }

    private void getBitmap() {
        if (null != mUrl) {
            if (null == mNetThread  || !mNetThread.isAlive()) {
                cancelThread();
                boolean show = DialogHelper.instance().showProgressDialog(
                        this, false);
                // If the progress dialog could not be shown, no download starts.
                if(show) {
                    mNetThread = new Thread() {
                        @Override
                        public void run() {
                            mBitmap = BitmapFactory.decodeStream(Utils
                                    .getInputStream(mUrl));
                            if(null != mBitmap)
                                mHandler.sendEmptyMessage(REFRESH_IMAGE);
                            // The dialog closes whether or not decoding succeeded; a null bitmap
                            // posts nothing.
                            DialogHelper.instance().dismissProgressDialog();
                        }
                    };
                    mNetThread.start();
                }
            }
        }
    }

    private void cancelThread() {
        if (null != mNetThread) {
            mNetThread.interrupt();
            mNetThread = null;
        }
    }

    private void clearBitmap() {
        // The isRecycled guard and the null reset stop a second recycle when clear runs twice, as
        // it does after exit is followed by onDestroy.
        if(null != mBitmap && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Pending messages are removed and the view is detached before recycling, so nothing draws the
     * recycled bitmap. The worker is interrupted last.
     */
    private void clear() {
        DialogHelper.instance().dismissProgressDialog();
        if (null != mHandler) {
            mHandler.removeMessages(REFRESH_IMAGE);
        }
        mGestureView.setBitmap(null);
        clearBitmap();
        cancelThread();
    }

    private void exit() {
        clear();
        finish();
    }
}
