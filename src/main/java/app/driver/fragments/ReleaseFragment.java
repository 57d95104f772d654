/*
 * Runs the release step of a duty. onCreate takes the journey details from the arguments and
 * parses the stored driver data. onResume requests the opening details for the booking and hands
 * the reply to OpeningDetailsResponseListener. The date and time fields open pickers whose
 * listeners are given this fragment, and the parking button picks a gallery image whose file is
 * kept in parkingFile. Submit schedules FileUploadRunnable, which is also given this fragment, and
 * uploadFile posts a file with the booking reference and shows the reply's message.
 */
package app.driver.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.android.volley.Request;

import app.journey.model.CodeLabel;
import app.journey.model.JourneyDetails;
import app.net.ApiClient;
import app.net.ImageUtils;
import app.net.RideJsonParser;
import app.net.RiderPreferences;
import app.net.response.ResponseListener;

import in.fenbenix.R;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The release step: shows the duty's opening details, lets the driver pick the release date and
 * time, and uploads the parking slip picked from the gallery as File2.
 */
public class ReleaseFragment extends Fragment {
    public static final String TAG = ReleaseFragment.class.getSimpleName();

    public Context context;
    public JourneyDetails journeyDetails;
    public CodeLabel userInfo;
    /**
     * Seeds the date picker with the current date each time the date field is tapped.
     */
    public Calendar calendar = Calendar.getInstance();

    public EditText dateField, timeField;
    public String releaseDate, releaseTime;

    public String openingDateTime, releaseDateTime, openingKm, reportingKm;
    public TextView openingDateView, reportDateView, openingKmsView, reportKmsView;

    public ImageView parkingImageView;
    public AppCompatButton pickParkingButton, submitButton;
    /**
     * Set by a gallery pick; submit does not proceed while it is still null.
     */
    public File parkingFile;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey("oStartJourneyDetails")) {
            journeyDetails = (JourneyDetails) args.getSerializable("oStartJourneyDetails");
        }
        // Parsed here so that uploadFile has the driver's mobile number.
        userInfo = RideJsonParser.parseDriverResponse(RiderPreferences.getUserMetaData());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        openingDateView = view.findViewById(R.id.tv_opening_date);
        reportDateView = view.findViewById(R.id.tv_release_datetime);
        openingKmsView = view.findViewById(R.id.tv_opening_kms);
        reportKmsView = view.findViewById(R.id.tv_reporting_kms);
        dateField = view.findViewById(R.id.et_release_date);
        timeField = view.findViewById(R.id.et_release_time);
        parkingImageView = view.findViewById(R.id.img_parking);
        pickParkingButton = view.findViewById(R.id.btn_pick_parking);
        submitButton = view.findViewById(R.id.btnSubmit);

        dateField.setOnClickListener(v -> {
            // The picker opens at the calendar's current date, and the chosen date goes to
            // DutyTimeDateListener, which holds this fragment.
            DatePickerDialog dialog = new DatePickerDialog(context, new DutyTimeDateListener(this),
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        });
        timeField.setOnClickListener(new TimePickerClickListener(this));

        pickParkingButton.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 2301 is the request code that onActivityResult matches.
            startActivityForResult(intent, 2301);
        });

        submitButton.setOnClickListener(v -> {
            if (parkingFile != null) {
                // The upload is posted 200 ms later on the thread that handled the click, rather
                // than being run inside the click.
                new Handler().postDelayed(new FileUploadRunnable(this), 200);
            } else {
                showSnackbar("Please select the parking slip to proceed.", "");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> headers = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        headers.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");
        // Needs journeyDetails from the arguments; the request is made again on every resume.
        params.put("BKHDRRefNo", journeyDetails.bkRefNo);
        ApiClient.postForm(context, "https://ops.examplecabs.example/DriverAppAPI/API/DriverApp/OpeningDetails", Request.Method.POST, params, headers, new OpeningDetailsResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All four checks must hold, so a cancelled pick or a missing Uri leaves parkingFile
        // unchanged.
        if (requestCode == 2301 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // The content Uri is turned into a file path because the upload takes a File.
            String path = ImageUtils.getRealPath(uri.toString(), context);
            parkingFile = new File(path);
            // The preview loads from the same path that the upload will use.
            Glide.with(context).load(path).into(parkingImageView);
        }
    }

    /**
     * Needs a view with id parent_layout in this fragment's layout. Once the driver has left the
     * step, there is no view and nothing is shown.
     */
    public final void showSnackbar(String message, String action) {
        if (getView() == null) return;
        Snackbar snackbar = Snackbar.make(getView().findViewById(R.id.parent_layout), message, Snackbar.LENGTH_LONG);
        snackbar.setAction(action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        snackbar.show();
    }

    /**
     * Uploads one file with the booking reference, userInfo.mobileNo as MobileNo and its type, and
     * shows the server's message.
     */
    public final void uploadFile(File file, String imageType) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("BKHDRRefNo", journeyDetails.bkRefNo);
            params.put("MobileNo", userInfo.mobileNo);
            params.put("imagetype", imageType);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");

            // The length is read once and passed to the upload together with the file.
            long fileSize = file.length();
            Log.e(TAG, "uploadDocumentFile Length: " + fileSize);

            // The file is sent in the part named uploadedphotos, and the booking reference, mobile
            // number and imagetype go along as params.
            new ApiClient().uploadFile("https://ops.examplecabs.example/DriverAppAPI/API/DriverApp/AddFile", file, fileSize, "uploadedphotos", headers, params, new ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    // An empty reply shows nothing.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            showSnackbar(jsonResponse.getString("Msg"), "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A reply that is not JSON or has no Msg shows the exception's message
                            // instead.
                            showSnackbar(e.getMessage(), "");
                        }
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    Log.e(TAG, "onErrorResponse: " + errorMessage);
                    showSnackbar(errorMessage, "");
                }
            });
        } catch (Exception e) {
            // Failures while building the request are only logged.
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_release, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
