package com.dh.mm.android.avplatformsdk.params;

/**
 * 本地截图输入参数
 */
public class AVP_IN_SnapLocalPicture {
    public int width;//图片宽度
    public int height;//图片高度
    /**
     * Because int defaults to 0, an unset quality also means the default.
     */
    public int quality;//截图质量，填0表示默认
    public String savePath;//截图文件路径
}
