/*
 * Applies the opening details reply to ReleaseFragment. On success it stores the opening and
 * release times and the kilometre readings in the fragment's fields and shows them. Otherwise it
 * shows the server's message or the exception text.
 */
package app.driver.fragments;

import android.text.TextUtils;

import app.net.AppUtils;
import app.net.response.ResponseListener;
import common.util.LogHelper;

import org.json.JSONObject;

public class OpeningDetailsResponseListener implements ResponseListener {
    public final ReleaseFragment fragment;

    public OpeningDetailsResponseListener(ReleaseFragment releaseFragment) {
        this.fragment = releaseFragment;
    }

    @Override
    public void onSuccess(String response) {
        // An empty reply is ignored.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("IsSuccess")) {
                    // The server's message is shown on success as well as on failure.
                    this.fragment.showSnackbar(jsonObject.getString("Msg"), "");
                    this.fragment.openingDateTime = jsonObject.getString("OpeningDatetime");
                    this.fragment.releaseDateTime = jsonObject.getString("ReleaseDatetime");
                    this.fragment.openingKm = jsonObject.getString("OpeningKM");
                    this.fragment.reportingKm = jsonObject.getString("ReportingKM");
                    // Server times in year-month-day T time form are shown as day, month
                    // abbreviation and year, with hours and minutes.
                    this.fragment.openingDateView.setText(AppUtils.reformatDate("yyyy-MM-dd'T'HH:mm:ss", "dd/MMM/yyyy HH:mm", this.fragment.openingDateTime));
                    this.fragment.reportDateView.setText(AppUtils.reformatDate("yyyy-MM-dd'T'HH:mm:ss", "dd/MMM/yyyy HH:mm", this.fragment.releaseDateTime));
                    this.fragment.openingKmsView.setText(this.fragment.openingKm);
                    this.fragment.reportKmsView.setText(this.fragment.reportingKm);
                    return;
                }
                this.fragment.showSnackbar(jsonObject.getString("Msg"), "");
            } catch (Exception e) {
                e.printStackTrace();
                this.fragment.showSnackbar(e.getMessage().toString(), "");
            }
        }
    }

    @Override
    public void onError(String error) {
        // Network errors are only logged under the release fragment's tag, and nothing is shown to
        // the driver.
        LogHelper.logWithTag("onErrorResponse: ", error, ReleaseFragment.TAG);
    }
}
