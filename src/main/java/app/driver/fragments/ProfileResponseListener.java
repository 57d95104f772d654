/*
 * Fills ProfileFragment's photo, name and contact views from the profile reply. Otherwise it shows
 * the server's message or the network error through the fragment's static showMessage.
 */
package app.driver.fragments;

import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;

import app.net.response.ResponseListener;

import in.fenbenix.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileResponseListener implements ResponseListener {
    public final ProfileFragment fragment;

    public ProfileResponseListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        Log.e("ProfileFragment", response);
        // An empty reply is ignored.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("IsSuccess")) {
                    // Glide loads the photo address into profileImage and shows the placeholder
                    // drawable until it arrives.
                    Glide.with(this.fragment.context).load(jsonObject.getString("Photo"))
                            .placeholder(this.fragment.context.getResources().getDrawable(R.drawable.placeholder))
                            .into(this.fragment.profileImage);
                    this.fragment.nameLabel.setText(jsonObject.getString("Name"));
                    this.fragment.contactLabel.setText(jsonObject.getString("Mobile"));
                    return;
                }
                ProfileFragment.showMessage(this.fragment, jsonObject.getString("Msg"), "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String error) {
        // The error text goes straight into the snackbar.
        ProfileFragment.showMessage(this.fragment, error, "");
        Log.e("ProfileFragment", "onErrorResponse: " + error);
    }
}
