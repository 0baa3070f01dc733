/*
 * Loads a device's arming schedule through AVPlatformSDK.getDeviceScene, turns its JSON rules into
 * per-weekday SetTime lists and a table of repeating TimeSectionEntity items, and writes schedules
 * back through WebServiceHelper.setSceneModes. Repeating rules land in AllTimeSections and
 * WeekDayList, while a rule whose period is "once" is held in onceTimeSection; the write and
 * countdown methods read these fields, so getDeviceScene has to run first. getTimeRecord_New
 * rebuilds AllRecord_New, one sorted and merged section list per weekday indexed from Sunday, then
 * stores the current mode in currentMode and returns how many seconds that mode still lasts,
 * walking forward day by day when a section runs to 23:59:59. The remaining methods convert
 * between the English day names sent to the device and the Chinese day labels shown to users, and
 * merge or sort sections.
 */
package com.mm.android.hsy.ui;

import com.dh.mm.android.avplatformsdk.AVPlatformSDK;
import com.dh.mm.android.avplatformsdk.params.AVP_IN_GetDeviceScene;
import com.dh.mm.android.avplatformsdk.params.AVP_OUT_GetDeviceScene;
import com.mm.android.hsy.util.TimeUtil;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in public mutable fields that callers read and that the methods below clear and
 * refill in place; no method here synchronizes on them, so concurrent calls from several threads
 * would share the same lists.
 */
public class TimeHandler {
    public int isGet = -1;
    public List<SetTime> MondayList = new ArrayList<>();
    public List<SetTime> TuesdayList = new ArrayList<>();
    public List<SetTime> WednesdayList = new ArrayList<>();
    public List<SetTime> ThursdayList = new ArrayList<>();
    public List<SetTime> FridayList = new ArrayList<>();
    public List<SetTime> SaturdayList = new ArrayList<>();
    public List<SetTime> SundayList = new ArrayList<>();
    /**
     * Filled by getDeviceScene with the seven day lists in Sunday-first order: index 0 is
     * SundayList, 1 is MondayList, and so on through 6, SaturdayList.
     */
    public List<List<SetTime>> WeekDayList = new ArrayList<>();
    /**
     * Set by getTimeRecord_New to the once section's mode while that section is active, otherwise
     * to the mode found at the current time of day, where "normal" means no section covers that
     * time.
     */
    public String currentMode;
    /**
     * Repeating rules from the last getDeviceScene, with Period expanded to a comma list of
     * English day names and a whole-day end normalized to 23:59:59; setOnceDeviceScene resends
     * them and getRecordOfEveryDay splits them per day.
     */
    public List<TimeSectionEntity> AllTimeSections = new ArrayList<>();
    /**
     * Holds the last rule whose Period is "once"; the countdown code reads its BeginTime and
     * EndTime as "yyyy-MM-dd HH:mm:ss". getDeviceScene sets it to null before parsing, so it stays
     * null when the device returns no such rule.
     */
    public TimeSectionEntity onceTimeSection = new TimeSectionEntity();
    public List<TimeSectionEntity> nerviousListInOneDay = new ArrayList<>();
    public List<TimeSectionEntity> privateListInOneDay = new ArrayList<>();
    public List<TimeSectionEntity> timeSectionsInOneDay = new ArrayList<>();

    /**
     * 获取布撤防计划
     */
    public boolean getDeviceScene(String IP, int Port, String DeviceID) {
        // Calls the SDK synchronously and, on success, rebuilds every day list and AllTimeSections
        // from outParam.jsonContent. The result is the SDK's success flag, so a JSON or number
        // error after a successful call is only printed and the method still returns true, with
        // the lists possibly empty or partly filled.
        boolean isSuccess;
        AVP_IN_GetDeviceScene inParam = new AVP_IN_GetDeviceScene();// 接口输入参数必须
        inParam.serverAddr = IP;
        inParam.serverPort = Port;
        inParam.deviceID = DeviceID;
        AVP_OUT_GetDeviceScene outParam = new AVP_OUT_GetDeviceScene();// 接口输出参数必须
        long tickTime = System.currentTimeMillis();
        isSuccess = AVPlatformSDK.getDeviceScene(inParam, outParam);
        long tockTime = System.currentTimeMillis();
        if (isSuccess) {
            // A literal match on the text "Rule" : null, spacing included, marks a device with no
            // schedule: all lists are emptied and WeekDayList is rebuilt with the seven empty day
            // lists so index lookups still work. onceTimeSection is not touched in this branch.
            if (outParam.jsonContent.contains("\"Rule\" : null")) {
                MondayList.clear();
                TuesdayList.clear();
                WednesdayList.clear();
                ThursdayList.clear();
                FridayList.clear();
                SaturdayList.clear();
                SundayList.clear();
                WeekDayList.clear();
                AllTimeSections.clear();
                WeekDayList.add(SundayList);
                WeekDayList.add(MondayList);
                WeekDayList.add(TuesdayList);
                WeekDayList.add(WednesdayList);
                WeekDayList.add(ThursdayList);
                WeekDayList.add(FridayList);
                WeekDayList.add(SaturdayList);
                isSuccess = true;
                return isSuccess;
            }
            // Every list is cleared before parsing so a repeated call replaces rather than
            // appends; WeekDayList is refilled only after the loop finishes.
            try {
                MondayList.clear();
                TuesdayList.clear();
                WednesdayList.clear();
                ThursdayList.clear();
                FridayList.clear();
                SaturdayList.clear();
                SundayList.clear();
                WeekDayList.clear();
                AllTimeSections.clear();
                onceTimeSection = null;
                // A missing key or a Rule value that is not an array throws JSONException, caught
                // below; rules parsed before the failure stay in the day lists, but WeekDayList
                // stays empty because it is refilled only after the loop.
                JSONObject obj = new JSONObject(outParam.jsonContent);
                JSONArray arry = obj.getJSONArray("Rule");
                for (int i = 0; i < arry.length(); i++) {
                    TimeSectionEntity item = new TimeSectionEntity();
                    item.Mode = arry.getJSONObject(i).getString("Mode");
                    item.Period = arry.getJSONObject(i).getString("Period");
                    item.BeginTime = arry.getJSONObject(i).getString("BeginTime");
                    item.EndTime = arry.getJSONObject(i).getString("EndTime");
                    // Only repeating rules are split across weekdays; a "once" rule is kept whole
                    // in onceTimeSection, and a later once rule in the array replaces an earlier
                    // one.
                    if (!item.Period.equals("once")) {
                        // Both 24:00:00 and any end containing 23:59 become 23:59:59, the day-end
                        // marker that the over-day checks and the countdown walk compare against.
                        if (item.EndTime.equalsIgnoreCase("24:00:00")
                                || item.EndTime.contains("23:59")) {
                            item.EndTime = "23:59:59";
                        }
                        SetTime time = null;
                        item.TimeSection_Repeat = arry.getJSONObject(i).getString("Period");
                        if (item.TimeSection_Repeat.equals("everyday")) {
                            item.TimeSection_Repeat = "每天";
                        } else if (item.TimeSection_Repeat.equals("workday")) {
                            item.TimeSection_Repeat = "工作日";
                        }
                        // Display times keep only HH:mm, so "08:30:00" shows as "08:30";
                        // setDeviceScene appends the seconds again when writing.
                        item.TimeSection_BeginTime = arry.getJSONObject(i).getString("BeginTime")
                                .substring(0, 5);
                        item.TimeSection_EndTime = arry.getJSONObject(i).getString("EndTime")
                                .substring(0, 5);
                        if (item.TimeSection_EndTime.equalsIgnoreCase("24:00")) {
                            item.TimeSection_EndTime = "23:59";
                        }
                        // timeFlag is 1 for nervous and 2 for private and is copied into each
                        // SetTime; any other mode leaves the entity's default value.
                        if (item.Mode.equals("nervous")) {
                            item.timeFlag = 1;
                        } else if (item.Mode.equals("private")) {
                            item.timeFlag = 2;
                        }
                        // Shorthand periods are expanded before splitting, so an everyday rule
                        // lands in all seven day lists and a workday rule in Monday to Friday;
                        // Period keeps this expanded form, which getRecordOfEveryDay relies on.
                        if (item.Period.equals("everyday")) {
                            item.Period = "Monday,Tuesday,Wednesday,Thursday,Friday,Saturday,Sunday";
                        } else if (item.Period.equals("workday")) {
                            item.Period = "Monday,Tuesday,Wednesday,Thursday,Friday";
                        }
                        // Each recognised English day adds a fresh SetTime built from the full
                        // BeginTime and EndTime to that day's list and appends the matching
                        // Chinese label; unrecognised tokens are skipped.
                        String[] mDay = item.Period.split(",");
                        String chineseDay = "";
                        for (int j = 0; j < mDay.length; j++) {
                            if (mDay[j].equals("Monday")) {
                                time = getTimeByStr(item);
                                MondayList.add(time);
                                chineseDay += "周一 ";
                            } else if (mDay[j].equals("Tuesday")) {
                                time = getTimeByStr(item);
                                TuesdayList.add(time);
                                chineseDay += "周二 ";
                            } else if (mDay[j].equals("Wednesday")) {
                                time = getTimeByStr(item);
                                WednesdayList.add(time);
                                chineseDay += "周三 ";
                            } else if (mDay[j].equals("Thursday")) {
                                time = getTimeByStr(item);
                                ThursdayList.add(time);
                                chineseDay += "周四 ";
                            } else if (mDay[j].equals("Friday")) {
                                time = getTimeByStr(item);
                                FridayList.add(time);
                                chineseDay += "周五 ";
                            } else if (mDay[j].equals("Saturday")) {
                                time = getTimeByStr(item);
                                SaturdayList.add(time);
                                chineseDay += "周六 ";
                            } else if (mDay[j].equals("Sunday")) {
                                time = getTimeByStr(item);
                                SundayList.add(time);
                                chineseDay += "周日 ";
                            }
                        }
                        // The collected labels replace the repeat text set above, so an everyday
                        // rule ends with all seven day labels rather than the shorthand label; a
                        // rule naming no known day gets the "-" placeholder.
                        if (chineseDay.trim().equals("")) {
                            item.TimeSection_Repeat = "-";
                        } else {
                            item.TimeSection_Repeat = chineseDay.trim();
                        }
                        // Only repeating rules enter AllTimeSections, which is the set
                        // setOnceDeviceScene resends and getRecordOfEveryDay splits by day.
                        AllTimeSections.add(item);
                    } else {
                        onceTimeSection = item;
                    }
                }
                // The day lists are wired in only after every rule has been read, Sunday first,
                // the same order AllRecord_New uses.
                WeekDayList.add(SundayList);
                WeekDayList.add(MondayList);
                WeekDayList.add(TuesdayList);
                WeekDayList.add(WednesdayList);
                WeekDayList.add(ThursdayList);
                WeekDayList.add(FridayList);
                WeekDayList.add(SaturdayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * 设置布撤防计划
     */
    public int setDeviceScene(String IP, int Port, String DeviceID,
                              List<TimeSectionEntity> nerviousListData,
                              List<TimeSectionEntity> privateListData) {
        // Returns the result of WebServiceHelper.setSceneModes, or -1 if a JSONException stops it
        // before the call. Both lists must hold at least one entry, since get(0) on an empty list
        // throws an exception that is not caught here.
        int set = -1;
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            JSONArray arr = new JSONArray();
            // A list whose only entry has "-" for begin, end and repeat is the empty placeholder;
            // when both lists are just that placeholder this block is skipped and the request
            // carries an empty Rule array.
            if (nerviousListData.size() > 1
                    || privateListData.size() > 1
                    || !nerviousListData.get(0).TimeSection_BeginTime.equals("-")
                    || !nerviousListData.get(0).TimeSection_EndTime.equals("-")
                    || !nerviousListData.get(0).TimeSection_Repeat.equals("-")
                    || !privateListData.get(0).TimeSection_BeginTime.equals("-")
                    || !privateListData.get(0).TimeSection_EndTime.equals("-")
                    || !privateListData.get(0).TimeSection_Repeat.equals("-")) {
                // Only the nervous list is the placeholder: private entries alone are written,
                // skipping any entry that still has a "-" field.
                if (nerviousListData.size() == 1
                        && nerviousListData.get(0).TimeSection_BeginTime.equals("-")
                        && nerviousListData.get(0).TimeSection_EndTime.equals("-")
                        && nerviousListData.get(0).TimeSection_Repeat.equals("-")
                        && privateListData.size() >= 1
                        && !privateListData.get(0).TimeSection_BeginTime.equals("-")
                        && !privateListData.get(0).TimeSection_EndTime.equals("-")
                        && !privateListData.get(0).TimeSection_Repeat.equals("-")) {
                    for (int i = 0; i < privateListData.size(); i++) {
                        if (privateListData.get(i).TimeSection_BeginTime.equals("-")
                                || privateListData.get(i).TimeSection_EndTime.equals("-")
                                || privateListData.get(i).TimeSection_Repeat.equals("-")) {

                        } else {
                            JSONObject item = new JSONObject();
                            item.put("Mode", "private");
                            item.put("BeginTime", privateListData.get(i).TimeSection_BeginTime
                                    + ":00");
                            // End times whose minute is 59 get :59 seconds and others get :00, so
                            // "23:59" goes out as "23:59:59" and "18:30" as "18:30:00"; the minute
                            // is the second token of the HH:mm string. The same rule is repeated
                            // in each branch below.
                            if (privateListData.get(i).TimeSection_EndTime.split(":")[1]
                                    .equals("59")) {
                                item.put("EndTime", privateListData.get(i).TimeSection_EndTime
                                        + ":59");
                            } else {
                                item.put("EndTime", privateListData.get(i).TimeSection_EndTime
                                        + ":00");
                            }
                            // Period goes out in the device's form: the everyday label becomes
                            // "everyday", the workday label "workday", and day labels a comma list
                            // such as "Monday,Friday".
                            item.put("Period",
                                    convertToEnglishWeekday(privateListData.get(i).TimeSection_Repeat));
                            arr.put(item);
                        }
                    }
                } else if (privateListData.size() == 1
                        && privateListData.get(0).TimeSection_BeginTime.equals("-")
                        && privateListData.get(0).TimeSection_EndTime.equals("-")
                        && privateListData.get(0).TimeSection_Repeat.equals("-")
                        && nerviousListData.size() >= 1
                        && !nerviousListData.get(0).TimeSection_BeginTime.equals("-")
                        && !nerviousListData.get(0).TimeSection_EndTime.equals("-")
                        && !nerviousListData.get(0).TimeSection_Repeat.equals("-")) {
                    for (int i = 0; i < nerviousListData.size(); i++) {
                        if (nerviousListData.get(i).TimeSection_BeginTime.equals("-")
                                || nerviousListData.get(i).TimeSection_EndTime.equals("-")
                                || nerviousListData.get(i).TimeSection_Repeat.equals("-")) {
                        } else {
                            JSONObject item = new JSONObject();
                            item.put("Mode", "nervous");
                            item.put("BeginTime", nerviousListData.get(i).TimeSection_BeginTime
                                    + ":00");
                            if (nerviousListData.get(i).TimeSection_EndTime.split(":")[1]
                                    .equals("59")) {
                                item.put("EndTime", nerviousListData.get(i).TimeSection_EndTime
                                        + ":59");
                            } else {
                                item.put("EndTime", nerviousListData.get(i).TimeSection_EndTime
                                        + ":00");
                            }
                            item.put("Period",
                                    convertToEnglishWeekday(nerviousListData.get(i).TimeSection_Repeat));
                            arr.put(item);
                        }
                    }
                } else if (privateListData.size() >= 1
                        && privateListData.size() >= 1
                        && !nerviousListData.get(0).TimeSection_BeginTime.equals("-")
                        && !nerviousListData.get(0).TimeSection_EndTime.equals("-")
                        && !nerviousListData.get(0).TimeSection_Repeat.equals("-")
                        && !privateListData.get(0).TimeSection_BeginTime.equals("-")
                        && !privateListData.get(0).TimeSection_EndTime.equals("-")
                        && !privateListData.get(0).TimeSection_Repeat.equals("-")) {
                    for (int i = 0; i < nerviousListData.size(); i++) {
                        if (nerviousListData.get(i).TimeSection_BeginTime.equals("-")
                                || nerviousListData.get(i).TimeSection_EndTime.equals("-")
                                || nerviousListData.get(i).TimeSection_Repeat.equals("-")) {
                        } else {
                            JSONObject item = new JSONObject();
                            item.put("Mode", "nervous");
                            item.put("BeginTime", nerviousListData.get(i).TimeSection_BeginTime
                                    + ":00");
                            if (nerviousListData.get(i).TimeSection_EndTime.split(":")[1]
                                    .equals("59")) {
                                item.put("EndTime", nerviousListData.get(i).TimeSection_EndTime
                                        + ":59");
                            } else {
                                item.put("EndTime", nerviousListData.get(i).TimeSection_EndTime
                                        + ":00");
                            }
                            item.put("Period",
                                    convertToEnglishWeekday(nerviousListData.get(i).TimeSection_Repeat));
                            arr.put(item);
                        }
                    }
                    // Private rules follow the nervous ones in the same Rule array.
                    for (int i = 0; i < privateListData.size(); i++) {
                        if (privateListData.get(i).TimeSection_BeginTime.equals("-")
                                || privateListData.get(i).TimeSection_EndTime.equals("-")
                                || privateListData.get(i).TimeSection_Repeat.equals("-")) {
                        } else {
                            JSONObject item = new JSONObject();
                            item.put("Mode", "private");
                            item.put("BeginTime", privateListData.get(i).TimeSection_BeginTime
                                    + ":00");
                            if (privateListData.get(i).TimeSection_EndTime.split(":")[1]
                                    .equals("59")) {
                                item.put("EndTime", privateListData.get(i).TimeSection_EndTime
                                        + ":59");
                            } else {
                                item.put("EndTime", privateListData.get(i).TimeSection_EndTime
                                        + ":00");
                            }
                            item.put("Period",
                                    convertToEnglishWeekday(privateListData.get(i).TimeSection_Repeat));
                            arr.put(item);
                        }
                    }
                }
            }
            // The Rule array is sent even when empty; the session comes from UserInfoHelper and
            // the third argument is an empty string.
            obj.put("Rule", arr);
            set = WebServiceHelper.getInstance().setSceneModes(
                    UserInfoHelper.getInstance().mSession, DeviceID, "", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return set;
    }

    public int setOnceDeviceScene(String IP, int Port, String DeviceID,
                                  String beginTime, String endTime, String type) {
        // Rebuilds the whole schedule rather than adding to it: every repeating section from
        // AllTimeSections is resent with its stored device-form fields, then one rule with Period
        // "once" is appended. An earlier once rule is therefore not included, and if
        // getDeviceScene has not loaded AllTimeSections the request carries only the once rule.
        int set = -1;
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            JSONArray arr = new JSONArray();
            for (int i = 0; i < AllTimeSections.size(); i++) {
                TimeSectionEntity entity = AllTimeSections.get(i);
                JSONObject item = new JSONObject();
                item.put("Mode", entity.Mode);
                item.put("BeginTime", entity.BeginTime);
                item.put("EndTime", entity.EndTime);
                item.put("Period", entity.Period);
                arr.put(item);
            }
            // beginTime, endTime and type are written exactly as given; when read back, the
            // countdown code expects a once rule's times as "yyyy-MM-dd HH:mm:ss".
            JSONObject item = new JSONObject();
            item.put("Mode", type);
            item.put("BeginTime", beginTime);
            item.put("EndTime", endTime);
            item.put("Period", "once");
            arr.put(item);
            obj.put("Rule", arr);
            set = WebServiceHelper.getInstance().setSceneModes(
                    UserInfoHelper.getInstance().mSession, DeviceID, "", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return set;
    }

    /**
     * 获取时间段
     */
    public SetTime getTimeByStr(TimeSectionEntity timeSection) {
        // Splits each time on ':' and accepts HH:mm or HH:mm:ss, defaulting seconds to 0, so
        // "08:30" becomes 08:30:00 and "23:59:59" stays as is. A null entity gives null, and a
        // non-numeric part throws NumberFormatException to the caller, which getDeviceScene
        // catches.
        SetTime time = null;
        if (timeSection != null) {
            String[] s = timeSection.BeginTime.split(":");
            String[] e = timeSection.EndTime.split(":");
            Time sTime;
            if (s.length < 3) {
                sTime = new Time(Integer.parseInt(s[0]), Integer.parseInt(s[1]),
                        0);
            } else {
                sTime = new Time(Integer.parseInt(s[0]), Integer.parseInt(s[1]),
                        Integer.parseInt(s[2]));
            }
            Time eTime;
            if (e.length < 3) {
                eTime = new Time(Integer.parseInt(e[0]), Integer.parseInt(e[1]),
                        0);
            } else {
                eTime = new Time(Integer.parseInt(e[0]), Integer.parseInt(e[1]),
                        Integer.parseInt(e[2]));
            }
            time = new SetTime(sTime, eTime, timeSection.timeFlag);
        }
        return time;
    }

    /**
     * 根据中文周获取英文周
     */
    public String convertToEnglishWeekday(String chineseWeekDay) {
        // Returns "" for null or empty input; the two shorthand labels map to the device keywords,
        // and anything else is read as space-separated day labels, so "周一 周三" builds "Monday
        // Wednesday " and becomes "Monday,Wednesday". Labels it does not know, including the "-"
        // placeholder, are dropped.
        String englishWeekDay = "";
        if (chineseWeekDay == null || chineseWeekDay == "") {

        } else {
            if (chineseWeekDay.equals("每天")) {
                englishWeekDay = "everyday";
            } else if (chineseWeekDay.equals("工作日")) {
                englishWeekDay = "workday";
            } else {
                String[] mDays = chineseWeekDay.split(" ");
                for (int i = 0; i < mDays.length; i++) {
                    if (mDays[i].equals("周一")) {
                        englishWeekDay += "Monday ";
                    } else if (mDays[i].equals("周二")) {
                        englishWeekDay += "Tuesday ";
                    } else if (mDays[i].equals("周三")) {
                        englishWeekDay += "Wednesday ";
                    } else if (mDays[i].equals("周四")) {
                        englishWeekDay += "Thursday ";
                    } else if (mDays[i].equals("周五")) {
                        englishWeekDay += "Friday ";
                    } else if (mDays[i].equals("周六")) {
                        englishWeekDay += "Saturday ";
                    } else if (mDays[i].equals("周日")) {
                        englishWeekDay += "Sunday ";
                    }
                }
                englishWeekDay = englishWeekDay.trim().replace(" ", ",");
            }
        }
        return englishWeekDay;
    }

    public long getTimeRecord() throws ParseException {
        return 0L;
    }

    /**
     * Returns the Mode of the first section, in list order, that TimeUtil.isInTimeSection reports
     * as containing the date, or "normal" when none does, including for an empty list; callers
     * pass the sorted day lists, so the earliest match wins.
     */
    public String getModeFromCurrentDay(List<TimeSectionEntity> list, Date date) {
        for (int i = 0; i < list.size(); i++) {
            if (TimeUtil.isInTimeSection(date, list.get(i))) {
                return list.get(i).Mode;
            }
        }
        return "normal";
    }

    /**
     * 该时间段是否是跨天时间段
     *
     * @param onceTime 将要设置的时间
     */
    public boolean isTimeSectionOverDay(TimeSectionEntity onceTime, List<TimeSectionEntity> list) {
        // Checks whether the once end time falls inside a same-mode section of the list that runs
        // to 23:59:59, meaning the mode carries on past midnight. The time comes from the
        // onceTimeSection field's EndTime, taken after its date part, while the argument supplies
        // only the mode; getTimeRecord_New passes that same field. A parse failure is printed and
        // yields false.
        try {
            Date onceDate = new SimpleDateFormat("HH:mm:ss").parse(onceTimeSection.EndTime.split(" ")[1]);
            for (int i = 0; i < list.size(); i++) {
                if (onceTime.Mode.equalsIgnoreCase(list.get(i).Mode)) {
                    if (TimeUtil.isInTimeSection(onceDate, list.get(i))) {
                        if (list.get(i).EndTime.equalsIgnoreCase("23:59:59")) {
                            return true;
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 该时间段是否是跨天时间段
     */
    public boolean isTimeSectionOverDay(String time, String mode, List<TimeSectionEntity> list) {
        // Same test for an explicit HH:mm:ss time and mode: true when a section of that mode
        // contains the time and ends at 23:59:59.
        try {
            Date onceDate = new SimpleDateFormat("HH:mm:ss").parse(time);
            for (int i = 0; i < list.size(); i++) {
                if (mode.equalsIgnoreCase(list.get(i).Mode)) {
                    if (TimeUtil.isInTimeSection(onceDate, list.get(i))) {
                        if (list.get(i).EndTime.equalsIgnoreCase("23:59:59")) {
                            return true;
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 从该列表里面获取本list的结束时间（用于计算该时间段到现在的时间）
     */
    public Date getEndTimeFromCurrentList(TimeSectionEntity onceTime, List<TimeSectionEntity> list) {
        // Returns the end time of the first same-mode section that contains the once end time and
        // does not end at 23:59:59, parsed onto the same 1970-01-01 day as the other HH:mm:ss
        // values so differences give milliseconds within one day. Returns null when no such
        // section exists or parsing fails.
        try {
            Date onceDate = new SimpleDateFormat("HH:mm:ss").parse(onceTimeSection.EndTime.split(" ")[1]);
            for (int i = 0; i < list.size(); i++) {
                if (onceTime.Mode.equalsIgnoreCase(list.get(i).Mode)) {
                    if (TimeUtil.isInTimeSection(onceDate, list.get(i))) {
                        if (!list.get(i).EndTime.equalsIgnoreCase("23:59:59")) {
                            return new SimpleDateFormat("HH:mm:ss").parse(list.get(i).EndTime);
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从该列表里面获取本list的结束时间（用于计算该时间段到现在的时间）
     */
    public Date getEndTimeFromCurrentList(String time, String mode, List<TimeSectionEntity> list) {
        // Same lookup for an explicit time and mode; getTimeRecord_New subtracts the current time
        // of day from the returned end.
        try {
            Date date = new SimpleDateFormat("HH:mm:ss").parse(time);
            for (int i = 0; i < list.size(); i++) {
                if (mode.equalsIgnoreCase(list.get(i).Mode)) {
                    if (TimeUtil.isInTimeSection(date, list.get(i))) {
                        if (!list.get(i).EndTime.equalsIgnoreCase("23:59:59")) {
                            return new SimpleDateFormat("HH:mm:ss").parse(list.get(i).EndTime);
                        }
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查看是否是整天的时间段
     */
    public boolean isModeInWholeDay(String mode, List<TimeSectionEntity> list) {
        // True only when the list holds exactly one section, in the given mode, covering 00:00:00
        // to 23:59:59; an empty list gives false.
        for (int i = 0; i < list.size(); i++) {
            //只有一个时间段，该时间段的模式和传入的模式一样（包括normal模式）
            if (list.size() == 1 && mode.equalsIgnoreCase(list.get(i).Mode)
                    && list.get(i).BeginTime.equalsIgnoreCase("00:00:00") && list.get(i).EndTime.equalsIgnoreCase("23:59:59")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在第二天寻找该模式的到寂静时间
     *
     * @return 对应的秒数
     */
    public int getModeCountInNextDay(String mode, List<TimeSectionEntity> list) {
        // When the day's first section starts at 00:00:00 in the given mode, returns its length in
        // seconds, e.g. an end of 07:30:00 gives 27000; otherwise 0. Relies on the list being
        // sorted by begin time.
        try {
            if (list.size() > 0) {
                if (mode.equalsIgnoreCase(list.get(0).Mode) && list.get(0).BeginTime.equalsIgnoreCase("00:00:00")) {
                    Date startDate = new SimpleDateFormat("HH:mm:ss").parse("00:00:00");
                    // The int cast applies to the millisecond difference before dividing by 1000;
                    // differences within one day stay well inside int range.
                    return (int) (new SimpleDateFormat("HH:mm:ss").parse(list.get(0).EndTime).getTime() - startDate.getTime()) / 1000;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 在第二天查看是否是首先有寂静时间段
     *
     * @return 对应的秒数
     */
    public int getNormalCountInNextDay(List<TimeSectionEntity> list) {
        // Seconds from midnight until the day's first section begins, e.g. 06:00:00 gives 21600,
        // or 0 when it begins at midnight. The list must not be empty, since get(0) would throw;
        // getTimeRecord_New calls it only after isWholeDayNormal is false.
        try {
            Date temp = new SimpleDateFormat("HH:mm:ss").parse("00:00:00");
            Date date = new SimpleDateFormat("HH:mm:ss").parse(list.get(0).BeginTime);
            return (int) (date.getTime() - temp.getTime()) / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 在设置当天查看跨天时间距离当天凌晨的时间间隔
     */
    public int getOnceBeginDayCount(TimeSectionEntity onceTime, List<TimeSectionEntity> list) {
        // Uses the time part of onceTimeSection's BeginTime and examines only the day's first
        // section, and only when that section starts at 00:00:00 in the once mode. If the begin
        // time lies inside it, the result is the seconds from midnight to the begin time,
        // otherwise the seconds from midnight to that section's end; every other case, including
        // an empty list, gives 0. onceTimeSection must be non-null with its date and time
        // separated by a space.
        String nBeginTime = onceTimeSection.BeginTime.split(" ")[1];
        try {
            Date date = new SimpleDateFormat("HH:mm:ss").parse("00:00:00");
            Date beginDate = new SimpleDateFormat("HH:mm:ss").parse(nBeginTime);
            for (int k = 0; k < list.size(); k++) {
                if (TimeUtil.isInTimeSection(beginDate, list.get(0))) {
                    if (onceTime.Mode.equalsIgnoreCase(list.get(0).Mode) && list.get(0).BeginTime.equalsIgnoreCase("00:00:00")) {
                        return (int) (beginDate.getTime() - date.getTime()) / 1000;
                    }
                } else {
                    if (onceTime.Mode.equalsIgnoreCase(list.get(0).Mode) && list.get(0).BeginTime.equalsIgnoreCase("00:00:00")) {
                        Date endDate = new SimpleDateFormat("HH:mm:ss").parse(list.get(0).EndTime);
                        return (int) (endDate.getTime() - date.getTime()) / 1000;
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same rule as getOnceBeginDayCount, with an explicit HH:mm:ss time and mode, used for today
     * after a full-week walk.
     */
    public int getNowTimeBeforeCount(String time, String mode, List<TimeSectionEntity> list) {
        try {
            Date date = new SimpleDateFormat("HH:mm:ss").parse("00:00:00");
            Date beginDate = new SimpleDateFormat("HH:mm:ss").parse(time);
            for (int k = 0; k < list.size(); k++) {
                if (TimeUtil.isInTimeSection(beginDate, list.get(0))) {
                    if (mode.equalsIgnoreCase(list.get(0).Mode) && list.get(0).BeginTime.equalsIgnoreCase("00:00:00")) {
                        return (int) (beginDate.getTime() - date.getTime()) / 1000;
                    }
                } else {
                    if (mode.equalsIgnoreCase(list.get(0).Mode) && list.get(0).BeginTime.equalsIgnoreCase("00:00:00")) {
                        Date endDate = new SimpleDateFormat("HH:mm:ss").parse(list.get(0).EndTime);
                        return (int) (endDate.getTime() - date.getTime()) / 1000;
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A day with no sections is entirely normal mode, since normal is what getModeFromCurrentDay
     * reports when nothing matches.
     */
    public boolean isWholeDayNormal(List<TimeSectionEntity> list) {
        return list.size() == 0;
    }

    /**
     * 在当天未设置情况下判断当前时间距离下一个寂静时间的时间段
     */
    public int getNormalCountInTheDay(List<TimeSectionEntity> list) {
        // With no sections that day, counts the seconds from midnight to the once begin time;
        // otherwise to either the once begin time or the first section's begin, choosing the once
        // begin when TimeUtil.isOnceBeginBeforeDate reports true.
        try {
            String nBeginTime = onceTimeSection.BeginTime.split(" ")[1];
            String nEndTime = onceTimeSection.EndTime.split(" ")[1];
            //本次设置的开始时间
            Date beginDate = new SimpleDateFormat("HH:mm:ss").parse(nBeginTime);
            //本次设置的结束时间
            Date endDate = new SimpleDateFormat("HH:mm:ss").parse(nEndTime);
            Date temp = new SimpleDateFormat("HH:mm:ss").parse("00:00:00");
            if (list.size() == 0) {
                return (int) (beginDate.getTime() - temp.getTime()) / 1000;
            } else {
                Date date1 = new SimpleDateFormat("HH:mm:ss").parse(list.get(0).BeginTime);
                if (TimeUtil.isOnceBeginBeforeDate(beginDate, date1)) {
                    return (int) (beginDate.getTime() - temp.getTime()) / 1000;
                } else {
                    return (int) (date1.getTime() - temp.getTime()) / 1000;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 在设置当天查看具体的寂静时间
     */
    public int getNormalCountInTheDay(String time, List<TimeSectionEntity> list) {
        // Same choice with an explicit time in place of the once begin time; e.g. an empty list
        // and "09:15:00" give 33300.
        try {
            Date dateTime = new SimpleDateFormat("HH:mm:ss").parse(time);
            Date temp = new SimpleDateFormat("HH:mm:ss").parse("00:00:00");
            if (list.size() == 0) {
                return (int) (dateTime.getTime() - temp.getTime()) / 1000;
            } else {
                Date date = new SimpleDateFormat("HH:mm:ss").parse(list.get(0).BeginTime);
                if (TimeUtil.isOnceBeginBeforeDate(dateTime, date)) {
                    return (int) (dateTime.getTime() - temp.getTime()) / 1000;
                } else {
                    return (int) (date.getTime() - temp.getTime()) / 1000;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    //得到本星期的时间列表（从周日到周六）
    public List<List<TimeSectionEntity>> AllRecord_New = new ArrayList<>();

    /**
     * Returns the seconds until the current mode changes and sets currentMode, rebuilding
     * AllRecord_New first. An active once section, judged by TimeUtil.isInManualDateTime against
     * the current date-time, takes priority; otherwise today's sections are used. Day indexes into
     * AllRecord_New come straight from TimeUtil.getWeekOfDate, so they must follow the same
     * Sunday-first order. Besides a count, it can return -100 or -500 when an expected section end
     * is not found.
     */
    public int getTimeRecord_New() throws ParseException {
        int mRecordCount = 0;
        //对每一天的安全模式时间进行存储
        getRecordOfEveryDay();
        // A null onceTimeSection skips straight to today's weekly schedule.
        if (onceTimeSection != null && TimeUtil.isInManualDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), onceTimeSection.BeginTime, onceTimeSection.EndTime)) {
            currentMode = onceTimeSection.Mode;
            // Only the time-of-day parts are parsed here, onto the same 1970-01-01 day as the
            // per-day section times, while startPoint and endPoint are the weekday indexes of the
            // full once begin and end.
            String nBeginTime = onceTimeSection.BeginTime.split(" ")[1];
            String nEndTime = onceTimeSection.EndTime.split(" ")[1];
            //设置安全模式的开始时间
            Date beginDate = new SimpleDateFormat("HH:mm:ss").parse(nBeginTime);
            //设置安全模式的结束时间
            Date endDate = new SimpleDateFormat("HH:mm:ss").parse(nEndTime);
            //得到设置安全模式的开始时间所在星期（从周日开始一星期）
            int startPoint = TimeUtil.getWeekOfDate(onceTimeSection.BeginTime);
            //得到设置安全模式的结束时间所在星期（从周日开始一星期）
            int endPoint = TimeUtil.getWeekOfDate(onceTimeSection.EndTime);
            // A normal once section: the count starts as the seconds from now to its end, then
            // extends while the weekly schedule is also normal at that end time.
            if (onceTimeSection.Mode.equalsIgnoreCase("normal")) {
                //本次设置模式的结束时间距离当前时间的时间间隔
                Date onceNowDate = new Date();
                Date onceEndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(onceTimeSection.EndTime);
                // Seconds from now to the once end, divided before the int cast. The end day's
                // schedule then decides which mode holds at that end time; if it is normal, the
                // count extends to the end of that normal stretch as reported by
                // TimeUtil.getNormalDateWithDate, and into later days when that end is 23:59:59.
                mRecordCount = (int) ((onceEndTime.getTime() - onceNowDate.getTime()) / 1000);

                //在结束的那天获取安全模式列表
                List<TimeSectionEntity> curretnDayList = AllRecord_New.get(endPoint);
                //在结束的那天判断寂静时间段，即该时间点位于哪种模式下
                String mode = getModeFromCurrentDay(curretnDayList, endDate);
                //如果该时间段是寂静时间
                if (mode.equalsIgnoreCase("normal")) {
                    //得到该时间点的寂静到期时间点（距离当天的24:00时间）
                    String time = TimeUtil.getNormalDateWithDate(nEndTime, curretnDayList);
                    //寂静到期时间是在24:00结束
                    if (time.equalsIgnoreCase("23:59:59")) {
                        //得到24：00的时间
                        Date currentDayEnd = new SimpleDateFormat("HH:mm:ss").parse("23:59:59");

                        //得到24:00到当前设置结束时间的时间差
                        int count1 = (int) ((currentDayEnd.getTime() - endDate.getTime()) / 1000);

                        //时间差等于前一天的剩余寂静时间
                        mRecordCount += count1;

                        //查看下一天站整天寂静时间还是显示具体的寂静时间
                        while ((endPoint + 1) % 7 != startPoint) {
                            // The walk steps through the days after the end day and stops before
                            // wrapping back to the once begin day. index wraps past Saturday, so
                            // endPoint 6 gives Sunday at 0.
                            int index = (endPoint + 1);
                            if (index >= 7) {
                                index = index % 7;
                            }
                            //得到下一天的安全模式时间列表
                            List<TimeSectionEntity> NextDayList = AllRecord_New.get(index);
                            // A day with no sections adds a full 86400 seconds and the walk
                            // continues.
                            if (isWholeDayNormal(NextDayList)) {
                                mRecordCount += 24 * 60 * 60;
                            } else {
                                //判断第二天最开始的时间是寂静时间还是某种安全模式
                                //第二天最开始的模式为寂静模式
                                int count2 = getNormalCountInNextDay(NextDayList);
                                // The first day with sections adds the seconds until its first
                                // section starts and ends the walk, leaving endPoint as it is so
                                // the wrap test below is false.
                                mRecordCount += count2;
                                break;
                            }
                            // endPoint advances without wrapping; the modulo in the loop test
                            // keeps the comparison with startPoint within 0 to 6.
                            endPoint = endPoint + 1;
                        }
                        //最后一天的这一天是背景模式
                        if (((endPoint + 1) % 7 == startPoint)) {
                            // Reached only when every day up to the once begin day was wholly
                            // normal: adds the begin day's normal stretch from
                            // getNormalCountInTheDay plus the seconds already elapsed since the
                            // once section began.
                            int count3 = getNormalCountInTheDay(AllRecord_New.get(startPoint));
                            mRecordCount += count3;
                            Date onceBeginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(onceTimeSection.BeginTime);
                            int count4 = (int) ((onceNowDate.getTime() - onceBeginTime.getTime()) / 1000);
                            mRecordCount += count4;
                        }
                        return mRecordCount;
                    } else {
                        // The normal stretch ends within the end day: adds the seconds from the
                        // once end to that point, e.g. an end of 18:00:00 and a stretch end of
                        // 22:00:00 add 14400, then falls through to the final return.
                        Date date1 = new SimpleDateFormat("HH:mm:ss").parse(time);
                        int count1 = (int) ((date1.getTime() - endDate.getTime()) / 1000);
                        mRecordCount += count1;
                    }
                }
            } else {
                //本次设置模式的结束时间距离当前时间的时间间隔
                Date onceNowDate = new Date();
                // A non-normal once section: starts from the seconds left until its end; when the
                // end day's schedule holds the same mode at that end time, the count continues
                // through that section, otherwise it is just the time left on the once section.
                Date onceEndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(onceTimeSection.EndTime);
                mRecordCount = (int) ((onceEndTime.getTime() - onceNowDate.getTime()) / 1000);

                //在结束的那天获取安全模式列表
                List<TimeSectionEntity> curretnDayList = AllRecord_New.get(endPoint);
                //在结束的那天判断寂静时间段，即该时间点位于哪种模式下
                String mode = getModeFromCurrentDay(curretnDayList, endDate);
                // Same mode at the once end time: either the section runs to 23:59:59 and the walk
                // continues over later days with isModeInWholeDay and getModeCountInNextDay, or
                // the section's own end within the day is added.
                if (onceTimeSection.Mode.equalsIgnoreCase(mode)) {
                    if (onceTimeSection.Mode.equalsIgnoreCase(mode)) {
                        boolean isOverDay = isTimeSectionOverDay(onceTimeSection, curretnDayList);
                        if (isOverDay) {
                            //得到24：00的时间
                            Date currentDayEnd = new SimpleDateFormat("HH:mm:ss").parse("23:59:59");

                            //得到24:00到当前设置结束时间的时间差
                            int count1 = (int) ((currentDayEnd.getTime() - endDate.getTime()) / 1000);

                            //时间差等于前一天的剩余寂静时间
                            mRecordCount += count1;

                            //查看下一天站整天寂静时间还是显示具体的寂静时间
                            while ((endPoint + 1) % 7 != startPoint) {
                                // Wraps the next-day index into 0 to 6 the same way as the normal
                                // walk.
                                int index = (endPoint + 1);
                                if (index >= 7) {
                                    index = index % 7;
                                }
                                //得到下一天的安全模式时间列表
                                List<TimeSectionEntity> NextDayList = AllRecord_New.get(index);
                                // A day that is one all-day section of this mode adds 86400;
                                // otherwise its midnight-starting part in this mode, or 0, is
                                // added and the walk stops.
                                if (isModeInWholeDay(onceTimeSection.Mode, NextDayList)) {
                                    mRecordCount += 24 * 60 * 60;
                                } else {
                                    //判断第二天最开始的时间是否仍为该模式
                                    int count2 = getModeCountInNextDay(onceTimeSection.Mode, NextDayList);
                                    mRecordCount += count2;
                                    break;
                                }
                                endPoint = endPoint + 1;
                            }
                            //最后一天的这一天是背景模式
                            if (((endPoint + 1) % 7 == startPoint)) {
                                // Full week in this mode: adds the begin day's part from
                                // getOnceBeginDayCount and the time already elapsed since the once
                                // section began.
                                int count3 = getOnceBeginDayCount(onceTimeSection, AllRecord_New.get(startPoint));
                                mRecordCount += count3;
                                Date onceBeginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(onceTimeSection.BeginTime);
                                int count4 = (int) ((onceNowDate.getTime() - onceBeginTime.getTime()) / 1000);
                                mRecordCount += count4;
                            }
                            return mRecordCount;
                        } else {
                            // The matching section ends within the day: adds the time from the
                            // once end to that section's end and returns.
                            Date sechEndDate = getEndTimeFromCurrentList(onceTimeSection, curretnDayList);
                            if (sechEndDate != null) {
                                int count1 = (int) ((sechEndDate.getTime() - endDate.getTime()) / 1000);
                                mRecordCount += count1;
                                return mRecordCount;
                            }
                        }
                    }
                    // Reached when neither the over-day test nor getEndTimeFromCurrentList gives a
                    // result; -100 is returned instead of a count.
                    return -100;
                }
            }
        } else {
            //取得今天是星期几
            int todayInWeek = TimeUtil.getWeekOfDate();
            //取得今天的时间
            String strNow = new SimpleDateFormat("HH:mm:ss").format(new Date());
            //今天当前的时间点
            Date nowDate = new SimpleDateFormat("HH:mm:ss").parse(strNow);

            //得到一天的安全模式时间段（按顺序排列）
            List<TimeSectionEntity> curretnDayList = AllRecord_New.get(todayInWeek);
            //在当天判断现在时间段，即该时间点位于哪种模式下
            String mode = getModeFromCurrentDay(curretnDayList, nowDate);
            // No active once section: today's index and the current time of day, parsed onto the
            // 1970-01-01 day like the section times, pick today's mode from AllRecord_New, and
            // that mode becomes currentMode.
            currentMode = mode;
            //如果该时间段是寂静时间
            if (mode.equalsIgnoreCase("normal")) {
                // In normal mode, the end of the current normal stretch comes from
                // TimeUtil.getNormalDateWithDate, and 23:59:59 sends the count into later days.
                // For example, at 20:00:00 that gives 14399 seconds to 23:59:59, an empty next day
                // adds 86400, and a following day whose first section starts at 06:00:00 adds
                // 21600, for 122399.
                String time = TimeUtil.getNormalDateWithDate(strNow, curretnDayList);
                if (time.equalsIgnoreCase("23:59:59")) {
                    //得到24：00的时间
                    Date currentDayEnd = new SimpleDateFormat("HH:mm:ss").parse("23:59:59");
                    //得到24:00到当前时间的时间差
                    int count1 = (int) ((currentDayEnd.getTime() - nowDate.getTime()) / 1000);
                    mRecordCount = count1;
                    //得到今天所在星期
                    int start = TimeUtil.getWeekOfDate();
                    // start is today's index again, so the walk covers at most the six following
                    // days before wrapping back to today.
                    while ((todayInWeek + 1) % 7 != start) {
                        int index = (todayInWeek + 1);
                        if (index >= 7) {
                            index = index % 7;
                        }
                        //得到下一天的安全模式时间列表
                        List<TimeSectionEntity> NextDayList = AllRecord_New.get(index);
                        if (isWholeDayNormal(NextDayList)) {
                            mRecordCount += 24 * 60 * 60;
                        } else {
                            //判断第二天最开始的时间是寂静时间还是某种安全模式
                            //第二天最开始的模式为寂静模式
                            int count2 = getNormalCountInNextDay(NextDayList);
                            mRecordCount += count2;
                            break;
                        }
                        // todayInWeek advances unwrapped; only the modulo in the tests and the
                        // index above reduce it.
                        todayInWeek = todayInWeek + 1;
                    }
                    //这一天是寂静时间点
                    if (((todayInWeek + 1) % 7 == start)) {
                        // After six wholly normal days, adds today's stretch counted from midnight
                        // up to the current time or the first section, as chosen by
                        // getNormalCountInTheDay.
                        int count3 = getNormalCountInTheDay(strNow, curretnDayList);
                        mRecordCount += count3;
                    }
                    return mRecordCount;
                } else {
                    // The normal stretch ends later today, so the result is simply the seconds
                    // from now until that point.
                    Date date = new SimpleDateFormat("HH:mm:ss").parse(time);
                    int count1 = (int) ((date.getTime() - nowDate.getTime()) / 1000);
                    mRecordCount = count1;
                }
            } else {
                // In a non-normal mode, a section reaching 23:59:59 makes the count run to day end
                // and then across days that are wholly in the same mode, plus the
                // midnight-starting part of the first day that is not.
                boolean isOverDay = isTimeSectionOverDay(strNow, mode, curretnDayList);
                if (isOverDay) {
                    //得到24：00的时间
                    Date currentDayEnd = new SimpleDateFormat("HH:mm:ss").parse("23:59:59");
                    //得到24:00到当前时间的时间差
                    int count1 = (int) ((currentDayEnd.getTime() - nowDate.getTime()) / 1000);
                    // mRecordCount is still 0 here, so the sum starts from the time left today.
                    mRecordCount += count1;
                    //得到现在的时间所在星期
                    int start = TimeUtil.getWeekOfDate();
                    while ((todayInWeek + 1) % 7 != start) {
                        int index = (todayInWeek + 1);
                        if (index >= 7) {
                            index = index % 7;
                        }
                        //得到下一天的安全模式时间列表
                        List<TimeSectionEntity> NextDayList = AllRecord_New.get(index);
                        if (isModeInWholeDay(mode, NextDayList)) {
                            mRecordCount += 24 * 60 * 60;
                        } else {
                            //判断第二天最开始的时间是否仍为该模式
                            int count2 = getModeCountInNextDay(mode, NextDayList);
                            mRecordCount += count2;
                            break;
                        }
                        todayInWeek = todayInWeek + 1;
                    }
                    //这一天是模式时间点
                    if (((todayInWeek + 1) % 7 == start)) {
                        // After six days wholly in this mode, adds today's part from
                        // getNowTimeBeforeCount.
                        int count3 = getNowTimeBeforeCount(strNow, mode, curretnDayList);
                        mRecordCount += count3;
                    }
                    return mRecordCount;
                } else {
                    // The section ends within today: the result is the seconds from now to its
                    // end, or -500 when getEndTimeFromCurrentList finds no such end.
                    Date sechEndDate = getEndTimeFromCurrentList(strNow, mode, curretnDayList);
                    if (sechEndDate != null) {
                        int count1 = (int) ((sechEndDate.getTime() - nowDate.getTime()) / 1000);
                        mRecordCount += count1;
                    } else {
                        mRecordCount = -500;
                    }
                }
            }
        }
        return mRecordCount;
    }

    /**
     * Appends each entry to nerviousList or privateList by exact Mode match; entries in any other
     * mode, such as normal, go to neither, and the target lists are not cleared first.
     */
    private void getNerviousOrPrivateList(List<TimeSectionEntity> recordList, List<TimeSectionEntity> nerviousList, List<TimeSectionEntity> privateList) {
        for (int i = 0; i < recordList.size(); i++) {
            if (recordList.get(i).Mode.equals("nervous")) {
                nerviousList.add(recordList.get(i));
            } else if (recordList.get(i).Mode.equals("private")) {
                privateList.add(recordList.get(i));
            }
        }
    }

    /**
     * 合并列表内开始和结束时间相同的元素
     */
    public void mergeTimeSection(List<TimeSectionEntity> tempListData, List<TimeSectionEntity> listData) {
        // Drains tempListData into listData one group per pass: the first remaining entry is
        // grouped with every later entry whose BeginTime and EndTime strings are identical, and
        // all of them are removed before the next pass. The loop over i always breaks after i = 0
        // and each pass removes at least that entry, so the while loop ends.
        while (tempListData.size() > 0) {
            List<TimeSectionEntity> list = new ArrayList<>();
            TimeSectionEntity item = new TimeSectionEntity();
            String strPeriodChinese = "";
            String strPeriodEnglish = "";
            for (int i = 0; i < tempListData.size(); i++) {
                for (int j = i + 1; j < tempListData.size(); j++) {
                    if (tempListData.get(i).BeginTime.equals(tempListData.get(j).BeginTime)
                            && tempListData.get(i).EndTime.equals(tempListData.get(j).EndTime)) {
                        list.add(tempListData.get(j));
                    }
                }
                list.add(tempListData.get(i));
                // The first entry itself becomes the merged item and is changed in place, so the
                // object added to listData is the one the caller put in tempListData.
                item = tempListData.get(i);
                // Labels are gathered from the later matches first and the first entry last: a
                // Wednesday entry followed by a Monday entry at the same times gives Period
                // "Monday Wednesday", space-separated, while the Chinese labels are re-sorted by
                // sortWeekDays.
                for (int p = 0; p < list.size(); p++) {
                    strPeriodChinese = strPeriodChinese + " "
                            + list.get(p).TimeSection_Repeat;
                    strPeriodEnglish = strPeriodEnglish + " " + list.get(p).Period;
                }
                strPeriodChinese = strPeriodChinese.trim();
                strPeriodChinese = sortWeekDays(strPeriodChinese);
                // A sorted full week collapses to the everyday label and Monday to Friday to the
                // workday label, the two shorthands convertToEnglishWeekday turns into device
                // keywords.
                if (strPeriodChinese.equals("周一 周二 周三 周四 周五 周六 周日")) {
                    strPeriodChinese = "每天";
                }
                if (strPeriodChinese.equals("周一 周二 周三 周四 周五")) {
                    strPeriodChinese = "工作日";
                }
                item.Period = strPeriodEnglish.trim();
                item.TimeSection_Repeat = strPeriodChinese;
                listData.add(item);
                for (int m = 0; m < list.size(); m++) {
                    tempListData.remove(list.get(m));
                }
                break;
            }
        }
    }

    //每天的安全模式时间段
    public List<TimeSectionEntity> recordOne_New = new ArrayList<>();
    public List<TimeSectionEntity> recordTwo_New = new ArrayList<>();
    public List<TimeSectionEntity> recordThree_New = new ArrayList<>();
    public List<TimeSectionEntity> recordFour_New = new ArrayList<>();
    public List<TimeSectionEntity> recordFive_New = new ArrayList<>();
    public List<TimeSectionEntity> recordSix_New = new ArrayList<>();
    public List<TimeSectionEntity> recordSeven_New = new ArrayList<>();

    /**
     * 记录每天的时间进行处理
     */
    public void getRecordOfEveryDay() {
        // Rebuilds AllRecord_New from AllTimeSections: each section is cloned into the list of
        // every day named in its comma-separated Period, each day list is sorted and merged by
        // dealWithRecordTimeSection, and the seven lists are added Sunday first. The record fields
        // are replaced by new lists, so references a caller took before this call keep the old
        // contents.
        AllRecord_New.clear();
        recordOne_New.clear();
        recordTwo_New.clear();
        recordThree_New.clear();
        recordFour_New.clear();
        recordFive_New.clear();
        recordSix_New.clear();
        recordSeven_New.clear();
        for (int i = 0; i < AllTimeSections.size(); i++) {
            String[] days = AllTimeSections.get(i).Period.split(",");
            for (int d = 0; d < days.length; d++) {
                String day = days[d].trim();
                // dealWithRecordTimeSection later rewrites BeginTime on the entities it merges,
                // and these are the clone() results rather than the entries held in
                // AllTimeSections.
                TimeSectionEntity entity = AllTimeSections.get(i).clone();
                if (day.equalsIgnoreCase("Monday")) {
                    recordOne_New.add(entity);
                } else if (day.equalsIgnoreCase("Tuesday")) {
                    recordTwo_New.add(entity);
                } else if (day.equalsIgnoreCase("Wednesday")) {
                    recordThree_New.add(entity);
                } else if (day.equalsIgnoreCase("Thursday")) {
                    recordFour_New.add(entity);
                } else if (day.equalsIgnoreCase("Friday")) {
                    recordFive_New.add(entity);
                } else if (day.equalsIgnoreCase("Saturday")) {
                    recordSix_New.add(entity);
                } else if (day.equalsIgnoreCase("Sunday")) {
                    recordSeven_New.add(entity);
                }
            }
        }
        //星期一的数据进行处理
        recordOne_New = dealWithRecordTimeSection(recordOne_New);
        //星期二的数据进行处理
        recordTwo_New = dealWithRecordTimeSection(recordTwo_New);
        //星期三的数据进行处理
        recordThree_New = dealWithRecordTimeSection(recordThree_New);
        //星期四的数据进行处理
        recordFour_New = dealWithRecordTimeSection(recordFour_New);
        //星期五的数据进行处理
        recordFive_New = dealWithRecordTimeSection(recordFive_New);
        //星期六的数据进行处理
        recordSix_New = dealWithRecordTimeSection(recordSix_New);
        //星期日的数据进行处理
        recordSeven_New = dealWithRecordTimeSection(recordSeven_New);

        //添加每天的时间段
        AllRecord_New.add(recordSeven_New);
        // Index 0 is Sunday and 1 to 6 are Monday to Saturday, the order getTimeRecord_New uses
        // with TimeUtil.getWeekOfDate.
        AllRecord_New.add(recordOne_New);
        AllRecord_New.add(recordTwo_New);
        AllRecord_New.add(recordThree_New);
        AllRecord_New.add(recordFour_New);
        AllRecord_New.add(recordFive_New);
        AllRecord_New.add(recordSix_New);
    }

    /**
     * 对记录的列表进行处理，合并首尾相接且模式相同的时间段
     */
    public List<TimeSectionEntity> dealWithRecordTimeSection(List<TimeSectionEntity> temp) {
        // Returns a new list sorted by TimeUtil.sortOneDayTimeSection, with back-to-back sections
        // of the same mode joined: when one section's EndTime string equals a later one's
        // BeginTime, the later entry takes the earlier BeginTime and the earlier slot becomes
        // null. Chains collapse because the extended entry is visited later, e.g. nervous
        // 08:00–10:00, 10:00–12:00 and 12:00–14:00 end as one 08:00–14:00. Comparisons are on
        // exact strings, so 10:00:00 and 10:00 do not join.
        List<TimeSectionEntity> list = new ArrayList<>();
        //存在时间段，并且排序好
        List<TimeSectionEntity> list1 = TimeUtil.sortOneDayTimeSection(temp);
        //对已有的进行合并,取beginTime 和 endTime
        for (int i = 0; i < list1.size(); i++) {
            // Only slots at or before i are ever nulled, so the later entries compared here are
            // never null.
            for (int j = i + 1; j < list1.size(); j++) {
                if (list1.get(i).EndTime.equals(list1.get(j).BeginTime) &&
                        list1.get(i).Mode.equals(list1.get(j).Mode)) {
                    TimeSectionEntity item = list1.get(j);
                    item.BeginTime = list1.get(i).BeginTime;
                    list1.set(j, item);
                    list1.set(i, null);
                    break;
                }
            }
        }
        // Drops the nulled slots while keeping the sorted order.
        for (int m = 0; m < list1.size(); m++) {
            if (list1.get(m) != null) {
                list.add(list1.get(m));
            }
        }
        return list;
    }

    /**
     * Maps the labels through TimeUtil.getIntegerDays, bubble-sorts the numbers and maps them
     * back, with 7 meaning Sunday so it sorts last: numbers 7 and 1 come out as "周一 周日". Numbers
     * outside 1 to 7 are dropped, and an empty result becomes the "-" placeholder.
     */
    public String sortWeekDays(String days) {
        String result = "";
        List<Integer> list = new ArrayList<>();
        list = TimeUtil.getIntegerDays(days);
        int[] intDayArr = new int[list.size()];
        for (int p = 0; p < list.size(); p++) {
            intDayArr[p] = list.get(p);
        }
        //进行升序排序
        for (int i = 0; i < intDayArr.length - 1; i++) {
            for (int j = 0; j < intDayArr.length - i - 1; j++) {
                if (intDayArr[j] > intDayArr[j + 1]) {
                    int temp = intDayArr[j];
                    intDayArr[j] = intDayArr[j + 1];
                    intDayArr[j + 1] = temp;
                }
            }
        }
        // The loop bound uses list.size(), which equals the array length, so every sorted number
        // is visited once.
        for (int q = 0; q < list.size(); q++) {
            if (intDayArr[q] == 7) {
                result += "周日 ";
            } else if (intDayArr[q] == 1) {
                result += "周一 ";
            } else if (intDayArr[q] == 2) {
                result += "周二 ";
            } else if (intDayArr[q] == 3) {
                result += "周三 ";
            } else if (intDayArr[q] == 4) {
                result += "周四 ";
            } else if (intDayArr[q] == 5) {
                result += "周五 ";
            } else if (intDayArr[q] == 6) {
                result += "周六 ";
            }
        }
        result = result.trim();
        if (result.equals(""))
            result = "-";
        return result;
    }
}
