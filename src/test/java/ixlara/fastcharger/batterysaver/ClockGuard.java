package ixlara.fastcharger.batterysaver;

import java.util.Calendar;

/**
 * The app reads the wall clock (hours of the day, today's date), which Robolectric does not
 * control. Tests that compute their expectations from it first wait while an hour or the day is
 * about to turn, so the app and the test read the same hour and day.
 */
public final class ClockGuard {
    private static final long HOUR = 3600000L;

    /**
     * Within 3 min of midnight it sleeps until 00:03, e.g. 23:58:00 waits 300000 ms; in an hour's
     * last 10 s it sleeps until 1 s past the hour; otherwise it returns at once.
     */
    public static void awayFromTheTurn() {
        Calendar now = Calendar.getInstance();
        long intoHour = (now.get(Calendar.MINUTE) * 60L + now.get(Calendar.SECOND)) * 1000L
                + now.get(Calendar.MILLISECOND);
        boolean nearMidnight = (now.get(Calendar.HOUR_OF_DAY) == 23 && intoHour > HOUR - 180000L)
                || (now.get(Calendar.HOUR_OF_DAY) == 0 && intoHour < 180000L);
        long wait = 0;
        if (nearMidnight) {
            wait = (now.get(Calendar.HOUR_OF_DAY) == 0 ? 180000L : HOUR + 180000L) - intoHour;
        } else if (intoHour > HOUR - 10000L) {
            wait = HOUR - intoHour + 1000L;
        }
        try {
            Thread.sleep(wait);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and the flag is kept set.
            Thread.currentThread().interrupt();
        }
    }
}
