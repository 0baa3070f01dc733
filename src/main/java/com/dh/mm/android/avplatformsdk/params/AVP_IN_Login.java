package com.dh.mm.android.avplatformsdk.params;

/**
 * 设备登录接口输入参数
 */
public class AVP_IN_Login {
    public String username;//用户名称
    public String password;//用户密码
    /**
     * Every int field here, timeout included, is 0 unless the caller sets it.
     */
    public int userId; //用户ID
    public int timeout;//超时时间
}
