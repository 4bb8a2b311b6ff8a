/*
 * Lists sponsors with photo, name and an optional website line, and passes the tapped sponsor to
 * the listener from SponsorFragment. Photos load through Picasso, with a watermark image shown
 * when there is no photo. The website text is tinted with the saved theme colour, or with the
 * app's primary colour when none is saved.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbenor.app.ixbenor.R;
import com.ixbenor.app.ixbenor.fragments.SponsorFragment;
import com.squareup.picasso.Picasso;

import datacontract.SponsorItem;

import helper.ColorHelper;
import helper.StringHelper;

import java.util.ArrayList;

public class SponsorRecyclerAdapter extends RecyclerView.Adapter<SponsorRecyclerAdapter.ViewHolder> {

    private SharedPreferences prefs;
    private Context context;
    private ArrayList<SponsorItem> sponsorList;
    private SponsorFragment.OnSponsorSelectedListener sponsorSelectedListener;

    public SponsorRecyclerAdapter(SharedPreferences prefs, Context context, ArrayList<SponsorItem> sponsorList, SponsorFragment.OnSponsorSelectedListener sponsorSelectedListener) {
        this.context = context;
        this.prefs = prefs;
        this.sponsorList = sponsorList;
        this.sponsorSelectedListener = sponsorSelectedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_sponsor, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final SponsorItem item = sponsorList.get(position);
        if (!StringHelper.isNullOrEmpty(item.photo)) {
            // The watermark shows while the photo loads. The else branch cancels any pending load
            // and sets it explicitly so a reused row does not keep or later get the previous
            // sponsor's image.
            Picasso.get().load(item.photo).placeholder(R.drawable.img_watermark_sponsor).into(holder.imgPhoto);
        } else {
            Picasso.get().cancelRequest(holder.imgPhoto);
            holder.imgPhoto.setImageResource(R.drawable.img_watermark_sponsor);
        }
        holder.tvName.setText(item.name);
        holder.llSponsor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked for null at tap time, so with no listener taps are
                // ignored.
                if (sponsorSelectedListener != null) {
                    sponsorSelectedListener.sponsorSelected(item);
                }
            }
        });
        // A null or empty website hides the whole website frame with GONE, so it takes no space.
        // Both branches run on every bind because reused rows may come from a sponsor with a
        // different website state.
        if (!StringHelper.isNullOrEmpty(item.website)) {
            holder.flWebsite.setVisibility(View.VISIBLE);
            holder.tvWebsite.setText(item.website);
        } else {
            holder.flWebsite.setVisibility(View.GONE);
        }
        setThemeColor(holder);
    }

    /**
     * If no preferences were passed in, the named private preferences file is opened once and kept
     * in the field for later binds. The theme colour is then read the same way as elsewhere, with
     * -1 meaning none is saved.
     */
    private void setThemeColor(ViewHolder holder) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);
        }

        int themeColor = ColorHelper.getThemeColor(prefs);
        if (themeColor == -1) {
            themeColor = context.getResources().getColor(R.color.primary);
        }
        // After the fallback, this check can only skip the tint if the primary colour resource
        // itself equals -1.
        if (themeColor != -1) {
            holder.tvWebsite.setTextColor(themeColor);
        }
    }

    @Override
    public int getItemCount() {
        return sponsorList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final ImageView imgPhoto;
        public final TextView tvName;
        public final FrameLayout flWebsite;
        public final TextView tvWebsite;
        public final LinearLayout llSponsor;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            imgPhoto = view.findViewById(R.id.imgPhoto);
            tvName = view.findViewById(R.id.tvName);
            flWebsite = view.findViewById(R.id.flWebsite);
            tvWebsite = view.findViewById(R.id.tvWebsite);
            llSponsor = view.findViewById(R.id.llSponsor);
        }
    }
}
