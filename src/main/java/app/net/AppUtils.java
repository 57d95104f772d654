/*
 * Static helpers whose only shared place is the external-storage log folder. Log writes make the
 * folder and file on demand and append text. The date helpers use fixed English-locale patterns,
 * so month and day names do not follow the device language. toJson builds the polling upload body.
 * The rest cover permissions, blank text, the soft keyboard and the app's one-button status
 * dialog.
 */
package app.net;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.journey.model.JourneyInfo;

import in.fenbenix.R;

/**
 * Log files in external storage (folder .Autorider_Log), date texts, permission checks, the
 * polling backlog as JSON, blank checks, hiding the keyboard and the app's message dialog.
 */
public class AppUtils {

    public static final String TAG = "AppUtils";

    public static File logFolder() {
        return new File(Environment.getExternalStorageDirectory().toString() + "/.Autorider_Log");
    }

    /**
     * Creates the log folder and the named file in it when they are missing.
     */
    public static File createLogFile(String fileName) throws IOException {
        File folder = logFolder();
        if (!folder.exists()) {
            // mkdirs also makes any missing parents; its result is not checked, so a failure
            // surfaces as an IOException from createNewFile.
            folder.mkdirs();
        }
        File logFile = new File(folder, fileName);
        if (!logFile.exists()) {
            logFile.createNewFile();
        }
        return logFile;
    }

    public static void appendToLog(String fileName, String text) {
        try {
            // true opens the file in append mode, so each call adds text after what is already
            // there; callers supply their own line breaks.
            BufferedWriter bw = new BufferedWriter(new FileWriter(createLogFile(fileName).getAbsoluteFile(), true));
            bw.write(text);
            bw.close();
        } catch (IOException e) {
            Log.e("Logger", "File write failed: " + e.toString());
        }
    }

    public static String currentDateTime() {
        // Gives a two-digit day, an English three-letter month, a four-digit year and 24-hour time
        // in the device's time zone.
        return new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /**
     * Reads value with inPattern and writes it with outPattern. A value that does not parse is
     * given back unchanged ("" for null).
     */
    public static String reformatDate(String inPattern, String outPattern, String value) {
        if (value == null) return "";
        try {
            // Locale.ENGLISH lets English month and day names parse on any device language; parse
            // reads from the start of the text and may ignore what trails after a match.
            Date date = new SimpleDateFormat(inPattern, Locale.ENGLISH).parse(value);
            return new SimpleDateFormat(outPattern, Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            Log.e(TAG, "reformatDate: " + e.getMessage());
            return value;
        }
    }

    /**
     * Date.toString() text to dd/MMM/yyyy.
     */
    public static String formatShortDate(String dateText) {
        // The pattern matches Date.toString output, zone abbreviation included; the time part is
        // dropped.
        return reformatDate("EEE MMM dd HH:mm:ss zzz yyyy", "dd/MMM/yyyy", dateText);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static long parseMillis(String value, String pattern) throws ParseException {
        // Parses in the device's time zone; unlike reformatDate, an unparseable value throws.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(value).getTime();
    }

    /**
     * The backlog as {"lst_Car_App_Bk_Trans_Polling":[...]}, each entry under the keys
     * RideJsonParser.parsePollingTransactions reads, plus Battery.
     */
    public static String toJson(List<JourneyInfo> list) {
        JSONArray jsonArray = new JSONArray();
        // An empty list still gives the wrapper with an empty array.
        try {
            for (JourneyInfo info : list) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("MD_ID", info.driverId);
                jsonObject.put("Lattitide", info.latitude);
                jsonObject.put("Longitude", info.longitude);
                jsonObject.put("MobileNO", info.mobileNo);
                jsonObject.put("Insertdatetime", info.dateTime);
                // Status carries the boolean locationEnabled, while every other value is put as
                // the field's String.
                jsonObject.put("Status", info.locationEnabled);
                jsonObject.put("Battery", info.battery);
                jsonArray.put(jsonObject);
            }
            return new JSONObject().put("lst_Car_App_Bk_Trans_Polling", jsonArray).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // An empty result tells the caller the body could not be built.
            return "";
        }
    }

    public static boolean isBlank(String text) {
        // Whitespace-only text counts as blank, as does null.
        return text == null || text.trim().isEmpty();
    }

    /**
     * A touch on any view of the tree other than a text field hides the soft keyboard.
     */
    public static void hideKeyboardOnTouch(View view) {
        if (!(view instanceof EditText)) {
            // Returning false leaves the touch to the view's own handling, so buttons and lists
            // still respond.
            view.setOnTouchListener((v, event) -> {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            });
        }
        // Groups get the listener too and then pass it to every child, so one call covers the
        // whole tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                hideKeyboardOnTouch(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Shows item_dialog with an okay button. type 1 is an error (red ring, cross), any other
     * type a success (green ring, tick).
     */
    public static void showDialog(Context context, String title, String desc, int type) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.item_dialog, null);
        TextView tvDialogTitle = dialogView.findViewById(R.id.tvDialogTitle);
        TextView tvDialogDesc = dialogView.findViewById(R.id.tvDialogDesc);
        ImageView imgStatusIcon = dialogView.findViewById(R.id.imgStatusIcon);
        ImageView imgBgStatusIcon = dialogView.findViewById(R.id.imgBgStatusIcon);
        Button btnOk = dialogView.findViewById(R.id.btnOk);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        btnOk.setText("Okay");
        // Only the okay button shows; the layout's cancel button stays hidden.
        btnCancel.setVisibility(View.GONE);
        imgStatusIcon.setVisibility(View.VISIBLE);
        boolean error = type == 1;
        // Image tint lists exist from API 21; older devices keep the ring's own colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgBgStatusIcon.setImageTintList(AppCompatResources.getColorStateList(context, error ? R.color.colorError : R.color.colorSuccess));
        }
        imgStatusIcon.setImageDrawable(AppCompatResources.getDrawable(context, error ? R.drawable.ic_close_white : R.drawable.ic_check_white));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        // A transparent window lets the layout's own background shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // The texts are set after show; these views are the ones inside the shown dialog, so the
        // order does not matter.
        tvDialogTitle.setText(title);
        tvDialogDesc.setText(desc);
        btnOk.setOnClickListener(v -> dialog.dismiss());
    }
}
