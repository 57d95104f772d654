package app.journey.model;

/**
 * A booking as the ongoing booking reply gives it.
 */
public class DutyInfo {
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
    public boolean isFragile;
}
