/*
 * Shows the external storage one folder at a time. mainPath holds the folder on show, and rootPath
 * holds the storage root where onCreate starts. loadLists rebuilds the rows and a fresh
 * FileSelectionAdapter from mainPath, so any move sets mainPath through setMainPath and then calls
 * loadLists. onBackPressed climbs one level, and it leaves the screen only at the root.
 */
package co.quavidor.app.attachfiles;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import co.quavidor.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Browses the folders and files of the external storage; FileSelectionAdapter returns the tapped
 * file's path in the extra "SelectedPath". Up and back go to the parent folder, and leave the
 * screen from the storage root.
 */
public class FileSelectionActivity extends AppCompatActivity {
    // 0 lists the entries as tiles in a grid, any other value as rows
    static int mCurrentLayoutManagerType = 1;

    Toolbar toolbar;
    ActionBar actionBar;
    RecyclerView fileListView;
    File rootPath;
    File mainPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_selection);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.leftarrow));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        fileListView = (RecyclerView) findViewById(R.id.file_list);
        // The layout type is read once here, so changing the static field takes effect when the
        // screen is next created; the grid has three columns.
        if (mCurrentLayoutManagerType == 0) {
            fileListView.setLayoutManager(new GridLayoutManager(this, 3));
        } else {
            fileListView.setLayoutManager(new LinearLayoutManager(this));
        }
        rootPath = Environment.getExternalStorageDirectory();
        setMainPath(rootPath);
        loadLists();
    }

    void setMainPath(File path) {
        mainPath = path;
    }

    /**
     * Lists the current folder: its folders first, then its files, each by name.
     */
    void loadLists() {
        actionBar.setTitle(mainPath.getName());
        ArrayList<FileStructure> fileLists = new ArrayList<>();
        // listFiles returns null when the folder cannot be read, which leaves the list empty
        // instead of failing.
        File[] files = mainPath.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    // Folders sort before files, then names compare ignoring case: a folder b, a
                    // file A.txt and a folder a end up as a, b, A.txt.
                    if (file1.isDirectory() != file2.isDirectory()) {
                        return file1.isDirectory() ? -1 : 1;
                    }
                    return file1.getName().compareToIgnoreCase(file2.getName());
                }
            });
            for (File file : files) {
                // Hidden entries, such as names starting with a dot, are left out.
                if (!file.isHidden()) {
                    fileLists.add(new FileStructure(file.getName(), file.isDirectory() ? "folder" : "file"));
                }
            }
        }
        // A new adapter replaces the old one on every load and receives the folder's absolute
        // path.
        fileListView.setAdapter(new FileSelectionAdapter(this, fileLists, mainPath.getAbsolutePath()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like back, so it climbs one folder before it leaves the screen.
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // At the root, or at a folder without a parent, back falls through to the normal behaviour
        // and closes the screen.
        if (!mainPath.equals(rootPath) && mainPath.getParentFile() != null) {
            setMainPath(mainPath.getParentFile());
            loadLists();
        } else {
            super.onBackPressed();
        }
    }
}
