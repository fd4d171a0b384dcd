/*
 * An image picker that browses the device's MediaStore images by folder and returns the chosen
 * file path to its caller. onCreate scans all external images once into bucketDataHashMap, one
 * BucketData per folder. homeFolderlistAdapter shows those folders in a two-column grid. Tapping a
 * folder calls subItemList, which queries that folder's images and swaps in
 * AttachmentChildAdapter, and tapping an image calls returnResults. isHome records which view is
 * on screen, so back and up go from images to folders before closing the activity.
 */
package co.quavidor.app.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import co.quavidor.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class AttachmentFolderViewActivity extends AppCompatActivity {
    ActionBar actionBar = null;
    RecyclerView attachmentListView;
    /**
     * Both queries read these columns. DATA holds the file path, which serves as the image's name
     * and as the folder cover.
     */
    String[] projection = new String[]{
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATA
    };
    /**
     * Keyed by bucket display name and filled only in onCreate, so later folder views reuse this
     * one scan.
     */
    HashMap<String,BucketData> bucketDataHashMap=new HashMap<>();
    /**
     * Reused across folders: subItemList clears it and hands the same instance to each new
     * AttachmentChildAdapter.
     */
    ArrayList<GalleryStructure> imageList=new ArrayList<>();
    /**
     * True while the folder grid is shown, false after subItemList runs.
     */
    Boolean isHome=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_folder_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setTitle("");

        attachmentListView=(RecyclerView)findViewById(R.id.attachmentListView);
        Uri images =  MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The query has no selection and no sort order, so the provider's default order decides
        // which image comes first in each folder.
        Cursor cursor = getContentResolver().query(images, projection, null, null, null);
        if(cursor!=null&&cursor.getCount()>0) {
            if(cursor.moveToFirst()){
                int bucket;
                int date;
                int data;


                // Get the field values

                bucket = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                date = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                do {


                    String mediaName = cursor.getString(bucket);
                    String mediaDate = cursor.getString(date);
                    // Keep the first image found as the folder's cover
                    if (bucketDataHashMap.get(mediaName) == null) {
                        BucketData bucketData = new BucketData();
                        bucketData.setBucketName(mediaName);
                        bucketData.setBucketImage(cursor.getString(data));
                        bucketDataHashMap.put(mediaName, bucketData);
                    }

                }while(cursor.moveToNext());
            }
        }
        // Closed only after the whole scan, because the loop reads every row from the open cursor.
        if(cursor!=null)
            cursor.close();





        homeFolderlistAdapter();

    }

    public void homeFolderlistAdapter(){
        isHome = true;
        // Rebuilt on every call from the map values. The grid therefore follows HashMap iteration
        // order, which can differ from scan order.
        ArrayList<String> bucketKey=new ArrayList<>();
        // If no images were found, no adapter is set and the grid stays empty.
        if(bucketDataHashMap!=null&&bucketDataHashMap.size()>0){
            for(BucketData bkt:bucketDataHashMap.values()){
                bucketKey.add(bkt.getBucketName());
            }
            AttachmentFolderListAdapter attachmentFolderListAdapter=new AttachmentFolderListAdapter(this,bucketDataHashMap,bucketKey);
            // subItemList keeps this two-column layout manager, so a folder's images also appear
            // two per row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            attachmentListView.setLayoutManager(gridLayoutManager);
            attachmentListView.setAdapter(attachmentFolderListAdapter);

        }
    }

    public void subItemList(String bucketName){
        isHome = false;

        Uri images =  MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The ? placeholder binds bucketName as a selection argument, so folder names containing
        // quotes need no escaping.
        String where = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME+" = ?";

        Cursor imageCursor = getContentResolver().query(images, projection,where, new String[]{String.valueOf(bucketName)},null);
        // Cleared before reading so that no entries remain from a previously opened folder.
        imageList.clear();
        Log.i("ListingImages", " query count=" + imageCursor.getCount());
        if(imageCursor!=null&&imageCursor.getCount()>0) {
             if(imageCursor.moveToFirst()){
                 int bucket;
                 int date;
                 int data;
             // Get the field values
             bucket=imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
             date=imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);

             data = imageCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                do {
                    String mediaName = imageCursor.getString(bucket);
                    String mediaDate = imageCursor.getString(date);

                    Log.i("filter", " bucket=" + mediaName
                            + "  date_taken=" + mediaDate
                            + "  media " + imageCursor.getString(data));
                    GalleryStructure galleryStructure= new GalleryStructure();

                    galleryStructure.setDate(mediaDate);
                    galleryStructure.setName(imageCursor.getString(data));
                    galleryStructure.setFoldername(mediaName);
                    galleryStructure.setType("img");
                    imageList.add(galleryStructure);

                 }while(imageCursor.moveToNext());
             }

            // Collections.sort is stable, so rows with equal folder names keep their cursor order.
            Collections.sort(imageList, new Comparator<GalleryStructure>(){
                @Override
                public int compare(GalleryStructure image1,GalleryStructure image2){
                    return  image1.getFoldername().trim().toString().compareToIgnoreCase(image2.getFoldername().trim().toString());
                }
            });
            // Set only when the folder returned rows. With no rows the folder grid stays in place
            // while isHome is already false.
            AttachmentChildAdapter attachmentChildAdapter= new AttachmentChildAdapter(this,imageList);
            attachmentListView.setAdapter(attachmentChildAdapter);

        }
        if(imageCursor!=null)
            imageCursor.close();



    }

    /**
     * Puts the path into the starting intent as "selectedImage" and returns it with RESULT_OK to
     * the caller's result handler.
     */
    public void returnResults(String path) {
        Intent intent = getIntent();
        intent.putExtra("selectedImage", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up is routed through onBackPressed so that it follows the same folders-then-close
            // order as back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // Inside a folder, back rebuilds the folder grid from the stored map without querying
        // again. On the folder grid it finishes with no result set, so the caller gets
        // RESULT_CANCELED.
        if(!isHome){
            homeFolderlistAdapter();
        }
        else {
            finish();
        }
    }
}
