/*
 * Shows one button per social network, using the name from nameList and, as the left icon, the
 * drawable id at the same index in iconList. Both lists must therefore line up index by index, and
 * iconList needs at least as many entries as nameList. A tap is reported to the listener as the
 * row's position, which the caller maps back to its own lists.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbenor.app.ixbenor.R;

import java.util.ArrayList;

public class SocialMediaRecyclerAdapter extends RecyclerView.Adapter<SocialMediaRecyclerAdapter.ViewHolder> {

    public Context context;
    public ArrayList<String> nameList;
    public ArrayList<Integer> iconList;
    public OnSocialMediaInteractionListener listener;

    public SocialMediaRecyclerAdapter(Context context, ArrayList<String> nameList, ArrayList<Integer> iconList, OnSocialMediaInteractionListener listener) {
        this.context = context;
        this.nameList = nameList;
        this.iconList = iconList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.template_social_media, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.btnSocialMedia.setText(nameList.get(position));

        // The current top, right and bottom drawables are read back and passed through, so only
        // the left one is replaced. The with-intrinsic-bounds call sizes the new icon to the
        // drawable's own dimensions.
        Drawable[] compoundDrawables = holder.btnSocialMedia.getCompoundDrawables();
        holder.btnSocialMedia.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, iconList.get(position))
                , compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);

        if (listener != null) {
            holder.btnSocialMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener receives the position captured when the row was bound.
                    listener.onSocialMediaClicked(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null nameList yields zero rows. iconList is not checked here.
        return nameList == null ? 0 : nameList.size();
    }

    /**
     * Implemented by the host screen. The position indexes the same name and icon lists the
     * adapter was given.
     */
    public interface OnSocialMediaInteractionListener {
        void onSocialMediaClicked(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final Button btnSocialMedia;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            btnSocialMedia = view.findViewById(R.id.btnSocialMedia);
        }
    }
}
