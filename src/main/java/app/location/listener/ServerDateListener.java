/*
 * Single callback through which a server date string is passed to a listener.
 */
package app.location.listener;

public interface ServerDateListener {
    public void onNewServerDate(String serverDate);
 }
