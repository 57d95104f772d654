package app.driver.fragments;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.material.textview.MaterialTextView;

import com.bumptech.glide.Glide;

import app.net.response.ResponseListener;

import in.fenbenix.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the profile screen of the given fragment from the DriverProfile response.
 */
public class ProfileResponseListener implements ResponseListener {
    public final ProfileFragment fragment;

    public ProfileResponseListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String str) {
        Log.e("ProfileFragment", str);
        // An empty body is ignored, so nothing changes on screen and no message appears.
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject jSONObject = new JSONObject(str);
                // A missing "IsSuccess" key throws JSONException. That is only printed, so the
                // screen keeps its old values.
                if (jSONObject.getBoolean("IsSuccess")) {
                    Glide.with(this.fragment.context).load(jSONObject.getString("Photo"))
                            .placeholder(this.fragment.context.getResources().getDrawable(R.drawable.placeholder))
                            .into(this.fragment.profileImage);
                    MaterialTextView txtName = this.fragment.nameLabel;
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("");
                    stringBuilder2.append(jSONObject.getString("Name"));
                    txtName.setText(stringBuilder2.toString());

                    MaterialTextView txtID = this.fragment.contactLabel;
                    StringBuilder stringBuilder5 = new StringBuilder();
                    stringBuilder5.append("");
                    stringBuilder5.append(jSONObject.getString("Mobile"));
                    txtID.setText(stringBuilder5.toString());
                    return;
                }
                // On failure the server's "Msg" text is shown in a snackbar with an empty action
                // label.
                ProfileFragment.showMessage(this.fragment, jSONObject.getString("Msg"), "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String str) {
        // The error text is shown to the driver first and then logged with a prefix.
        ProfileFragment fragment = this.fragment;
        ProfileFragment.showMessage(fragment, str, "");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("onErrorResponse: ");
        stringBuilder.append(str);
        Log.e("ProfileFragment", stringBuilder.toString());
    }
}
