package app.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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

import in.fenbenix.R;

/**
 * Blank checks, hiding the keyboard and the app's message dialog.
 */
public class AppUtils2 {

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * A touch on any view of the tree other than a text field hides the soft keyboard.
     */
    public static void hideKeyboardOnTouch(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            });
        }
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
        btnCancel.setVisibility(View.GONE);
        imgStatusIcon.setVisibility(View.VISIBLE);
        boolean error = type == 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgBgStatusIcon.setImageTintList(AppCompatResources.getColorStateList(context, error ? R.color.colorError : R.color.colorSuccess));
        }
        imgStatusIcon.setImageDrawable(AppCompatResources.getDrawable(context, error ? R.drawable.ic_close_white : R.drawable.ic_check_white));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        tvDialogTitle.setText(title);
        tvDialogDesc.setText(desc);
        btnOk.setOnClickListener(v -> dialog.dismiss());
    }
}
