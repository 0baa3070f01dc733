/*
 * Wraps a javax.crypto DES cipher around one key: encrypt turns a string into uppercase hex, and
 * decrypt turns hex back into a string. setKey(String) builds the key from the string's bytes, and
 * each encrypt or decrypt creates a new Cipher with it, so a key must be set first. Checked crypto
 * exceptions are printed and turn into a null result.
 */
package com.mm.android.hsy.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DESUtil { 

	private java.security.Key _key;
	
	/**
	 * Lowercase digits; encrypt uppercases the final string.
	 */
	private static byte[] hex = { 
		(byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', 
		(byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) 'a', (byte) 'b', 
		(byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f' 
	};


	public DESUtil() {
	}


	public DESUtil(String key) { 
		setKey(key);  
	}


	public java.security.Key getKey() { 
		return _key; 
	}


	public void setKey(java.security.Key key) {  
		_key = key;  
	} 


	/**
	 * Any failure, such as a null strKey, becomes a RuntimeException without the original cause.
	 */
	public void setKey(String strKey) {
		try {

			java.security.Key key = new SecretKeySpec(strKey.getBytes(), "DES");
			setKey(key);

		} catch (Exception e) { 
			throw new RuntimeException("Error initializing"); 
		} 
	}  


	/**
	 * Each ciphertext byte becomes two hex characters, e.g. 16 bytes give 32 characters; returns
	 * null when the cipher step fails.
	 */
	public String encrypt(String strMing) { 
		byte[] byteMi = null;  
		byteMi = encrypt(strMing.getBytes());  
		if (byteMi == null) {
			return null;
		}
		return convertToHexString(byteMi).toUpperCase(); 
	}

	/**
	 * Input whose length is a multiple of 8 is read as hex; other input goes to the cipher as raw
	 * bytes. The plaintext is uppercased, so decrypting encrypt("abc") yields "ABC".
	 */
	public String decrypt(String strMi) { 

		String strDefault = null; 
		byte[] byteMing = null;
		
		if(strMi.length() % 8 != 0)
		{
			byteMing = decrypt(strMi.getBytes());
		}
		else
		{
			byteMing = decrypt(convertToBytes(strMi));
		}
		if (byteMing == null) {
			return null;
		}
		strDefault = new String(byteMing);
		return strDefault.toUpperCase();
	} 

	private byte[] decrypt(byte[] byteMi) { 

		byte[] byteFina = null;
		Cipher  cipher; 

		try { 

			cipher = Cipher.getInstance("DES"); 
			cipher.init(Cipher.DECRYPT_MODE, _key); 
			byteFina = cipher.doFinal(byteMi);    

		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace(); 

		} catch (NoSuchPaddingException e) { 

			e.printStackTrace(); 

		} catch (InvalidKeyException e) {

			e.printStackTrace();

		} catch (IllegalBlockSizeException e) { 

			e.printStackTrace();

		} catch (BadPaddingException e) { 

			e.printStackTrace(); 
		} 

		return byteFina; 
	}


	private byte[] encrypt(byte[] byteMing) { 

		byte[] byteFina = null; 
		Cipher  cipher;
		try { 

			cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, _key);  
			byteFina = cipher.doFinal(byteMing);

		} catch (NoSuchAlgorithmException e) { 

			e.printStackTrace();
		} catch (NoSuchPaddingException e) { 
			e.printStackTrace();

		} catch (InvalidKeyException e) { 

			e.printStackTrace(); 

		} catch (IllegalBlockSizeException e) {

			e.printStackTrace(); 

		} catch (BadPaddingException e) { 

			e.printStackTrace(); 
		}  

		return byteFina; 
	}


	/**
	 * Reads two characters per byte, high nibble first: "3F" gives 0x30 | 0x0F = 0x3F. Lowercase
	 * input works because of toUpperCase; an odd last character is ignored, and non-hex characters
	 * are not rejected.
	 */
	private byte[] convertToBytes(String strContent){

		int nLength = strContent.length() ; 
		int nResultLength = nLength >> 1 ; 
		byte[] bytes = new byte[nResultLength]; 

		int nIndex = 0 ; 
		int nIndexAdd = 0 ; 
		byte[] abTemp = strContent.toUpperCase().getBytes() ; 

		for( int nIndexResult = 0 ; nIndexResult < nResultLength ; ++nIndexResult ){ 
			if ((abTemp[nIndex] >= (byte)'0') && (abTemp[nIndex] <= (byte)'9') ){
				bytes[nIndexResult] = (byte) ( (abTemp[nIndex] - (byte)'0') << 4 );
			} else {
				bytes[nIndexResult] = (byte)( (abTemp[nIndex] - (byte)'A' + (byte)10) << 4 );
			}
			if ((abTemp[nIndex+1] >= (byte)'0') && (abTemp[nIndex+1] <= (byte)'9') ){
				bytes[nIndexResult] |= (byte) ( (abTemp[nIndex+1] - (byte)'0') );
			} else {
				bytes[nIndexResult] |= (byte)( (abTemp[nIndex+1] - (byte)'A' + (byte)10) );
			}
			nIndexAdd += 2 ;
			nIndex =  nIndexAdd  ;
		}
		return bytes ;
	}


	private String convertToHexString(byte[] src){

		int l = src.length; 
		byte[] out = new byte[l << 1]; 

		for (int i = 0, j = 0; i < l; i++) {  

			// Masking into an int keeps the index in 0..15 even for negative bytes, e.g. byte -1
			// gives "ff".
			out[j++] = hex[(0xF0 & src[i]) >> 4];   
			out[j++] = hex[ 0x0F & src[i]];   
		}  

		return new String(out); 
	}
}
