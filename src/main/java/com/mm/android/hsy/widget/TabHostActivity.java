/*
 * An abstract tab activity that builds its tabs from subclass callbacks. onCreate runs prepare
 * first, then adds an optional top view, then creates one tab per index up to getTabItemCount.
 * Each tab gets an inflated tab_item indicator, filled through the text or image callback chosen
 * by mIconType, with getTabItemId as its tag and getTabItemIntent as its content. Tab switches are
 * then forwarded to onTabHostChanged.
 */
package com.mm.android.hsy.widget;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mm.android.gzyd.R;

public abstract class TabHostActivity extends TabActivity {
    private TabHost mTabHost;
    private LayoutInflater mLayoutflater;
    private TabWidget mTabWidget;
    
    /**
     * 0 fills indicators through the TextView callback and 1 through the ImageView callback; any
     * other value leaves them unfilled. It must be set before initTabSpec runs, for example in
     * prepare.
     */
    protected int mIconType = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Tabhost);
        mLayoutflater = getLayoutInflater();
        mTabHost = getTabHost();
        mTabWidget = getTabWidget();
        mTabWidget.setStripEnabled(false);
        
        // prepare runs first so subclass setup, such as choosing mIconType, takes effect before
        // the top view and tabs are built.
        prepare();
        initTop();
        initTabSpec();
        // Registered only after all tabs have been added, so the hook sees only later tab
        // switches.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                TabHostActivity.this.onTabHostChanged(tabId);
            }
        });
    }

    private void initTop() {
        View view = getTop();
        if (view != null) {
            // The layout must contain a LinearLayout with id tab_top, but it is looked up only
            // when getTop returns a view.
            LinearLayout top = (LinearLayout) findViewById(R.id.tab_top);
            top.addView(view);
        }
    }

    private void initTabSpec() {
        View iconV = null;
        TextView iconTv = null;
        ImageView iconImg = null;
        String tIcon = null;
        Button iconMsg = null;

        int itemCount = getTabItemCount();
        for (int i = 0; i < itemCount; i++) {
            iconV = mLayoutflater.inflate(R.layout.tab_item, null);
            
            if (mIconType == 0) { // 文字
                iconTv = (TextView) iconV.findViewById(R.id.tab_item_tv);
                iconMsg = (Button) iconV.findViewById(R.id.tab_item_message);
                this.setTabItemTextView(iconTv, iconMsg, i);
            } else if (mIconType == 1) { // 图片
                iconImg = (ImageView) iconV.findViewById(R.id.tab_item_img);
                iconMsg = (Button) iconV.findViewById(R.id.tab_item_message);
                this.setTabItemTextView(iconImg, iconMsg, i);
            }


            // The id becomes the tab tag, which is also the value passed to onTabHostChanged.
            tIcon = this.getTabItemId(i);
            TabHost.TabSpec tTaspec = mTabHost.newTabSpec(tIcon);
            tTaspec.setIndicator(iconV);
            // Each tab's content is the activity started from the intent returned for its index.
            tTaspec.setContent(this.getTabItemIntent(i));
            mTabHost.addTab(tTaspec);
        }
    }
    
    protected void prepare() {
    }
    
    protected View getTop() {
        return null;
    }
    
    protected abstract void setTabItemTextView(TextView tv, Button msgTv, int i);
    /**
     * Overload used when mIconType is 1, receiving the tab's ImageView and message button.
     */
    protected abstract void setTabItemTextView(ImageView img, Button imgTv, int i);
    protected abstract int getTabItemCount();
    protected abstract String getTabItemId(int i);

    protected abstract Intent getTabItemIntent(int i);
    
    protected int getTabCount() {
    	return mTabHost.getTabWidget().getTabCount();
    }
    
    protected void setCurrentTab(int i) {
    	mTabHost.setCurrentTab(i);
    }
    /**
     * Acts on the tab widget directly, whereas setCurrentTab goes through the TabHost.
     */
    protected void focusCurrentTab(int i) {
        mTabWidget.focusCurrentTab(i);
    }
    /**
     * Empty by default; subclasses override it to react when the user switches tabs.
     */
    protected void onTabHostChanged(String tabId) {
        
    }
}
