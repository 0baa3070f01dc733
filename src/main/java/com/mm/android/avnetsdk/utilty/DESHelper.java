/*
 * Provides one lazily created shared instance that builds two fixed 8-character keys when it is
 * constructed. It encrypts and decrypts strings with one of those keys, or with a key the caller
 * supplies after forcing that key to 8 characters. Each call uses a fresh DESUtil, so calls share
 * no cipher state.
 */
package com.mm.android.avnetsdk.utilty;

import com.mm.android.hsy.util.DESUtil;

public class DESHelper {
	// key types
	public static final int NetworkKey = 0;
	public static final int LocalKey = 1;

	/**
	 * Created once by instance(). The check outside the lock skips locking after the first call,
	 * and the check inside keeps a second thread from building another object.
	 */
	private static DESHelper _instance = null;
	private static byte[] _instanceLock = new byte[0];
	private static int[] _key1 = { 0, 0, 0, 0, 0, 0, 0, 0 };
	private static int[] _key2 = { 0, 0, 0, 0, 0, 0, 0, 0 };

	private String _networkKey; // the key for network
	private String _localKey;   // the key for local

	// instance
	public static DESHelper instance() {
		if (_instance == null) {
			synchronized (_instanceLock) {
				if (_instance == null) {
					_instance = new DESHelper();
				}
			}
		}
		return _instance;
	}

	private DESHelper() {
		initializeKeys();
	}

	// initialize keys
	private void initializeKeys() {
		initializeNetworkKey();
		initializeLocalKey();
	}

	// initialize the key for local
	private void initializeLocalKey() {
		byte[] buffer = new byte[8];
		for ( int index = 7; index >= 0; index -- )
		{
			// Reverses the source table and subtracts a position offset: index 7 takes element 0
			// minus 1, and index 0 takes element 7 minus 8.
			buffer[index] = (byte)( _key1[8 - index - 1] - ( 8 - index ) );
		}
		
		_localKey = new String( buffer );
	}

	// initialize the key for network
	private void initializeNetworkKey() {
		byte[] buffer = new byte[8];
		for ( int index = 7; index >= 0; index -- )
		{
			buffer[index] = (byte)( _key2[8 - index - 1] - ( 8 - index ) );
		}
		
		_networkKey = new String( buffer );
	}

	// encrypt
	public String encrypt(String content, int type) {
		DESUtil des = new DESUtil();
		// Any type other than LocalKey selects the network key, not only NetworkKey; for example,
		// 5 uses the network key.
		des.setKey(type == DESHelper.LocalKey ? _localKey : _networkKey);
		return des.encrypt(content);
	}

	// decrypt
	public String decrypt(String content, int type) {
		DESUtil des = new DESUtil();
		des.setKey(type == DESHelper.LocalKey ? _localKey : _networkKey);
		return des.decrypt(content);
	}
	
	public String encryptWithKey(String content, String key) {
		if (key == null) {
			return null;
		}
		
		// Forces the key to exactly 8 characters: longer keys are cut and shorter ones are padded
		// on the right with '0', so "abc" becomes "abc00000".
		int len = key.length();
		if (len > 8) {
			key = key.substring(0, 8);
		} else if (len < 8) {
			for (int i = 0; i < 8 - len; i++) {
				key += "0";
			}
		}
		
		DESUtil des = new DESUtil();
		des.setKey(key);
		return des.encrypt(content);
	}
	
	public String decryptWithKey(String content, String key) {
		if (key == null) {
			return null;
		}
		
		// Uses the same 8-character rule as encryptWithKey, so a key given to both methods ends up
		// with the same padding or truncation.
		int len = key.length();
		if (len > 8) {
			key = key.substring(0, 8);
		} else if (len < 8) {
			for (int i = 0; i < 8 - len; i++) {
				key += "0";
			}
		}
		
		DESUtil des = new DESUtil();
		des.setKey(key);
		return des.decrypt(content);
	}
}
