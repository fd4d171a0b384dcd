/*
 * Shows the contents of one folder as a list of file and folder tiles and lets the user pick a
 * file to return to the hosting FileSelectionActivity. Each row's path is built from parentFolder
 * plus its name. A folder tap hands that path to the activity to reload the list. A file tap
 * checks the type and size, then puts the path on the activity's intent as its result and finishes
 * it. The activity's static layout type decides whether rows are drawn as stacked tiles or
 * horizontal rows.
 */
package co.quavidor.app.attachfiles;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.quavidor.app.R;
import co.quavidor.app.utils.Constants;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class FileSelectionAdapter extends RecyclerView.Adapter<FileSelectionAdapter.viewholder> {

    Context context;
    ArrayList<FileStructure> fileLists;
    /**
     * Directory that the listed names live in; each row's full path is this value, a slash, then
     * the name.
     */
    String parentFolder="";

    public FileSelectionAdapter(Context context, ArrayList<FileStructure> fileLists, String parentFolder) {
        this.context = context;
        this.fileLists = fileLists;
        this.parentFolder=parentFolder;
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_single, parent, false);
        viewholder viewH=new viewholder(view);
        return viewH;
    }

    @Override
    public void onBindViewHolder(viewholder holder, int position) {
        // Type 0 gives a vertical tile with a centred title and no divider; any other value gives
        // a horizontal row with a divider. Both branches set all three views, so a rebound holder
        // never keeps the other mode's look.
        if (FileSelectionActivity.mCurrentLayoutManagerType == 0) {
            holder.layoutChanger.setOrientation(LinearLayout.VERTICAL);
            holder.fileTitle.setGravity(Gravity.CENTER);
            holder.dividerView.setVisibility(View.GONE);

        } else {
            holder.layoutChanger.setOrientation(LinearLayout.HORIZONTAL);
            holder.fileTitle.setGravity(Gravity.LEFT);
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        holder.fileTitle.setText(fileLists.get(position).getFileName());

        if (fileLists.get(position).getFileType().equalsIgnoreCase("folder")) {
            Glide.with(context).load(R.mipmap.folder).into(holder.fileImage);
            // Opening a folder makes it the activity's main path and reloads the list; the
            // adapter's own data is not changed here.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final File file=new File(parentFolder+"/"+fileLists.get(position).getFileName());
                    ((FileSelectionActivity)context).setMainPath(file);
                    ((FileSelectionActivity)context).loadLists();
                }
            });
        } else {
            final File file=new File(parentFolder+"/"+fileLists.get(position).getFileName());
            // Glide renders the file itself as the thumbnail and shows the document icon until it
            // loads or when it cannot be decoded.
            Glide.with(context).load(file).placeholder(R.mipmap.document).into(holder.fileImage);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Constants.validateFile(file.getAbsolutePath())){
                        // Only files smaller than 2 MB can be selected
                        if((file.length()/1024/1024)<2){
                            // The activity's launching intent is reused as the result, carrying
                            // the absolute path under "SelectedPath".
                            Intent intent = ((FileSelectionActivity)context).getIntent();
                            intent.putExtra("SelectedPath", file.getAbsolutePath() + "");
                            ((FileSelectionActivity)context).setResult(FragmentActivity.RESULT_OK, intent);
                            ((FileSelectionActivity)context).finish();
                        }else{
                            Toast.makeText(context, "File size is too large to upload !!", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(context, "File not supported to upload !!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return fileLists.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are only reused for the same position.
        return position;
    }


    public class viewholder extends RecyclerView.ViewHolder {
        TextView fileTitle;
        ImageView fileImage;
        LinearLayout layoutChanger;
        View dividerView=null;
        public viewholder(View view) {
            super(view);
            fileTitle = (TextView) view.findViewById(R.id.txt);
            fileImage = (ImageView) view.findViewById(R.id.img);
            layoutChanger=(LinearLayout)view.findViewById(R.id.layoutChanger);
            dividerView=(View)view.findViewById(R.id.dividerView);
        }
    }
}
