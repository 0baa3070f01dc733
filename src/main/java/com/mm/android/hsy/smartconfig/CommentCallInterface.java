/*
 * Callback contract for a component that needs a crop size and offset, a Handler and a decode
 * result sink.
 */
package com.mm.android.hsy.smartconfig;

import android.os.Handler;

public interface CommentCallInterface {
    public int getCropWidth();
    public int getCropHeight();
    public int getX();
    public int getY();
    public Handler getHandler();
    /**
     * Receives the decoded text as a String.
     */
    public void handleDecode(String decode);
    public boolean isNeedCapture();
}
