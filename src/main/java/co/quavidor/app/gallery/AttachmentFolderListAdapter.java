/*
 * Shows one grid cell per image folder, each with its name and a cover image, from a map of
 * BucketData keyed by folder name. bucketKey fixes the display order: position n shows
 * buckets.get(bucketKey.get(n)). Tapping a name asks AttachmentFolderViewActivity.subItemList to
 * replace the grid with that folder's images.
 */
package co.quavidor.app.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.quavidor.app.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class AttachmentFolderListAdapter extends RecyclerView.Adapter<AttachmentFolderListAdapter.viewholder> {
    Context context;
    HashMap<String, BucketData> buckets;
    /**
     * Must hold exactly the map's keys. getItemCount counts the map, while onBindViewHolder looks
     * up each position through this list.
     */
    ArrayList<String> bucketKey;
    Display display = null;

    public AttachmentFolderListAdapter(Context context, HashMap<String, BucketData> buckets,ArrayList<String> bucketKey) {
        this.context = context;
        this.buckets = buckets;
        this.bucketKey=bucketKey;
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }


    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View mview = layoutInflater.inflate(R.layout.item_attachment_folder, parent, false);
        return new viewholder(mview);
    }

    @Override
    public void onBindViewHolder(viewholder holder, int position) {
        final BucketData data= buckets.get(bucketKey.get(position));
        // If a key is missing from the map, the recycled cell keeps its old content.
        if (data != null) {
            if (data.getBucketName() != null) {
                holder.folderName.setText(data.getBucketName());
            }
            // Cleared before the null check, so a cell recycled from another folder shows no stale
            // cover when this folder has none.
            Glide.clear(holder.imageView);
            if (data.getBucketImage() != null) {
                // The cover is decoded as a bitmap, skips Glide's memory cache and is
                // center-cropped to fill the cell.
                Glide.with(context)
                        .load(data.getBucketImage())
                        .asBitmap()
                        .skipMemoryCache(true)
                        .centerCrop()
                        .into(holder.imageView);
            }
            // Only the name text responds to taps, not the cover image.
            holder.folderName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(context instanceof AttachmentFolderViewActivity) {
                        ((AttachmentFolderViewActivity)context).subItemList(data.getBucketName());
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return buckets.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView folderName;
        RelativeLayout outerLayout;
        public viewholder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.overviewimage);
            folderName = (TextView) itemView.findViewById(R.id.foldername);
            outerLayout=(RelativeLayout) itemView.findViewById(R.id.outerLayout);
            ViewGroup.LayoutParams params=outerLayout.getLayoutParams();
            // Half the screen width, e.g. 540 px on a screen 1080 px wide, which suits the
            // two-column grid the activity sets.
            params.height=display.getWidth()/2;
        }
    }
}
