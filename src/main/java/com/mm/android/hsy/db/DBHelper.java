/*
 * Wraps one private SQLite database holding system messages, camera alarm messages, device share
 * entries and the codes of devices being updated. A caller must call open with a Context, then
 * initDataBase to create any missing tables, before the insert, query, update and delete methods
 * do anything. Every one of them returns quietly, with null, 0 or no change, while mDataBase is
 * null. Query methods build a fresh list from a cursor and return it. close releases the handle
 * and resets it, so open can be called again later.
 */
package com.mm.android.hsy.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mm.android.hsy.webservice.entity.SharedUserInfo;
import com.mm.android.hsy.webservice.entity.SystemMessage;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {

    /**
     * File name passed to openOrCreateDatabase; the file is created on first open and reused on
     * every later open.
     */
    private final String DBNAME = "devicechannel.db";

    /**
     * Set by open and cleared by close; every other method checks it for null first, so calls made
     * before open or after close do nothing.
     */
    private SQLiteDatabase mDataBase;

    /**
     * Table for system messages; isRead holds an int flag, and id is the autoincrement key that
     * getSysMessage hands back as localId.
     */
    private final String MSG_SYS_SQL = "CREATE TABLE IF NOT EXISTS msg_sys(id INTEGER PRIMARY KEY autoincrement,"
            + "title VARCHAR,content TEXT,time VARCHAR,isRead INTEGER," + "remoteId VARCHAR)";

    private final String MSG_CAM_SQL = "CREATE TABLE IF NOT EXISTS msg_cam(id INTEGER PRIMARY KEY autoincrement,"
            + "deviceCode VARCHAR,channelNum INTEGER,channelName VARCHAR,alarmType VARCHAR,alarmDate VARCHAR,"
            + "picUrl VARCHAR,isRead INTEGER,userName VARCHAR," + "remoteId VARCHAR)";
    /**
     * userPhoneNum holds the combined text built in insertDeviceSharePhoneNumber, not a bare phone
     * number.
     */
    private final String DEVICE_SHARE_SQL="CREATE TABLE IF NOT EXISTS device_share(id INTEGER PRIMARY KEY autoincrement,"
            + "deviceCode VARCHAR,userID VARCHAR,userPhoneNum VARCHAR)";
    private final String DEVICE_UPDATE_TABLE_SQL="CREATE TABLE IF NOT EXISTS device_updating(id INTEGER PRIMARY KEY autoincrement,"
            + "deviceCode VARCHAR)";

    public DBHelper() {

    }

    /**
     * Returns true when a database handle was obtained, and false when openOrCreateDatabase threw
     * or gave null; MODE_PRIVATE keeps the file private to this app.
     */
    public boolean open(Context context) {
        boolean closed = true;

        try {
            mDataBase = context.openOrCreateDatabase(DBNAME,
                    Context.MODE_PRIVATE, null);
        } catch (Exception e) {
            closed = false;
            e.printStackTrace();
        }

        if (mDataBase == null) {
            closed = false;
        }

        return closed;
    }

    public void close() {
        if (mDataBase != null) {
            mDataBase.close();
            mDataBase = null;
        }
    }

    /**
     * Every statement uses IF NOT EXISTS, so calling this on each start keeps existing rows;
     * skipping it leaves tables missing, and compiling statements against a missing table throws
     * SQLiteException.
     */
    public void initDataBase() {
        if (mDataBase != null) {
            mDataBase.execSQL(MSG_SYS_SQL);
            mDataBase.execSQL(MSG_CAM_SQL);
            mDataBase.execSQL(DEVICE_SHARE_SQL);
            mDataBase.execSQL(DEVICE_UPDATE_TABLE_SQL);
        }
    }

    public void insertSysMessage(List<SystemMessage> msg) {
        if (mDataBase != null) {
            if (msg != null) {
                String insertSQL = "INSERT INTO msg_sys(title,content,time,isRead,remoteId) VALUES(?,?,?,?,?)";
                // One compiled statement is reused for the whole list; each bind replaces the
                // value from the previous message before execute runs it.
                SQLiteStatement sqlStmt = mDataBase.compileStatement(insertSQL);

                for (SystemMessage message : msg) {
                    sqlStmt.bindString(1, message.title);
                    sqlStmt.bindString(2, message.content);
                    sqlStmt.bindString(3, message.publishtime);
                    sqlStmt.bindLong(4, message.isRead);
                    sqlStmt.bindString(5, message.remoteId);
                    sqlStmt.execute();
                }
            }
        }
    }
    /**
     * Each entry is stored under deviceCode, with userPhoneNum built as phoneNumber + " (" +
     * loginName + ")", so phone 123 and login bob give "123 (bob)". An entry is skipped when that
     * exact text is already in device_share under any deviceCode. Each row is executed before the
     * next check, so a repeated entry later in the same list is skipped too.
     */
    public void insertDeviceSharePhoneNumber(String deviceCode,List<SharedUserInfo> sharedUserInfoList){
        if(mDataBase!=null){
            if(sharedUserInfoList!=null){
                String insertSQL="INSERT INTO device_share(deviceCode,userID,userPhoneNum) VALUES(?,?,?)";
                SQLiteStatement sqlStmt = mDataBase.compileStatement(insertSQL);
                for(int i=0;i<sharedUserInfoList.size();i++){
                    if(!isInSharedList(sharedUserInfoList.get(i).phoneNumber+" ("+sharedUserInfoList.get(i).loginName+")")){
                        sqlStmt.bindString(1, deviceCode);
                        sqlStmt.bindString(2, sharedUserInfoList.get(i).id);
                        sqlStmt.bindString(3,sharedUserInfoList.get(i).phoneNumber+" ("+sharedUserInfoList.get(i).loginName+")");
                        sqlStmt.execute();
                    }
                }
            }
        }
    }
    /**
     * Returns true when at least one device_share row has exactly this userPhoneNum: the query
     * already filters on equality, so any row the loop reads matches and sets isIn to true.
     * Returns false when the database is closed, no row matches, or the query throws.
     */
    public boolean isInSharedList(String phoneNumber){
        boolean isIn=false;
        if (mDataBase != null) {
            String SELECT_SQL = "SELECT userPhoneNum FROM device_share where userPhoneNum = ?";

            Cursor cursor = null;

            try {

                cursor = mDataBase.rawQuery(SELECT_SQL, new String[] { phoneNumber });

                while (cursor.moveToNext()) {
                    String tempPhone=cursor.getString(0);
                    if(phoneNumber.equals(tempPhone)){
                        isIn=true;
                    }else{
                        isIn=false;
                    }
                }
                // Closing and nulling here means the finally block only has to close the cursor on
                // the exception path.
                cursor.close();
                cursor = null;
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return isIn;
    }
    /**
     * Returns null when the database is not open, otherwise a list that is empty when the table
     * is. Each item gets id from userID and phoneNumber from the combined userPhoneNum text;
     * deviceCode is selected but not copied into the item.
     */
    public List<SharedUserInfo> getDeviceSharePhoneNumber() {

        List<SharedUserInfo> list = null;

        if (mDataBase != null) {
            String SELECT_SQL = "SELECT deviceCode,userID,userPhoneNum FROM device_share";


            Cursor cursor = null;

            try {
                list = new ArrayList<SharedUserInfo>();

                cursor = mDataBase.rawQuery(SELECT_SQL, null);

                while (cursor.moveToNext()) {
                    SharedUserInfo sharedUserInfo=new SharedUserInfo();
                    sharedUserInfo.id=cursor.getString(1);
                    sharedUserInfo.phoneNumber=cursor.getString(2);
                    list.add(sharedUserInfo);
                }

                cursor.close();
                cursor = null;
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return list;
    }
    /**
     * Removes every device_share row whose userID equals the argument, whatever its deviceCode.
     */
    public void deleteCamMessage(String strDeviceCode){
        if (mDataBase != null) {
            String WHERE_ID = "userID=? ";
            mDataBase.delete("device_share", WHERE_ID, new String[]{strDeviceCode});
        }
    }
    public List<SystemMessage> getSysMessage() {

        List<SystemMessage> list = null;

        if (mDataBase != null) {
            // ORDER BY id DESC puts the most recently inserted message first.
            String SELECT_SQL = "SELECT title,content,time,isRead,id,remoteId FROM msg_sys ORDER BY id DESC";


            Cursor cursor = null;

            try {
                list = new ArrayList<SystemMessage>();

                cursor = mDataBase.rawQuery(SELECT_SQL, null);

                while (cursor.moveToNext()) {
                    SystemMessage sysMessage = new SystemMessage();
                    sysMessage.title = cursor.getString(0);
                    sysMessage.content = cursor.getString(1);
                    sysMessage.publishtime = cursor.getString(2);
                    sysMessage.isRead = cursor.getInt(3);
                    // The row id is kept so callers can pass it back to updateSysMessage or
                    // deleteSysMessageById.
                    sysMessage.localId = cursor.getInt(4);
                    sysMessage.remoteId = cursor.getString(5);
                    list.add(sysMessage);
                }

                cursor.close();
                cursor = null;
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

        }

        return list;

    }

    public void updateSysMessage(int id, int isRead) {
        if (mDataBase != null) {
            String UPDATE_SQL = "UPDATE msg_sys SET isRead = ? WHERE id = ?";
            // Bind values follow placeholder order: isRead for the SET, then id for the WHERE.
            mDataBase.execSQL(UPDATE_SQL, new Object[] { isRead, id });
        }
    }

    public int deleteSysMessage() {

        int count = 0;

        if (mDataBase != null) {
            // A null where clause removes every row in msg_sys.
            count = mDataBase.delete("msg_sys", null, null);
        }

        return count;
    }

    public int deleteSysMessageById(int i) {

        int count = 0;

        if (mDataBase != null) {
            String WHERE_ID = "id = ?";
            // The int key is bound as its decimal string, so 42 is passed as "42".
            count = mDataBase.delete("msg_sys", WHERE_ID, new String[] { String.valueOf(i)});
        }

        return count;
    }
    /**
     * Returns null when the database is not open, otherwise every stored code, duplicates
     * included, since the table has no unique constraint.
     */
    public List<String> getUpdatingDevice() {

        List<String> list = null;

        if (mDataBase != null) {
            String SELECT_SQL = "SELECT deviceCode FROM device_updating";


            Cursor cursor = null;

            try {
                list = new ArrayList<String>();

                cursor = mDataBase.rawQuery(SELECT_SQL, null);

                while (cursor.moveToNext()) {
                    String deviceCode = cursor.getString(0);
                    list.add(deviceCode);
                }

                cursor.close();
                cursor = null;
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

        }

        return list;

    }
    /**
     * Deletes all rows holding this code, so a code inserted twice is removed in one call.
     */
    public void deleteUpdatingDevice(String strDeviceCode){
        if (mDataBase != null) {
            String WHERE_ID = "deviceCode=? ";
            mDataBase.delete("device_updating", WHERE_ID, new String[]{strDeviceCode});
        }
    }
    /**
     * Codes are inserted without checking existing rows; a code inserted twice is later returned
     * twice by getUpdatingDevice.
     */
    public void insertUpdatingDevice(List<String> list) {
        if (mDataBase != null) {
            if (list != null) {
                String insertSQL = "INSERT INTO device_updating(deviceCode) VALUES(?)";
                SQLiteStatement sqlStmt = mDataBase.compileStatement(insertSQL);

                for (int i=0;i<list.size();i++) {
                    sqlStmt.bindString(1, list.get(i));
                    sqlStmt.execute();
                }
            }
        }
    }


}
