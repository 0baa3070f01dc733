/*
 * Drives embedded activities through Robolectric controllers keyed by id, pausing the old current
 * child on a switch and resuming children only while the host is resumed.
 */
package com.mm.android.host;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * The phone's embedded activities (tab contents): Robolectric cannot launch an activity through
 * ActivityThread.startActivityNow, so this builds each embedded activity with Robolectric, as a
 * child of the hosting activity (getParent(), results by embedded id), runs it through the host's
 * lifecycle and hands its window to the tab host.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	@RealObject
	private LocalActivityManager realObject;
	private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<String, ActivityController<? extends Activity>>();
	private String currentId;
	private boolean resumed;

	@SuppressWarnings("unchecked")
	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> child = children.get(id);
		if (currentId != null && !currentId.equals(id) && resumed) {
			children.get(currentId).pause();
		}
		if (child == null) {
			try {
				child = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			Activity parent = ReflectionHelpers.getField(realObject, "mParent");
			ReflectionHelpers.setField(child.get(), "mParent", parent);
			ReflectionHelpers.setField(child.get(), "mEmbeddedID", id);
			children.put(id, child);
			// Robolectric's activity shadow answers getParent() from its own field
			Shadows.shadowOf(child.get()).setParent(parent);
			child.create().start().postCreate(null);
			if (resumed) {
				child.resume();
			}
		} else if (!id.equals(currentId) && resumed) {
			child.resume();
		}
		currentId = id;
		return child.get().getWindow();
	}

	@Implementation
	protected Window destroyActivity(String id, boolean finish) {
		// The finish flag is ignored and the child is always removed; Android keeps its record
		// when finish is false.
		ActivityController<? extends Activity> child = children.remove(id);
		if (child == null) {
			return null;
		}
		child.pause().stop().destroy();
		if (id.equals(currentId)) {
			currentId = null;
		}
		return child.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : children.get(currentId).get();
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> child = children.get(id);
		return child == null ? null : child.get();
	}

	/**
	 * Empty, so saved child state is never restored, unlike Android.
	 */
	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@Implementation
	protected Bundle saveInstanceState() {
		return null;
	}

	@Implementation
	protected void dispatchResume() {
		resumed = true;
		if (currentId != null) {
			children.get(currentId).resume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (resumed && currentId != null) {
			children.get(currentId).pause();
		}
		resumed = false;
	}

	@Implementation
	protected void dispatchStop() {
		for (ActivityController<? extends Activity> child : children.values()) {
			child.stop();
		}
	}

	@Implementation
	protected HashMap<String, Object> dispatchRetainNonConfigurationInstance() {
		return null;
	}

	@Implementation
	protected void removeAllActivities() {
		dispatchDestroy(true);
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> child : children.values()) {
			child.destroy();
		}
		children.clear();
		currentId = null;
	}
}
