/*
 * The first step of wireless camera adding shows intro text whose links toggle a help view instead
 * of opening a URL. A next button asks CameraAddActivity, which getActivity() must be, to switch
 * to the wireless search fragment.
 */
package com.mm.android.hsy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.ui.CameraAddActivity;

public class CameraAddWithWirelessFragment extends Fragment implements android.view.View.OnClickListener {
	private View mViewMain = null;
	private View mViewHelp = null;
	private TextView mTextViewTop = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewMain = inflater.inflate(R.layout.fragment_adddevice_wireless, null);
		inflaterView(mViewMain);
		return mViewMain;
	}
	
	
	private void inflaterView(View viewMain) {
		//下一步
		mViewMain.findViewById(R.id.btn_next).setOnClickListener(this);
		
		mViewHelp = mViewMain.findViewById(R.id.txt_help);
		// INVISIBLE keeps the help view's space in the layout, so toggling it does not shift the
		// other views.
		mViewHelp.setVisibility(View.INVISIBLE);
		
		mTextViewTop = (TextView)mViewMain.findViewById(R.id.txt_top);
		// ClickableSpan only receives taps when the TextView has this movement method.
		mTextViewTop.setMovementMethod(LinkMovementMethod.getInstance());//使textview中的链接可点击
		CharSequence text = mTextViewTop.getText();
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		// Strips the copied spans, including the URLSpans, so the links no longer open addresses.
		// Each former link range then gets a ClickableSpan.
		ssb.clearSpans();
	    // The cast requires the layout text to be a Spannable, i.e. styled resource text. Plain
	    // text would throw ClassCastException here.
	    Spannable sp = (Spannable) text;
	    URLSpan[] urls = sp.getSpans(0, text.length(), URLSpan.class);  
	    for(URLSpan url : urls)
	    {
	        ssb.setSpan(new ClickableSpan(){

	            @Override
	            public void onClick(View widget) {
	                 // Each tap flips between VISIBLE and INVISIBLE. The view starts INVISIBLE, so
	                 // the first tap shows it.
	                 mViewHelp.setVisibility(mViewHelp.getVisibility()==View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
	            }
	        
	        }, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }
	    mTextViewTop.setText(ssb);
	    
	   
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			((CameraAddActivity)getActivity()).toWirelessSearchFragment();
			break;
		default:
			break;
		}
	}
}
