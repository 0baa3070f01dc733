package com.mm.android.host;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * What the phone does for the app under Robolectric: starts the launcher activity from the
 * manifest's MAIN/LAUNCHER intent, runs the main thread while the app's own threads work, starts
 * each activity the app asks for, hands results back to the activity that asked, and drops the
 * activities that finish. It runs the services the app starts until the app stops them.
 */
public final class Phone {
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** For each activity on the stack: the request code it was started with by the one below, or -1. */
	private static final List<Integer> requests = new ArrayList<Integer>();
	/** What the app asked other apps to do (installer, browser...), since the last launch. */
	private static final List<Intent> others = new ArrayList<Intent>();
	/** The running services by class name, and the app (process) they run in. */
	private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private static Application servicesApp;
	private static int startId;

	private Phone() {
	}

	/** Starts the app as the launcher does. */
	public static Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		ResolveInfo launcher = found.get(0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		stack.clear();
		requests.clear();
		others.clear();
		return start(main, -1);
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			// Each start pushes a new instance. Launch modes and flags such as
			// FLAG_ACTIVITY_CLEAR_TOP, which Android applies, are not applied here.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
			stack.add(controller);
			requests.add(requestCode);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no activity " + intent, e);
		}
	}

	/** The intents the app sent to other apps since the last launch, oldest first. */
	public static List<Intent> others() {
		return others;
	}

	/** The activity in front. */
	public static Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/**
	 * Runs the main thread (and its delayed messages, by ms of its clock) and gives the app's
	 * own threads a moment, then follows the activities the app started or finished. Returns the
	 * activity in front.
	 */
	public static Activity run(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + ms;
		do {
			looper.idleFor(Duration.ofMillis(50));
			pause(20);
			follow();
		} while (System.currentTimeMillis() < end);
		looper.idle();
		follow();
		return stack.isEmpty() ? null : top();
	}

	/** Runs the phone until the condition holds or the time (ms) is up; returns whether it holds. */
	public static boolean until(Callable<Boolean> condition, long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + ms;
		while (true) {
			looper.idleFor(Duration.ofMillis(50));
			follow();
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return true;
				}
			} catch (Exception e) {
				// not yet
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			pause(20);
		}
	}

	/** Runs the phone until an activity of this class is in front. */
	public static <T extends Activity> T until(final Class<T> screen, long ms) {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !stack.isEmpty() && screen.isInstance(top());
			}
		}, ms);
		if (stack.isEmpty() || !screen.isInstance(top())) {
			throw new AssertionError("expected " + screen.getSimpleName() + ", in front: "
					+ (stack.isEmpty() ? "nothing" : top().getClass().getSimpleName()));
		}
		return screen.cast(top());
	}

	/** Starts what the activities asked for, hands results back and drops finished ones. */
	private static void follow() {
		followServices();
		while (true) {
			ShadowActivity.IntentForResult next = stack.isEmpty() ? null
					: shadowOf(top()).getNextStartedActivityForResult();
			if (next != null) {
				if (next.intent.getComponent() != null && isAppActivity(next.intent)) {
					start(next.intent, next.requestCode);
				} else {
					// Intents for other apps are only recorded. Nothing handles them, so one
					// started for a result never gets one back.
					others.add(next.intent);
				}
				continue;
			}
			int finished = -1;
			for (int i = stack.size() - 1; i >= 0 && finished < 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					finished = i;
				}
			}
			if (finished < 0) {
				return;
			}
			finish(finished);
		}
	}

	/** Creates and starts the services the app started, destroys those it stopped. */
	@SuppressWarnings("unchecked")
	private static void followServices() {
		Application app = RuntimeEnvironment.getApplication();
		if (servicesApp != app) {
			// a new process: the last one's services are gone with it
			for (ServiceController<? extends Service> gone : services.values()) {
				try {
					gone.destroy();
				} catch (RuntimeException e) {
					// its process is gone
				}
			}
			services.clear();
			servicesApp = app;
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> stopped = services.remove(intent.getComponent().getClassName());
			if (stopped != null) {
				stopped.destroy();
			}
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				try {
					service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				} catch (ClassNotFoundException e) {
					continue;
				}
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	private static boolean isAppActivity(Intent intent) {
		try {
			Class.forName(intent.getComponent().getClassName());
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	private static void finish(int i) {
		ActivityController<? extends Activity> controller = stack.remove(i);
		int requestCode = requests.remove(i);
		Activity gone = controller.get();
		ShadowActivity shadow = shadowOf(gone);
		boolean wasOnTop = i == stack.size();
		// On Android the activity below resumes between this one's pause and its stop; here it
		// restarts only after this one is destroyed.
		controller.pause().stop().destroy();
		if (i > 0 && wasOnTop) {
			ActivityController<? extends Activity> below = stack.get(i - 1);
			if (requestCode >= 0) {
				shadowOf(below.get()).receiveResult(gone.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
			}
			below.restart().resume();
		}
	}

	/** Clicks the view with this id in the activity in front. */
	public static void click(int id) {
		View v = top().findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + id + " in " + top().getClass().getSimpleName());
		}
		v.performClick();
	}

	/** The visible texts of the activity's window, top to bottom. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
