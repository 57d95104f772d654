/*
 * Plain data with public fields and no logic; money amounts, hours and kilometres are whole
 * numbers, kept next to VIP and fragile flags.
 */
package app.journey.model;

/**
 * One finished duty of the history reply (Car_App_Bk_Dhistory).
 */
public class BookingHistoryItem {
    public String bookingRefNo;
    public String date;
    public String paxName;
    public String serviceType;
    public int totalHrs;
    public int totalKm;
    public int revenue;
    public int tollAmt;
    public int parkingAmt;
    public int miscAmt;
    public boolean isVip;
    public boolean isFragile;
}
