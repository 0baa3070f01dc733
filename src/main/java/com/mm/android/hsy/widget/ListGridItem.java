/*
 * One row: its time label and the file paths its grid shows.
 */
package com.mm.android.hsy.widget;

import java.util.List;

public class ListGridItem {
    public String time;
    public List<String> photoList;
}
