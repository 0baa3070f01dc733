/*
 * Abstract base for session control: every play, stop, pause, move, voice and heartbeat method
 * here does nothing and returns 0, so subclasses override the ones they support.
 */
package dh.android.protocol.rtsp;

public abstract class MediaSession
{
	//1.创建会话阶段，进行发送RTSP命令的工作
	public int Play(String strURL, String user)
	{
		return 0;
	}
	public int Play(String strURL)
	{
		return 0;
	}
	public int Play(String strURL,String user, String clock)
	{
		return 0;
	}
	public int Stop()
	{
		return 0;
	}
	public int Stop(String user)
	{
		return 0;
	}
	public int pause(boolean isPlay)
	{
		return 0;
	}
	public int move(String clock)
	{
		return 0;
	}
	public int move(int rangBegin)
	{
		return 0;
	}
	public int sendVoiceData(byte[] pData, int nLen)
	{
		return 0;
	}
	public int heartbeat() {
		return 0;
	}
	
}
