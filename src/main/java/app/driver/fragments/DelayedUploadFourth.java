/*
 * Runnable that, when run, uploads the fragment's fourth photo slot as OFILE4 if that slot holds a
 * file.
 */
package app.driver.fragments;

public class DelayedUploadFourth implements Runnable {

    public DelayedUploadFourth(OpeningFragment openingFragment) {
        this.fragment = openingFragment;
    }

    public final OpeningFragment fragment;

    @Override
    public void run() {
        if (fragment.selectedFile4 != null)
            fragment.uploadFile(fragment.selectedFile4, "OFILE4");
    }

}
