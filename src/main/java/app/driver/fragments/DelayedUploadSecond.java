/*
 * Runnable that, when run, uploads the fragment's second photo slot as OFILE2 if that slot holds a
 * file.
 */
package app.driver.fragments;

public class DelayedUploadSecond implements Runnable {
    public DelayedUploadSecond(OpeningFragment openingFragment){
        this.fragment = openingFragment;
    }
    public final OpeningFragment fragment;
    @Override
    public void run() {
        if (fragment.selectedFile2 != null)
            fragment.uploadFile(fragment.selectedFile2, "OFILE2");
    }
}
