/*
 * Adds cloud fields to the basic record: a type label, a channel sequence, a record path and a
 * cloud URL, each private behind a plain getter and setter.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 云录像查询返回的文件信息，包括录像文件的开始时间和结束时间，类型、文件路径
 */
public class CloudRecordFileInfo extends RecordFileInfo {
	private static final long serialVersionUID = 1L;
	private String type;
	/**
	 * This boxed Integer stays null until set, so unboxing it unset would throw a
	 * NullPointerException.
	 */
	private Integer channelSeq;
	private String recordPath;
	private String cloudUrl;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Integer getChannelSeq() {
		return channelSeq;
	}
	public void setChannelSeq(Integer channelSeq) {
		this.channelSeq = channelSeq;
	}

	public String getRecordPath() {
		return recordPath;
	}

	public void setRecordPath(String recordPath) {
		this.recordPath = recordPath;
	}

	public String getCloudUrl() {
		return cloudUrl;
	}

	public void setCloudUrl(String cloudUrl) {
		this.cloudUrl = cloudUrl;
	}

}
