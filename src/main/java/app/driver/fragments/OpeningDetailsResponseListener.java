package app.driver.fragments;

import android.text.TextUtils;
import android.widget.TextView;

import app.net.AppUtils;
import app.net.response.ResponseListener;
import common.util.LogHelper;

import org.json.JSONObject;

/**
 * Shows a duty's opening and release times and its kilometre readings from the server reply.
 */
public class OpeningDetailsResponseListener implements ResponseListener {
    public final ReleaseFragment fragment;

    public OpeningDetailsResponseListener(ReleaseFragment releaseFragment) {
        this.fragment = releaseFragment;
    }

    @Override
    public void onSuccess(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject jSONObject = new JSONObject(str);
                if (jSONObject.getBoolean("IsSuccess")) {
                    ReleaseFragment releaseFragment = this.fragment;
                    // The server's message is shown on success as well as on failure.
                    releaseFragment.showSnackbar(jSONObject.getString("Msg"), "");
                    // The values are kept on the fragment as raw strings before they are
                    // displayed.
                    this.fragment.openingDateTime = jSONObject.getString("OpeningDatetime");
                    this.fragment.releaseDateTime = jSONObject.getString("ReleaseDatetime");
                    this.fragment.openingKm = jSONObject.getString("OpeningKM");
                    this.fragment.reportingKm = jSONObject.getString("ReportingKM");
                    TextView textView = this.fragment.openingDateView;
                    // Times arrive as yyyy-MM-dd'T'HH:mm:ss and are shown as dd/MMM/yyyy HH:mm.
                    textView.setText(AppUtils.reformatDate("yyyy-MM-dd'T'HH:mm:ss", "dd/MMM/yyyy HH:mm", this.fragment.openingDateTime));
                    TextView textView2 = this.fragment.reportDateView;
                    textView2.setText(AppUtils.reformatDate("yyyy-MM-dd'T'HH:mm:ss", "dd/MMM/yyyy HH:mm", this.fragment.releaseDateTime));
                    TextView textView3 = this.fragment.openingKmsView;
                    // Kilometre readings are shown exactly as received.
                    textView3.setText(this.fragment.openingKm);
                    TextView textView4 = this.fragment.reportKmsView;
                    textView4.setText(this.fragment.reportingKm);
                    return;
                }
                ReleaseFragment releaseFragment2 = this.fragment;
                releaseFragment2.showSnackbar(jSONObject.getString("Msg"), "");
            } catch (Exception e) {
                e.printStackTrace();
                ReleaseFragment releaseFragment3 = this.fragment;
                releaseFragment3.showSnackbar(e.getMessage().toString(), "");
            }
        }
    }

    @Override
    public void onError(String str) {
        // Errors are only logged, so the driver sees no message.
        LogHelper.logWithTag("onErrorResponse: ", str, ReleaseFragment.TAG);
    }
}
