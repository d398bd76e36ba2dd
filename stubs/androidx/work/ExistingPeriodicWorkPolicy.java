// Stand-in for androidx.work ExistingPeriodicWorkPolicy: what enqueueUniquePeriodicWork does when the name is already scheduled.
package androidx.work;

public enum ExistingPeriodicWorkPolicy {
    /** The work already scheduled under the name stays; the new request is dropped. */
    KEEP
}
