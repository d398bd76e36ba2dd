// Stand-in for androidx.work BackoffPolicy: how the delay before a retried run grows.
package androidx.work;

public enum BackoffPolicy {
    /** delay * 2^(attempt - 1) */
    EXPONENTIAL,
    /** delay * attempt */
    LINEAR
}
