/*
 * Registers one Application.ActivityLifecycleCallbacks with the app. It counts started activities
 * to answer isForeground and forwards each lifecycle event, except instance-state saving, to every
 * callback in CALLBACKS. Modules may register before or after startTracking. Each event reaches
 * the callbacks present when forwarding begins.
 */
package com.toast.android.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Follows the app's activities: whether one is started, and forwards their lifecycle events. */
public final class ActivityLifecycleTracker {
  /** Lifecycle events forwarded to the SDK's modules. */
  public interface ActivityLifecycleCallbacks {
    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);
  }

  /**
   * Copy-on-write lets a module register from any thread while an event is being forwarded,
   * without a ConcurrentModificationException. Callbacks added during a pass first see the next
   * event.
   */
  private static final List<ActivityLifecycleCallbacks> CALLBACKS = new CopyOnWriteArrayList<>();
  private static Application application;
  /**
   * Guarded by the class lock: the synchronized static methods and the blocks in the callbacks all
   * lock ActivityLifecycleTracker.class.
   */
  private static int startedActivities;

  private ActivityLifecycleTracker() {}

  /** Registers with the application once; later calls with the same application are ignored. */
  public static synchronized void startTracking(Application app) {
    // Returning for the same application keeps events from being registered and counted twice. A
    // different application replaces the stored one and resets the count to 0.
    if (application == app) {
      return;
    }
    application = app;
    startedActivities = 0;
    app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ActivityLifecycleCallbacks c : CALLBACKS) {
          c.onActivityCreated(activity);
        }
      }

      @Override
      public void onActivityStarted(Activity activity) {
        synchronized (ActivityLifecycleTracker.class) {
          // The count is raised before forwarding, so forwarded callbacks already see isForeground
          // as true.
          startedActivities++;
        }
        for (ActivityLifecycleCallbacks c : CALLBACKS) {
          c.onActivityStarted(activity);
        }
      }

      @Override
      public void onActivityResumed(Activity activity) {
        for (ActivityLifecycleCallbacks c : CALLBACKS) {
          c.onActivityResumed(activity);
        }
      }

      @Override
      public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleCallbacks c : CALLBACKS) {
          c.onActivityPaused(activity);
        }
      }

      @Override
      public void onActivityStopped(Activity activity) {
        synchronized (ActivityLifecycleTracker.class) {
          // Math.max keeps the count at 0 or more. For example, an activity started before
          // tracking began reaches stop with the count at 0, and the count stays 0.
          startedActivities = Math.max(0, startedActivities - 1);
        }
        for (ActivityLifecycleCallbacks c : CALLBACKS) {
          c.onActivityStopped(activity);
        }
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

      @Override
      public void onActivityDestroyed(Activity activity) {
        for (ActivityLifecycleCallbacks c : CALLBACKS) {
          c.onActivityDestroyed(activity);
        }
      }
    });
  }

  /** Callbacks may be added before tracking starts; they get the events from then on. */
  public static void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
    // There is no duplicate check, so adding the same callbacks twice delivers each event to it
    // twice.
    CALLBACKS.add(callbacks);
  }

  public static synchronized boolean isForeground() {
    // Example: A starts (1), B starts (2), A stops (1), still foreground; B stops (0), now
    // background.
    return startedActivities > 0;
  }

  public static boolean isBackground() {
    return !isForeground();
  }
}
