package app.journey.model;

/**
 * The stored driver login reply as RideJsonParser.parseDriverResponse reads it: label is the
 * driver's mobile number, code the driver id (md_id).
 */
public class CodeLabel {
    public String label;
    public int code;
}
