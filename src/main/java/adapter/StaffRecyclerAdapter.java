/*
 * Shows one StaffCategoryItem's staff as RecyclerView rows, each with an optional letter header,
 * name, position, subtitle and a photo loaded by Picasso. Tapping a row passes that row's
 * StaffItem to the listener handed in by ContactsFragment.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbenor.app.ixbenor.R;
import com.ixbenor.app.ixbenor.fragments.ContactsFragment;
import com.squareup.picasso.Picasso;

import datacontract.StaffCategoryItem;
import datacontract.StaffItem;

import helper.StringHelper;

public class StaffRecyclerAdapter extends RecyclerView.Adapter<StaffRecyclerAdapter.ViewHolder>{

    private Context context;
    /**
     * Rows come from categoryItem.staffList, so the count and the binding read the same list.
     */
    private StaffCategoryItem categoryItem;
    /**
     * May be null, in which case row taps do nothing.
     */
    private ContactsFragment.OnDelegateSelectedListener listener;

    public StaffRecyclerAdapter(Context context, StaffCategoryItem categoryItem, ContactsFragment.OnDelegateSelectedListener listener){
        this.context = context;
        this.categoryItem = categoryItem;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_delegates,parent,false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // A null entry binds nothing, so its holder keeps whatever it last showed.
        final StaffItem item = categoryItem.staffList.get(position);

        if(item != null) {
            // An empty firstAlphabet hides the header. The else branch makes it visible again,
            // because a recycled holder may have it hidden.
            if(StringHelper.isNullOrEmpty(item.firstAlphabet)){
                holder.tvAlphabet.setVisibility(View.GONE);
            }
            else{
                holder.tvAlphabet.setVisibility(View.VISIBLE);
                holder.tvAlphabet.setText(item.firstAlphabet);
            }
            holder.tvName.setText(item.name);
            holder.tvPosition.setText(item.position);
            holder.tvCompany.setText(item.subTitle);

            // The watermark shows while the photo loads. Without a photo any pending load is
            // cancelled and the watermark is set explicitly, so a recycled holder does not keep or
            // later get the previous person's picture.
            if (!StringHelper.isNullOrEmpty(item.photo)) {
                Picasso.get()
                        .load(item.photo)
                        .placeholder(R.drawable.img_watermark_profile)
                        .into(holder.imgPhoto);
            } else {
                Picasso.get().cancelRequest(holder.imgPhoto);
                holder.imgPhoto.setImageResource(R.drawable.img_watermark_profile);
            }

            // A new listener is set on each bind, capturing this row's item, so a recycled holder
            // reports its current person.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.onDelegateSelected(item);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // This must match the list read in onBindViewHolder so positions stay in range.
        return categoryItem.staffList.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public final View view;
        public final ImageView imgPhoto;
        public final TextView tvAlphabet;
        public final TextView tvName;
        public final TextView tvPosition;
        public final TextView tvCompany;

        public ViewHolder(View v) {
            super(v);

            view = v;
            imgPhoto = v.findViewById(R.id.imgPortrait);
            tvAlphabet = v.findViewById(R.id.tvAlphabet);
            tvName = v.findViewById(R.id.tvName);
            tvPosition = v.findViewById(R.id.tvPosition);
            tvCompany = v.findViewById(R.id.tvCompany);

        }
    }
}
