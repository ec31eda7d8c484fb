package util;

/**
 * Exponential-backoff schedule. Returns the number of milliseconds to wait
 * before the n-th consecutive retry, following the sequence
 * 10s, 30s, 90s, 270s, ...
 *
 * <p>The delay is computed recursively from the previous value rather than from a
 * timer state, so each call is independent and deterministic.</p>
 */
public abstract class RetryDelays {

    /**
     * @param contReconexion 1-based retry counter (1 = first retry, ...).
     * @return milliseconds to wait before the given retry.
     */
    public static long delayMillis(int contReconexion) {
        if (contReconexion == 1) {
            return 10000L;
        }
        // Each retry triples the previous delay: retry 3 waits 10000 * 3 * 3 = 90000 ms. The
        // counter must be 1 or more to stop recursing.
        return delayMillis(contReconexion - 1) * 3L;
    }
}
