/*
 * Plain data with public fields and no logic. The reporting and drop points are kept as double
 * coordinates next to their address texts, and four booleans carry the booking's flags.
 */
package app.journey.model;

import java.io.Serializable;

/**
 * The started journey (oStartJourneyDetails). It travels in Bundles, so it is Serializable.
 */
public class JourneyDetails implements Serializable {
    public String guestName;
    public String corporateName;
    public String paxContact;
    public String reportingAddress;
    public String destination;
    public String bkRefNo;
    public double dropLatitude;
    public double dropLongitude;
    public double reportingLatitude;
    public double reportingLongitude;
    public boolean isOpeningImagesUpload;
    public boolean isVip;
    public boolean isFragile;
    public boolean isReportingSignature;
}
