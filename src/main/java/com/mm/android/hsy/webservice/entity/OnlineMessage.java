package com.mm.android.hsy.webservice.entity;

/**
 * A device online/offline message (getOnlineMsgByRange); the screens handle it as an alarm message.
 */
public class OnlineMessage extends AlarmMessage {
}
