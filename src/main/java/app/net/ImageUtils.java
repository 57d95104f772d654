package app.net;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picture files for the opening photos: where they are made, how they are shrunk and saved,
 * and the file path behind a picked Uri.
 */
public class ImageUtils {

    public static final String TAG = "ImageUtils";
    // The longer side of a compressed picture, in pixels.
    public static final int MAX_SIDE = 1280;

    public static File mediaFolder(Context context) {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * A new empty picture file; type is the media kind (4, a picture, is the only one asked for).
     */
    public static File createMediaFile(int type, Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        return File.createTempFile("IMG_" + timeStamp + "_", ".jpg", mediaFolder(context));
    }

    /**
     * A content Uri (authority in.fenbenix.provider) for a new picture file, or null when none
     * can be made.
     */
    public static Uri createMediaUri(int type, Context context) {
        try {
            return FileProvider.getUriForFile(context, "in.fenbenix.provider", createMediaFile(type, context));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The path of a new picture file (not yet written).
     */
    public static String createImagePath(Context context) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(new Date());
        return new File(mediaFolder(context), "IMG_" + timeStamp + ".jpg").getAbsolutePath();
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * A content Uri's file path through the content resolver's _data column ("" when it has
     * none); any other text is taken as a file path as it is.
     */
    public static String getRealPath(String uriText, Context context) {
        if (!uriText.startsWith("content://")) {
            return uriText;
        }
        String path = "";
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(uriText), projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0 && cursor.getString(index) != null) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Scales the picture down so its longer side is at most MAX_SIDE, writes it as a new JPEG and
     * returns that file's path (the source path when the picture cannot be decoded).
     */
    public static String compressImage(Uri uri, Context context) {
        String sourcePath = getRealPath(uri.toString(), context);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
        if (bitmap == null) {
            Log.e(TAG, "compressImage: cannot decode " + sourcePath);
            return sourcePath;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        String path = createImagePath(context);
        saveBitmap(bitmap, path);
        return path;
    }
}
