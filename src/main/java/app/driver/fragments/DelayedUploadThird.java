/*
 * Runnable that, when run, uploads the fragment's third photo slot as OFILE3 if that slot holds a
 * file.
 */
package app.driver.fragments;

public class DelayedUploadThird implements Runnable {
    public DelayedUploadThird(OpeningFragment openingFragment) {
        this.fragment = openingFragment;
    }

    public final OpeningFragment fragment;

    @Override
    public void run() {
        if (fragment.selectedFile3 != null)
            fragment.uploadFile(fragment.selectedFile3, "OFILE3");
    }
}
