/*
 * Provides one lazily created shared instance that builds two 8-byte key strings at construction.
 * It encrypts or decrypts text either with the built-in key chosen by NetworkKey/LocalKey or with
 * a caller key normalised to 8 characters. Each call creates a new DESUtil, so no cipher state is
 * kept between calls.
 */
package com.mm.android.hsy.util;

public class DESHelper {
	private static byte[] _instanceLock = new byte[0];
	private String _localKey;
	private String _networkKey;
	private static DESHelper _instance;
	private static int[] _key1={0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	private static int[] _key2={0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	public final static int NetworkKey=0;
	public final static int LocalKey=1;
	
	/**
	 * The inner null check under _instanceLock ensures that threads racing past the outer check
	 * create only one instance.
	 */
	public static DESHelper instance(){
		if(_instance==null){
			synchronized(_instanceLock){
				if(_instance==null){
					_instance=new DESHelper();
				}
			}
		}
		return _instance;
	}
	
	private DESHelper(){
		initializeKeys();
	}
	private void initializeKeys(){
		initializeNetworkKey();
		initializeLocalKey();
	}
	// Key bytes are stored reversed and offset by their position
	private void initializeLocalKey(){
				
		byte[] bs= new byte[8];
		 for (int i = 8 - 1; i >= 0; i--) {
	        	// Position i takes array element 8-i-1 minus (8-i): i=7 uses element 0 minus 1,
	        	// and i=0 uses element 7 minus 8.
	        	bs[i] = (byte)((char)_key1[8-i-1] - (char)(8 - i));
	        }
		 // Converted with the platform default charset.
		 _localKey=new String(bs);
	
		
	}
	private void initializeNetworkKey(){
		
		byte[] bs= new byte[8];
		for (int i = 8 - 1; i >= 0; i--) {
        	bs[i] = (byte)((char)_key2[8-i-1] - (char)(8 - i));
        }
		 _networkKey=new String(bs);
		
	}
	
	public String encrypt(String cleanText,int keyCategory){
		DESUtil des=new DESUtil();
		
		// Any keyCategory other than LocalKey selects the network key.
		des.setKey(keyCategory==LocalKey?_localKey:_networkKey);
		return des.encrypt(cleanText);
		
	}
	public String decrypt(String encryptedText,int keyCategory){
		DESUtil des=new DESUtil();
		des.setKey(keyCategory==LocalKey?_localKey:_networkKey);
		return des.decrypt(encryptedText);
	}
	
	/**
	 * 对内容进行加密
	 * 
	 * @param cleanText --输入内容
	 * @param key --加密的Key，超过8位截断，不足8位补0
	 * @return 加密结果，key为null时返回null
	 */
	public String encryptWithKey(String cleanText,String key)
	{
		if (key == null) 	
			return null; 
		DESUtil des=null;
		int keyLengh = key.length();
		// Forces exactly 8 characters: "abc" becomes "abc00000" and "abcdefghij" becomes
		// "abcdefgh".
		if(keyLengh >8) {
			key = key.substring(0, 8);
		} else if(keyLengh <8) { 
			for(int i = 0; i < (8 - keyLengh); ++i) {
				key = key + "0";
			} 
		} 
		des = new DESUtil();
		des.setKey(key);
		return des.encrypt(cleanText);
	}
	
	/**
	 * 对内容进行解密
	 * 
	 * @param encryptedText --输入内容
	 * @param key --解密的Key，超过8位截断，不足8位补0
	 * @return 解密结果，key为null时返回null
	 */
	
	public String decryptWithKey(String encryptedText,String key)
	{
		// Uses the same normalisation as encryptWithKey, so the same key string decrypts what it
		// encrypted.
		if (key == null) 		return null;
		DESUtil des=null;
		int keyLengh = key.length();
		if(keyLengh >8) {
			key = key.substring(0, 8);
		} else if(keyLengh <8) { 
			for(int i = 0; i < (8 - keyLengh); ++i) {
				key = key + "0";
			}
		} 
		des = new DESUtil(); 
		des.setKey(key);
		return des.decrypt(encryptedText);
		
	}
}
