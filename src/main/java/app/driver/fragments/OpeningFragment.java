/*
 * Shows the booking details passed in the fragment's arguments, lets the driver fill up to four
 * photo slots from camera or gallery, and uploads the filled slots on submit. Each slot's code,
 * 201 to 204, travels through a chain of activity results with a leading stage digit: 1 for
 * camera, 2 for gallery, 3 for crop. This lets onActivityResult tell both the stage and the slot
 * from one integer. A camera or gallery image is checked for file size and resolution, compressed
 * on a background task, and sent to the crop screen, whose output file fills the slot. On submit,
 * the filled slots are counted and uploaded, and each successful response raises uploadedCount
 * until it matches the count and the parent's tab at index 1 is selected.
 */
package app.driver.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;

import common.util.LogHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import app.journey.model.CodeLabel;
import app.journey.model.JourneyDetails;
import app.net.ApiClient;
import app.net.AppUtils;
import app.driver.utils.LocationUtils;
import app.net.ImageUtils;
import app.net.RideJsonParser;
import app.net.RiderPreferences;
import app.net.response.ResponseListener;
import app.location.listener.ServerDateListener;

import in.fenbenix.R;
import in.fenbenix.activities.ImageCropScreen;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class OpeningFragment extends Fragment {
    public static final String TAG = OpeningFragment.class.getSimpleName();

    /**
     * Set from the oStartJourneyDetails argument in onCreate. onViewCreated and uploadFile read it
     * without a null check, so that argument must be supplied.
     */
    public JourneyDetails journeyDetails;
    /**
     * Assigned in onAttach and used for dialogs, Glide, file helpers, the progress dialog and as
     * the lock around uploadedCount.
     */
    public Context context;
    /**
     * Shared across the photo flow: it is set when the camera is launched, replaced by the camera
     * or gallery result, passed to ImageProcessTask, and for a camera photo its path is deleted
     * after compression.
     */
    public Uri mediaUri;
    /**
     * Absolute path of the file created for a camera shot on API 23 and above. On those versions,
     * onActivityResult parses it back into mediaUri instead of reading the returned intent.
     */
    public String currentPhotoPath;

    /**
     * Every submit tap sets both back to 0, then selectedCount gains one for each non-null file.
     * Uploads count as complete when uploadedCount equals it.
     */
    public int selectedCount = 0, uploadedCount = 0;

    public MaterialTextView showRouteButton, bookingRefView, destinationAddressView, reportingAddressView, contactNoView, corporateNameView, guestNameView;
    public ImageView uploadButton1, uploadButton2, uploadButton3, uploadButton4;
    public ImageView imageView1, imageView2, imageView3, imageView4;
    public AppCompatButton submitButton;
    public ImageView vipImageView, fragileImageView;

    /**
     * Each stays null until the crop screen returns for that slot, and a new crop result replaces
     * the slot's file. Submit counts and uploads only the non-null ones.
     */
    public File selectedFile1, selectedFile2, selectedFile3, selectedFile4;

    public RiderPreferences appSession;

    public CodeLabel userInfo;

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the server time on every resume and reformats it into a day/month/year string
        // and an hour:minute string. Any parse failure is printed and otherwise ignored.
        LocationUtils.fetchServerDatetime(context, new ServerDateListener() {

            @Override
            public void onNewServerDate(String serverDateTime) {
                try {
                    AppUtils.reformatDate("yyyy-MM-dd'T'HH:mm:ss", "dd/MMM/yyyy", serverDateTime);
                    AppUtils.reformatDate("yyyy-MM-dd'T'HH:mm:ss", "HH:mm", serverDateTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Without this argument, journeyDetails stays null and onViewCreated throws on its first
        // read of it.
        if (args != null && args.containsKey("oStartJourneyDetails")) {
            journeyDetails = (JourneyDetails) args.getSerializable("oStartJourneyDetails");
        }

        // The parsed mobileNo is sent as MobileNo with every upload.
        String userSessionInfo = RiderPreferences.getUserMetaData();
        userInfo = RideJsonParser.parseDriverResponse(userSessionInfo);


    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        showRouteButton = view.findViewById(R.id.tv_btn_show_route);
        bookingRefView = view.findViewById(R.id.tv_booking_ref);
        destinationAddressView = view.findViewById(R.id.tv_destination_add);
        reportingAddressView = view.findViewById(R.id.tv_reporting_address);
        contactNoView = view.findViewById(R.id.tv_contact_no);
        corporateNameView = view.findViewById(R.id.tv_corporate_name);
        guestNameView = view.findViewById(R.id.tv_guest_name);
        uploadButton1 = view.findViewById(R.id.btn_upload_1);
        uploadButton2 = view.findViewById(R.id.btn_upload_2);
        uploadButton3 = view.findViewById(R.id.btn_upload_3);
        uploadButton4 = view.findViewById(R.id.btn_upload_4);
        imageView1 = view.findViewById(R.id.img_upload_1);
        imageView2 = view.findViewById(R.id.img_upload_2);
        imageView3 = view.findViewById(R.id.img_upload_3);
        imageView4 = view.findViewById(R.id.img_upload_4);
        submitButton = view.findViewById(R.id.btnSubmit);
        vipImageView = view.findViewById(R.id.img_is_vip);
        fragileImageView = view.findViewById(R.id.img_is_fragile);

        vipImageView.setVisibility(View.GONE);
        fragileImageView.setVisibility(View.GONE);

        // Each value is shown after a colon prefix. String concatenation turns a null field into
        // the text null.
        guestNameView.setText(": " + journeyDetails.guestName);
        corporateNameView.setText(": " + journeyDetails.corporateName);
        contactNoView.setText(": " + journeyDetails.paxContact);
        reportingAddressView.setText(": " + journeyDetails.reportingAddress);
        destinationAddressView.setText(": " + journeyDetails.destination);
        bookingRefView.setText(": " + journeyDetails.bkRefNo);

        if (journeyDetails.isVip == true) vipImageView.setVisibility(View.VISIBLE);
        else vipImageView.setVisibility(View.GONE);

        if (journeyDetails.isFragile == true) fragileImageView.setVisibility(View.VISIBLE);
        else fragileImageView.setVisibility(View.GONE);


        // Each upload button opens the picker with its slot code, 201 to 204. Later request codes
        // carry this code after their leading stage digit.
        uploadButton1.setOnClickListener(v -> showPickerDialog(201));
        uploadButton2.setOnClickListener(v -> showPickerDialog(202));
        uploadButton3.setOnClickListener(v -> showPickerDialog(203));
        uploadButton4.setOnClickListener(v -> showPickerDialog(204));



        // The route button is shown only when neither coordinate turns into a blank string.
        if (AppUtils.isBlank(String.valueOf(journeyDetails.reportingLatitude)) || AppUtils.isBlank(String.valueOf(journeyDetails.reportingLongitude))) {
            showRouteButton.setVisibility(View.GONE);
        } else showRouteButton.setVisibility(View.VISIBLE);

        showRouteButton.setOnClickListener(
                v -> {
                    try {
                        // Builds a navigation URI to the reporting point, for example
                        // google.navigation:q=10.5,20.25. If no app can handle it, startActivity
                        // throws and the exception is only printed.
                        String gmmIntentUri = "google.navigation:q=" + journeyDetails.reportingLatitude + "," + journeyDetails.reportingLongitude;
                        Uri mapUri = Uri.parse(gmmIntentUri);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                        startActivity(mapIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

        submitButton.setOnClickListener(
                v -> {
                    // Both counts are reset on each tap, so every submit recounts from the slots
                    // filled at that moment and counts successes from zero.
                    selectedCount = 0;
                    uploadedCount = 0;
                    if (selectedFile1 != null)
                        selectedCount++;
                    if (selectedFile2 != null)
                        selectedCount++;
                    if (selectedFile3 != null)
                        selectedCount++;
                    if (selectedFile4 != null)
                        selectedCount++;

                    // Slot 1 uploads at once; slots 2 to 4 follow 200, 400 and 600 ms later on the
                    // tapping thread's looper, each checking its own slot when it runs. For
                    // example, with slots 1 and 3 filled, selectedCount is 2, the 200 and 600 ms
                    // runnables do nothing, and the second success completes the count.
                    if (selectedCount > 0) {
                        if (selectedFile1 != null)
                            uploadFile(selectedFile1, "OFILE1");

                        new Handler().postDelayed(new DelayedUploadSecond(this), 200);
                        new Handler().postDelayed(new DelayedUploadThird(this), 400);
                        new Handler().postDelayed(new DelayedUploadFourth(this), 600);
                    } else {
                        showSnackbar("Please select at least one image to proceed.", "");
                    }
                });

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates fragment_opening without attaching it to the container. onViewCreated then
        // binds and fills its views.
        View root = inflater.inflate(R.layout.fragment_opening, container, false);

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        // Any result other than RESULT_OK, including a cancelled camera, gallery or crop screen,
        // only shows a toast.
        if (resultCode == Activity.RESULT_OK) {
            // The first digit of the request code names the stage: 3 for crop, 1 for camera, 2 for
            // gallery. For 3201, substring(0, 1) gives 3 and substring(1, 4) gives 201, the slot.
            if (Integer.parseInt(Integer.toString(requestCode).substring(0, 1)) == 3) {

                if (imageReturnedIntent != null) {
                    if (Integer.parseInt(Integer.toString(requestCode).substring(1, 4)) == 201) {
                        // The crop screen returns its output path in the cropPath extra. That file
                        // becomes the slot's file and is shown in the slot's image view.
                        File tempImageFile = new File(imageReturnedIntent.getStringExtra("cropPath"));
                        selectedFile1 = tempImageFile;
                        loadImageIntoView(tempImageFile.getAbsolutePath(), 201);
                    } else if (Integer.parseInt(Integer.toString(requestCode).substring(1, 4)) == 202) {
                        File tempImageFile = new File(imageReturnedIntent.getStringExtra("cropPath"));
                        selectedFile2 = tempImageFile;
                        loadImageIntoView(tempImageFile.getAbsolutePath(), 202);
                    } else if (Integer.parseInt(Integer.toString(requestCode).substring(1, 4)) == 203) {
                        File tempImageFile = new File(imageReturnedIntent.getStringExtra("cropPath"));
                        selectedFile3 = tempImageFile;
                        loadImageIntoView(tempImageFile.getAbsolutePath(), 203);
                    } else if (Integer.parseInt(Integer.toString(requestCode).substring(1, 4)) == 204) {
                        File tempImageFile = new File(imageReturnedIntent.getStringExtra("cropPath"));
                        selectedFile4 = tempImageFile;
                        loadImageIntoView(tempImageFile.getAbsolutePath(), 204);
                    }
                }
            } else if (Integer.parseInt(Integer.toString(requestCode).substring(0, 1)) == 1) {  // For Camera Result
                // On API 23 and above the photo is read from currentPhotoPath. Below that, the
                // returned data URI is used when the intent exists; otherwise mediaUri keeps the
                // URI made when the camera was launched.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mediaUri = Uri.parse(currentPhotoPath);
                } else if (imageReturnedIntent != null) {
                    mediaUri = imageReturnedIntent.getData();
                }

                if (mediaUri != null) {
                    Log.d(TAG, "Media Uri: " + mediaUri.toString());
                    File oFile = new File(mediaUri.getPath());
                    // When the file does not exist, this branch ends without any message to the
                    // driver.
                    if (oFile.exists()) {
                        // The size is measured in KB: for example, 4,194,304 bytes gives 4096.00
                        // KB, which is under the 8000 KB limit checked below.
                        double dFileSize = (double) oFile.length() / 1024.0;
                        Log.d(TAG, "FileSize: " + String.format("%.2f", dFileSize) + "KB");

                        if (dFileSize < 8000.0) {
                            // The bitmap is decoded only to read its dimensions. Width and height
                            // must each be under 5000 before the original URI goes on to
                            // compression.
                            RequestBuilder<Bitmap> request = Glide.with(this).asBitmap();
                            request.load(Uri.fromFile(oFile));
                            request.into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    int bitmapWidth = resource.getWidth();
                                    int bitmapHeight = resource.getHeight();
                                    double maxWidthHeight = 5000.0;


                                    Log.d(TAG, "onResourceReady WxH: " + bitmapWidth + "x" + bitmapHeight);

                                    if (bitmapWidth < maxWidthHeight && bitmapHeight < maxWidthHeight) {
                                        // The task keeps the stage-prefixed code, such as 1201, so
                                        // it can recognise a camera source and later recover slot
                                        // 201.
                                        new OpeningFragment.ImageProcessTask(mediaUri, requestCode).execute(new Void[]{null});
                                    } else {
                                        AppUtils.showDialog(context, "Error", "Please make sure image resolution under " + maxWidthHeight + " pixels", 1);
                                    }
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }

                            });
                        } else AppUtils.showDialog(context, "Error", "Please make sure image size under " + 8000.0 + " KB", 1);
                    }
                } else AppUtils.showDialog(context, "Error", "Unable to fetch Media", 1);
            } else if (Integer.parseInt(Integer.toString(requestCode).substring(0, 1)) == 2) {  // For Gallery Result
                try {
                    if (imageReturnedIntent != null) mediaUri = imageReturnedIntent.getData();

                    if (mediaUri != null) {
                        File oFile = null;
                        // Content URIs with this photos-provider prefix are read as a stream,
                        // decoded and saved to a new path from ImageUtils.createImagePath.
                        // mediaUri then points at the saved copy, so compression reads that copy.
                        // Other URIs are turned into a file path through ImageUtils.getRealPath.
                        if (imageReturnedIntent.getData().toString().startsWith("content://com.google.android.apps.photos.content")) {
                            Log.e(TAG, "onActivityResult: Google Photos");

                            try {
                                InputStream is = getActivity().getContentResolver().openInputStream(mediaUri);
                                if (is != null) {
                                    Bitmap pictureBitmap = BitmapFactory.decodeStream(is);
                                    is.close();
                                    String imagePath = ImageUtils.createImagePath(context);
                                    ImageUtils.saveBitmap(pictureBitmap, imagePath);
                                    oFile = new File(imagePath);
                                    mediaUri = Uri.parse(imagePath);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            String imagePath = ImageUtils.getRealPath(mediaUri.toString(), context);
                            oFile = new File(imagePath);
                        }

                        // oFile stays null when the stream could not be opened or read, and that
                        // case ends in the fetch error dialog.
                        if (oFile != null && oFile.exists()) {
                            double dFileSize = (double) oFile.length() / 1024.0;
                            Log.d(TAG, "FileSize: " + String.format("%.2f", dFileSize) + "KB");

                            // This converts the same size to MB only for the log, for example 4096
                            // KB gives 4.00 MB. The limit below still uses KB.
                            double oFileSize = dFileSize / 1024.0;
                            Log.d(TAG, "FileSize: " + String.format("%.2f", oFileSize) + "MB");

                            if (dFileSize < 8000.0) {

                                RequestBuilder<Bitmap> request = Glide.with(this).asBitmap();
                                request.load(Uri.fromFile(oFile));
                                request.into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                        int bitmapWidth = resource.getWidth();
                                        int bitmapHeight = resource.getHeight();
                                        double maxWidthHeight = 5000.0;

                                        Log.d(TAG, "onResourceReady WxH: " + bitmapWidth + "x" + bitmapHeight);

                                        if (bitmapWidth < maxWidthHeight && bitmapHeight < maxWidthHeight) {
                                            new OpeningFragment.ImageProcessTask(mediaUri, requestCode).execute(new Void[]{null});
                                        } else
                                            AppUtils.showDialog(context, "Error", "Please make sure image resolution under " + maxWidthHeight + " pixels", 1);
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                    }


                                });
                            } else
                                AppUtils.showDialog(context, "Error", "Please make sure image size under " + 8000.0 + " KB", 1);
                        } else {
                            Log.d(TAG, "onActivityResult: FileNotExist");
                            AppUtils.showDialog(context, "Error", "Unable to fetch Media", 1);
                        }
                    } else AppUtils.showDialog(context, "Error", "Unable to fetch Media", 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            Toast.makeText(context, "Something went wrong! Please try again.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compresses a picked image on a background thread behind a progress dialog, then hands the
     * compressed file to the crop screen. As an inner class it reads the fragment's context and
     * mediaUri fields directly.
     */
    public class ImageProcessTask extends AsyncTask {
        /**
         * Built when the task object is created, using the fragment's context, so the task has to
         * be created while the fragment is attached.
         */
        public final ProgressDialog progressDialog = new ProgressDialog(context);

        public String compressedPath;
        public int requestCode;

        public Uri sourceUri;

        public ImageProcessTask(Uri sourceUri, int requestCode) {
            this.sourceUri = sourceUri;
            this.requestCode = requestCode;
        }

        @Override
        public void onPreExecute() {
            progressDialog.setMessage("Processing image, please wait...");
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // compressImage returns the path of the compressed copy. That path later serves as
            // both the crop source and the crop destination.
            compressedPath = ImageUtils.compressImage(sourceUri, context);

            // Only camera results delete a file after compression, and gallery originals are left
            // in place. The path deleted is read from the fragment's mediaUri field.
            if (Integer.parseInt(Integer.toString(requestCode).substring(0, 1)) == 1) {  // For Camera Result
                ImageUtils.deleteFile(mediaUri.getPath());
            }

            return null;
        }

        @Override
        public void onPostExecute(Object aVoid) {
            // The dialog closes before the crop screen is launched.
            progressDialog.dismiss();
            // Strip the leading source digit to get back the picker's request code
            int pickRequest = Integer.parseInt(Integer.toString(this.requestCode).substring(1, Integer.toString(this.requestCode).length()));
            // For example, 2203 gives 203 here, and launchCropScreen then turns it into 3203.
            launchCropScreen(OpeningFragment.this, pickRequest, compressedPath, compressedPath);
        }
    }

    /**
     * Opens the camera or gallery chooser for one slot, but only when the camera and both storage
     * permissions are held. If any is missing, it requests all three under the slot's code and
     * returns without showing the chooser.
     */
    public void showPickerDialog(int requestCode) {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // All three permissions must be held. Below API 23 no request is made and the method
        // simply returns without opening the chooser.
        if (AppUtils.hasPermission(getActivity(), Manifest.permission.CAMERA) && AppUtils.hasPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) && AppUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                requestPermissions(permissions, requestCode);
            }
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        String[] options = getResources().getStringArray(R.array.add_picture_options);
        dialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    // Item 0 of add_picture_options starts the camera and item 1 the gallery; any
                    // other index does nothing.
                    case 0:
                        Intent intent;
                        int cameraRequest;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The camera code puts 1 before the slot code, so slot 202 becomes
                            // 1202.
                            cameraRequest = Integer.parseInt("1" + Integer.toString(requestCode));
                            File photoFile;

                            try {
                                // If the output file cannot be created, the choice ends silently
                                // with no dialog.
                                photoFile = ImageUtils.createMediaFile(4, context);
                            } catch (Exception exception) {
                                return;
                            }

                            if (photoFile != null) {
                                currentPhotoPath = photoFile.getAbsolutePath();
                                // The capture app writes into this FileProvider URI, while
                                // currentPhotoPath keeps the plain path that onActivityResult
                                // reads back on these versions.
                                mediaUri = FileProvider.getUriForFile(context, "in.fenbenix.provider", photoFile);
                                Log.d(TAG, "URI: " + mediaUri);
                                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            } else {
                                AppUtils.showDialog(context, "Error", "Unable to create file", 1);
                                return;
                            }

                        } else {
                            cameraRequest = Integer.parseInt("1" + Integer.toString(requestCode));
                            // Below API 23 the output URI comes straight from
                            // ImageUtils.createMediaUri, and currentPhotoPath is not set.
                            mediaUri = ImageUtils.createMediaUri(4, context);

                            if (mediaUri != null) {
                                Log.d(TAG, "URI: " + mediaUri);
                                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            } else {
                                AppUtils.showDialog(context, "Error", "There was a problem accessing your device's external storage.", 1);
                                return;
                            }
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri);
                        startActivityForResult(intent, cameraRequest);
                        break;

                    case 1:
                        // The gallery code puts 2 before the slot code, so slot 204 becomes 2204.
                        int galleryRequest = Integer.parseInt("2" + Integer.toString(requestCode));
                        intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(intent, galleryRequest);
                        break;

                    default:
                        return;
                }
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 201 to 204 are the slots that showPickerDialog asked for. Only the first result,
        // CAMERA, is checked before the picker reopens for that slot.
        switch (requestCode) {
            case 201:
            case 202:
            case 203:
            case 204:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPickerDialog(requestCode);
                }
                break;

            default:
                return;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every use of context in this class relies on this assignment. The pickers, tasks and
        // uploads therefore work only after the fragment has been attached.
        this.context = context;
        appSession = new RiderPreferences(context);
    }

    /**
     * Shows the image at the given path in the slot view chosen by code 201 to 204, with a
     * cross-fade. An empty path or a failed load shows the placeholder instead. Each listener
     * returns false, so Glide still applies its normal handling to the target. Codes outside 201
     * to 204 change nothing.
     */
    public final void loadImageIntoView(String imageStringPath, int requestCode) {

        if (requestCode == 201) {
            if (!TextUtils.isEmpty(imageStringPath)) {
                RequestBuilder<Drawable> builder = Glide.with(context).load(imageStringPath);
                builder.transition(DrawableTransitionOptions.withCrossFade());
                builder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageView1.setImageResource(R.drawable.placeholder);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                });
                builder.into(imageView1);
            } else
                imageView1.setImageResource(R.drawable.placeholder);

        } else  if (requestCode == 202) {
            if (!TextUtils.isEmpty(imageStringPath)) {
                RequestBuilder<Drawable> builder = Glide.with(context).load(imageStringPath);
                builder.transition(DrawableTransitionOptions.withCrossFade());
                builder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageView2.setImageResource(R.drawable.placeholder);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        return false;
                    }
                });
                builder.into(imageView2);
            } else
                imageView2.setImageResource(R.drawable.placeholder);

        } else  if (requestCode == 203) {
            if (!TextUtils.isEmpty(imageStringPath)) {
                RequestBuilder<Drawable> builder = Glide.with(context).load(imageStringPath);
                builder.transition(DrawableTransitionOptions.withCrossFade());
                builder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageView3.setImageResource(R.drawable.placeholder);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
                builder.into(imageView3);
            } else
                imageView3.setImageResource(R.drawable.placeholder);

        } else  if (requestCode == 204) {
            if (!TextUtils.isEmpty(imageStringPath)) {
                RequestBuilder<Drawable> builder = Glide.with(context).load(imageStringPath);
                builder.transition(DrawableTransitionOptions.withCrossFade());
                builder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageView4.setImageResource(R.drawable.placeholder);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
                builder.into(imageView4);
            } else
                imageView4.setImageResource(R.drawable.placeholder);

        }
    }

    /**
     * Prefixes 3 to the slot code, so 201 becomes 3201. The crop screen receives that code and the
     * same path as source and destination through extras. Its result comes back to this fragment's
     * onActivityResult in the crop branch.
     */
    public static void launchCropScreen(OpeningFragment fragment, int requestCode, String sourcePath, String destinationPath) {
        requestCode = Integer.parseInt("3" + Integer.toString(requestCode));

        Intent intent = new Intent(fragment.context, ImageCropScreen.class);
        Bundle bundle = new Bundle();
        bundle.putInt("RequestCode", requestCode);
        bundle.putString("SourcePath", sourcePath);
        bundle.putString("DestinationPath", destinationPath);
        intent.putExtras(bundle);

        fragment.startActivityForResult(intent, requestCode);
    }


    /**
     * Needs a view with id parent_layout in that hierarchy. The action's click listener is empty.
     * Once the driver has left the step, there is no view and nothing is shown.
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
     * Uploads one photo with the booking reference, userInfo.mobileNo as MobileNo, and its type
     * OFILE1 to OFILE4. When the successful responses reach selectedCount, the server message is
     * shown and the tab at index 1 is selected. A failed request shows its error, the count stays
     * short and the tab does not change until the driver submits again.
     */
    public final void uploadFile(File file, String imageType){
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("BKHDRRefNo", journeyDetails.bkRefNo);
            params.put("MobileNo", userInfo.mobileNo);
            params.put("imagetype", imageType);


            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");

            // The byte length is logged and passed to ApiClient together with the file.
            long fileSize = file.length();
            Log.e(TAG, "uploadDocumentFile Length: " + fileSize);

            ApiClient apiClient = new ApiClient();

            // The response is parsed as JSON carrying IsSuccess and Msg. An empty response string
            // is ignored without any message or count change.
            apiClient.uploadFile("https://ops.driverservice.example/DriverAppAPI/API/DriverApp/AddFile", file, fileSize, "uploadedphotos", headers, params, new ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.getBoolean("IsSuccess")) {
                                // The increment locks on context, the same object for every upload
                                // callback of this fragment.
                                synchronized (context) {
                                    uploadedCount++;
                                }

                                // Only the success that brings the count up to selectedCount shows
                                // the message and switches tabs. For example, with three files the
                                // first two successes stay silent.
                                if (uploadedCount == selectedCount) {

                                    showSnackbar(jsonResponse.getString("Msg"), "");
                                    // This requires a parent fragment whose view holds tab_layout.
                                    // Otherwise the call throws, and the catch below shows the
                                    // exception's message.
                                    TabLayout tabLayout = getParentFragment().getView().findViewById(R.id.tab_layout);
                                    tabLayout.getTabAt(1).select();
                                }

                            } else
                                showSnackbar(jsonResponse.getString("Msg"), "");

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A missing IsSuccess or Msg key, a JSON parse failure, or the tab
                            // lookup failing lands here, and its message is shown in the snackbar.
                            showSnackbar(e.getMessage().toString(), "");
                        }
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    LogHelper.logWithTag("onErrorResponse: ", errorMessage, TAG);
                    showSnackbar(errorMessage, "");

                }
            });
        } catch (Exception e) {
            // Exceptions raised while building the request, such as a null journeyDetails or
            // userInfo, are only printed.
            e.printStackTrace();
        }
    }



}
