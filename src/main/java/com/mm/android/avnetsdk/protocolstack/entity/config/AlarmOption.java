/*
 * One alarm entry: on/off switch, name, sense method, sensor type and its EventHandler.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class AlarmOption {
	public boolean enable;
	public String name;
	public String senseMethod;
	public String sensorType;
	public EventHandler eventHandler;
}
