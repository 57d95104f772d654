/*
 * Turns a successful journey-details reply into a DutyTabsFragment pushed onto the dashboard, or
 * sends the user home when no status was given. The parsed JourneyDetails and the status reach the
 * fragment as arguments under the keys oStartJourneyDetails and Status. The fragment transaction
 * runs 200 ms later on the Handler's thread. Server refusals, parse errors and empty replies end
 * in a snackbar.
 */
package app.callbacks;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.journey.model.JourneyDetails;
import app.driver.fragments.DutyTabsFragment;
import app.net.response.ResponseListener;
import app.net.RideJsonParser;

import in.fenbenix.R;
import in.fenbenix.activities.DashboardActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragmentCallback implements ResponseListener {
    public final DashboardActivity dashboardActivity;
    /**
     * Booking status chosen by the caller and forwarded to the fragment; an empty string selects
     * the home screen instead. Must not be null, since onSuccess calls equalsIgnoreCase on it.
     */
    public final String status;

    public DashboardFragmentCallback(DashboardActivity dashboardActivity,String status) {
        this.dashboardActivity = dashboardActivity;
        this.status = status;
    }

    @Override
    public void onSuccess(String response) {
        if(!TextUtils.isEmpty(response)){
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("IsSuccess")) {
                    final JourneyDetails journeyDetails = RideJsonParser.parseStartJourneyDetails(response);
                    if(!status.equalsIgnoreCase("")){
                        // A no-argument Handler posts to the Looper of the thread running this
                        // callback, so the fragment work happens on that thread after a 200 ms
                        // delay.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Fragment dutyTabsFragment = new DutyTabsFragment();
                                FragmentManager fragmentManager = dashboardActivity.getSupportFragmentManager();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("oStartJourneyDetails", journeyDetails);
                        bundle.putString("Status", status);
                        dutyTabsFragment.setArguments(bundle);
                        // Begin a new transaction on the fragment manager
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        // add keeps whatever is already in root_view underneath, and the
                        // back-stack entry lets Back pop the duty tabs and reveal it.
                        fragmentTransaction.add(R.id.root_view, dutyTabsFragment, DashboardActivity.TAG);
                        fragmentTransaction.addToBackStack(DashboardActivity.TAG);
                        fragmentTransaction.commit();
                        // Runs the commit at once inside this Runnable instead of on a later
                        // frame.
                        fragmentManager.executePendingTransactions();
                            }
                        }, 200);


                    }else{
                        DashboardActivity.openHome(dashboardActivity);
                    }
                } else {
                    DashboardActivity.showSnackbar(dashboardActivity,jsonObject.getString("Msg"),"");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                DashboardActivity.showSnackbar(dashboardActivity,"Error Occurred.","");
            }
        }else{
            DashboardActivity.showSnackbar(dashboardActivity,"Error Occurred.","");
        }
    }

    @Override
    public void onError(String error) {
        Log.e(DashboardActivity.TAG, "onErrorResponse: " + error);
        if (error != null) {
            DashboardActivity.showSnackbar(dashboardActivity,error,"");
        }
    }
}
