/*
 * Final step of setting a password. The mobile number and OTP arrive as intent extras, and the
 * user types the password twice. A matching, non-blank pair is posted as a form with Mobile,
 * Password and OTP to the DriverSignup endpoint, and PasswordUpdateCallback, holding this
 * activity, handles the reply. showDialog is a static helper that shows a success or error dialog;
 * its Okay button opens login in a fresh task.
 */
package in.fenbenix.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.snackbar.Snackbar;
import com.android.volley.Request;

import app.callbacks.PasswordUpdateCallback;
import app.net.ApiClient;
import app.net.AppUtils;

import in.fenbenix.R;

import java.util.HashMap;

public class UpdatePasswordActivity extends AppCompatActivity {

    /**
     * Default to empty strings, so the request still carries a value for each key when the extras
     * are missing.
     */
    public String mobile = "";
    public String otp = "";
    public ImageView backButton;
    public Context context;
    public AppCompatEditText passwordEditText;
    public AppCompatEditText confirmPasswordEditText;
    public AppCompatButton submitButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);

        context=this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("MOBILE")) {
                mobile = bundle.getString("MOBILE");
            }
            // An absent OTP extra falls back to the empty string rather than null.
            otp = bundle.getString("OTP", "");
        }




        backButton = findViewById(R.id.img_back_btn);
        passwordEditText = findViewById(R.id.edtPass);
        confirmPasswordEditText = findViewById(R.id.edtPass1);
        submitButton = findViewById(R.id.btnSubmit);

        // Enabled on entry; a valid submit disables it.
        submitButton.setEnabled(true);



        backButton.setOnClickListener(v -> {
            finish();
        });

        // Both fields are trimmed before comparing, so "abc " and "abc" match. A blank field is
        // reported first, and a mismatch gets its own message.
        submitButton.setOnClickListener(v -> {
            String password = passwordEditText.getText().toString().trim();
            String confirmPassword = confirmPasswordEditText.getText().toString().trim();
            boolean passwordsMatch = false;
            if (AppUtils.isBlank(password) || AppUtils.isBlank(confirmPassword)) {
                showSnackbar("All fields are necessary", "");
            } else if (password.equals(confirmPassword)) {
                passwordsMatch = true;
            } else {
                showSnackbar("Entered password does't match", "");
            }

            if (passwordsMatch) {
                // Blocks duplicate posts while the request is pending; this class does not turn
                // the button back on.
                submitButton.setEnabled(false);
                Log.e("UpdatePasswordActivity", "mRequestBody: ");
                HashMap<String,String> mRequestHeaders = new HashMap<>();
                mRequestHeaders.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
                HashMap<String,String> mRequestBody = new HashMap<>();
                mRequestBody.put("Mobile",mobile);
                mRequestBody.put("Password",password);
                mRequestBody.put("OTP",otp);

                // Inside the lambda, this is the activity, which the callback receives.
                ApiClient.postForm(context, "https://api.example/DriverAppAPI/API/DriverApp/DriverSignup",Request.Method.POST, mRequestBody,mRequestHeaders,new PasswordUpdateCallback(this));

            }

        });

        // Touches on the root layout dismiss the soft keyboard.
        AppUtils.hideKeyboardOnTouch(findViewById(R.id.parent_layout));
    }
    /**
     * The empty action lambda means tapping the action only dismisses the snackbar.
     */
    public final void showSnackbar(String message, String actionName) {

        View parentLayout = findViewById(R.id.parent_layout);
        Snackbar snack = Snackbar.make(parentLayout, message, Snackbar.LENGTH_SHORT);
        snack.setAction(actionName, view -> {
        });
        snack.show();
    }
    /**
     * Static and given the activity explicitly; the cancel button is hidden, so Okay, back or an
     * outside tap closes the dialog.
     */
    public static void showDialog(UpdatePasswordActivity activity, String title, String desc, boolean success) {

        View dialogView = LayoutInflater.from(activity.context).inflate(R.layout.item_dialog, null);
        TextView tvDialogTitle = dialogView.findViewById(R.id.tvDialogTitle);
        TextView tvDialogDesc = dialogView.findViewById(R.id.tvDialogDesc);
        ImageView imgStatusIcon = dialogView.findViewById(R.id.imgStatusIcon);
        ImageView imgBgStatusIcon = dialogView.findViewById(R.id.imgBgStatusIcon);
        Button btnOk = dialogView.findViewById(R.id.btnOk);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        btnOk.setText("Okay");
        btnCancel.setText("Cancel");
        btnCancel.setVisibility(View.GONE);
        imgStatusIcon.setVisibility(View.VISIBLE);
        if (success) {
            // setImageTintList needs API 21, so below it the background icon keeps its default
            // colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgBgStatusIcon.setImageTintList(AppCompatResources.getColorStateList(activity.context, R.color.colorSuccess));

            }
            imgStatusIcon.setImageDrawable(activity.context.getResources().getDrawable(R.drawable.ic_check_white));

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imgBgStatusIcon.setImageTintList(AppCompatResources.getColorStateList(activity.context, R.color.colorError));
            }
            imgStatusIcon.setImageDrawable(activity.context.getResources().getDrawable(R.drawable.ic_close_white));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
        // custom content view for the dialog
        builder.setView(dialogView);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        // A transparent window background lets only the inflated layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        tvDialogTitle.setText(title);
        tvDialogDesc.setText(desc);
        btnCancel.setOnClickListener(v1 -> dialog.dismiss());

            // Okay goes to login whether success is true or false, clearing the task and finishing
            // this activity.
            btnOk.setOnClickListener(v1 -> {
                Intent mainIntent = new Intent(activity.context, LoginActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(mainIntent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                dialog.dismiss();
                activity.finish();
            });

    }


}
