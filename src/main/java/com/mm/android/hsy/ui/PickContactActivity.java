/*
 * Lets the user pick one phone number from the device contacts and returns it to the caller.
 * Contacts that have a phone number are queried once, sorted by their primary sort key, and shown
 * as the groups of an expandable list. The numbers under each group come from a separate query
 * that the adapter runs when it needs that group's children. Tapping a number returns it as the
 * "phoneNumber" extra with RESULT_OK and finishes. With no matching contacts, a toast is shown and
 * the activity finishes at once.
 */
package com.mm.android.hsy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.gzyd.R;

public class PickContactActivity extends Activity {
    private ExpandableListView mExpandableListView;
    private Cursor mCursor;
    private SimpleCursorTreeAdapter mAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_contact);
        initTitle();
        mExpandableListView = (ExpandableListView)findViewById(R.id.contact_list);
        // The built-in indicator is removed because bindGroupView draws its own expand and
        // collapse image.
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setBackgroundColor(0xffffffff);
        String sortKey = Phone.SORT_KEY_PRIMARY + " asc";
        String[] projection = { Contacts._ID, Contacts.DISPLAY_NAME };
        String selection = Contacts.HAS_PHONE_NUMBER + "=1";// 有电话号码的联系人
        // The contacts cursor stays open for the adapter's lifetime and is closed in onDestroy.
        mCursor = getContentResolver().query(Contacts.CONTENT_URI, projection, selection, null, sortKey);

        // A null cursor leaves the list without an adapter, so the screen stays empty instead of
        // finishing.
        if (mCursor != null) {

            if(mCursor.getCount()==0)
            {
                Toast.makeText(this, R.string.no_contact, Toast.LENGTH_SHORT).show();
                finish();
            }
            else{
            mAdapter = new SimpleCursorTreeAdapter(PickContactActivity.this, mCursor, R.layout.contact_group_item,
                    R.layout.contact_group_item, new String[] { Contacts.DISPLAY_NAME }, new int[] { R.id.contact_name },
                    R.layout.contact_child_item, new String[] { Phone.NUMBER }, new int[] { R.id.phone_number }) {
                @Override
                protected Cursor getChildrenCursor(Cursor groupCursor) {
                    // A group's children are its rows in the phone table, matched by the contact's
                    // _ID. Example: a group row with _ID 42 runs the query with the selection
                    // contact_id=42.
                    int idColumn = groupCursor.getColumnIndex(BaseColumns._ID);
                    int id = groupCursor.getInt(idColumn);
                    Cursor phoneCursor = getContentResolver().query(Phone.CONTENT_URI,
                            new String[] { BaseColumns._ID, Phone.NUMBER }, Phone.CONTACT_ID + "=" + id, null,
                            null);
                    return phoneCursor;
                }

                @Override
                protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
                    TextView contactName = (TextView) view.findViewById(R.id.contact_name);
                    int nameColumn = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
                    contactName.setText(cursor.getString(nameColumn));
                    ImageView isExpandedImage = (ImageView) view.findViewById(R.id.imageView1);
                    // The image is picked from isExpanded on every bind, so it follows the group
                    // as it opens and closes.
                    isExpandedImage.setBackgroundResource(isExpanded?R.drawable.contact_group_expand:R.drawable.contact_group_collapse);
                }
            };
            mExpandableListView.setAdapter(mAdapter);
            mExpandableListView.setOnChildClickListener(new OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                        long id) {
                    // The number is read from the bound row view, so the caller receives exactly
                    // the text shown.
                    TextView phoneNumView = (TextView) v.findViewById(R.id.phone_number);
                    CharSequence phoneNum = phoneNumView.getText();
                    Intent data = new Intent();
                    data.putExtra("phoneNumber", phoneNum);
                    setResult(RESULT_OK, data);
                    finish();
                    return true;
                }
            });
            }
        }
    }
    
    private void initTitle() {
        View left = findViewById(R.id.title_left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title_center);
        title.setText(R.string.contact);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCursor != null) {
            mCursor.close();
        }
    }
}
