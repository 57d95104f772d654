/*
 * Reads the mobile number passed as "MOBILE" and, on a non-blank entry, opens
 * UpdatePasswordActivity with that number and the typed code as "MOBILE" and "OTP". The code is
 * not checked here; only emptiness is tested.
 */
package in.fenbenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.snackbar.Snackbar;

import in.fenbenix.R;

public class OtpActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        Bundle bundle = getIntent().getExtras();
        // A missing bundle or key both give "", so mobile is never null when it is forwarded.
        String mobile = bundle != null ? bundle.getString("MOBILE", "") : "";

        ImageView backButton = findViewById(R.id.img_back_btn);
        AppCompatEditText otpEditText = findViewById(R.id.edtOtp);
        AppCompatButton verifyButton = findViewById(R.id.btnVerifyOtp);

        backButton.setOnClickListener(v -> finish());

        verifyButton.setOnClickListener(v -> {
            String enteredOtp = otpEditText.getText().toString().trim();
            // Trimmed before the test, so only a blank entry is rejected; any length or character
            // is passed on.
            if (enteredOtp.isEmpty()) {
                showSnackbar("Invalid OTP", "");
                return;
            }
            Intent intent = new Intent(this, UpdatePasswordActivity.class);
            Bundle extras = new Bundle();
            extras.putString("MOBILE", mobile);
            extras.putString("OTP", enteredOtp);
            intent.putExtras(extras);
            // This screen stays on the back stack, so going back from the password update returns
            // here.
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });
    }

    /**
     * Brief snackbar over parent_layout; its action does nothing on tap.
     */
    public void showSnackbar(String message, String actionName) {
        View parentLayout = findViewById(R.id.parent_layout);
        Snackbar snack = Snackbar.make(parentLayout, message, Snackbar.LENGTH_SHORT);
        snack.setAction(actionName, view -> {
        });
        snack.show();
    }
}
