package m.client.push.library;

/**
 * Build flags of the push library (a release build: Logger and PushLog write nothing to logcat).
 */
public final class BuildConfig {
	public static final boolean	DEBUG	= false;
}
