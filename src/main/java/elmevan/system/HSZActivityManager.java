/*
 * Tracks live activities by registering as an application lifecycle listener. onActivityCreated
 * appends a weak reference once per instance, onActivityStarted points current at that same entry,
 * and onActivityDestroyed removes it, so the list stays in creation order. Weak references keep
 * the list from holding activities in memory. The three lifecycle callbacks lock on the list,
 * while find, indexOf and closeAllActivity read it without locking.
 */
package elmevan.system;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class HSZActivityManager implements Application.ActivityLifecycleCallbacks {

	/**
	 * Shares the WeakReference object stored in the list rather than wrapping the activity again.
	 */
	private WeakReference<Activity>				current;
	private LinkedList<WeakReference<Activity>>	stack	= new LinkedList<WeakReference<Activity>>();

	public HSZActivityManager() {}

	public Activity getCurrent() {
		return current == null ? null : current.get();
	}

	public void closeAllActivity() {
		// Finishing does not remove entries; each is removed later, when onActivityDestroyed runs
		// for that activity.
		for (WeakReference<Activity> i : stack) {
			final Activity activity = i.get();
			activity.finish();
		}
	}

	/**
	 * Matches the exact runtime class, not subclasses, and returns the earliest registered match.
	 */
	public Activity find(Class<?> clazz) {
		for (WeakReference<Activity> i : stack) {
			final Activity activity = i.get();
			if (clazz.equals(activity.getClass()))
				return activity;
		}
		return null;
	}

	/**
	 * Compares by identity, so two instances of the same class count as different entries.
	 */
	public Activity find(Activity activity) {
		for (WeakReference<Activity> i : stack) {
			final Activity ref = i.get();
			if (ref == activity)
				return ref;
		}
		return null;
	}

	/**
	 * Scans from the end and returns the position of the most recently added matching entry, or -1
	 * when none matches.
	 */
	public int indexOf(Activity activity) {
		int i = stack.size() - 1;
		while (i >= 0) {
			final WeakReference<Activity> ref = stack.get(i);
			if (ref.get() == activity)
				return i;
			i--;
		}
		return -1;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		synchronized (stack) {
			// Checking first keeps a single entry per instance even if this callback repeats for
			// it.
			final Activity ref = find(activity);
			if (ref == null) {
				ELog.i(activity.getClass().getName());
				stack.add(new WeakReference<Activity>(activity));
			}
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		synchronized (stack) {
			if (stack.isEmpty())
				current = null;
			final int index = indexOf(activity);
			// an activity that was never registered has no entry to point at
			current = index == -1 ? null : stack.get(index);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		synchronized (stack) {
			final int index = indexOf(activity);
			if (index != -1) {
				ELog.i(activity.getClass().getName());
				// Removing by position is consistent because the lock has been held since indexOf
				// computed it.
				stack.remove(index);
			}
		}
	}

}
