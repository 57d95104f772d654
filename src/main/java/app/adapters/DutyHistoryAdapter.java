/*
 * Binds a list of BookingHistoryItem records into RecyclerView rows built from
 * row_rv_duty_history_1. onCreateViewHolder inflates a row and DutyHistoryViewHolder looks up its
 * views once. onBindViewHolder then fills those cached views from the item at the given position.
 * getItemCount reports the size of the same list, which bounds the positions RecyclerView asks
 * for. The constructor keeps the caller's list by reference, so later changes to it are read on
 * the next bind.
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

import app.journey.model.BookingHistoryItem;
import app.net.AppUtils;

import in.fenbenix.R;

import java.util.ArrayList;

public class DutyHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public ArrayList<BookingHistoryItem> dutyHistory;

    public DutyHistoryAdapter(Context context, ArrayList<BookingHistoryItem> history) {
        this.context = context;
        this.dutyHistory = history;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_rv_duty_history_1, parent, false);
        return new DutyHistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DutyHistoryViewHolder vh = (DutyHistoryViewHolder) holder;
        // The position is bounded by getItemCount, which reads this same list, so the list must
        // not shrink without the adapter being notified.
        BookingHistoryItem item = dutyHistory.get(position);

        LogHelper.setTextWithLabel(new StringBuilder(" "), item.bookingRefNo, vh.refNo);

        // The stored date is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss and shown as
        // day/abbreviated month/year after a leading space, so any time of day is dropped from the
        // row.
        String dateTxt = new StringBuilder(" ").append(AppUtils.reformatDate("yyyy-MM-dd'T'HH:mm:ss", "dd/MMM/yyyy", item.date)).toString();
        vh.date.setText(dateTxt);

        LogHelper.setTextWithLabel(new StringBuilder(" "), item.paxName, vh.paxName);
        LogHelper.setTextWithLabel(new StringBuilder(" "), item.serviceType, vh.serviceType);

        // Hours and kilometres share one view. For example, totalHrs 5 and totalKm 80 give " 5Hrs
        // /80Kms".
        String hrsKmsTxt = new StringBuilder(" ").append(item.totalHrs).append("Hrs /").append(item.totalKm).append("Kms").toString();
        vh.hrsKms.setText(hrsKmsTxt);

        // Each amount follows a space, a rupee sign and a space. For example, tollAmt 150 shows "
        // ₹ 150".
        vh.toll.setText(new StringBuilder(" ₹ ").append(item.tollAmt).toString());
        vh.parking.setText(new StringBuilder(" ₹ ").append(item.parkingAmt).toString());
        vh.misc.setText(new StringBuilder(" ₹ ").append(item.miscAmt).toString());
        vh.invoice.setText(new StringBuilder(" ₹ ").append(item.revenue).toString());

        // Both branches set visibility because rows are recycled. Without the else, a row once
        // bound to a VIP item would keep showing the icon for a later item that is not VIP.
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
        return dutyHistory.size();
    }

    public class DutyHistoryViewHolder extends RecyclerView.ViewHolder {

        public MaterialTextView refNo, date, paxName, serviceType, hrsKms, toll, parking, misc, invoice;
        public ImageView vipIcon, fragileIcon;

        public DutyHistoryViewHolder(View view) {
            super(view);

            refNo = view.findViewById(R.id.tv_ref_no);
            date = view.findViewById(R.id.tv_date);
            paxName = view.findViewById(R.id.tv_pax_name);
            serviceType = view.findViewById(R.id.tv_service_type);
            hrsKms = view.findViewById(R.id.tv_hrs_kms);
            toll = view.findViewById(R.id.tv_toll);
            parking = view.findViewById(R.id.tv_parking);
            misc = view.findViewById(R.id.tv_misc);
            invoice = view.findViewById(R.id.tv_invoice);
            vipIcon = view.findViewById(R.id.img_is_vip);
            fragileIcon = view.findViewById(R.id.img_is_fragile);

            // Both icons start hidden, and each bind then sets them from its item's flags.
            vipIcon.setVisibility(View.GONE);
            fragileIcon.setVisibility(View.GONE);
        }
    }
}
