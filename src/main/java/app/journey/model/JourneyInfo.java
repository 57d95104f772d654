package app.journey.model;

/**
 * One polled location: primaryText mobile number, secondaryText latitude, tertiaryText longitude,
 * quaternaryText driver id, fifthText date and time, sixthText battery percentage, flagSet whether
 * location was enabled.
 */
public class JourneyInfo {
    public String primaryText;
    public String secondaryText;
    public String tertiaryText;
    public String quaternaryText;
    public String fifthText;
    public String sixthText;
    public boolean flagSet;
}
