package app.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textview.MaterialTextView;
import com.android.volley.Request;

import app.journey.model.CodeLabel;
import app.net.ApiClient;
import app.net.RideJsonParser;
import app.net.RiderPreferences;
import common.util.LogHelper;

import in.fenbenix.R;
import in.fenbenix.ui.CircleImageView;

import java.util.HashMap;

/**
 * Shows the driver's photo, name and mobile number. They are fetched again from the server each
 * time the fragment resumes.
 */
public class ProfileFragment extends Fragment {
    public Context context;


    public RiderPreferences session;
    public MaterialTextView nameLabel, contactLabel;
    public CircleImageView profileImage;
    public CodeLabel userData;


    /**
     * Static so the response listener can call it. parent_layout must be present in this
     * fragment's layout. Once the driver has left the screen, there is no view and nothing is
     * shown.
     */
    public static void showMessage(ProfileFragment fragment, String message, String action) {
        if (fragment.getView() == null) return;
        Snackbar snackbar = Snackbar.make(fragment.getView().findViewById(R.id.parent_layout), message, Snackbar.LENGTH_SHORT).setAction(action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action only dismisses the snackbar.
            }
        });
        snackbar.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // userData is parsed in onAttach, which runs before any resume. Its mobileNo is sent as the
        // Mobile parameter.
        String mobile = userData.mobileNo;
        HashMap<String, String> headers = LogHelper.createMap("Authorization",
                "Basic YOUR_BASIC_AUTH_CREDENTIALS");
        HashMap<String, String> params = LogHelper.createMap("Mobile", mobile);

        // The labels and image are looked up in onViewCreated, which runs before onResume, so the
        // listener has views to write to.
        ApiClient.postForm(context,
                "https://api.fleetops.example/DriverAppAPI/API/DriverApp/DriverProfile",
                Request.Method.POST, params, headers,
                new ProfileResponseListener(this));

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        profileImage = view.findViewById(R.id.img_target_pic);
        nameLabel = view.findViewById(R.id.label_profile_name);
        contactLabel = view.findViewById(R.id.label_profile_contact);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        session = new RiderPreferences(context);
        // The stored metadata is parsed once per attach. Later changes are seen only after the
        // fragment is attached again.
        userData = RideJsonParser.parseDriverResponse(RiderPreferences.getUserMetaData());

    }


}
