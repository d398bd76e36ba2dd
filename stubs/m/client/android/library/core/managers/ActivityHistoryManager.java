// Stand-in for the hybrid web framework's ActivityHistoryManager: the host's activities, last resumed on top.
package m.client.android.library.core.managers;

import android.app.Activity;

import java.util.LinkedList;

public class ActivityHistoryManager {
	private static final ActivityHistoryManager instance = new ActivityHistoryManager();
	private final LinkedList<Activity> activities = new LinkedList<>();

	public static ActivityHistoryManager getInstance() {
		return instance;
	}

	public synchronized void push(Activity activity) {
		activities.remove(activity);
		activities.add(activity);
	}

	public synchronized void remove(Activity activity) {
		activities.remove(activity);
	}

	public synchronized Activity getTopActivity() {
		return activities.isEmpty() ? null : activities.getLast();
	}
}
