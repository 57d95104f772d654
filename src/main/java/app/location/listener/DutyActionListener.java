package app.location.listener;

/**
 * What NotificationAdapter holds to report a tap on an offer; NotificationActionHandler gives
 * the call.
 */
public interface DutyActionListener {
}
