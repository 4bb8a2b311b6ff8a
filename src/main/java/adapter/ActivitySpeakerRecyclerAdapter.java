/*
 * Shows the speakers of one activity as rows from template_speaker, each with a photo, name,
 * position and subtitle and up to four contact buttons. onBindViewHolder fills a reused row for a
 * position. Picasso loads the photo over a placeholder, and each button's visibility follows
 * whether its field is empty. Every bind sets new click handlers that capture that position's
 * item. Row taps, e-mail taps and social taps go to three separate listeners given at
 * construction. The social handlers first turn the stored field into a full address, and
 * linkedInUrl normalises LinkedIn entries.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbenor.app.ixbenor.R;
import com.squareup.picasso.Picasso;

import datacontract.StaffItem;

import helper.StringHelper;

import java.util.ArrayList;

/**
 * Lists the speakers of one activity. A tap on the row selects the speaker; the e-mail and social
 * network buttons, shown only when the speaker has that field, hand their address to the listeners.
 */
public class ActivitySpeakerRecyclerAdapter extends RecyclerView.Adapter<ActivitySpeakerRecyclerAdapter.ViewHolder> {

    private Context context;
    private ArrayList<StaffItem> staffList;
    /**
     * Receives the StaffItem of the tapped row.
     */
    private OnStaffSelectedListener staffListener;
    private OnEmailClickedListener emailListener;
    private OnSocialNetworkClickedListener socialNetworkListener;

    public interface OnStaffSelectedListener {
        void onStaffSelected(StaffItem item);
    }

    public interface OnEmailClickedListener {
        void onEmailClicked(String emailAddress);
    }

    public interface OnSocialNetworkClickedListener {
        void onSocialNetworkClicked(String url);
    }

    public ActivitySpeakerRecyclerAdapter(Context context, ArrayList<StaffItem> staffList, OnStaffSelectedListener staffListener, OnEmailClickedListener emailListener, OnSocialNetworkClickedListener socialNetworkListener) {
        this.context = context;
        this.staffList = staffList;
        this.staffListener = staffListener;
        this.emailListener = emailListener;
        this.socialNetworkListener = socialNetworkListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_speaker, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final StaffItem item = staffList.get(position);

        holder.tvName.setText(item.name);
        holder.tvPosition.setText(item.position);
        holder.tvCompany.setText(item.subTitle);

        // The placeholder is set in both branches, which also replaces any image left in a reused
        // row by an earlier speaker.
        if (!StringHelper.isNullOrEmpty(item.photo)) {
            Picasso.get()
                    .load(item.photo)
                    .placeholder(R.drawable.img_watermark_profile)
                    .into(holder.imgPhoto);
        } else {
            holder.imgPhoto.setImageResource(R.drawable.img_watermark_profile);
        }

        // Visibility is set both ways on every bind because rows are reused; setting only GONE
        // would leave a button hidden for a later speaker who has that field.
        holder.btnEmail.setVisibility(StringHelper.isNullOrEmpty(item.email) ? View.GONE : View.VISIBLE);
        holder.btnLinkedIn.setVisibility(StringHelper.isNullOrEmpty(item.linkedIn) ? View.GONE : View.VISIBLE);
        holder.btnTwitter.setVisibility(StringHelper.isNullOrEmpty(item.twitter) ? View.GONE : View.VISIBLE);
        holder.btnFacebook.setVisibility(StringHelper.isNullOrEmpty(item.facebook) ? View.GONE : View.VISIBLE);

        // The handlers are replaced on each bind, so a reused row always reports its current item
        // and not the one it showed before.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                staffListener.onStaffSelected(item);
            }
        });
        holder.btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailListener.onEmailClicked(item.email);
            }
        });
        // The twitter field holds a bare handle and facebook a full address; linkedIn may be
        // either, as on the biography screen.
        holder.btnLinkedIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socialNetworkListener.onSocialNetworkClicked(linkedInUrl(item.linkedIn));
            }
        });
        holder.btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socialNetworkListener.onSocialNetworkClicked("https://twitter.com/" + item.twitter);
            }
        });
        holder.btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socialNetworkListener.onSocialNetworkClicked(item.facebook);
            }
        });
    }

    @Override
    public int getItemCount() {
        return staffList.size();
    }

    private String linkedInUrl(String linkedIn) {
        String link = linkedIn.replaceAll("\\s+", "");
        // The host and scheme tests ignore case, but the returned link keeps the case it was given
        // in.
        if (!link.toLowerCase().contains("linkedin.com")) {
            return "https://www.linkedin.com/in/" + link;
        }
        return link.toLowerCase().startsWith("http") ? link : "https://" + link;
    }

    /**
     * Caches the row's views once per inflation; the LinkedIn button's ID in template_speaker is
     * spelled btnLinkedin.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final ImageView imgPhoto;
        public final TextView tvName;
        public final TextView tvPosition;
        public final TextView tvCompany;
        public final ImageButton btnEmail;
        public final ImageButton btnLinkedIn;
        public final ImageButton btnTwitter;
        public final ImageButton btnFacebook;

        public ViewHolder(View v) {
            super(v);
            view = v;
            imgPhoto = v.findViewById(R.id.imgPortrait);
            tvName = v.findViewById(R.id.tvName);
            tvPosition = v.findViewById(R.id.tvPosition);
            tvCompany = v.findViewById(R.id.tvCompany);
            btnEmail = v.findViewById(R.id.btnEmail);
            btnLinkedIn = v.findViewById(R.id.btnLinkedin);
            btnTwitter = v.findViewById(R.id.btnTwitter);
            btnFacebook = v.findViewById(R.id.btnFacebook);
        }
    }
}
