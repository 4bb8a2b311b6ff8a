/*
 * Binds a list of ActivityItem objects to rows inflated from template_activity, one row per item.
 * RecyclerView calls onCreateViewHolder to build a row and its ViewHolder, then onBindViewHolder
 * to fill that row for a position, and getItemCount bounds those positions by the list size. The
 * theme colour is read again from prefs on every bind. The date and day name given to the
 * constructor go to the listener with every tap.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbenor.app.ixbenor.R;
import com.ixbenor.app.ixbenor.fragments.DayFragment;

import datacontract.ActivityItem;

import helper.ColorHelper;

import java.util.ArrayList;

/**
 * A row per activity of one day and track: time, title and venue. A tap hands the activity with
 * the day's date and name to the listener.
 */
public class ActivityRecyclerAdapter extends RecyclerView.Adapter<ActivityRecyclerAdapter.ViewHolder> {

    /**
     * Read on each bind for the theme colour, so a changed setting shows on rows bound after the
     * change.
     */
    private SharedPreferences prefs;
    private Context context;
    private ArrayList<ActivityItem> activityList;
    private String dayName;
    /**
     * Passed unchanged to the listener on every tap, together with dayName; every row of this
     * adapter shares both values.
     */
    private String date;
    /**
     * May be null, and a tap then does nothing.
     */
    private DayFragment.OnActivitySelectedListener listener;

    public ActivityRecyclerAdapter(SharedPreferences prefs, Context context, ArrayList<ActivityItem> activityList, String dayName, String date, DayFragment.OnActivitySelectedListener listener) {
        this.prefs = prefs;
        this.context = context;
        this.activityList = activityList;
        this.dayName = dayName;
        this.date = date;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_activity, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The adapter keeps the caller's list reference, so the position indexes whatever that
        // list holds at bind time.
        final ActivityItem item = activityList.get(position);

        // Joins the two times with space, hyphen, space, so 09:00 and 10:30 give "09:00 - 10:30".
        holder.tvTime.setText(item.startTime + " - " + item.endTime);
        // -1 means no theme colour is stored, so the layout's colour stays.
        int themeColor = ColorHelper.getThemeColor(prefs);
        if (themeColor != -1) {
            holder.tvTime.setTextColor(themeColor);
        }
        holder.tvTitle.setText(item.title);
        holder.tvVenue.setText(item.venueName);

        // MainActivity.onActivitySelected reads the date second and the day name third.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onActivitySelected(item, date, dayName);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return activityList.size();
    }

    /**
     * Looks up the three text views once per inflated row, so later binds reuse them instead of
     * searching the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final TextView tvTime;
        public final TextView tvTitle;
        public final TextView tvVenue;

        public ViewHolder(View v) {
            super(v);

            view = v;
            tvTime = v.findViewById(R.id.tvTime);
            tvTitle = v.findViewById(R.id.tvTitle);
            tvVenue = v.findViewById(R.id.tvVenue);
        }
    }
}
