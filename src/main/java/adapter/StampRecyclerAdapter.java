/*
 * Shows a grid of stamps, each with a Picasso-loaded photo, name, reward points and a quantity
 * badge when more than one is held. The badge and point colours come from a theme colour stored in
 * SharedPreferences, with the app's primary colour used when none is stored. The preferences can
 * be passed in, or are opened on first bind.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbenor.app.ixbenor.R;
import com.squareup.picasso.Picasso;

import datacontract.StampItem;

import helper.ColorHelper;
import helper.StringHelper;

import java.util.ArrayList;

public class StampRecyclerAdapter extends RecyclerView.Adapter<StampRecyclerAdapter.ViewHolder>{

    //Init Variable
    private Context context;
    private ArrayList<StampItem> stampList;
    /**
     * May be passed in as null. setThemeColor then opens the preferences once and keeps them.
     */
    private SharedPreferences prefs;

    public StampRecyclerAdapter(SharedPreferences prefs, Context context, ArrayList<StampItem> listStamps){
        this.context = context;
        this.prefs = prefs;
        this.stampList = listStamps;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_passport,parent,false);

        return new StampRecyclerAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final StampItem item = stampList.get(position);

        // The tile watermark shows while a stamp photo loads.
        if(!StringHelper.isNullOrEmpty(item.photo)){
            Picasso.get()
                    .load(item.photo)
                    .placeholder(R.drawable.img_watermark_tile)
                    .into(holder.imgStamp);
        }
        else{
            // A recycled holder may still be loading another stamp's photo.
            Picasso.get().cancelRequest(holder.imgStamp);
            holder.imgStamp.setImageResource(R.drawable.img_watermark_tile);
        }
        holder.tvName.setText(item.name);
        holder.tvPoint.setText(String.valueOf(item.reward));
        // For example, a count of 3 shows the badge with "x 3". A count of 1 or less hides it.
        // Both branches set visibility because holders are recycled.
        if(item.count>1){
            holder.flQuantity.setVisibility(View.VISIBLE);
            holder.tvQuantity.setText("x " + String.valueOf(item.count));
        }
        else{
            holder.flQuantity.setVisibility(View.GONE);
        }
        // Runs on every bind and reads the preferences each time, so a changed theme colour
        // applies to rows as they are rebound.
        setThemeColor(holder);
    }

    /**
     * Colours the quantity badge background and both point labels with the theme colour.
     */
    private void setThemeColor(ViewHolder viewHolder){
        if(prefs == null){
            prefs = context.getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);
        }

        // -1 here means no theme colour was found. It is replaced with the primary colour below.
        int themeColor = ColorHelper.getThemeColor(prefs);

        // Assign default theme color to app if theme color is not available
        if(themeColor == -1){
            themeColor = context.getResources().getColor(R.color.primary);
        }

        if(themeColor != -1){
            viewHolder.flQuantity.setBackgroundColor(themeColor);
            viewHolder.tvPoint.setTextColor(themeColor);
            viewHolder.tvPointsText.setTextColor(themeColor);
        }
    }

    @Override
    public int getItemCount() {
        // The same list is indexed in onBindViewHolder, so positions stay in range.
        return stampList.size();
    }

    /**
     * Looks up each stamp row's views once, when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public final View view;

        public final ImageView imgStamp;
        public final TextView tvName;
        public final TextView tvPoint;
        public final TextView tvPointsText;
        public final FrameLayout flQuantity;
        public final TextView tvQuantity;

        public ViewHolder(View v) {
            super(v);

            view = v;

            imgStamp = v.findViewById(R.id.imgStamp);
            tvName = v.findViewById(R.id.tvName);
            tvPoint = v.findViewById(R.id.tvPoints);
            tvPointsText = v.findViewById(R.id.tvPointsText);
            flQuantity = v.findViewById(R.id.flQuantity);
            tvQuantity = v.findViewById(R.id.tvQuantity);

        }
    }
}
