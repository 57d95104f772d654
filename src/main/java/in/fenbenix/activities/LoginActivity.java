/*
 * Signs the driver in, then chains further posts to the same host. A login tap sends Mobile and
 * Password to DriverLogin and hands the reply to LoginCallback. requestBkRefNo, requestStatus and
 * requestOpeningDetails each post a single field and name the callback for the next step:
 * LoginBookingCallback, then LoginStatusCallback with the ref number, then LoginJourneyCallback
 * with the status. These methods are static and take the activity as an argument, so code holding
 * only a LoginActivity reference can drive the chain. showMessage lets that code reach the
 * snackbar.
 */
package in.fenbenix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.snackbar.Snackbar;
import com.android.volley.Request;

import app.callbacks.LoginBookingCallback;
import app.callbacks.LoginCallback;
import app.callbacks.LoginJourneyCallback;
import app.callbacks.LoginStatusCallback;
import app.journey.model.CodeLabel;
import app.net.ApiClient;
import app.net.AppUtils;
import app.net.RiderPreferences;

import in.fenbenix.R;

import java.util.HashMap;

public class LoginActivity extends AppCompatActivity {

    /**
     * Tag used by every log line in this class, including the static request methods.
     */
    public static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Assigned in onCreate. The static request methods read it through loginActivity.context, so
     * they must not run before onCreate.
     */
    public Context context;
    public CodeLabel userData;
    /**
     * A field so other code can read its state; onCreate only looks it up and never reads it.
     */
    public CheckBox rememberMeCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context = this;
        // The instance is not kept; it is created for whatever its constructor sets up, before any
        // request can be sent.
        new RiderPreferences(this);

        AppCompatEditText mobileEditText = findViewById(R.id.edtMobile);
        AppCompatEditText passwordEditText = findViewById(R.id.edtPass);
        rememberMeCheckBox = findViewById(R.id.chkRememberMe);
        AppCompatButton loginButton = findViewById(R.id.btnLogin);
        TextView forgotPasswordText = findViewById(R.id.tvForgotPassword);

        // Login is not finished here, so backing out of the reset screen returns to this form.
        forgotPasswordText.setOnClickListener(v -> {
            startActivity(new Intent(context, ForgetPasswordActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });

        loginButton.setOnClickListener(v -> {
            String mobile = mobileEditText.getText().toString().trim();
            String password = passwordEditText.getText().toString().trim();
            // Both values are trimmed, so whitespace-only input in either field blocks the
            // request.
            if (AppUtils.isBlank(mobile) || AppUtils.isBlank(password)) {
                showSnackbar("All fields are necessary", "");
                return;
            }

            Log.e(TAG, "mRequestBody: ");
            HashMap<String, String> mRequestHeaders = new HashMap<>();
            mRequestHeaders.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
            HashMap<String, String> mRequestBody = new HashMap<>();
            mRequestBody.put("Mobile", mobile);
            mRequestBody.put("Password", password);
            // Password goes in the same form body as Mobile. The callback gets only the activity,
            // not the typed values.
            ApiClient.postForm(context, "https://ops.examplecabs.example/DriverAppAPI/API/DriverApp/DriverLogin", Request.Method.POST, mRequestBody, mRequestHeaders, new LoginCallback(this));
        });
    }

    /**
     * The response is handled by LoginBookingCallback.
     */
    public static void requestBkRefNo(LoginActivity loginActivity, String mobileNumber) {
        // This endpoint expects the number under "DriverMobileNo", not "Mobile" as the login form
        // uses.
        HashMap<String, String> mRequestHeaders = new HashMap<>();
        Log.e(TAG, "mRequestBody: ");
        HashMap<String, String> mRequestBody = new HashMap<>();
        mRequestHeaders.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        mRequestBody.put("DriverMobileNo", mobileNumber);
        ApiClient.postForm(loginActivity.context, "https://ops.examplecabs.example/DriverAppAPI/API/DriverApp/GetBkRefNo", Request.Method.POST, mRequestBody, mRequestHeaders, new LoginBookingCallback(loginActivity));
    }

    /**
     * The response is handled by LoginStatusCallback along with refNo.
     */
    public static void requestStatus(LoginActivity loginActivity, String refNo) {
        HashMap<String, String> mRequestHeaders = new HashMap<>();
        Log.e(TAG, "mRequestBody: ");
        HashMap<String, String> mRequestBody = new HashMap<>();
        mRequestHeaders.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        mRequestBody.put("BKHDRRefNo", refNo);
        // refNo is both sent and handed to the callback, so the status reply can be tied to its
        // booking.
        ApiClient.postForm(loginActivity.context, "https://ops.examplecabs.example/DriverAppAPI/API/DriverApp/GetStatus", Request.Method.POST, mRequestBody, mRequestHeaders, new LoginStatusCallback(loginActivity, refNo));
    }

    /**
     * The status is passed through to LoginJourneyCallback, which opens the dashboard.
     */
    public static void requestOpeningDetails(LoginActivity loginActivity, String refNo, String status) {
        // Only this step catches exceptions. A failure while building or queueing the post is
        // printed, no request goes out, and the chain stops here.
        try {
            HashMap<String, String> mRequestHeaders = new HashMap<>();
            Log.e(TAG, "mRequestBody: ");
            HashMap<String, String> mRequestBody = new HashMap<>();
            mRequestHeaders.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
            mRequestBody.put("BKHDRRefNo", refNo);
            // status is not sent to the server; it is only carried through to
            // LoginJourneyCallback.
            ApiClient.postForm(loginActivity.context, "https://ops.examplecabs.example/DriverAppAPI/API/DriverApp/OpeningDetails", Request.Method.POST, mRequestBody, mRequestHeaders, new LoginJourneyCallback(loginActivity, status));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static wrapper that lets code holding a LoginActivity show a snackbar on it.
     */
    public static void showMessage(LoginActivity loginActivity, String message, String actionName) {
        loginActivity.showSnackbar(message, actionName);
    }

    /**
     * Shows message briefly over parent_layout; the action named actionName has an empty click
     * handler.
     */
    public void showSnackbar(String message, String actionName) {
        View parentLayout = findViewById(R.id.parent_layout);
        Snackbar snack = Snackbar.make(parentLayout, message, Snackbar.LENGTH_SHORT);
        snack.setAction(actionName, view -> {
        });
        snack.show();
    }
}
