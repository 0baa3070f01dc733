/*
 * Finds devices on the local network by repeatedly broadcasting a UDP query and parsing the
 * replies, and can push Wi-Fi settings to a device as an XML message. startSearchLanDevice picks
 * the payload and port from currentSearchType, opens one shared socket, then starts a sender
 * thread and, through LanDeviceFound, a receiver thread on that same socket. The receiver turns
 * each valid reply into a LanDevice for the listener. The sender stops when isFound is set or its
 * send count runs out, then closes the socket, which ends the receiver, and posts result messages
 * to the Handler. setCurrentSearchType has to be called before a search starts for it to take
 * effect.
 */
package com.mm.android.hsy.util;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.mm.android.avnetsdk.param.LanDevice;
import com.mm.android.avnetsdk.param.SearchLanDeviceListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class SearchDeviceHelper {
	
	/**
	 * Read by both worker threads as a stop flag; it is reset when a search starts and otherwise
	 * changes only through setFound.
	 */
	private boolean isFound = false;
	/**
	 * Set by the sender thread just before it closes the socket, so the receiver loop stops.
	 */
	private boolean isClose = false;
	
    /**
     * Socket shared by the sender and receiver threads; a new one is made at search start only
     * when this is null or closed.
     */
    private DatagramSocket dgs = null;
    /**
     * Used both as the local bind port and as the destination port; the init methods overwrite it
     * before each search.
     */
    private int port = 5050;
    /**
     * Broadcast destination, which the system property lan.search.address can override.
     */
    private String subnet = System.getProperty("lan.search.address", "255.255.255.255");
    /**
     * Payload that send() transmits: the search query after an init method, or the Wi-Fi config
     * XML after setWifiForGB.
     */
    private byte[] dhBytes = null;
    private String gbByte = "<?xml version='1.0' encoding='UTF-8'?><Query><CmdType>SApInfo</CmdType><SN>1</SN></Query>";
    
    public static final int MSG_SEARCH_DEVICE_OK = 208;
    public static final int MSG_SEARCH_DEVICE_FAIL = 209;
    public static final int SEARCH_FINISH = 100;
    
	private static String SerialNoName = "SerialNo:";
	private static String KEY_SAPINFO = "SApInfo";
	private static String KEY_WIFICONN = "WifiConnect";
	
	public static final int SEARCH_DEVICE_TYPE_DH = 1;
	public static final int SEARCH_DEVICE_TYPE_GB = 2;
	
	private int currentSearchType = SEARCH_DEVICE_TYPE_DH;
	
	/**
	 * Seconds, written as text into the Timeout element of the Wi-Fi config message.
	 */
	private static int timeOutForSetWifiGB = 30;//秒
	public static final int MSG_SET_WIFI_OK = 210;
    public static final int MSG_SET_WIFI_FAIL = 211;
	
    public int getCurrentSearchType() {
		return currentSearchType;
	}

	public void setCurrentSearchType(int currentSearchType) {
		this.currentSearchType = currentSearchType;
	}

	/**
	 * Replaces the DH settings with the XML query on port 56060; it runs after the DH init, so its
	 * values win.
	 */
	private void initSearchLanDeviceGB(){
    	Log.d("25845", gbByte.toString());
    	int alarmLocalPort = 56060;
    	this.port = alarmLocalPort;
    	dhBytes = gbByte.getBytes();
    }
    
    /**
     * Default payload for every search: a 32-byte zero-filled packet with three bytes set, sent on
     * port 5050.
     */
    private void initSearchLanDeviceDH(){
    	int alarmLocalPort = 5050;
    	this.port = alarmLocalPort;
         byte [] boradCastMsg = new byte [32]; 
         boradCastMsg[0] = (byte) 0xA3;
         boradCastMsg[1] = (byte) 0x01;
         boradCastMsg[16] = (byte) 0x02;
         dhBytes = boradCastMsg;
    }
    
    public void startSearchLanDevice(final Handler mHandler, SearchLanDeviceListener listener, int timeOut){
    	isFound = false;
    	isClose = false;
    	// DH init runs unconditionally, so the GB branch only has to override port and payload.
    	initSearchLanDeviceDH();
    	if(currentSearchType == SEARCH_DEVICE_TYPE_GB){
    		initSearchLanDeviceGB();
    	}
        // If creating or binding the socket throws, the error is only printed and the threads
        // still start with whatever dgs holds.
        if (dgs == null || dgs.isClosed()) {
	        try {
	            dgs = new DatagramSocket(null);
	            dgs.setReuseAddress(true);
	            dgs.bind(new InetSocketAddress(port));
	        } catch (SocketException e) {
	            e.printStackTrace();
	        }
        }
        // Number of sends, one every 2 seconds: for example, timeOut 7000 gives 7000/2000 + 1 = 4
        // sends; zero or a negative value gives 5.
        final int searchCount = timeOut > 0 ? timeOut/2000 + 1 : 5;
        // Captured so that a later search replacing dgs does not change which socket this thread
        // closes.
        final DatagramSocket searchSocket = dgs;
    	new Thread(new Runnable() {
			@Override
			public void run() {
				int count = 0;
				while(!isFound && count < searchCount){
					count++;
		            send(searchSocket);
					SystemClock.sleep(2000);
				}
				// One more 2-second wait lets replies to the last broadcast arrive before the
				// socket is closed.
				SystemClock.sleep(2000);
				isClose = true;
				// Closing makes the receiver's blocked receive() throw, and its loop then exits
				// because the socket is closed.
				searchSocket.close();
				// FAIL is posted only when nothing set isFound; SEARCH_FINISH follows in either
				// case.
				if(!isFound){
					mHandler.sendEmptyMessage(MSG_SEARCH_DEVICE_FAIL);
				}
				mHandler.sendEmptyMessage(SEARCH_FINISH);
			}
		}).start();
        // The receiver starts right after the sender thread, on the same dgs socket, with search
        // id 1.
        startSearchLanDevice_M(listener, 1);
    }
    
    public boolean isFound() {
		return isFound;
	}

	public void setFound(boolean isFound) {
		this.isFound = isFound;
	}

	/**
	 * Resolves subnet on each call and sends dhBytes to that address on the current port; a closed
	 * socket is skipped, and errors are only printed.
	 */
	private void send(DatagramSocket ds) {
        
        try {
            InetAddress loc = InetAddress.getByName(subnet);
            DatagramPacket dp_send = new DatagramPacket(dhBytes, dhBytes.length, loc, port);
            if(!ds.isClosed()){
            	ds.send(dp_send);
            }
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Carries the listener and the id that is passed back with every device found.
     */
    public class LanDeviceFound {
    
        public SearchLanDeviceListener listener = null;
        public int searchID;
    
        /**
         * Loops on the shared socket until isClose, isFound or socket closure, handling each
         * packet according to currentSearchType.
         */
        public void receive() {
            final DatagramSocket socket = dgs;
            new Thread(new Runnable() {
                public void run() {
                    String strContent = null;
                    // One buffer is reused for every packet, so at most 1024 bytes of each reply
                    // are kept.
                    byte buf[] = new byte[1024];
                    while(!isClose && !isFound && !socket.isClosed()){
	                    try {
	                        DatagramPacket dp_receive = new DatagramPacket(buf, buf.length);
	                        socket.receive(dp_receive);
	                        byte[] bytes = dp_receive.getData();
	                    if(currentSearchType == SEARCH_DEVICE_TYPE_DH){
	                        // DH replies are handled only when their first byte is -77; other
	                        // packets are ignored.
	                        if(-77 == bytes[0]){
	                            // 从DH回包头中取出各段长度
	                            int nUUIdLen = bytes[2] & 0xFF;
	                            // Extension length, read little-endian from bytes 4 to 7.
	                            int nExtLen = (bytes[4] & 0xFF) + ((bytes[5] & 0xFF) * 0x100) + ((bytes[6] & 0xFF) *0x10000) + ((bytes[7] & 0xFF) * 0x1000000);
	                            // Length of the text section, read little-endian from bytes 20 and
	                            // 21.
	                            int nAfterUUIDlen = (bytes[20] & 0xFF) + ((bytes[21] & 0xFF) * 0x100);
	                            int nTltallen = 32 + nAfterUUIDlen + nUUIdLen + nExtLen;
	                            // Accepts the packet only if its size matches the header: UUID 16,
	                            // ext 0 and text 100 need exactly 32 + 100 + 16 + 0 = 148 bytes.
	                            if(nTltallen == dp_receive.getLength()){
	                                byte deviceIP[] = new byte[4];//设备ip
	                                int[] subIP = new int[4];
	                                // Device IPv4 is read from bytes 56 to 59; the hex round trip
	                                // yields the unsigned value, so byte 0xC0 becomes "c0" and
	                                // then 192.
	                                for (int j = 0; j < 4; j++) {
	                                    deviceIP[j] = bytes[j + 56];
	                                    subIP[j] = Integer.parseInt(Integer.toHexString(deviceIP[j] & 0xFF), 16);
	                                }
	                                String IPV4 = null;
                                    IPV4 = new StringBuilder().append(subIP[0]).append(".").
                                            append(subIP[1]).append(".").append(subIP[2]).append(".").
                                            append(subIP[3]).toString();
	                                byte content[] = new byte[nAfterUUIDlen];
	
	                                // Text starts after the 32-byte header, the UUID and the
	                                // extension, for example at offset 48 with UUID 16 and ext 0.
	                                for (int i = 0; i < nAfterUUIDlen; i++) {
	                                    content[i] = bytes[i + 32 + nUUIdLen + nExtLen];
	                                }
	                                strContent = new String(content,"UTF-8");
	                                Log.d("25845", new StringBuilder("DH回包数据: ").append(strContent).toString());
	                                
	                                // Text is split into CRLF lines; each line containing
	                                // "SerialNo:" yields one device, whose serial is the line
	                                // after its first 9 characters.
	                                String arrContent[] = strContent.split("\r\n");
	                                for (int i = 0; i < arrContent.length; i++) {
	                                    String str = arrContent[i];
	                                    if (str.contains(SerialNoName)) {
	                                        String deviceCode = str.substring(SerialNoName.length());
	                                        LanDevice lanDevice = new LanDevice();
	                                        lanDevice.serialNo = deviceCode;
	                                        lanDevice.IPV4 = lanDevice.new NetWorkInfo();
                                            lanDevice.IPV4.IPAddress = IPV4;
	                                        // Port is set to the fixed value 37777, not read from
	                                        // the packet.
	                                        lanDevice.port = 37777;
	                                        listener.onFindDevice(searchID, lanDevice);
	                                    }
	                                }
	                            }
	                        }
	                    }else{
	                    	// The whole buffer is decoded only for logging; the XML parse below
	                    	// reads just the received length.
	                    	strContent = new String(bytes,"UTF-8");
	                    	Log.d("25845", new StringBuilder("GB回包数据: ").append(strContent).toString());
		                	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		                	// Entity references are not expanded while the reply is parsed.
		                	factory.setExpandEntityReferences(false);
		                	DocumentBuilder db;
							try {
								db = factory.newDocumentBuilder();
								InputStream is = new ByteArrayInputStream(bytes, 0, dp_receive.getLength());
								Document document = db.parse(is);
								Element rootE = document.getDocumentElement();
								String rooeTagName =  rootE.getNodeName(); 
								// Only replies whose root element is Response, compared
								// case-insensitively, are considered.
								if("Response".equalsIgnoreCase(rooeTagName)){
									NodeList nlist = rootE.getChildNodes();
									
									LanDevice lanDevice = null;
									// The first CmdType child decides; a device is created only
									// when its value is SApInfo.
									for (int i = 0; i < nlist.getLength(); i++) {
										Node node = nlist.item(i);
										if (node.getNodeName().equalsIgnoreCase("CmdType")) {
											String cmdType = node.getTextContent().trim();
											if(cmdType.equalsIgnoreCase(KEY_SAPINFO)){
												lanDevice = new LanDevice();
											}
											break;
										}
									}
									
									if(lanDevice != null){
										// Fields come from the matching child elements; any that
										// are missing keep the LanDevice defaults.
										for (int i = 0; i < nlist.getLength(); i++) {
											Node node = nlist.item(i);
											if (node.getNodeName().equalsIgnoreCase("SerialNo")) {
												lanDevice.serialNo  = node.getTextContent().trim();
											}
											if (node.getNodeName().equalsIgnoreCase("IPAddress")) {
												lanDevice.IPV4 = lanDevice.new NetWorkInfo();
												lanDevice.IPV4.IPAddress  = node.getTextContent().trim();
											}
											if (node.getNodeName().equalsIgnoreCase("Port")) {
												// A non-numeric Port throws, the generic catch below
												// prints it, and that device is not reported.
												lanDevice.port  = Integer.valueOf(node.getTextContent().trim());
											}
											if (node.getNodeName().equalsIgnoreCase("Model")) {
												lanDevice.deviceType  = node.getTextContent().trim();
											}
											if (node.getNodeName().equalsIgnoreCase("Name")) {
												lanDevice.machineName  = node.getTextContent().trim();
											}
										}
										listener.onFindDevice(searchID, lanDevice);
									}
	
								}
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							} catch (SAXException e) {
								e.printStackTrace();
							}catch (Exception e) {
								e.printStackTrace();
							}
	                    }
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                    }
                    }
                    // Also reached when isFound or isClose ends the loop, so the socket is closed
                    // in those cases as well.
                    socket.close();
                }
            }).start();
        }
    }

    /**
     * Binds a new receiver to the current dgs, so it must run after that socket is created.
     */
    public void startSearchLanDevice_M(SearchLanDeviceListener listen, int serarchID) {
        LanDeviceFound lanfound = new LanDeviceFound();
        lanfound.listener = listen;
        lanfound.searchID = serarchID;
        lanfound.receive();
    }

    
    /**
     * GB设备配置wifi
     */
    
    public void setWifiForGB(Handler mHandler, String ssid,String bssid,String passWord){
    	String wifiConfigStringForSend = getConfigStringForSend(ssid, bssid, passWord);
    	// Overwrites the search payload; the next search rebuilds it in its init methods.
    	dhBytes = wifiConfigStringForSend.getBytes();
    	DatagramSocket ds;
		try {
			ds = new DatagramSocket(null);
			ds.setReuseAddress(true);
			// Binds to the current port field: 5050 at first, or 56060 after a GB search.
			ds.bind(new InetSocketAddress(port));
			send(ds);
			mHandler.sendEmptyMessage(MSG_SET_WIFI_OK);//不等待回包，直接视为成功
			if(!ds.isClosed()){
				ds.close();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
    }
    
    /**
     * Builds a Control document with CmdType WifiConnect, SN 1, the credentials and the timeout;
     * if the serializer throws, the error is printed and whatever was already written is returned.
     */
    private String getConfigStringForSend(String ssid,String bssid,String passWord){
    	XmlSerializer xmlS = Xml.newSerializer();   
        StringWriter sw = new StringWriter();
		try {
			xmlS.setOutput(sw);
	        xmlS.startDocument("UTF-8", null);  
	        xmlS.startTag("", "Control");
	        
	        xmlS.startTag("", "CmdType");
	        xmlS.text(KEY_WIFICONN);
	        xmlS.endTag("", "CmdType");
	        
	        xmlS.startTag("", "SN");
	        xmlS.text("1");
	        xmlS.endTag("", "SN");
	        
	        xmlS.startTag("", "SSID");
	        xmlS.text(ssid);
	        xmlS.endTag("", "SSID");
	        
	        xmlS.startTag("", "BSSID");
	        xmlS.text(bssid);
	        xmlS.endTag("", "BSSID");
	        
	        xmlS.startTag("", "Password");
	        xmlS.text(passWord);
	        xmlS.endTag("", "Password");
	        
	        xmlS.startTag("", "Timeout");
	        xmlS.text(String.valueOf(timeOutForSetWifiGB));
	        xmlS.endTag("", "Timeout");
	        
	        xmlS.endTag("", "Control");
	        xmlS.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        Log.d("25845", "GB 配置wifi： "+ssid);
        
    	return sw.toString();
    }
    
    /**
     * A watchdog thread closes the socket after timeOut milliseconds, which ends the receive loop;
     * the loop also ends once status becomes non-empty.
     */
    private void receiveForSetWifi(final Handler mHandler, final DatagramSocket datagramSocket,
			final int timeOut) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String strContent = null;
				String status = null;
				
				new Thread(){
					public void run() {
						super.run();
						int count = 0;
						// timeOut is added to the wall clock, so it is measured in milliseconds.
						long currentTime = System.currentTimeMillis() + timeOut;
						while(currentTime > System.currentTimeMillis()){
							SystemClock.sleep(500);
							Log.d("25845", count++ +"");
						}
						if(!datagramSocket.isClosed()){
							datagramSocket.close();
			            }
					};
				}.start();
				
				// status "" counts as empty, so a WifiConnect reply without a Status element keeps
				// the loop waiting.
				while((TextUtils.isEmpty(status)) && (!datagramSocket.isClosed())){
					byte[] buf = new byte[1024];
					DatagramPacket dp_receive = new DatagramPacket(buf, buf.length);
					try {
						datagramSocket.receive(dp_receive);
						SystemClock.sleep(100);
						byte[] bytes = dp_receive.getData();
						strContent = new String(bytes,"UTF-8");
						// Cheap substring check before paying for an XML parse.
						if(strContent.contains("Response") && strContent.contains("WifiConnect")){
							Log.d("25845", new StringBuilder("GB WIFI回包数据: ").append(strContent).toString());
							DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
							factory.setExpandEntityReferences(false);
	                    	DocumentBuilder db;
	                    	try {
	                    		db = factory.newDocumentBuilder();
	                    		InputStream is = new ByteArrayInputStream(bytes);
	                    		Document document = db.parse(is);
	                    		Element rootE = document.getDocumentElement();
	                    		NodeList nlist = rootE.getChildNodes();
	                    		for (int i = 0; i < nlist.getLength(); i++) {
	                    			Node node = nlist.item(i);
	                    			if (node.getNodeName().equalsIgnoreCase("CmdType")) {
	                    				String cmdType = node.getTextContent().trim();
	                    				// Marks that a WifiConnect reply arrived by setting status
	                    				// to "", which lets the Status lookup below run.
	                    				if(KEY_WIFICONN.equalsIgnoreCase(cmdType)){
	                    					status = "";
	                    				}
	                    				break;
	                    			}
	                    		}
	                    		if(status != null){
	                    			for (int i = 0; i < nlist.getLength(); i++) {
	                    				Node node = nlist.item(i);
	                    				if (node.getNodeName().equalsIgnoreCase("Status")) {
	                    					status = node.getTextContent().trim();
	                    					break;
	                    				}
	                    			}
	                    		}
	                    	} catch (ParserConfigurationException e) {
	                    		e.printStackTrace();
	                    	} catch (SAXException e) {
	                    		e.printStackTrace();
	                    	}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				Log.d("25845", "-----time out-----");
				// Only a Status of Success, in any letter case, counts as OK; any other value or a
				// timeout posts FAIL.
				if("Success".equalsIgnoreCase(status)){
					mHandler.sendEmptyMessage(MSG_SET_WIFI_OK);
				}else{
					Log.d("25845", "GB WIFI回包数据:--超时 ");
					mHandler.sendEmptyMessage(MSG_SET_WIFI_FAIL);
				}
				if(!datagramSocket.isClosed()){
	                datagramSocket.close();
	            }
			}
		}.start();
		
	}

    
	
}
