package common.util;

import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Small helpers for labelled text, one-entry request maps and error logging.
 */
public class LogHelper {

    /**
     * Appends value to the label and shows the result in view.
     */
    public static void setTextWithLabel(StringBuilder label, String value, TextView view) {
        label.append(value);
        view.setText(label.toString());
    }

    /**
     * Logs msg under tag and returns a map holding key and value.
     */
    public static HashMap<String, String> logAndCreateMap(String tag, String msg, String key, String value) {
        Log.e(tag, msg);
        return createMap(key, value);
    }

    public static HashMap<String, String> createMap(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static void logWithTag(String msg, String value, String tag) {
        Log.e(tag, msg + value);
    }
}
