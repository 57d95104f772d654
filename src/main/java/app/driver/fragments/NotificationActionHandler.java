package app.driver.fragments;

import app.location.listener.DutyActionListener;

/**
 * Answers a duty offer: accept true for accept, false for decline.
 */
public interface NotificationActionHandler extends DutyActionListener {
    public void handleAction(int position, boolean accept);
}
