/*
 * Builds navigation drawer rows from a list of NameCount items. The inflater is taken once from
 * the context in the constructor and reused for every row. NavViewHolder caches the title and icon
 * views, and onBindViewHolder fills them from the item at that position.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import app.journey.model.NameCount;

import in.fenbenix.R;

import java.util.Collections;
import java.util.List;

/**
 * Drawer adapter: one row_nav_drawer row per NameCount, showing its name and, when icon is set,
 * that icon.
 */
public class NavDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public LayoutInflater inflater;
    /**
     * The constructor always overwrites this empty default with the list it is given.
     */
    public List<NameCount> items = Collections.emptyList();

    public NavDrawerAdapter(Context context, List<NameCount> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.row_nav_drawer, parent, false);
        return new NavViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NavViewHolder myHolder = (NavViewHolder) holder;
        NameCount current = items.get(position);
        myHolder.title.setText(current.name);

        // icon is a drawable resource id, and a null icon clears the image.
        if (current.icon != null) {
            myHolder.icon.setImageResource(current.icon);
        } else {
            // Clearing the image matters because rows are recycled; otherwise a row would keep the
            // icon of an item it showed earlier.
            myHolder.icon.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class NavViewHolder extends RecyclerView.ViewHolder {

        public MaterialTextView title;
        public ImageView icon;

        public NavViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tvNavDrawerItemTitle);
            icon = itemView.findViewById(R.id.imgNavDrawerItemIcon);
        }
    }
}
