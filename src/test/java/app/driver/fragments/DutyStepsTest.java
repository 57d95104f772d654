/*
 * Runs the driver's duty steps in Robolectric against a DriverBackend started fresh for each test.
 * Each test logs in with its own account, whose booking puts the dashboard on a particular step:
 * ongoing duty, opening, report or release. The helpers find fragments through nested managers and
 * read snackbar and dialog texts by walking views. They also skip starts that expect no result,
 * answer camera and gallery requests, and run the real ImageCropScreen before passing its result
 * back to the dashboard. Server files and statuses are then checked against what the screens sent.
 */
package app.driver.fragments;

import static in.fenbenix.TestSupport.idleUntil;
import static in.fenbenix.TestSupport.logIn;
import static in.fenbenix.TestSupport.nextScreen;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.ui.widget.MinuteTimePickerDialog;
import backend.DriverBackend;
import in.fenbenix.R;
import in.fenbenix.TestSupport;
import in.fenbenix.activities.DashboardActivity;
import in.fenbenix.activities.ImageCropScreen;

@RunWith(RobolectricTestRunner.class)
public class DutyStepsTest {
    /**
     * Started in setUp and stopped in tearDown, so no test sees another test's uploads or
     * statuses.
     */
    DriverBackend server;
    /**
     * Assigned by each test's login; the helpers read it, so they work only after a login.
     */
    DashboardActivity dash;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.grantPermissions();
        TestSupport.hostLocationService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Searches depth-first, and a fragment's children are searched only while it is added. The
        // first match in manager order is returned.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return (T) f;
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T waitFor(FragmentActivity a, Class<T> type) {
        Object[] found = new Object[1];
        // The assignment inside the condition keeps the match. Waiting for a non-null view also
        // ensures the fields bound in onCreateView can be used.
        idleUntil(() -> (found[0] = find(a.getSupportFragmentManager(), type)) != null && ((Fragment) found[0]).getView() != null);
        return (T) found[0];
    }

    /** A JPEG whose left quarter is red and the rest blue. */
    static File jpeg(File f, int w, int h) throws IOException {
        // For w = 800, columns 0 to 199 are red and 200 to 799 blue. The second fill is wider than
        // the image and is simply clipped.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, w / 4, h);
        g.setColor(Color.BLUE);
        g.fillRect(w / 4, 0, w, h);
        ImageIO.write(image, "jpg", f);
        return f;
    }

    /**
     * Collects, in depth-first order, the text of every TextView with the given id.
     */
    static void texts(View v, int id, List<String> out) {
        if (v.getId() == id && v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** Texts of the snackbars now on screen. */
    static String snacks(Activity a) {
        List<String> out = new ArrayList<>();
        texts(a.getWindow().getDecorView(), R.id.snackbar_text, out);
        return out.toString();
    }

    static String dialogText() {
        List<String> out = new ArrayList<>();
        // Reads only the newest dialog; an earlier one that is still open is ignored.
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvDialogDesc, out);
        return out.toString();
    }

    /** The next activity started for a result; plain starts (code -1) and permission prompts are passed over. */
    IntentForResult startedNow() {
        IntentForResult r;
        // The loop has an empty body: each test of the condition consumes one recorded start. It
        // returns null once none are left.
        while ((r = shadowOf(dash).getNextStartedActivityForResult()) != null
                && (r.requestCode == -1 || "android.content.pm.action.REQUEST_PERMISSIONS".equals(r.intent.getAction()))) ;
        return r;
    }

    IntentForResult started() {
        IntentForResult[] r = new IntentForResult[1];
        // Waits until a qualifying start appears rather than checking once.
        idleUntil(() -> (r[0] = startedNow()) != null);
        return r[0];
    }

    /** Taps the slot's button and picks camera (0) or gallery (1) in the chooser; returns the started request. */
    IntentForResult pick(View slotButton, int item) {
        slotButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        return started();
    }

    /** The gallery's answer: the picked file. */
    File answer(IntentForResult gallery, File picked) {
        // The result's data is a bare file path with no scheme, the form the dashboard reads for a
        // picked image.
        shadowOf(dash).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked.getPath())));
        return picked;
    }

    /** Answers the crop request through the real crop screen, as laid out by the host: dragged by dx, then cropped, or backed out of. */
    ImageCropScreen crop(IntentForResult request, boolean keep, float dx) {
        // Built from the request's own intent, so the screen reads the SourcePath and
        // DestinationPath the dashboard chose.
        ImageCropScreen screen = Robolectric.buildActivity(ImageCropScreen.class, request.intent).setup().get();
        // Lets the posted frame placement run so the frame has its real size and position before
        // the touches.
        TestSupport.idle();
        int[] at = new int[2];
        screen.cropFrame.getLocationInWindow(at);
        // Touches start at the frame's centre in window coordinates; dx is in screen pixels.
        float x = at[0] + screen.cropFrame.getWidth() / 2f, y = at[1] + screen.cropFrame.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The screen divides dx by displayScale and clamps it, so a dx of 1000 pushes the frame to
        // the right edge.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        if (keep) screen.cropButton.performClick();
        else screen.onBackPressed();
        // Whatever the screen set, OK with a path or CANCELED, is delivered to the dashboard as
        // the crop's answer.
        shadowOf(dash).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    OpeningFragment opening() {
        // This account's booking opens directly on the opening step.
        dash = logIn("9876500001", "pass1");
        return waitFor(dash, OpeningFragment.class);
    }

    @Test
    public void startingADutyListsInstructionsAndOpensTheOpeningStep() {
        dash = logIn("9876500004", "pass4");
        OngoingDutyFragment ongoing = waitFor(dash, OngoingDutyFragment.class);
        idleUntil(() -> ongoing.dutyLayout.getVisibility() == View.VISIBLE);
        ongoing.startButton.performClick();
        InstructionsBottomSheet sheet = waitFor(dash, InstructionsBottomSheet.class);
        // The server's booking carries three instructions, and the sheet shows each one as a row.
        assertEquals(3, sheet.instructionList.getAdapter().getItemCount());
        assertEquals("Greet the guest with a name board.", sheet.instructions.get(0));
        sheet.doneButton.performClick();
        // Done restarts DashboardActivity with Status OPENING rather than switching tabs in place.
        DashboardActivity next = nextScreen(dash, DashboardActivity.class);
        assertEquals("OPENING", next.getIntent().getStringExtra("Status"));
        DutyTabsFragment tabs = waitFor(next, DutyTabsFragment.class);
        assertEquals("BK1004", tabs.journeyDetails.bkRefNo);
        assertEquals(0, tabs.viewPager.getCurrentItem());
        assertEquals("Opening", tabs.tabLayout.getTabAt(0).getText());
        assertEquals("OPENING", server.status("BK1004"));
    }

    @Test
    public void openingPhotosAreCroppedUploadedAndOpenTheReportStep() throws IOException {
        OpeningFragment f = opening();
        DutyTabsFragment tabs = (DutyTabsFragment) f.getParentFragment();
        assertEquals(": BK1001", f.bookingRefView.getText().toString());
        assertEquals(View.VISIBLE, f.vipImageView.getVisibility());
        assertEquals(View.GONE, f.fragileImageView.getVisibility());
        f.showRouteButton.performClick();
        assertEquals("google.navigation:q=19.0896,72.8656", shadowOf(dash).getNextStartedActivity().getDataString());

        IntentForResult camera = pick(f.uploadButton1, 0);
        // Masked to the low 16 bits, where the request code sits when a fragment starts the
        // activity.
        assertEquals(1201, camera.requestCode & 0xffff);
        // Writes a picture at the path the fragment reserved, standing in for the camera's output.
        File shot = jpeg(new File(f.currentPhotoPath), 800, 600);
        shadowOf(dash).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop1 = started();
        assertEquals(3201, crop1.requestCode & 0xffff);
        assertEquals(3201, crop1.intent.getIntExtra("RequestCode", 0));
        // The camera file is already gone once the crop is requested; only the cropped copy
        // remains.
        assertFalse(shot.exists());
        // The frame shows over the picture at its size; dragged right, it keeps the blue part, not the centred square's red edge.
        ImageCropScreen screen = crop(crop1, true, 1000);
        assertTrue(screen.cropFrame.getWidth() > 0);
        assertEquals(Math.round(600 * screen.displayScale()), screen.cropFrame.getWidth());
        assertEquals(screen.cropFrame.getWidth(), screen.cropFrame.getHeight());
        assertEquals(crop1.intent.getStringExtra("DestinationPath"), f.selectedFile1.getPath());
        // 800 by 600 gives a 600 square starting at x 100 and dragged to x 200, so every kept
        // column is blue, including x 20.
        BufferedImage cropped = ImageIO.read(f.selectedFile1);
        assertEquals(600, cropped.getWidth());
        assertEquals(600, cropped.getHeight());
        Color edge = new Color(cropped.getRGB(20, 300));
        // JPEG shifts colours slightly, so thresholds are checked instead of exact values.
        assertTrue(edge.toString(), edge.getBlue() > 200 && edge.getRed() < 60);

        IntentForResult gallery = pick(f.uploadButton2, 1);
        assertEquals(2202, gallery.requestCode & 0xffff);
        // A 300 by 500 picture gives a 300 square; it is cropped with no drag.
        File picked = answer(gallery, jpeg(new File(dash.getCacheDir(), "picked.jpg"), 300, 500));
        IntentForResult crop2 = started();
        assertEquals(3202, crop2.requestCode & 0xffff);
        crop(crop2, true, 0);
        // Unlike the camera shot, the gallery file is left in place.
        assertTrue(picked.exists());
        assertNotNull(f.selectedFile2);
        assertNull(f.selectedFile3);

        f.submitButton.performClick();
        idleUntil(() -> tabs.tabLayout.getSelectedTabPosition() == 1);
        List<DriverBackend.Upload> uploads = server.uploads("BK1001");
        assertEquals(2, uploads.size());
        assertEquals("OFILE1", uploads.get(0).imageType);
        // Uploads arrive in slot order with types OFILE1 and OFILE2; the empty third slot sends
        // nothing.
        assertEquals("OFILE2", uploads.get(1).imageType);
        assertEquals(f.selectedFile1.length(), uploads.get(0).bytes.length);
        assertEquals("GSO", server.status("BK1001"));
        assertEquals(1, tabs.viewPager.getCurrentItem());
    }

    @Test
    public void openingRules() throws IOException {
        OpeningFragment f = opening();
        DutyTabsFragment tabs = (DutyTabsFragment) f.getParentFragment();
        f.submitButton.performClick();
        // Submitting with every slot empty only shows this snackbar.
        idleUntil(() -> snacks(dash).contains("Please select at least one image to proceed."));

        // 8,192,000 bytes is 8000.0 KB: already too big.
        File big = new File(dash.getCacheDir(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(big)) {
            out.write(new byte[8_192_000]);
        }
        // Without the camera permission the tap asks for it under the slot's code; once granted, the chooser opens for that slot.
        shadowOf(dash.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        f.uploadButton1.performClick();
        PermissionsRequest asked = shadowOf(dash).getLastRequestedPermission();
        assertEquals(201, asked.requestCode & 0xffff);
        shadowOf(dash.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Three zero results count as granted, since PERMISSION_GRANTED is 0.
        dash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        IntentForResult first = started();
        assertEquals(2201, first.requestCode & 0xffff);
        answer(first, big);
        // The size check rejects the file before any crop is requested.
        assertEquals("[Please make sure image size under 8000.0 KB]", dialogText());

        // 5000 by 20 trips the resolution limit, which is checked after decoding, so the dialog is
        // waited for.
        answer(pick(f.uploadButton3, 1), jpeg(new File(dash.getCacheDir(), "wide.jpg"), 5000, 20));
        idleUntil(() -> dialogText().contains("resolution"));
        assertEquals("[Please make sure image resolution under 5000.0 pixels]", dialogText());
        TestSupport.idle();
        // After the rejection no crop request is started.
        assertNull(startedNow());

        answer(pick(f.uploadButton4, 1), jpeg(new File(dash.getCacheDir(), "small.jpg"), 400, 300));
        // Backing out of the crop shows the toast and leaves the slot empty.
        crop(started(), false, 0);
        assertEquals("Something went wrong! Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(f.selectedFile4);

        // A reply with IsSuccess false shows its Msg and leaves the step where it is.
        f.selectedFile1 = jpeg(new File(dash.getCacheDir(), "other.jpg"), 50, 50);
        // This booking is set up on the server to answer with IsSuccess false.
        f.journeyDetails.bkRefNo = "BK1003";
        f.submitButton.performClick();
        idleUntil(() -> snacks(dash).contains("BK1003"));
        // A rejected submit counts no uploads, so a later submit starts again from zero.
        assertEquals(0, f.uploadedCount);
        assertEquals(0, tabs.tabLayout.getSelectedTabPosition());
        assertTrue(server.uploads("BK1003").isEmpty());

        // Submitted again once the failure is past, the photo goes in and the next step opens.
        f.journeyDetails.bkRefNo = "BK1001";
        f.submitButton.performClick();
        idleUntil(() -> tabs.tabLayout.getSelectedTabPosition() == 1);
        assertEquals(1, server.uploads("BK1001").size());
    }

    @Test
    public void reportDateIsPicked() {
        // This account's booking opens on the report tab.
        dash = logIn("9876500002", "pass2");
        ReportFragment report = waitFor(dash, ReportFragment.class);
        DutyTabsFragment tabs = (DutyTabsFragment) report.getParentFragment();
        assertEquals(1, tabs.viewPager.getCurrentItem());
        report.reportDateField.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 11 is December, because DatePicker months start at 0.
        picker.updateDate(2026, 11, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("20/Dec/2026", report.reportDate);
        assertEquals("20/Dec/2026", report.reportDateField.getText().toString());
    }

    @Test
    public void releaseShowsOpeningDetailsPicksDateTimeAndUploadsTheParkingSlip() throws IOException {
        // This account opens on the release tab, which loads the opening and report details from
        // the server.
        dash = logIn("9876500003", "pass3");
        ReleaseFragment release = waitFor(dash, ReleaseFragment.class);
        assertEquals(2, ((DutyTabsFragment) release.getParentFragment()).viewPager.getCurrentItem());
        idleUntil(() -> release.openingKmsView.getText().length() > 0);
        assertEquals("16/Dec/2026 05:20", release.openingDateView.getText().toString());
        assertEquals("16/Dec/2026 07:10", release.reportDateView.getText().toString());
        assertEquals("12004", release.openingKmsView.getText().toString());
        assertEquals("12019", release.reportKmsView.getText().toString());

        release.dateField.performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2026, 11, 16);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("16/Dec/2026", release.dateField.getText().toString());

        release.timeField.performClick();
        TestSupport.idle();
        MinuteTimePickerDialog timePicker = (MinuteTimePickerDialog) ShadowDialog.getLatestDialog();
        // 37 minutes is stored as 35: the picker's minute steps move the value to the lower step.
        timePicker.updateTime(9, 37);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("09:35", release.releaseTime);
        assertEquals("09:35", release.timeField.getText().toString());

        release.submitButton.performClick();
        // Date and time alone are not enough; a parking slip is required.
        idleUntil(() -> snacks(dash).contains("Please select the parking slip to proceed."));
        release.pickParkingButton.performClick();
        // The parking slip goes straight to the gallery, with no chooser and no crop.
        IntentForResult gallery = started();
        File slip = answer(gallery, jpeg(new File(dash.getCacheDir(), "slip.jpg"), 120, 200));
        // The answered file itself becomes parkingFile, unchanged.
        assertEquals(slip, release.parkingFile);
        release.submitButton.performClick();
        idleUntil(() -> !server.uploads("BK1003").isEmpty());
        DriverBackend.Upload upload = server.uploads("BK1003").get(0);
        // The slip is uploaded under type File2, byte for byte.
        assertEquals("File2", upload.imageType);
        assertEquals(slip.length(), upload.bytes.length);
    }
}
