/*
 * Binds a list of GalleryStructure entries to grid cells that show either an image thumbnail or a
 * folder-name heading. When an entry's name is a file path, Glide loads that file into the cell.
 * Tapping the image sends the path back through AttachmentFolderViewActivity.returnResults, which
 * ends the picker. An entry whose name is null or "foldername" becomes a heading cell instead.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quavidor.app.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class AttachmentChildAdapter extends RecyclerView.Adapter<AttachmentChildAdapter.viewholder> {
    Context context;
    ArrayList<GalleryStructure> imagelist;
    /**
     * Read once in the constructor so that each view holder can size its cell from the screen
     * width.
     */
    Display display = null;

    public AttachmentChildAdapter(Context context, ArrayList<GalleryStructure> imagelist) {
        this.context = context;
        this.imagelist = imagelist;
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View mview = layoutInflater.inflate(R.layout.item_attachment_child_list, parent, false);
        return new viewholder(mview);
    }

    @Override
    public void onBindViewHolder(viewholder holder, int position) {
        // The name doubles as the file path. A null name, or "foldername" in any case, selects the
        // heading branch.
        if (imagelist.get(position).getName() != null && !imagelist.get(position).getName().equalsIgnoreCase("foldername")) {
            // Copied to a final local so the click listener can read the position this holder was
            // bound with.
            final int pos = position;
            File imgFile = new File(imagelist.get(position).getName());
            if (imgFile != null && imgFile.exists()) {
                Glide.with(context).load(imgFile).
                        crossFade().into(holder.cameraImage);
            } else {
                // Clearing cancels any load left over from a recycled holder, so a missing file
                // does not show an earlier image.
                Glide.clear(holder.cameraImage);
            }
            holder.heading.setVisibility(View.GONE);
            holder.loading.setVisibility(View.GONE);
            holder.cameraImage.setVisibility(View.VISIBLE);
            holder.cameraImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click does nothing unless the adapter was built with the picker activity
                    // as its context.
                    if (context instanceof AttachmentFolderViewActivity) {
                        ((AttachmentFolderViewActivity) context).returnResults(imagelist.get(pos).getName());
                    }
                }
            });

        } else {

            // A null folder name keeps whatever text the recycled heading already had.
            if (imagelist.get(position).getFoldername() != null) {
                holder.heading.setText(imagelist.get(position).getFoldername());
            }
            holder.heading.setVisibility(View.VISIBLE);
            holder.loading.setVisibility(View.GONE);
            holder.cameraImage.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemCount() {
        return imagelist.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {
        ImageView cameraImage;
        TextView heading, loading;
        LinearLayout outerLayout;

        public viewholder(View itemView) {
            super(itemView);
            cameraImage = (ImageView) itemView.findViewById(R.id.cameraimg);
            heading = (TextView) itemView.findViewById(R.id.textheading);
            loading = (TextView) itemView.findViewById(R.id.loading);
            outerLayout=(LinearLayout) itemView.findViewById(R.id.outerLayout);
            ViewGroup.LayoutParams params=outerLayout.getLayoutParams();
            // The cell height is a third of the screen width, e.g. 360 px on a screen 1080 px
            // wide. It is set in place on the existing params before the first layout.
            params.height=display.getWidth()/3;
        }
    }
}
