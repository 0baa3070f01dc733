package com.dh.mm.android.avplatformsdk.params;

/**
 * 云台控制类型
 */
public class AVP_PTZ_Type {
    /**
     * The codes run contiguously from 1 to 14 with no gaps; 0 is not a direction.
     */
    public static final int Up = 1;//向上
    public static final int Down = 2;//向下
    public static final int Left = 3;//向左
    public static final int Right = 4;//向右
    public static final int LeftUp = 5;//向左上
    public static final int LeftDown = 6;//向左下
    public static final int RightUp = 7;//向右上
    public static final int RightDown = 8;//向右下
    /**
     * Zoom, focus and aperture each come as an Add/Dec pair with adjacent codes.
     */
    public static final int ZoomAdd = 9;//放大
    public static final int ZoomDec = 10;//缩小
    public static final int FocusAdd = 11;//拉近
    public static final int FocusDec = 12;//拉远
    public static final int ApertureAdd = 13;//调清晰
    public static final int ApertureDec = 14;//调模糊
}
