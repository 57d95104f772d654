/*
 * Plain data with public fields and no logic; every value is text except the VIP flag, and there
 * is no fragile flag.
 */
package app.journey.model;

/**
 * A duty offer from the notifications reply.
 */
public class NotificationItem {
    public String guestName;
    public String corporateName;
    public String dutyPackage;
    public String paxContact;
    public String reportingDatetime;
    public String reportingAddress;
    public String destination;
    public String splInstruction;
    public String bkRefNo;
    public String bookedCategory;
    public boolean isVip;
}
