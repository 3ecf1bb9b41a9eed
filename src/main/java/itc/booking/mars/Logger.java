package itc.booking.mars;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Logcat wrapper that takes String.format patterns. A pattern that does not format with its
 * arguments is logged as it is, followed by the arguments.
 */
public final class Logger {

    private static final String TAG = "MarsFaceCapture";

    public Logger() {
    }

    private static String toMessage(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            StringBuilder message = new StringBuilder(format);
            for (Object arg : args) {
                message.append(' ').append(arg);
            }
            return message.toString();
        }
    }

    public void i(String format, Object... args) {
        Log.i(TAG, toMessage(format, args));
    }

    public void w(String format, Object... args) {
        Log.w(TAG, toMessage(format, args));
    }

    public void e(Throwable t, String format, Object... args) {
        Log.e(TAG, toMessage(format, args), t);
    }
}
