package app.journey.model;

/**
 * The stored driver login reply as RideJsonParser.parseDriverResponse reads it: the driver's
 * mobile number and driver id (md_id).
 */
public class CodeLabel {
    public String mobileNo;
    public int driverId;
}
