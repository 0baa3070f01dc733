/*
 * Parses the realm and nonce from an RTSP Digest challenge header and builds the matching
 * Authorization header value. The constructor parses once; packet can then be called for each
 * request with its method and URL.
 */
package dh.android.protocol.rtsp;

import com.mm.android.hsy.util.MD5Helper;

public class RTSPAuthenticate {
	private String _nonce;
	private String	_realm;
	
	public RTSPAuthenticate(String strAuthenticate) {
		ParseAuthorization(strAuthenticate);
	}
	
	/**
	 * Skips past the first space (the scheme name), then splits on ',' and '='. Only the first
	 * '=' separates key from value, so a value may itself contain '='.
	 */
	private void ParseAuthorization(String strAuthenticate) {
		String strAuth;
		String digest = " ";
		// With no space in the header, indexOf gives -1 and substring(0) keeps the whole string.
		int nIndex = strAuthenticate.indexOf(digest);
		strAuth = strAuthenticate.substring(nIndex + digest.length());
		String[] kvs = strAuth.split(",");
		for (String kv : kvs) {
			String[] k_v = kv.split("=", 2);
			if (k_v.length < 2) {
				continue;
			}
			String key = k_v[0];
			String value = k_v[1].replace("\"", "");
			// contains rather than equals lets keys that keep the space left by the ',' split,
			// such as " nonce", still match. A field absent from the header stays null.
			if (key.contains("realm")) {
				_realm = value;
			} else if (key.contains("nonce")) {
				_nonce = value;
			}
		}
	}
	
	public String packet (String strURL, String strMethod, String strUsername, String strPassword) {
		
		String authorization = null;
		String strResponse = getMD5Response(strURL, strMethod, strUsername, strPassword);
		authorization = String.format("Digest %s=\"%s\"", "username",  strUsername);
		authorization += String.format(",%s=\"%s\"", "realm", _realm);
		authorization += String.format(",%s=\"%s\"", "nonce", _nonce);
		authorization += String.format(",%s=\"%s\"", "uri", strURL);
		authorization += String.format(",%s=\"%s\"", "response", strResponse);
		return authorization;
	}
	
	/**
	 * Digest response without qop: MD5 of "user:realm:password", then MD5 of that hex joined by
	 * ':' with the nonce and the MD5 of "method:uri".
	 */
	private String getMD5Response(String strURL, String strMethod, String strUsername, String strPassword) {
		String encodeStr = "";
		
		String s = String.format("%s:%s:%s", strUsername, _realm, strPassword);
		encodeStr = MD5Helper.encode(s);
		s = String.format("%s:%s", strMethod, strURL);
		s = MD5Helper.encode(s);
		encodeStr = String.format("%s:%s:%s", encodeStr, _nonce, s);
		encodeStr = MD5Helper.encode(encodeStr);
		
		return encodeStr;
	}
}
