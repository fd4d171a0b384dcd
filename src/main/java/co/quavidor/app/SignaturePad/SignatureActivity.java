/*
 * Lets the receiver draw a signature and hands it back to the caller as a JPEG file. onCreate
 * wires the clear and save labels to onClick. Save refuses an empty pad, writes the pad's bitmap
 * through saveBitmapToJPG into the app's pictures folder, and finishes with RESULT_OK and the
 * file's path. The up arrow finishes with RESULT_CANCELED and no data.
 */
package co.quavidor.app.SignaturePad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import co.quavidor.app.R;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The receiver signs on the pad; the signature is saved as a JPEG file whose absolute path is
 * returned in the extra "signaturePath".
 */
public class SignatureActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    ActionBar actionBar;
    SignaturePad signaturePad;
    TextView clear;
    TextView save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.leftarrow));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        signaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        clear = (TextView) findViewById(R.id.clear);
        save = (TextView) findViewById(R.id.save);
        clear.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.clear) {
            signaturePad.clear();
        } else if (view.getId() == R.id.save) {
            // An empty pad produces no file and no result, and the screen stays open so the
            // receiver can sign.
            if (signaturePad.isEmpty()) {
                Toast.makeText(this, getResources().getString(R.string.signature_required), Toast.LENGTH_SHORT).show();
                return;
            }
            // The app's own pictures folder on external storage is used; getExternalFilesDir
            // returns null when that storage is unavailable, so the internal files folder is the
            // fallback.
            File directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (directory == null) {
                directory = getFilesDir();
            }
            // The millisecond time keeps file names apart between saves; a time of 1500 gives
            // Signature_1500.jpg.
            File file = new File(directory, "Signature_" + System.currentTimeMillis() + ".jpg");
            try {
                saveBitmapToJPG(signaturePad.getSignatureBitmap(), file);
            } catch (IOException e) {
                // On a write failure the screen stays open and sets no result, so the receiver can
                // save again.
                e.printStackTrace();
                Toast.makeText(this, getResources().getString(R.string.signature_not_saved), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("signaturePath", file.getAbsolutePath());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 80. The finally block closes the stream even when
     * compress throws, and an IOException from opening or closing reaches the catch in onClick.
     */
    private void saveBitmapToJPG(Bitmap bitmap, File file) throws IOException {
        FileOutputStream stream = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } finally {
            stream.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving by the up arrow reports RESULT_CANCELED, so a caller checking for
        // "signaturePath" finds no data.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return true;
    }
}
