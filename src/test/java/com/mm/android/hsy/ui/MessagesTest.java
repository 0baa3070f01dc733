/*
 * Exercises the message tab's three lists (alarms, online/offline and system messages) against the
 * cloud double: paging ten rows at a time with a footer that loads more, opening an alarm's
 * picture, deleting, marking read, and the unread badge on the main tab. The static helpers are
 * shared: messageTab and messages select a tab and return its child activity, while rows, badge
 * and shows build Callable conditions that waitFor polls for up to ten seconds. Tests fill the
 * cloud first, then log in and only observe.
 */
package com.mm.android.hsy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.mm.android.gzyd.R;
import com.mm.android.host.CloudServer;
import com.mm.android.host.Phone;
import com.mm.android.hsy.User;
import com.mm.android.hsy.db.DBHelper;
import com.mm.android.hsy.db.PreferencesHelper;
import com.mm.android.hsy.webservice.entity.SystemMessage;

/** The message tab: alarm, online/offline and system messages as a user sees them. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * The cloud double from User.aliceWithACamera; messages are added for its camera SN0001.
	 */
	private CloudServer cloud;

	@Before
	public void setUp() {
		cloud = User.aliceWithACamera();
	}

	@Test
	public void alarmsPageInAndOneOpensItsPicture() throws Exception {
		// An 8x6 PNG served by the cloud; its width of 8 is what shows() checks later.
		String url = picture(cloud, "/pic/alarm.png");
		// Twelve alarms, more than the first page of ten, with the third argument alternating
		// between "0" and "1".
		for (int i = 0; i < 12; i++) {
			cloud.addAlarm("SN0001", 0, i % 2 == 0 ? "0" : "1", url);
		}
		final MainActivity main = User.startAndLogIn("alice", "secret1");
		final ListView list = list(messages(main, 0));
		// Ten rows on the first page, while the badge counts all twelve unread alarms.
		waitFor(rows(list, 10));
		waitFor(badge(main, "12"));
		assertTrue(Phone.texts(main).contains("Alarm: Area alarm detected"));

		// The footer loads the remaining two.
		footer(list).performClick();
		waitFor(rows(list, 12));

		list.performItemClick(null, 0, 0);
		final PushPlayBackActivity play = Phone.until(PushPlayBackActivity.class, 5000);
		assertEquals(url, play.getIntent().getStringExtra("url"));
		final List<CloudServer.Message> alarms = cloud.account("alice").alarms;
		// The top row is the last alarm added to the cloud; only it turns read, so the badge goes
		// from 12 to 11.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return alarms.get(alarms.size() - 1).read == 1 && alarms.get(0).read == 0;
			}
		});
		waitFor(badge(main, "11"));
		// The picture counts as shown once an 8-pixel-wide bitmap is in img_push.
		waitFor(shows(play, R.id.img_push));
	}

	@Test
	public void alarmsAreDeletedAndMarkedReadAndTheBadgeFollows() throws Exception {
		for (int i = 0; i < 3; i++) {
			cloud.addAlarm("SN0001", 0, "0", "");
		}
		final MainActivity main = User.startAndLogIn("alice", "secret1");
		TabMessageActivity tabs = messageTab(main);
		final ListView list = list(messages(main, 0));
		waitFor(rows(list, 3));
		waitFor(badge(main, "3"));
		final List<CloudServer.Message> alarms = cloud.account("alice").alarms;

		// Delete mode; Phone.run gives the rows time to show their delete buttons before the first
		// one is tapped.
		edit(tabs, R.id.message_edit_delete);
		Phone.run(200);
		list.getChildAt(0).findViewById(R.id.message_alarm_delete).performClick();
		waitFor(rows(list, 2));
		assertEquals(2, alarms.size());
		waitFor(badge(main, "2"));
		// a refresh rebuilds the list from the app's alarms: the deleted one stays gone
		main.sendBroadcast(new Intent("refresh_alarm"));
		Phone.run(500);
		assertTrue(rows(list, 2).call());

		// Read-all hides the badge, and a read sum of 2 shows both remaining alarms were marked on
		// the cloud.
		edit(tabs, R.id.message_edit_read_all);
		waitFor(badge(main, null));
		assertEquals(2, alarms.get(0).read + alarms.get(1).read);

		// Delete-all empties both the list and the cloud's alarm list.
		edit(tabs, R.id.message_edit_delete_all);
		waitFor(rows(list, 0));
		assertTrue(alarms.isEmpty());
	}

	@Test
	public void onlineMessagesPageInAndAreDeleted() {
		for (int i = 0; i < 12; i++) {
			// Alternating true and false, so both online and offline texts appear on the first
			// page.
			cloud.addOnlineMessage("SN0001", i % 2 == 0);
		}
		final MainActivity main = User.startAndLogIn("alice", "secret1");
		TabMessageActivity tabs = messageTab(main);
		final ListView list = list(messages(main, 1));
		waitFor(rows(list, 10));
		List<String> texts = Phone.texts(main);
		assertTrue(texts.contains("Came online") && texts.contains("Went offline"));

		footer(list).performClick();
		waitFor(rows(list, 12));

		edit(tabs, R.id.message_edit_delete);
		Phone.run(200);
		list.getChildAt(0).findViewById(R.id.message_alarm_delete).performClick();
		// One row deleted out of 12 leaves 11 in the list and on the cloud.
		waitFor(rows(list, 11));
		assertEquals(11, cloud.account("alice").onlineMessages.size());

		edit(tabs, R.id.message_edit_delete_all);
		waitFor(rows(list, 0));
		assertTrue(cloud.account("alice").onlineMessages.isEmpty());
	}

	@Test
	public void systemMessagesAreListedAndKeptInTheDatabase() {
		cloud.addSystemMessage("Welcome", "Welcome aboard");
		// The id of the newest message, compared later with the last system id the app keeps in
		// preferences.
		final int newest = cloud.addSystemMessage("Maintenance", "Down tonight");
		final MainActivity main = User.startAndLogIn("alice", "secret1");
		final ListView list = list(messages(main, 2));
		waitFor(rows(list, 2));
		String texts = Phone.texts(main).toString();
		assertTrue(texts, texts.contains("Down tonight") && texts.contains("Welcome aboard"));

		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(newest).equals(PreferencesHelper.getInstance(main).getLastSystemID());
			}
		});
		// Opens the app's database directly; the kept messages come newest first, so index 0 holds
		// the second message and index 1 the first.
		DBHelper db = new DBHelper();
		db.open(RuntimeEnvironment.getApplication());
		List<SystemMessage> kept = db.getSysMessage();
		db.close();
		assertEquals(2, kept.size());
		assertEquals("Down tonight", kept.get(0).content);
		assertEquals("Welcome", kept.get(1).title);
	}

	/** Taps the message tab, then the kind of message (0 alarms, 1 online, 2 system); returns its list screen. */
	public static Activity messages(MainActivity main, int kind) {
		// The kind also serves as the child activity's id, so kind 2 is looked up as "2";
		// Phone.run lets the tapped screen start first.
		TabMessageActivity tabs = messageTab(main);
		tabs.getTabWidget().getChildTabViewAt(kind).performClick();
		Phone.run(100);
		return tabs.getLocalActivityManager().getActivity(String.valueOf(kind));
	}

	public static TabMessageActivity messageTab(MainActivity main) {
		// The message tab is the main screen's second tab, index 1, registered under id "1".
		main.getTabWidget().getChildTabViewAt(1).performClick();
		Phone.run(100);
		return (TabMessageActivity) main.getLocalActivityManager().getActivity("1");
	}

	public static ListView list(Activity screen) {
		// Every message screen uses the same list id.
		return (ListView) screen.findViewById(R.id.list_view);
	}

	/** The list shows this many messages (the alarm and online lists have a footer). */
	public static Callable<Boolean> rows(final ListView list, final int n) {
		// Footer rows are subtracted so n counts only messages: an adapter count of 11 with one
		// footer matches n 10. A list that is not visible fails even for n 0.
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE
						&& list.getAdapter().getCount() - list.getFooterViewsCount() == n;
			}
		};
	}

	/** The message tab's badge shows this text, or is hidden for null. */
	public static Callable<Boolean> badge(final MainActivity main, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The badge is a Button inside the message tab's own view.
				Button badge = (Button) main.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_item_message);
				return text == null ? badge.getVisibility() != View.VISIBLE
						: badge.getVisibility() == View.VISIBLE && text.equals(badge.getText().toString());
			}
		};
	}

	/** The image view shows a loaded picture. */
	public static Callable<Boolean> shows(final Activity a, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The width of 8 matches the PNG that picture() serves.
				ImageView image = (ImageView) a.findViewById(id);
				return image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 8;
			}
		};
	}

	/** A small picture served by the cloud at this path; returns its URL. */
	public static String picture(CloudServer cloud, String path) throws IOException {
		// A black 8x6 RGB image, PNG-encoded in memory and stored at the path; the URL is built
		// from the cloud's address.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
		cloud.putFile(path, png.toByteArray());
		return "http://" + cloud.address() + path;
	}

	public static void waitFor(Callable<Boolean> condition) {
		// Fails the test if the condition is not met within ten seconds.
		assertTrue(Phone.until(condition, 10000));
	}

	/** The title's edit button, then one of the edit dialog's choices. */
	private static void edit(TabMessageActivity tabs, int choice) {
		// Reads the latest dialog, so the title click must open it first.
		tabs.findViewById(R.id.title_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
	}

	private static View footer(ListView list) {
		// The footer is the adapter's last item; its hint text is what a user taps to load the
		// next page.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return footer.findViewById(R.id.xlistview_footer_hint_textview);
	}
}
