/*
 * Binds announcements to rows from template_announcement. Each row shows a timestamp tinted with
 * the stored theme colour, followed by the description. Every bind replaces the row's click
 * handler with one that captures that position's item, so a reused row opens its current
 * announcement. The tap builds an intent that carries the description and timestamp under
 * SharedResources keys and starts AnnouncementDetailsActivity from the stored context.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbenor.app.ixbenor.AnnouncementDetailsActivity;
import com.ixbenor.app.ixbenor.R;

import datacontract.AnnouncementItem;

import helper.ColorHelper;
import helper.SharedResources;

import java.util.ArrayList;

/**
 * A row per announcement: its time and text. A tap opens AnnouncementDetailsActivity with both.
 */
public class AnnouncementRecyclerAdapter extends RecyclerView.Adapter<AnnouncementRecyclerAdapter.ViewHolder> {

    /**
     * Source of the theme colour, read again on each bind.
     */
    private SharedPreferences prefs;
    /**
     * Used only to start the details screen.
     */
    private Context context;
    private ArrayList<AnnouncementItem> announcementList;

    public AnnouncementRecyclerAdapter(SharedPreferences prefs, Context context, ArrayList<AnnouncementItem> announcementList) {
        this.prefs = prefs;
        this.context = context;
        this.announcementList = announcementList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_announcement, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Declared final so the click handler below can capture the item.
        final AnnouncementItem item = announcementList.get(position);

        holder.tvTimestamp.setText(item.timestamp);
        // -1 means no theme colour is stored, so the layout's colour stays.
        int themeColor = ColorHelper.getThemeColor(prefs);
        if (themeColor != -1) {
            holder.tvTimestamp.setTextColor(themeColor);
        }
        holder.tvDescription.setText(item.description);

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context is the application's, so the screen starts in a new task.
                Intent intent = new Intent(context, AnnouncementDetailsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Both values travel as strings under SharedResources keys; no other field of the
                // announcement reaches the details screen.
                intent.putExtra(SharedResources.NOTIFICATION_DESCRIPTION, item.description);
                intent.putExtra(SharedResources.NOTIFICATION_TIMESTAMP, item.timestamp);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return announcementList.size();
    }

    /**
     * Holds the row and its two text views, found once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final TextView tvTimestamp;
        public final TextView tvDescription;

        public ViewHolder(View v) {
            super(v);

            view = v;
            tvTimestamp = v.findViewById(R.id.tvTimestamp);
            tvDescription = v.findViewById(R.id.tvDescription);
        }
    }
}
