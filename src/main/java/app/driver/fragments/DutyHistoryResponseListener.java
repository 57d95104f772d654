/*
 * Turns the duty history reply into screen state for DutyHistoryFragment: a filled list, an
 * empty-result message, the server's message, or a generic error. It reads and writes the
 * fragment's public fields directly.
 */
package app.driver.fragments;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.adapters.DutyHistoryAdapter;
import app.net.RideJsonParser;
import app.net.response.ResponseListener;

import org.json.JSONObject;

public class DutyHistoryResponseListener implements ResponseListener {
    public final DutyHistoryFragment dutyHistory;

    public DutyHistoryResponseListener(DutyHistoryFragment dutyHistoryFragment) {
        this.dutyHistory = dutyHistoryFragment;
    }

    @Override
    public void onSuccess(String response) {
        Log.e("DutyHistoryFragment", response);
        // An empty reply is ignored, and the screen stays as it was.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A reply without IsSuccess throws here and ends in the generic error message.
                if (jsonObject.getBoolean("IsSuccess")) {
                    // The old list is emptied before the field is pointed at the newly parsed
                    // list.
                    this.dutyHistory.dutyList.clear();
                    this.dutyHistory.dutyList = RideJsonParser.parseBookingHistory(response);
                    if (this.dutyHistory.dutyList.size() > 0) {
                        this.dutyHistory.errorText.setVisibility(View.GONE);
                        this.dutyHistory.recyclerView.setVisibility(View.VISIBLE);
                        // A new adapter is built on each successful search.
                        DutyHistoryAdapter adapter = new DutyHistoryAdapter(this.dutyHistory.context, this.dutyHistory.dutyList);

                        this.dutyHistory.recyclerView.setAdapter(adapter);
                        return;
                    }
                    // Success with no items hides the list and shows the error text instead.
                    this.dutyHistory.recyclerView.setVisibility(View.GONE);
                    this.dutyHistory.errorText.setVisibility(View.VISIBLE);
                    return;
                }
                this.dutyHistory.showMessage(jsonObject.getString("Msg"), "");
            } catch (Exception e) {
                e.printStackTrace();
                this.dutyHistory.showMessage("Error Occurred.", "");
            }
        }
    }

    @Override
    public void onError(String error) {
        this.dutyHistory.showMessage(error, "");
        Log.e("DutyHistoryFragment", "onErrorResponse: " + error);
    }
}
