/*
 * Collects the driver's mobile number and posts it as a form to the ForgotPassword endpoint. The
 * reply is handed to a ForgetPasswordCallback built with this activity and the same trimmed
 * number. The back image just closes the screen. Input problems are reported only through
 * showSnackbar, and no request is sent in that case.
 */
package in.fenbenix.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.snackbar.Snackbar;
import com.android.volley.Request;

import app.callbacks.ForgetPasswordCallback;
import app.net.ApiClient;
import app.net.AppUtils;

import in.fenbenix.R;

import java.util.HashMap;

public class ForgetPasswordActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; it is the context that postForm receives.
     */
    public Context context;
    /**
     * Held as a field rather than a local, so code outside onCreate can reach the button through
     * this activity.
     */
    public AppCompatButton sendOtpButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        context = this;
        ImageView backButton = findViewById(R.id.img_back_btn);
        AppCompatEditText mobileEditText = findViewById(R.id.edtMobile);
        sendOtpButton = findViewById(R.id.btnSendOtp);

        backButton.setOnClickListener(v -> finish());

        sendOtpButton.setOnClickListener(v -> {
            // Trimmed first, so a number made only of spaces counts as blank and stops here
            // without a request.
            String mobile = mobileEditText.getText().toString().trim();
            if (AppUtils.isBlank(mobile)) {
                showSnackbar("Enter your mobile number", "");
                return;
            }

            // ForgetPasswordCallback enables the button again when the reply arrives.
            sendOtpButton.setEnabled(false);
            Log.e("ForgetPasswordActivity", "mRequestBody: ");
            HashMap<String, String> mRequestHeaders = new HashMap<>();
            mRequestHeaders.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
            HashMap<String, String> mRequestBody = new HashMap<>();
            mRequestBody.put("Mobile", mobile);
            // The callback gets the exact string placed under "Mobile", so later steps work with
            // the number that was actually sent.
            ApiClient.postForm(context, "https://ops.examplecabs.example/DriverAppAPI/API/DriverApp/ForgotPassword", Request.Method.POST, mRequestBody, mRequestHeaders, new ForgetPasswordCallback(this, mobile));
        });
    }

    /**
     * Shows message briefly over parent_layout; the action labelled actionName has an empty
     * handler, so tapping it does nothing of its own.
     */
    public void showSnackbar(String message, String actionName) {
        View parentLayout = findViewById(R.id.parent_layout);
        Snackbar snack = Snackbar.make(parentLayout, message, Snackbar.LENGTH_SHORT);
        snack.setAction(actionName, view -> {
        });
        snack.show();
    }
}
