package app.journey.model;

/**
 * One polled location: the driver's mobile number, latitude, longitude, driver id, date and time,
 * battery percentage, and whether location was enabled.
 */
public class JourneyInfo {
    public String mobileNo;
    public String latitude;
    public String longitude;
    public String driverId;
    public String dateTime;
    public String battery;
    public boolean locationEnabled;
}
