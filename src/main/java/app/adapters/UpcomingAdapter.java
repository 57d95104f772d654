/*
 * Displays a list of Duty records as RecyclerView rows built from row_rv_upcoming. The view holder
 * looks up ten text views and two icons once for each inflated row. onBindViewHolder fills them
 * from the duty at that position: text fields get a ": " prefix, and the VIP and fragile icons are
 * shown or hidden by the item's flags. getItemCount returns the size of the list the caller passed
 * in, which is kept by reference.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import common.util.LogHelper;

import app.journey.model.Duty;
import app.net.AppUtils;

import in.fenbenix.R;

import java.util.ArrayList;

public class UpcomingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ArrayList<Duty> upcoming;

    public UpcomingAdapter(Context context, ArrayList<Duty> upcoming) {
        this.context = context;
        this.upcoming = upcoming;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_rv_upcoming, parent, false);
        return new UpcomingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UpcomingViewHolder vh = (UpcomingViewHolder) holder;
        Duty item = upcoming.get(position);

        // Labelled text goes through LogHelper.setTextWithLabel, so the handling of null or empty
        // values is the same for every field here.
        LogHelper.setTextWithLabel(new StringBuilder(": "), item.guestName, vh.guestName);
        LogHelper.setTextWithLabel(new StringBuilder(": "), item.corporateName, vh.corporateName);
        LogHelper.setTextWithLabel(new StringBuilder(": "), item.dutyPackage, vh.dutyPackage);
        LogHelper.setTextWithLabel(new StringBuilder(": "), item.paxContact, vh.paxContact);

        // The reporting time is parsed with yyyy-MM-dd'T'HH:mm:ss and shown as day, abbreviated
        // month, year and time. Unlike DutyHistoryAdapter, it keeps the hours, minutes and
        // seconds.
        String dateValue = new StringBuilder(": ").append(AppUtils.reformatDate("yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy HH:mm:ss", item.reportingDatetime)).toString();
        vh.reporting.setText(dateValue);

        LogHelper.setTextWithLabel(new StringBuilder(": "), item.reportingAddress, vh.reportingAddress);
        LogHelper.setTextWithLabel(new StringBuilder(": "), item.destination, vh.destinationAddress);
        LogHelper.setTextWithLabel(new StringBuilder(": "), item.splInstruction, vh.instructions);
        LogHelper.setTextWithLabel(new StringBuilder(": "), item.bkRefNo, vh.bookingRef);
        LogHelper.setTextWithLabel(new StringBuilder(": "), item.bookedCategory, vh.bookedCategory);

        // Each flag sets visibility in both branches, because a recycled row would otherwise keep
        // icons from the item it showed before.
        if (item.isVip) {
            vh.vipIcon.setVisibility(View.VISIBLE);
        } else {
            vh.vipIcon.setVisibility(View.GONE);
        }

        if (item.isFragile) {
            vh.fragileIcon.setVisibility(View.VISIBLE);
        } else {
            vh.fragileIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return upcoming.size();
    }

    public class UpcomingViewHolder extends RecyclerView.ViewHolder {

        public MaterialTextView guestName, corporateName, dutyPackage, paxContact,
                reporting, reportingAddress, destinationAddress, instructions,
                bookingRef, bookedCategory;

        public ImageView vipIcon, fragileIcon;

        public UpcomingViewHolder(View view) {
            super(view);

            guestName = view.findViewById(R.id.tv_guest_name);
            corporateName = view.findViewById(R.id.tv_corporate_name);
            dutyPackage = view.findViewById(R.id.tv_duty_package);
            paxContact = view.findViewById(R.id.tv_pax_contact);
            reporting = view.findViewById(R.id.tv_reporting);
            reportingAddress = view.findViewById(R.id.tv_reporting_address);
            destinationAddress = view.findViewById(R.id.tv_destination_add);
            instructions = view.findViewById(R.id.tv_instructions);
            bookingRef = view.findViewById(R.id.tv_booking_ref);
            bookedCategory = view.findViewById(R.id.tv_booked_category);
            vipIcon = view.findViewById(R.id.img_is_vip);
            fragileIcon = view.findViewById(R.id.img_is_fragile);

            // Both icons start hidden until the first bind sets them for an item.
            vipIcon.setVisibility(View.GONE);
            fragileIcon.setVisibility(View.GONE);
        }
    }
}
