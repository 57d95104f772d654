/*
 * Lists NotificationItem entries as row_rv_notification rows, each with item details and accept
 * and decline buttons. onBindViewHolder fills ten text views with values prefixed by ": " and
 * shows or hides the VIP marker for each item. It also wires both buttons to the view holder,
 * whose onAccept and onDecline pass the row position and a boolean to the shared actionListener.
 * That listener is cast to NotificationActionHandler on each click, so the object given to the
 * constructor must also be a NotificationActionHandler, or a tap throws ClassCastException.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import common.util.LogHelper;

import app.driver.fragments.NotificationActionHandler;
import app.journey.model.NotificationItem;
import app.location.listener.DutyActionListener;

import in.fenbenix.R;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ArrayList<NotificationItem> notifications;
    /**
     * One listener is shared by all rows, and every accept or decline tap is routed to it with the
     * row position.
     */
    public DutyActionListener actionListener;

    public NotificationAdapter(Context context, ArrayList<NotificationItem> notifications, DutyActionListener actionListener) {
        this.context = context;
        this.notifications = notifications;
        this.actionListener = actionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_rv_notification, parent, false);
        return new NotificationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationViewHolder vh = (NotificationViewHolder) holder;
        NotificationItem item = notifications.get(position);

        // Every field goes through LogHelper.setTextWithLabel with a ": " label, so how null or
        // empty values look is decided there.
        LogHelper.setTextWithLabel(new StringBuilder(": "), item.guestName, vh.guestName);
        LogHelper.setTextWithLabel(new StringBuilder(": "), item.corporateName, vh.corporateName);
        LogHelper.setTextWithLabel(new StringBuilder(": "), item.dutyPackage, vh.dutyPackage);
        LogHelper.setTextWithLabel(new StringBuilder(": "), item.paxContact, vh.paxContact);
        // The reporting date and time is shown exactly as received, whereas UpcomingAdapter
        // reformats the same kind of value.
        LogHelper.setTextWithLabel(new StringBuilder(": "), item.reportingDatetime, vh.reporting);
        LogHelper.setTextWithLabel(new StringBuilder(": "), item.reportingAddress, vh.reportingAddress);
        LogHelper.setTextWithLabel(new StringBuilder(": "), item.destination, vh.destinationAddress);
        LogHelper.setTextWithLabel(new StringBuilder(": "), item.splInstruction, vh.instructions);
        LogHelper.setTextWithLabel(new StringBuilder(": "), item.bkRefNo, vh.bookingRef);
        LogHelper.setTextWithLabel(new StringBuilder(": "), item.bookedCategory, vh.bookedCategory);

        // Both branches are needed because recycled rows would otherwise keep the marker from an
        // earlier VIP item.
        if (item.isVip) {
            vh.isVipIcon.setVisibility(View.VISIBLE);
        } else {
            vh.isVipIcon.setVisibility(View.GONE);
        }

        // The listeners are replaced on every bind, so a recycled row's buttons report the
        // position it was last bound at, not the one it first showed.
        vh.declineButton.setOnClickListener(view -> {
            vh.onDecline(position, view);
        });

        vh.acceptButton.setOnClickListener(view -> {
            vh.onAccept(position, view);
        });

    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout nameLayout, corporateNameLayout, dutyPackageLayout, contactLayout,
                reportingLayout, reportingAddressLayout, destinationAddressLayout, instructionsLayout,
                bookingRefLayout, bookedCategoryLayout;

        /**
         * isVipIcon is a text view, not an image, and only its visibility is ever changed.
         */
        public MaterialTextView guestName, corporateName, dutyPackage, paxContact,
                reporting, reportingAddress, destinationAddress, instructions,
                bookingRef, bookedCategory, isVipIcon;

        public AppCompatButton acceptButton, declineButton;

        public NotificationViewHolder(View v) {
            super(v);

            nameLayout = v.findViewById(R.id.ll_name);
            corporateNameLayout = v.findViewById(R.id.ll_corporate_name);
            dutyPackageLayout = v.findViewById(R.id.ll_duty_package);
            contactLayout = v.findViewById(R.id.ll_contact);
            reportingLayout = v.findViewById(R.id.ll_reporting);
            reportingAddressLayout = v.findViewById(R.id.ll_reporting_address);
            destinationAddressLayout = v.findViewById(R.id.ll_desti_address);
            instructionsLayout = v.findViewById(R.id.ll_instructions);
            bookingRefLayout = v.findViewById(R.id.ll_booking_ref);
            bookedCategoryLayout = v.findViewById(R.id.ll_booked_category);

            guestName = v.findViewById(R.id.tv_guest_name);
            corporateName = v.findViewById(R.id.tv_corporate_name);
            dutyPackage = v.findViewById(R.id.tv_duty_package);
            paxContact = v.findViewById(R.id.tv_pax_contact);
            reporting = v.findViewById(R.id.tv_reporting);
            reportingAddress = v.findViewById(R.id.tv_reporting_address);
            destinationAddress = v.findViewById(R.id.tv_destination_add);
            instructions = v.findViewById(R.id.tv_instructions);
            bookingRef = v.findViewById(R.id.tv_booking_ref);
            bookedCategory = v.findViewById(R.id.tv_booked_category);
            isVipIcon = v.findViewById(R.id.tv_is_vip);
            acceptButton = v.findViewById(R.id.btnAccept);
            declineButton = v.findViewById(R.id.btnDecline);

            // The marker starts hidden, and each bind then sets it from item.isVip.
            isVipIcon.setVisibility(View.GONE);

        }

        /**
         * A decline is reported as handleAction(position, false).
         */
        public void onDecline(int position, View view) {
            ((NotificationActionHandler) actionListener).handleAction(position, false);
        }

        /**
         * An accept is reported as handleAction(position, true), differing from onDecline only in
         * the flag.
         */
        public void onAccept(int position, View view) {
            ((NotificationActionHandler) actionListener).handleAction(position, true);
        }
    }
}
