/*
 * Record query result; recordInfos starts empty and can also hold CloudRecordFileInfo subclass
 * entries.
 */
package com.dh.mm.android.avplatformsdk.params;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询录像文件返回输出参数
 */
public class AVP_OUT_QueryRecord {
    public int errorCode;//错误代码
    public List<RecordFileInfo> recordInfos = new ArrayList<>();//录像文件列表
}
