/*
 * Plain holder of public schedule fields; clone makes a field-by-field copy.
 */
package com.mm.android.hsy.ui;

public class TimeSectionEntity {
	public String Mode;
	public String Period;
	public String BeginTime;
	public String EndTime;
	public String Once_BeginTime;
	public String Once_EndTime;
	public int timeFlag;
	public String TimeSection_Mode;
	public String TimeSection_Title;
	public String TimeSection_BeginTime;
	public String TimeSection_EndTime;
	public String TimeSection_Repeat;
	public String TimeSection_NextFlag;

	@Override
	public TimeSectionEntity clone() {
		TimeSectionEntity entity = new TimeSectionEntity();
		entity.Mode = this.Mode;
		entity.Period = this.Period;
		entity.BeginTime = this.BeginTime;
		entity.EndTime = this.EndTime;
		entity.Once_BeginTime = this.Once_BeginTime;
		entity.Once_EndTime = this.Once_EndTime;
		entity.timeFlag = this.timeFlag;
		entity.TimeSection_Mode = this.TimeSection_Mode;
		entity.TimeSection_Title = this.TimeSection_Title;
		entity.TimeSection_BeginTime = this.TimeSection_BeginTime;
		entity.TimeSection_EndTime = this.TimeSection_EndTime;
		entity.TimeSection_Repeat = this.TimeSection_Repeat;
		entity.TimeSection_NextFlag = this.TimeSection_NextFlag;
		return entity;
	}
}
