/*
 * Process-wide singleton that keeps receivers and their filters in two lists. sendBroadcast checks
 * an intent against each filter and queues the matching receivers' onReceive calls on the main
 * looper.
 */
package com.toast.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Sends intents to receivers registered in this process, on the main thread. */
public final class LocalBroadcastManager {
  private static LocalBroadcastManager instance;

  private final Context context;
  /**
   * The two lists are parallel: entry i of receivers belongs to entry i of filters.
   * registerReceiver appends to both under the same lock, so their sizes stay equal.
   */
  private final List<BroadcastReceiver> receivers = new ArrayList<>();
  private final List<IntentFilter> filters = new ArrayList<>();

  private LocalBroadcastManager(Context context) {
    this.context = context;
  }

  public static synchronized LocalBroadcastManager getInstance(Context context) {
    if (instance == null) {
      Context appContext = context.getApplicationContext();
      // Only the first call creates the instance, and it keeps the application context when there
      // is one. Contexts passed to later calls are ignored.
      instance = new LocalBroadcastManager(appContext != null ? appContext : context);
    }
    return instance;
  }

  public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    receivers.add(receiver);
    filters.add(filter);
  }

  /** Each receiver whose filter matches gets the intent on the main thread. */
  public synchronized void sendBroadcast(final Intent intent) {
    for (int i = 0; i < receivers.size(); i++) {
      // IntentFilter.match returns a negative value when the intent does not match. "Local" is
      // only the tag it logs under. With resolve false, the intent's type is not looked up through
      // the resolver.
      if (filters.get(i).match(context.getContentResolver(), intent, false, "Local") >= 0) {
        final BroadcastReceiver receiver = receivers.get(i);
        // Delivery is posted, so it happens after sendBroadcast returns, even when the caller is
        // on the main thread. A receiver registered twice gets the intent twice.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            receiver.onReceive(context, intent);
          }
        });
      }
    }
  }
}
