/*
 * Request for a snapshot from a remote camera, saved as a JPEG at savePath, with the outcome
 * delivered asynchronously through the listener.
 */
package com.dh.mm.android.avplatformsdk.params;

import com.dh.mm.android.avplatformsdk.IAVPSnapRemotePicListener;

/**
 * 远程截图输入参数
 */
public class AVP_IN_SnapRemotePicture {
    public String cameraID;//设备的唯一ID
    public int width;//图片的宽度，该值如果为0时，默认抓取原始的大小的图片，按照分辨率大小指定
    public int height;//图片的高度，该值如果为0时，默认抓取原始的大小的图片，按照分辨率大小指定
    public int quality;//截图质量，范围0-100
    public String savePath; //截图文件保存路径.格式为jpg
    public IAVPSnapRemotePicListener remoteSnapPicListener;//截图异步结果回调
}
