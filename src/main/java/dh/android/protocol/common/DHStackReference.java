/*
 * Collects the constants of a text-based signalling stack, with no state and no instance
 * behaviour. It holds numbered command codes with their wire names, HTTP, RTSP and SIP method,
 * header and version strings, HTTP status codes, internal result and packet-kind codes, alarm and
 * bus-info type codes, and six static predicates that sort a status code into a range. Every field
 * is a static final primitive or String set from a constant expression, so javac inlines the
 * values into the classes that use them. A changed value only reaches those callers after they are
 * recompiled.
 */
package dh.android.protocol.common;

public class DHStackReference {

    public static final String STR_CMD_CMS_CONREOLMATRIX = "cuControlMatrix";
    /**
     * 53 + 1 folds to 54 at compile time, and the request code below folds to 53. Command numbers
     * run in request n, response n + 1 pairs, from login (1 and 2) up to safe login (64 and 65).
     * Keep that spacing when adding a command, or a new code will land on a number already in use.
     */
    public static final int CMD_CMS_CONTROLMATRIX_RESP = 53 + 1;
    public static final int CMD_CMS_CONTROLMATRIX_REQ = 52 + 1;
    /**
     * The value 1 is a plain constant with no arithmetic attached.
     */
    public static final int __EXT_PROTOCOL_NUM = 1;
    public static final String STR_CMD_CMS_CANCEL_CUGRANT = "cuCancelGrant";
    public static final String STR_CMD_CMS_DEVICE_GRANT = "cuDeviceGrant";
    public static final String STR_CMD_CMS_GETDEVTREE = "cuGetDevTree";
    public static final String STR_CMD_CMS_GETORGTREE = "cuGetOrgTree";
    public static final String STR_CMD_CMS_LOADDATA = "cuLoadData";
    public static final String STR_CMD_CMS_KEEPLIVE = "cuHeartbeat";
    public static final String STR_CMD_CMS_LOGOUT = "cuLogout";
    /**
     * The text sent for this command is "cuGetFile". Search traffic captures by that string rather
     * than by a word taken from the constant's name.
     */
    public static final String STR_CMD_CMS_GETDEVICELIST = "cuGetFile";
    public static final String STR_CMD_CMS_GETUSERGROUP = "cuGetUserGroups";
    public static final String STR_CMD_CMS_GETVIDEOURL = "cuRequestVideo";
    public static final String STR_CMD_CMS_PTZ = "cuPtz";
    /**
     * This response and the next one both fold to 62 + 1 = 63. Java rejects two equal case labels
     * in one switch, so only one of these names can appear as a case, and a receiver cannot tell
     * the two replies apart by number alone.
     */
    public static final int CMD_CMS_PREPOINT_RESP = 62 + 1;
    public static final int CMD_CMS_QUREYPOINT_RESP = 62 + 1;
    public static final String STR_CMD_CMS_PREPOINT = "cuPrePoint";
    public static final String STR_CMD_CMS_QUREYPOINT = "cuQueryPoint";
    public static final String STR_CMD_CMS_GETLANIP = "cuGetLanIP";
    /**
     * The wire text here is "cuGetBusInfo". Match on the string value, not on the spelling of the
     * field name.
     */
    public static final String STR_CMD_CMS_GETBUFINFO = "cuGetBusInfo";
    public static final String STR_CMD_CMS_FUN_MESSAGE = "cuFunMessage";
    public static final String STR_CMD_CMS_QUERYRECORD = "cuQueryRecord";
    public static final String STR_CMD_CMS_GETDEVDMS = "cuGetDevDms";
    /**
     * 61 + 1, 60 + 1 and 59 + 1 give 62, 61 and 60. These sit directly above
     * CMD_CMS_GETSERVERLIST_RESP (59) and directly below the shared 63 response codes, so the
     * range 59 to 63 has no free slot.
     */
    public static final int CMD_CMS_GETDEVDMS_RESP = 61 + 1;
    public static final int CMD_CMS_GETDEVTREE_RESP = 60 + 1;
    public static final int CMD_CMS_GETLANIP_RESP = 34;
    public static final int CMD_CMS_GETORGTREE_RESP = 59 + 1;
    /**
     * 51 + 1 = 52, the partner of CMD_CMS_LOADDATA_REQ (50 + 1 = 51) further down. 52 is also the
     * base of CMD_CMS_CONTROLMATRIX_REQ, which adds 1 to reach 53.
     */
    public static final int CMD_CMS_LOADDATA_RESP = 51 + 1;
    public static final int CMD_CMS_LOGOUT_RESP = 4;
    public static final int CMD_CMS_STOP_VIDEO_RESP = 26;
    /**
     * 50 + 1 = 51, one past CMD_CMS_STOP_TALK_RESP (50). This keeps the numbering continuous from
     * the talk commands into the load-data commands.
     */
    public static final int CMD_CMS_LOADDATA_REQ = 50 + 1;
    public static final int CMD_CMS_KEEPLIVE_RESP = 6;
    public static final int CMD_CMS_STOP_TALK_REQ = 49;
    public static final int CMD_CMS_CANCEL_CUGRANT_RESP = 18;
    public static final int CMD_CMS_DEVICE_GRANT_RESP = 16;
    public static final int CMD_CMS_STOP_TALK_RESP = 50;
    public static final int CMD_CMS_DEVICE_GRANT_REQ = 15;
    public static final int CMD_CMS_START_TALK_REQ = 47;
    public static final int CMD_CMS_STOP_VIDEO_REQ = 25;
    public static final int CMD_CMS_CANCEL_CUGRANT_REQ = 17;
    public static final int CMD_CMS_START_TALK_RESP = 48;
    public static final int CMD_CMS_STOPPLAYBACK_REQ = 43;
    public static final String STR_CMD_CMS_GETIMPORT_GROUP = "cuGetImportantGroup";
    public static final int CMD_CMS_GETIMPORTGROUP_RESP = 56;
    public static final int CMD_CMS_GETIMPORTGROUP_REQ = 55;
    public static final int CMD_CMS_STOPPLAYBACK_RESP = 44;
    public static final String STR_CMD_CMS_GETTVWALL_GROUP = "cuGetTvwallGroup";
    public static final int CMD_CMS_GETTVWALLGROUP_RESP = 58;
    public static final int CMD_CMS_GETTVWALLGROUP_REQ = 57;
    /**
     * The FUN_MSG_ values are numbered apart from the command codes and overlap them. 67 here
     * equals CMD_DMS_TRANSPORT_RESP (64 + 3), and FUN_MSG_CHANNEL_PUBLISH (64) equals
     * CMD_SAFE_LOGIN_REQ. A bare 64 or 67 therefore does not say which set it came from.
     */
    public static final int FUN_MSG_TVWALLGROUP_CHANGE = 67;
    public static final int FUN_MSG_IMPORTGROUP_CHANGE = 68;
    public static final int FUN_MSG_DECODER_STATUS = 76;
    public static final String STR_CMD_CMS_GETSERVERLIST = "cuGetServerList";
    public static final int CMD_CMS_GETSERVERLIST_RESP = 59;
    public static final int CMD_CMS_STARTTIMEPLAYBACK_REQ = 45;
    public static final String STR_CMD_CMS_START_TIMEPLAYBACK = "cuStartTimePlayback";
    public static final int CMD_CMS_STARTTIMEPLAYBACK_RESP = 46;
    public static final String STR_CMD_CMS_STOP_PLAYBACK = "cuStopPlayBack";
    public static final String STR_CMD_CMS_STOP_TALK = "cuStopTalk";
    public static final String STR_CMD_CMS_START_TALK = "cuStartTalk";
    public static final String STR_CMD_CMS_LOGIN = "cuLogin";
    public static final String STR_CMD_CMS_START_PLAYBACK = "cuStartPlayBack";
    public static final int CMD_CMS_GETPLAYBACKURL_RESP = 40;
    public static final int CMD_CMS_GETPLAYBACKURL_REQ = 39;
    public static final String STR_CMD_CMS_STOP_VIDEO = "cuStopVideo";
    public static final String STR_CMD_SAFE_LOGIN = "SafeLogin";
    public static final String STR_CMD_DMS_OPTION = "cuOption";
    /**
     * 37 + 1 = 38 and, on the next line, 36 + 1 = 37. These follow CMD_CMS_FUN_MESSAGE_REQ/RESP at
     * 35 and 36, which take the literal 36. The "+ 1" keeps the query-record pair from landing on
     * that number.
     */
    public static final int CMD_CMS_QUERYRECORD_RESP = 37 + 1;
    public static final int CMD_CMS_QUERYRECORE_REQ = 36 + 1;
    public static final int CMD_CMS_FUN_MESSAGE_RESP = 36;
    public static final int CMD_CMS_FUN_MESSAGE_REQ = 35;
    public static final int CMD_CMS_GETBUSINFO_RESP = 32;
    public static final int CMD_CMS_GETBUSINFO_REQ = 31;
    /**
     * 64 + 2 = 66, and CMD_DMS_TRANSPORT_RESP below is 64 + 3 = 67. Both sit just past
     * CMD_SAFE_LOGIN_REQ (64) and CMD_SAFE_LOGIN_RESP (65).
     */
    public static final int CMD_DMS_OPTION_RESP = 64 + 2;
    public static final String STR_BLOCKSIZE = "Blocksize";
    public static final int CMD_DMS_TRANSPORT_RESP = 64 + 3;
    public static final String STR_CMD_DMS_CFL_TRANSPORTJSONSTREAM = "TransportJsonStream";
    public static final int CMD_CMS_GETLANIP_REQ = 33;
    public static final int CMD_CMS_LOGIN_REQ = 1;
    public static final String STR_CMD_DMS_GPSALARM = "cuAlarm";
    public static final int CMD_DMS_ALARM_REQ = 30;
    public static final String STR_RTSP_REDIRECT = "REDIRECT";
    public static final String STR_RTSP_RECORD = "RECORD";
    public static final String STR_RTSP_GET_PARAMETER = "GET_PARAMETER";
    public static final String STR_RTSP_ANNOUNCE = "ANNOUNCE";
    public static final String STR_CMD_DMS_SNAPPICTUREBACK = "cuSnapPicBak";
    /**
     * 29 sits between the snap-picture pair (27 and 28) and CMD_DMS_ALARM_REQ (30). These two
     * codes fill the range with no response code beside them.
     */
    public static final int CMD_DMS_SNAPPIC_DATA_REQ = 29;
    public static final String STR_CMD_DMS_SNAPPICTURE = "cuSnapPic";
    public static final int CMD_DMS_SNAPPIC_RESP = 28;
    public static final int CMD_DMS_SNAPPIC_REQ = 27;
    public static final String STR_CMD_DMS_DEVICE_STATUS = "cuDeviceStatus";
    public static final int CMD_DMS_DEVICE_STATUS_RESP = 22;
    public static final int CMD_DMS_DEVICE_STATUS_REQ = 21;
    public static final String STR_ACCEPT_DYNAMIC_RATE_X = "x-Accept-Dynamic-Rate";
    public static final int HTTP_FORBIDDEN = 403;
    public static final int CMD_DMS_CONNECT_TO_DMS_RESP = 20;
    public static final int CMD_DMS_CONNECT_TO_DMS_REQ = 19;
    public static final String STR_CMD_DMS_CONNECT_TO_DMS = "cuConnectToDMS";
    public static final int BAD_REQUEST = 400;
    /**
     * 13 and LF (10) are the ASCII codes of '\r' and '\n'. They are the same two characters that
     * make up ID_CRLF, so a byte comparison against CR then LF matches one line ending.
     */
    public static final int CR = 13;
    public static final int CMD_CMS_KEEPLIVE_REQ = 5;
    public static final int CMD_DMS_CAMERA_OPERATION_RESP = 24;
    public static final int CMD_DMS_CAMERA_OPERATION_REQ = 23;
    public static final String STR_CMD_DMS_CAMERA_OPERATION = "cuCameraOperation";
    public static final int CMD_CMS_LOGOUT_REQ = 3;
    public static final int CMD_CMS_GETUSERGROUP_RESP = 8;
    public static final int CMD_CMS_GETUSERGROUP_REQ = 7;
    public static final int CMD_CMS_GETDEVICELIST_RESP = 10;
    public static final String ASIS_MAGIC_TYPE = "httpd/send-as-is";
    public static final int CMD_CMS_GETDEVICELIST_REQ = 9;
    public static final int CMD_CMS_LOGIN_RESP = 2;
    public static final int LF = 10;
    public static final int VARIANT_ALSO_VARIES = 506;
    public static final int CMD_CMS_GETVIDEOURL_RESP = 12;
    public static final int CMD_CMS_GETVIDEOURL_REQ = 11;
    public static final String STR_ACCEPT_RETRANSMIT_X = "x-Accept-Retransmit";
    public static final int LENGTH_REQUIRED = 411;
    public static final int MULTIPLE_CHOICES = 300;
    public static final int NOT_FOUND = 404;
    public static final int BAD_GATEWAY = 502;
    public static final String URLENCODED_MATIC_TYPE = "application/x-www-form-urlencoded";
    /**
     * Internal result codes run from 0 (__HTTP_SUCCESS_RETURN) down to -7
     * (__HTTP_ERROR_STACK_NULL). All results other than success are negative, so a test of "result
     * < 0" catches every one of them, including __HTTP_SCRAP_PACKET (-6).
     */
    public static final int __HTTP_ERROR_BODY_NULL = -1;
    public static final int __HTTP_ERROR_BUFFER_NULL = -2;
    /**
     * 3 equals both the number of protocol classes and the highest of them: HTTP is 1, SIP is 2
     * and RTSP is 3. The class codes start at 1, not 0.
     */
    public static final int __PROTOCOL_CLASS_NUM = 3;
    public static final int SERVER_ERROR = 500;
    public static final int HTTP_VERSION_NOT_SUPPORTED = 505;
    public static final String STR_RTSP_VERSION = "RTSP/1.0";
    public static final String STR_ACCEPT_LANGUAGE = "Accept-Language";
    public static final int __PROTOCOL_CLASS_HTTP = 1;
    public static final int PARTIAL_CONTENT = 206;
    public static final String STR_HTTP_VERSION_1 = "HTTP/1.0";
    /**
     * The chunked-request codes run 0 to 3: REQUEST_NO_BODY 0, REQUEST_CHUNKED_ERROR 1, this 2,
     * and REQUEST_CHUNKED_PASS 3.
     */
    public static final int REQUEST_CHUNKED_DECHUNK = 2;
    public static final String STR_HTTP_TRACE = "TRACE";
    public static final int REQUEST_CHUNKED_ERROR = 1;
    public static final int __HTTP_ERROR_STACK_NULL = -7;
    public static final int AUTH_REQUIRED = 401;
    public static final String STR_RTP_INFO = "RTP-Info";
    public static final String STR_HOST = "Host";
    /**
     * The RTSP method numbers are 1 to 6: OPTIONS 1, SETUP 2, PLAY 3, TEARDOWN 4, PAUSE 5,
     * DESCRIBE 6. Their names match the STR_RTSP_ method strings of the same names.
     */
    public static final int RTSP_SETUP = 2;
    public static final int RTSP_DESCRIBE = 6;
    public static final int __HTTP_SUCCESS_RETURN = 0;
    public static final String STR_HTTP_HEAD = "HEAD";
    public static final int DOCUMENT_FOLLOWS = 200;
    public static final String STR_TO = "To";
    public static final String STR_HTTP_VERSION = "HTTP/1.1";
    public static final int PRECONDITION_FAILED = 412;
    public static final String STR_HTTP_DELETE = "DELETE";
    public static final String STR_SPEED = "Speed";
    /**
     * Alarm type codes come in three bands: 0 to 14 (ALARM_Unknown up to
     * ALARM_VEHICLEINFOUPLOAD_CHECKOUT), 101 to 127 (ALARM_IVS_ALARM up to ALARM_CROSS_INFO), and
     * 201 to 212 (the overspeed, driver and load entries). No code is shared between bands.
     */
    public static final int ALARM_CAR_OVER_LOAD = 211;
    public static final int ALARM_OVERSPEED_OCCURE = 201;
    public static final int ALARM_MOVEDETECTION = 109;
    public static final int ALARM_IVS_ALARM = 101;
    public static final int ALARM_TRAFFICGATE = 123;
    public static final int ALARM_3GFLOW = 9;
    public static final int ALARM_VIDEO_SHELTER = 4;
    public static final int ALARM_DRIVERIN_LOADGOODS = 208;
    public static final int ALARM_TRAFFICJUNCTION = 122;
    public static final int ALARM_CROSSREGIONDETECTION = 103;
    public static final int ALARM_AAC_POWEROFF = 10;
    public static final int ALARM_STAYDETECTION = 106;
    public static final int ALARM_SPEED_SOON_ZERO = 212;
    public static final int ALARM_TAILDETECTION = 110;
    public static final int ALARM_DRIVERIN_FORBIDDRIVE = 206;
    public static final int ALARM_WANDERDETECTION = 107;
    public static final int ALARM_MOTION_DETECT = 3;
    public static final int ALARM_NUMBERSTAT = 115;
    public static final int ALARM_PRESERVATION = 108;
    public static final int ALARM_PASTEDETECTION = 104;
    public static final int ALARM_SMOKEDETECTION = 112;
    public static final int ALARM_VEHICLEINFOUPLOAD_CHECKOUT = 14;
    public static final int ALARM_DRIVERIN_UNLOADGOODS = 210;
    public static final int ALARM_FIGHTDETECTION = 113;
    public static final int ALARM_FACEDETECT = 125;
    public static final int ALARM_TRAFFICACCIDENT = 121;
    public static final int ALARM_LEFTDETECTION = 105;
    public static final int ALARM_DRIVEROUT_LOADGOODS = 207;
    public static final int ALARM_OVERSPEED_DISAPPEAR = 202;
    public static final int ALARM_VIDEO_LOST = 1;
    public static final int ALARM_CAMERAMOVEDDETECTION = 117;
    public static final int ALARM_SPEEDLIMIT_UPPERSPEED = 12;
    public static final int ALARM_TRAFFICCONTROL = 120;
    public static final int ALARM_CROSSLINEDETECTION = 102;
    public static final int ALARM_DISK_FAULT = 6;
    public static final int ALARM_DRIVERIN_DRIVERALLOW = 204;
    public static final int ALARM_OSD = 126;
    public static final int ALARM_CROSS_INFO = 127;
    public static final int ALARM_FLOWSTAT = 114;
    public static final int METHOD_NOT_ALLOWED = 405;
    public static final String STR_CFLASYNCH = "CFL_Asynch";
    public static final String MAP_FILE_MAGIC_TYPE = "application/x-type-map";
    public static final String STATUS_MAGIC_TYPE = "application/x-httpd-status";
    /**
     * 304 is the same number as HTTP_NOT_MODIFIED further down. Several status codes here exist
     * under two names, for example 301 (MOVED and HTTP_MOVED_PERMANENTLY), 403, 404 and 302
     * (REDIRECT and HTTP_MOVED_TEMPORARILY). Either name compares equal.
     */
    public static final int USE_LOCAL_COPY = 304;
    public static final int RTSP_TEARDOWN = 4;
    public static final String STR_X_CLIENT_ADDRESS = "X-Client-Address";
    public static final int RTSP_PAUSE = 5;
    public static final String STR_CONTENT_ENCODING = "Content-Encoding";
    public static final int ALARM_GPS = 8;
    public static final int ALARM_DRIVEROUT_DRIVERALLOW = 203;
    public static final String STR_X_PROTOCOL_VERSION = "x_Protocol_Version";
    public static final int ALARM_SPEEDLIMIT_LOWERSPEED = 11;
    public static final int ALARM_CAMERACOVERDDETECTION = 116;
    public static final int ALARM_DRIVEROUT_FORBIDDRIVE = 205;
    public static final int __HTTP_SCRAP_PACKET = -6;
    /**
     * Bus-info types run 0 to 4: BUS_INFO_TYPE_UNKNOW 0, DRIVER 1, TRAINMAN 2, this 3, and EXTEND
     * 4.
     */
    public static final int BUS_INFO_TYPE_CAR = 3;
    public static final String STR_HTTP_SCRAP_PACKET = "HTTPSCRAPPACKET";
    public static final int ALARM_TRAFFICSNAPSHOT = 124;
    public static final String STR_SESSION = "Session";
    public static final int ALARM_EXTERNAL_ALARM = 2;
    /**
     * Packet-kind codes are 1 for request and 2 for response. They are positive, unlike the
     * negative __HTTP_ result codes, so the two sets do not collide.
     */
    public static final int __HTTP_REQUEST_PACKET = 1;
    public static final int RTSP_OPTIONS = 1;
    public static final int BUS_INFO_TYPE_UNKNOW = 0;
    public static final String STR_RANGE = "Range";
    public static final int ALARM_DRIVEROUT_UNLOADGOODS = 209;
    public static final int RTSP_PLAY = 3;
    public static final int __HTTP_STREAM_NOT_ENOUGH = -5;
    public static final String STR_HTTP_POST = "POST";
    public static final int NOT_ACCEPTABLE = 406;
    public static final String STR_HTTP_OPTIONS = "OPTIONS";
    public static final String STR_RTSP_SET_PARAMETER = "SET_PARAMETER";
    public static final String INCLUDES_MAGIC_TYPE = "text/x-server-parsed-html";
    public static final String INCLUDES_MAGIC_TYPE3 = "text/x-server-parsed-html3";
    public static final String CGI_MAGIC_TYPE = "application/x-httpd-cgi";
    public static final String DIR_MAGIC_TYPE = "httpd/unix-directory";
    public static final int HTTP_GATEWAY_TIME_OUT = 504;
    public static final int REQUEST_NO_BODY = 0;
    public static final int BUS_INFO_TYPE_DRIVER = 1;
    public static final int BUS_INFO_TYPE_EXTEND = 4;
    public static final int ALARM_DISK_FULL = 5;
    public static final int NOT_IMPLEMENTED = 501;
    public static final int ALARM_VIDEOBADDETECTION = 119;
    public static final int ALARM_VIDEOABNORMALDETECTION = 118;
    public static final int ALARM_FIREDETECTION = 111;
    public static final int BUS_INFO_TYPE_TRAINMAN = 2;
    public static final int ALARM_VEHICLEINFOUPLOAD_CHECKIN = 13;
    public static final int ALARM_Unknown = 0;
    /**
     * This is the two-character "\r\n" sequence that ends HTTP, RTSP and SIP start lines and
     * header lines. A blank CRLF line separates the headers from the body.
     */
    public static final String ID_CRLF = "\r\n";
    public static final String STR_CONTENT_TYPE = "Content-Type";
    public static final int ALARM_FIBER = 7;
    public static final String STR_HTTP_PUT = "PUT";
    public static final int HTTP_OK = 200;
    public static final String STR_CONNECTION = "Connection";
    public static final int __HTTP_RESPONSE_PACKET = 2;
    /**
     * This holds the same text as STR_HTTP_OPTIONS. The method word alone does not show the
     * protocol; the version token on the start line does, either "RTSP/1.0" (STR_RTSP_VERSION) or
     * "HTTP/1.1" / "HTTP/1.0".
     */
    public static final String STR_RTSP_OPTIONS = "OPTIONS";
    public static final String STR_HTTP_CONNECT = "CONNECT";
    /**
     * MOVED and HTTP_MOVED_PERMANENTLY are both 301. Because their values are equal, a switch can
     * use only one of the two as a case label.
     */
    public static final int MOVED = 301;
    public static final int HTTP_MOVED_PERMANENTLY = 301;
    public static final int HTTP_CREATED = 201;
    public static final int HTTP_MULTIPLE_CHOICES = 300;
    public static final int FORBIDDEN = 403;
    public static final int REDIRECT = 302;
    public static final int __HTTP_ERROR_NULL_VALUE = -3;
    public static final int __PROTOCOL_CLASS_SIP = 2;
    public static final String STR_PUBLIC = "public";

    /**
     * The range is half-open, 100 ≤ stat < 200. For example, 101 (HTTP_SWITCHING_PROTOCOLS)
     * returns true and 200 returns false.
     */
    public static final boolean is_HTTP_INFO(int stat) {
        return stat >= 100 && stat < 200;

    }

    /**
     * The range is 200 to 299. 206 (PARTIAL_CONTENT) is a success, while 304 (HTTP_NOT_MODIFIED)
     * falls to is_HTTP_REDIRECT instead.
     */
    public static final boolean is_HTTP_SUCCESS(int stat) {
        return stat >= 200 && stat < 300;
    }

    /**
     * The range is 300 to 399, covering MULTIPLE_CHOICES (300) through HTTP_NOT_MODIFIED (304) and
     * HTTP_USE_PROXY (305).
     */
    public static final boolean is_HTTP_REDIRECT(int stat) {
        return stat >= 300 && stat < 400;
    }

    /**
     * This covers 400 to 599, the union of is_HTTP_CLIENT_ERROR and is_HTTP_SERVER_ERROR. Negative
     * internal results such as __HTTP_ERROR_PARSE (-4) return false, as does anything from 600 up.
     * A parse failure passed in here is therefore not reported as an error.
     */
    public static final boolean is_HTTP_ERROR(int stat) {
        return stat >= 400 && stat < 600;
    }

    /**
     * The range is 400 to 499. For example, 404 and 412 return true, and 500 returns false.
     */
    public static final boolean is_HTTP_CLIENT_ERROR(int stat) {
        return stat >= 400 && stat < 500;
    }

    /**
     * The range is 500 to 599. 506 (VARIANT_ALSO_VARIES) returns true, and so does 503.
     */
    public static final boolean is_HTTP_SERVER_ERROR(int stat) {
        return stat >= 500 && stat < 600;
    }

    /**
     * This is an exact match against seven codes, not a range test. 408 and 503 return true; 404,
     * 401 and 502 return false even though is_HTTP_ERROR accepts them.
     */
    public static final boolean status_drops_connection(int stat) {
        return stat == 400 || // HTTP_BAD_REQUEST
                stat == 408 || // HTTP_REQUEST_TIME_OUT
                stat == 411 || // HTTP_LENGTH_REQUIRED
                stat == 413 || // HTTP_REQUEST_ENTITY_TOO_LARGE
                stat == 414 || // HTTP_REQUEST_URI_TOO_LARGE
                stat == 500 || // HTTP_INTERNAL_SERVER_ERROR
                stat == 503; // HTTP_SERVICE_UNAVAILABLE
    }

    /**
     * The header-name strings from here on are header field names. HTTP, RTSP and SIP compare
     * these names without regard to case, so a parser matching them with String.equals will miss a
     * header received as, say, "content-length".
     */
    public static final String STR_ACCEPT = "Accept";
    public static final String STR_CACHE_CONTROL_X = "Cache-Control";
    public static final String STR_DYNAMIC_RATE_X = "x-Dynamic-Rate";
    public static final String STR_EXPIRES = "Expires";
    public static final int HTTP_UNSUPPORTED_MEDIA_TYPE = 415;
    public static final String STR_CONTENT_LENGTH = "Content-Length";
    public static final int HTTP_LENGTH_REQUIRED = 411;
    public static final int HTTP_MOVED_TEMPORARILY = 302;
    public static final int HTTP_ACCEPTED = 202;
    public static final String STR_ALLOW = "Allow";
    public static final int HTTP_SEE_OTHER = 303;
    /**
     * The content-type strings here and below carry MIME types: "application/http", "text/xml",
     * "text/html", "application/sdp" and "application/octet-stream".
     */
    public static final String STR_CONTENT_TYPE_HTTP = "application/http";
    public static final int HTTP_PRECONDITION_FAILED = 412;
    public static final String STR_DATE = "Date";
    public static final int HTTP_NO_CONTENT = 204;
    public static final int HTTP_RESET_CONTENT = 205;
    public static final int HTTP_CONTINUE = 100;
    public static final String STR_ACCEPT_ENCODING = "Accept-Encoding";
    public static final int HTTP_NON_AUTHORITATIVE = 203;
    public static final int HTTP_BAD_GATEWAY = 502;
    public static final String STR_AUTHORIZATION = "Authorization";
    public static final String STR_CONTENT_TYPE_XML = "text/xml";
    public static final int HTTP_CONFLICT = 409;
    public static final String STR_USER_AGENT = "User-Agent";
    public static final String STR_RTSP_DESCRIBE = "DESCRIBE";
    public static final String STR_SET_COOKIE = "Set-Cookie";
    public static final int HTTP_PAYMENT_REQUIRED = 402;
    public static final String STR_SERVER = "Server";
    /**
     * The SIP methods defined are INVITE, ACK, BYE, CANCEL, REGISTER and INFO. They pair with
     * STR_SIP_VERSION "SIP/2.0" and protocol class 2.
     */
    public static final String STR_SIP_INVITE = "INVITE";
    public static final String STR_BANDWIDTH = "Bandwidth";
    public static final String STR_TRANSPORT = "Transport";
    public static final String STR_CONTACT = "Contact";
    public static final String STR_SIP_ACK = "ACK";
    public static final String STR_CONTENT_BASE = "Content-Base";
    public static final String STR_CSEQ = "CSeq";
    public static final String STR_CONTENT_TYPE_HTML = "text/html";
    public static final String STR_LAST_MODIFIED = "Last-Modified";
    public static final String STR_TIMESTAMP = "Timestamp";
    public static final int HTTP_UNAUTHORIZED = 401;
    public static final String STR_VARY = "Vary";
    public static final String STR_CONTENT_LANGUAGE = "Content-Language";
    public static final int HTTP_NOT_IMPLEMENTED = 501;
    public static final String STR_SIP_BYE = "BYE";
    public static final int HTTP_NOT_MODIFIED = 304;
    public static final String STR_FROM = "From";
    public static final int HTTP_NOT_ACCEPTABLE = 406;
    public static final String STR_VIA = "Via";
    public static final String STR_CONTENT_TYPE_SDP = "application/sdp";
    public static final String STR_WWW_AUTHENTICATE = "WWW-Authenticate";
    public static final String STR_SIP_CANCEL = "CANCEL";
    public static final String STR_CONTENT_TYPE_OCTET = "application/octet-stream";
    public static final String STR_X_TRANSACTION_ID = "X-Transaction-ID";
    public static final String STR_RTSP_PLAY = "PLAY";
    public static final String STR_SIP_REGISTER = "REGISTER";
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_PROXY_AUTHENTICATION_REQUIRED = 407;
    public static final String STR_HTTP_GET = "GET";
    public static final String STR_SIP_INFO = "INFO";
    public static final String STR_CALLID = "Call-ID";
    public static final String STR_RTSP_TEARDOWN = "TEARDOWN";
    public static final String STR_CONFERENCE = "Conference";
    public static final String STR_RTSP_PAUSE = "PAUSE";
    public static final String STR_SCALE = "Scale";
    public static final String STR_MAX_FORWARDS = "Max-Forwards";
    /**
     * 41 and 42 sit between CMD_CMS_GETPLAYBACKURL_RESP (40) and CMD_CMS_STOPPLAYBACK_REQ (43),
     * completing the playback run from 39 to 46.
     */
    public static final int CMD_CMS_STARTPLAYBACK_REQ = 41;
    public static final int CMD_CMS_STARTPLAYBACK_RESP = 42;
    /**
     * 13 and 14 fill the gap between CMD_CMS_GETVIDEOURL_RESP (12) and CMD_CMS_DEVICE_GRANT_REQ
     * (15).
     */
    public static final int CMD_DMS_PTZ_REQ = 13;
    public static final int CMD_DMS_PTZ_RESP = 14;
    /**
     * 64 and 65 follow the playback-sequence codes and precede CMD_DMS_OPTION_RESP (66). 64 is
     * also the value of FUN_MSG_CHANNEL_PUBLISH.
     */
    public static final int CMD_SAFE_LOGIN_REQ = 64;
    public static final int CMD_SAFE_LOGIN_RESP = 65;
    public static final int FUN_MSG_CHANNEL_PUBLISH = 64;
    public static final int HTTP_GONE = 410;
    public static final int HTTP_INTERNAL_SERVER_ERROR = 500;
    public static final int HTTP_METHOD_NOT_ALLOWED = 405;
    public static final int HTTP_NOT_FOUND = 404;
    public static final int HTTP_PARTIAL_CONTENT = 206;
    public static final int HTTP_REQUEST_ENTITY_TOO_LARGE = 413;
    public static final int HTTP_REQUEST_TIME_OUT = 408;
    public static final int HTTP_REQUEST_URI_TOO_LARGE = 414;
    public static final int HTTP_SERVICE_UNAVAILABLE = 503;
    public static final int HTTP_SWITCHING_PROTOCOLS = 101;
    public static final int HTTP_USE_PROXY = 305;
    public static final int HTTP_VARIANT_ALSO_VARIES = 506;
    /**
     * 3 is the highest chunked-request code, above REQUEST_CHUNKED_DECHUNK (2).
     */
    public static final int REQUEST_CHUNKED_PASS = 3;
    public static final String STR_COOKIE = "Cookie";
    public static final String STR_RTSP_SETUP = "SETUP";
    /**
     * This version token marks a SIP start line, as "RTSP/1.0" and "HTTP/1.1" mark the other two
     * protocols.
     */
    public static final String STR_SIP_VERSION = "SIP/2.0";
    public static final String STR_UNSUPPORT = "Unsupported";
    /**
     * -4 sits between __HTTP_ERROR_NULL_VALUE (-3) and __HTTP_STREAM_NOT_ENOUGH (-5). Being
     * negative, it is a failure and not a status code for the is_HTTP_ checks.
     */
    public static final int __HTTP_ERROR_PARSE = -4;
    /**
     * 3 equals __PROTOCOL_CLASS_NUM, so RTSP is the last protocol class.
     */
    public static final int __PROTOCOL_CLASS_RTSP = 3;
}
