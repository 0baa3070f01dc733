package com.mm.android.dhproxy.client;

import android.util.Log;

public class DHProxyClient {

	/**
	 * Handle from Init; any value of zero or below means not initialised, and every call then
	 * returns -1 without reaching native code.
	 */
	private int mHandle = -1;

	static {
		System.loadLibrary("DHProxyClient");
	}

	// 初始化
	public boolean init(String svraddr,int svrport,String svrkey) {
		// A failed init overwrites any earlier valid handle, so the client falls back to the
		// uninitialised state.
		mHandle = this.Init(svraddr, svrport, svrkey);
		if (mHandle <= 0) {
			return false;
		} else {
			Log.d("proxy", "" + mHandle);
			return true;
		}
	}
	
	// 初始化
	public boolean initWithName(String svraddr,int svrport,String svrkey,String username) {
		mHandle = this.InitWithName(svraddr, svrport, svrkey,username);
		if (mHandle <= 0) {
			return false;
		} else {
			Log.d("proxy", "" + mHandle);
			return true;
		}
	}

	// 添加端口
	public int addPort(String uuid, int remote_port, int local_port) {
		// All wrappers share this guard and pass mHandle as the channel number the native side
		// expects.
		if (mHandle <= 0) {
			return -1;
		} else {
			Log.d("proxy", "" + mHandle);
			return this.AddPort(uuid, mHandle, remote_port, local_port);
		}
	}

	// 删除端口
	public int delPort(int port) {
		if (mHandle <= 0) {
			return -1;
		} else {
			Log.d("proxy", "" + mHandle);
			return this.DelPort(port, mHandle);
		}
	}
	
	// 是否添加成功
	public int portStatus(int port) {
		if (mHandle <= 0) {
			return -1;
		} else {
			Log.d("proxy", "" + mHandle);
			return this.PortStatus(port, mHandle);
		}
	}
	
	// 获取连接登录状态
	public int status() {
		if (mHandle <= 0) {
			return -1;
		} else {
			Log.d("proxy", "" + mHandle);
			return this.Status(mHandle);
		}
	}
	
	// 查询设备是否在线
	public int query(String uuid) {
		if (mHandle <= 0) {
			return -1;
		} else {
			Log.d("proxy", "" + mHandle);
			return this.Query(uuid, mHandle);
		}
	}

	// 查询代理信息
	public int queryRate(int port, DHProxyRateParam rate) {
		if (mHandle <= 0) {
			return -1;
		} else {
			Log.d("proxy", "" + mHandle);
			return this.QueryRate(port, rate, mHandle);
		}
	}

	// 关闭请求连接
	public int exit() {
		// Exit does not reset mHandle, so calls made after it still reach native code with the old
		// handle.
		if (mHandle <= 0) {
			return -1;
		} else {
			Log.d("proxy", "" + mHandle);
			return this.Exit(mHandle);
		}
	}

	// 初始化 svraddr 代理服务器地址 svrport 服务器端口 svrkey ，申请账号后的注册码
	private native int Init(String svraddr,int svrport,String svrkey);

	// 初始化
	// svraddr 代理服务器地址 svrport 服务器端口 svrkey ，申请账号后的注册码 username 用户名
	private native int InitWithName(String svraddr,int svrport,String svrkey,String username);
	
	// 添加端口 
	// uuid 设备UUID
	// number 初始化调用后返回的处理通道编号
	// remote_port 设备端口
	// local_port 本地映射端口
	private native int AddPort(String uuid,int number,int remote_port,int local_port);

	// 删除端口
	// local_port 本地端口
	// number 处理号编码
	private native int DelPort(int local_port,int number);

	// 查询端口状态
	// local_port 本地端口
	// number 处理号编码
	private native int PortStatus(int local_port,int number);
	
	// 获取连接登录状态
	// number 处理号编码
	private native int Status(int number);
	
	// 查询设备是否在线
	private native int Query(String uuid,int number);
	
	// 查询代理信息
	// number 处理号编码
	private native int QueryRate(int port,DHProxyRateParam pars,int number);

	// 结束并释放资源
	// number 处理号编码
	private native int Exit(int number);
}
