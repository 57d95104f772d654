/*
 * Uploads the release fragment's parkingFile under the label File2 when run, by calling its
 * uploadFile.
 */
package app.driver.fragments;

public class FileUploadRunnable implements Runnable {
    public final ReleaseFragment fragment;

    public FileUploadRunnable(ReleaseFragment releaseFragment) {
        this.fragment = releaseFragment;
    }

    @Override
    public void run() {
        fragment.uploadFile(fragment.parkingFile, "File2");
    }
}
