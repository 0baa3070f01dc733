package com.mm.android.hsy;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.host.CloudServer;
import com.mm.android.host.Host;
import com.mm.android.host.Phone;
import com.mm.android.hsy.ui.CameraDetailActivity;
import com.mm.android.hsy.ui.CameraManagerActivity;
import com.mm.android.hsy.ui.LoginActivity;
import com.mm.android.hsy.ui.MainActivity;
import com.way.pattern.FirstCreateGesturePasswordActivity;

/** What a user does on the phone, for the job tests. */
public final class User {
	/** The gesture every test draws: the top row, then down the right. */
	public static final int[] PATTERN = {0, 1, 2, 5};

	private User() {
	}

	/** The test's cloud with alice's account ("secret1") and her camera SN0001, "Front door". */
	public static CloudServer aliceWithACamera() {
		CloudServer cloud = Host.cloud();
		cloud.addAccount("alice", "13800000001", "secret1");
		cloud.addDevice("alice", "SN0001", "Front door", 1);
		return cloud;
	}

	/** Starts the app, logs in for the first time and draws the first gesture: the main tabs. */
	public static MainActivity startAndLogIn(String name, String password) {
		Phone.launch();
		return logInFirstTime(name, password);
	}

	/** On the login screen: logs in for the first time and draws the first gesture. */
	public static MainActivity logInFirstTime(String name, String password) {
		logIn(name, password);
		Activity create = Phone.until(FirstCreateGesturePasswordActivity.class, 5000);
		View grid = create.findViewById(R.id.gesturepwd_create_lockview);
		draw(grid, PATTERN);
		Phone.run(200);
		draw(grid, PATTERN);
		return Phone.until(MainActivity.class, 5000);
	}

	/** Types the name and password on the login screen and taps "Log in". */
	public static void logIn(String name, String password) {
		Activity login = Phone.until(LoginActivity.class, 5000);
		type(login, R.id.login_username, name);
		type(login, R.id.login_password, password);
		Phone.click(R.id.login_login);
	}

	/** Taps a tab of the main screen (0 cameras .. 3 more) and returns its activity. */
	public static Activity tab(MainActivity main, int index) {
		main.getTabWidget().getChildTabViewAt(index).performClick();
		Phone.run(300);
		return main.getLocalActivityManager().getActivity(String.valueOf(index));
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Drags a finger over the 3x3 grid's cells (0..8, row by row). */
	public static void draw(View grid, int... cells) {
		Phone.run(100);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			float x = (cells[i] % 3 + 0.5f) * grid.getWidth() / 3;
			float y = (cells[i] / 3 + 0.5f) * grid.getHeight() / 3;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
			if (i == cells.length - 1) {
				grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	/** On the main tabs: opens the camera manager, then the detail of the camera named so in its grid. */
	public static CameraDetailActivity openCameraDetail(String name) {
		Phone.click(R.id.title_right);
		GridView grid = (GridView) Phone.until(CameraManagerActivity.class, 5000).findViewById(R.id.camera_manager_grid);
		Phone.run(100);
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView text = (TextView) grid.getChildAt(i).findViewById(R.id.camera_item_text);
			if (name.equals(text.getText().toString())) {
				grid.performItemClick(grid.getChildAt(i), i, i);
			}
		}
		return Phone.until(CameraDetailActivity.class, 5000);
	}

	/** Taps a view of the screen in front once the app's double-tap guard (800 ms) has passed. */
	public static void tap(int id) {
		Phone.run(900);
		Phone.click(id);
	}

	/** Runs the phone until the latest toast shows this text, at most ms. */
	public static boolean toasted(final String text, long ms) {
		return Phone.until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, ms);
	}

	/** Taps the control again until the condition holds: it answers once the picture plays. */
	public static void tapUntil(final int id, final Callable<Boolean> done) {
		assertTrue(Phone.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				if (done.call()) {
					return true;
				}
				Phone.click(id);
				return done.call();
			}
		}, 10000));
	}

	public static File tapUntilFile(int id, final String suffix) {
		final File[] found = new File[1];
		tapUntil(id, new Callable<Boolean>() {
			public Boolean call() {
				found[0] = find(Environment.getExternalStorageDirectory(), suffix);
				return found[0] != null;
			}
		});
		return found[0];
	}

	private static File find(File dir, String suffix) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				File in = f.isDirectory() ? find(f, suffix) : f.getName().endsWith(suffix) ? f : null;
				if (in != null) {
					return in;
				}
			}
		}
		return null;
	}
}
