package app.net.response;

/**
 * Two-outcome callback for a request: a reply string or an error string.
 */
public interface ResponseListener {
    public void onSuccess(String response);
    public void onError(String error);
 }
