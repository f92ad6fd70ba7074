/*
 * Formats and compares times held as epoch milliseconds, some of them stored as strings. It covers
 * message times of day, chat list labels, relative status times and elapsed-time checks for status
 * expiry, locks and thumbnail refetching. Formats use the device locale, except the yyyyMMdd date,
 * which uses Locale.US and so always has Western digits.
 */
package app.chat;

import android.text.format.DateUtils;

import com.info.mymessenger.utils.MyApp;
import com.my_messenger.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeFormatter {
    /** Statuses older than this are gone. */
    private static final long STATUS_LIFETIME = 24 * 60 * 60 * 1000L;

    private TimeFormatter() {
    }

    /** The time of day of an epoch-milliseconds time, such as "9:05 PM". */
    public static String formatTime(long time) {
        return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date(time));
    }

    /** {@link #formatTime} of a time stored as a string of epoch milliseconds. */
    public static String format(String time) {
        // A string that is not a number throws NumberFormatException.
        return formatTime(Long.parseLong(time));
    }

    /** A chat list time: the time of day today, "Yesterday", or the date. */
    public static String formatChatTime(String time) {
        long millis = Long.parseLong(time);
        if (DateUtils.isToday(millis)) {
            return formatTime(millis);
        }
        // A time counts as yesterday when adding one day moves it into today; e.g. 23:30 on the
        // previous day plus 24 hours falls today.
        if (DateUtils.isToday(millis + DateUtils.DAY_IN_MILLIS)) {
            return MyApp.getContext().getString(R.string.yesterday);
        }
        // Anything older than yesterday, and any time after today, is shown as a date.
        return new SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(new Date(millis));
    }

    /** Whether an epoch time is in milliseconds rather than seconds. */
    public static boolean isInMillis(long time) {
        // E.g. 1_700_000_000, a seconds value, is below the bound and gives false, while
        // 1_700_000_000_000 gives true.
        return time >= 100_000_000_000L;
    }

    /** Today as yyyyMMdd: the version date sent with each venue search. */
    public static String apiVersionDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** Whether now is at least the given minutes after since (the lock window has opened). */
    public static boolean hasElapsed(long now, long since, int minutes) {
        // Multiplying by a long literal makes the product long, so large minute counts do not
        // overflow int; e.g. 5 minutes is 300000 ms.
        return now - since >= minutes * 60_000L;
    }

    /** Whether a contact's thumbnail, last fetched at lastFetched, is a day old or more. */
    public static boolean shouldRefetch(long now, long lastFetched) {
        return now - lastFetched >= DateUtils.DAY_IN_MILLIS;
    }

    /** The earliest time a status still shows. */
    public static long getStatusCutoffTime() {
        // E.g. a status posted 25 hours ago falls before the cutoff.
        return System.currentTimeMillis() - STATUS_LIFETIME;
    }

    /** When a status was posted, relative to now, such as "5 minutes ago". */
    public static String formatStatusTime(long time) {
        return DateUtils.getRelativeTimeSpanString(time).toString();
    }
}
