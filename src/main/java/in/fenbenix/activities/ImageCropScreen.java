package in.fenbenix.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import in.fenbenix.R;

import java.io.FileOutputStream;

/**
 * Shows the picture at SourcePath with a square frame the driver drags over the part to keep.
 * Crop writes that square to DestinationPath as JPEG and returns RESULT_OK with its path under
 * "cropPath". Back returns RESULT_CANCELED.
 */
public class ImageCropScreen extends AppCompatActivity {
    public static final String TAG = ImageCropScreen.class.getSimpleName();

    public Context context;
    public String sourcePath, destinationPath;
    public Bitmap sourceBitmap;
    public ImageView cropImageView;
    public View cropFrame;
    public AppCompatButton cropButton;

    /** The frame in bitmap pixels: its top-left corner and its side. */
    public float cropLeft, cropTop;
    public int cropSize;
    public float lastX, lastY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        context = this;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sourcePath = bundle.getString("SourcePath");
            destinationPath = bundle.getString("DestinationPath");
        }

        cropImageView = findViewById(R.id.img_crop);
        cropFrame = findViewById(R.id.crop_frame);
        cropButton = findViewById(R.id.btnCrop);

        sourceBitmap = BitmapFactory.decodeFile(sourcePath);
        if (sourceBitmap == null) {
            Toast.makeText(context, "Unable to open the image.", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropImageView.setImageBitmap(sourceBitmap);

        // The frame starts as the largest centred square.
        cropSize = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        cropLeft = (sourceBitmap.getWidth() - cropSize) / 2f;
        cropTop = (sourceBitmap.getHeight() - cropSize) / 2f;

        // A size set within a layout pass is lost: the frame is placed once that pass is over.
        cropImageView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> cropImageView.post(this::placeFrame));

        cropFrame.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float scale = displayScale();
                    if (scale > 0) {
                        moveFrame((event.getRawX() - lastX) / scale, (event.getRawY() - lastY) / scale);
                    }
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    return true;
                default:
                    return true;
            }
        });

        cropButton.setOnClickListener(v -> crop());
    }

    /**
     * The factor from bitmap pixels to screen pixels, as the fitCenter image view draws it.
     */
    public float displayScale() {
        if (cropImageView.getWidth() == 0 || cropImageView.getHeight() == 0) return 0;
        return Math.min((float) cropImageView.getWidth() / sourceBitmap.getWidth(),
                (float) cropImageView.getHeight() / sourceBitmap.getHeight());
    }

    /**
     * Moves the frame by dx, dy bitmap pixels, keeping it inside the picture.
     */
    public void moveFrame(float dx, float dy) {
        cropLeft = Math.max(0, Math.min(sourceBitmap.getWidth() - cropSize, cropLeft + dx));
        cropTop = Math.max(0, Math.min(sourceBitmap.getHeight() - cropSize, cropTop + dy));
        placeFrame();
    }

    /**
     * Lays the frame view over the part of the drawn picture that the crop keeps.
     */
    public void placeFrame() {
        float scale = displayScale();
        if (scale <= 0) return;
        float offsetX = (cropImageView.getWidth() - sourceBitmap.getWidth() * scale) / 2f;
        float offsetY = (cropImageView.getHeight() - sourceBitmap.getHeight() * scale) / 2f;
        int side = Math.round(cropSize * scale);
        ViewGroup.LayoutParams params = cropFrame.getLayoutParams();
        if (params.width != side || params.height != side) {
            params.width = side;
            params.height = side;
            cropFrame.setLayoutParams(params);
        }
        cropFrame.setX(cropImageView.getLeft() + offsetX + cropLeft * scale);
        cropFrame.setY(cropImageView.getTop() + offsetY + cropTop * scale);
    }

    /**
     * Writes the framed square to destinationPath and returns its path as "cropPath".
     */
    public void crop() {
        try {
            Bitmap cropped = Bitmap.createBitmap(sourceBitmap, Math.round(cropLeft), Math.round(cropTop), cropSize, cropSize);
            FileOutputStream out = new FileOutputStream(destinationPath);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

            Intent data = new Intent();
            data.putExtra("cropPath", destinationPath);
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            Log.e(TAG, "crop: " + e.getMessage());
            Toast.makeText(context, "Unable to save the image.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
