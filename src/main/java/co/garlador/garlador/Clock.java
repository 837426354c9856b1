/*
 * Gives server-adjusted time as local time plus an offset that ApiClient updates from reply
 * timestamps; the offset is zero until the first such reply.
 */
package co.garlador.garlador;

/**
 * The time on the server's clock, as the offset from its last reply gives it.
 */
final class Clock {
    private static volatile long localTimeOffset;

    private Clock() {
    }

    static long now() {
        return System.currentTimeMillis() + localTimeOffset;
    }

    static long getLocalTimeOffset() {
        return localTimeOffset;
    }

    static void setLocalTimeOffset(long offsetMs) {
        localTimeOffset = offsetMs;
    }
}
