/*
 * Logs the customer in, opens the profile from the home screen and checks what it shows against
 * the backend's account. The first test builds a real JPEG, answers media queries through Gallery,
 * walks the gallery screen to that image and hands its result back to the profile by hand. It then
 * checks that the avatar upload reached the preferences, the backend and the local album. The
 * second test edits two fields and checks that the backend got them while the title and identity
 * type kept their values.
 */
package co.quavidor.app;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import co.quavidor.app.gallery.AttachmentFolderViewActivity;
import co.quavidor.app.profile.EditProfileActivity;
import co.quavidor.app.profile.MyProfileActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile, a new avatar from the app's gallery, and editing the profile. */
public class ProfileTest extends AppTest {

    @Test
    public void showsTheUserAndUploadsANewAvatarFromTheGallery() throws Exception {
        // openProfile goes through the splash and login screens, so a backend must answer before
        // any assertion runs.
        MyProfileActivity profile = openProfile();
        assertEquals("Amina", text(profile, R.id.firstname));
        assertEquals("customer@quavidor.test", text(profile, R.id.email));
        assertEquals("BE123456", text(profile, R.id.identityno));
        assertTrue(text(profile, R.id.current_address).contains("12 Rue des Fleurs"));

        File picture = new File(context().getCacheDir(), "IMG_0001.jpg");
        // ImageIO writes a 1600x1200 all-black JPEG (a new TYPE_INT_RGB image is all zero), a file
        // that can be decoded like a camera picture.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Gallery.image = picture.getAbsolutePath();
        // Registers Gallery under the authority "media", so the app's media queries reach
        // Gallery.query.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Storage read is granted up front because the app checks storage permissions before an
        // image is picked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        profile.findViewById(R.id.userProfileImage).performClick();
        // next() only peeks, so openNext can still take the same intent; the intent is kept to
        // pair it with the result later.
        Intent request = next(profile);
        AttachmentFolderViewActivity gallery = (AttachmentFolderViewActivity) openNext(profile);
        // The folder list loads asynchronously; "Camera" is the folder name in Gallery's only row.
        waitFor(() -> "Camera".equals(text(gallery, R.id.foldername)));
        gallery.findViewById(R.id.foldername).performClick();
        waitFor(() -> gallery.findViewById(R.id.cameraimg) != null);
        gallery.findViewById(R.id.cameraimg).performClick();
        assertTrue(gallery.isFinishing());
        // Results are not passed between activities built separately, so the gallery's code and
        // intent are delivered to the profile with the original request.
        shadowOf(profile).receiveResult(request, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        assertEquals("Are you sure to upload this picture", dialogMessage());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        JsonObject account = backend.account("customer@quavidor.test");
        // Waiting until user_avatar is set means the upload reply has arrived, so the account's
        // avatar field can be read afterwards.
        waitFor(() -> !prefs().getString("user_avatar", "").isEmpty());
        String avatar = account.get("avatar").getAsString();
        assertEquals(avatar, prefs().getString("user_avatar", ""));
        // Album path: the public Pictures folder, then the app name with spaces turned into
        // underscores, then ProfilePictures; exactly one saved copy is expected there.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context().getString(R.string.app_name).replace(" ", "_") + "/ProfilePictures");
        String name = avatar.substring(avatar.lastIndexOf('/') + 1);
        assertTrue(name.startsWith("Profile_") && album.listFiles().length == 1);
        byte[] stored = backend.file(avatar.substring(avatar.indexOf("/api/")));
        assertTrue(stored.length > 0);
        // Fetching the URL kept in the preferences over HTTP proves it serves the very bytes the
        // backend stored.
        assertArrayEquals(stored, fetch(avatar));
    }

    @Test
    public void editedFieldsReachTheBackendAndUntouchedOnesStay() throws Exception {
        // Set before the screens open, so the edit screen has to preselect it and the update must
        // send it back unchanged.
        backend.account("customer@quavidor.test").addProperty("identity_type", "Passport");
        MyProfileActivity profile = openProfile();
        profile.findViewById(R.id.edit).performClick();
        Intent request = next(profile);
        EditProfileActivity edit = (EditProfileActivity) openNext(profile);
        assertEquals("Mrs.", shown(edit, R.id.titlespinner));
        // Checks the text the spinner renders as well as the adapter's selected item; they can
        // differ.
        assertEquals("Mrs.", ((Spinner) edit.findViewById(R.id.titlespinner)).getSelectedItem());
        assertEquals("Passport", shown(edit, R.id.identitySpinner));
        type(edit, R.id.lastname, "Haddad");
        type(edit, R.id.phone, "0611112222");
        edit.findViewById(R.id.update).performClick();
        // The edit screen finishes only after the backend replies; its RESULT_OK is then handed to
        // the profile so the profile reloads the changed fields.
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(profile).receiveResult(request, Activity.RESULT_OK, null);

        JsonObject account = backend.account("customer@quavidor.test");
        assertEquals("Haddad", account.get("lastname").getAsString());
        assertEquals("0611112222", account.get("phone").getAsString());
        // Title and identity type were not touched, so they must still hold their earlier values.
        assertEquals("Mrs.", account.get("title").getAsString());
        assertEquals("Passport", account.get("identity_type").getAsString());
        assertEquals("Haddad", text(profile, R.id.lastname));
        assertEquals("0611112222", text(profile, R.id.phone));
    }

    private static MyProfileActivity openProfile() throws Exception {
        Activity home = loginCustomer();
        // The settings button is looked up only once the home screen has finished loading.
        waitFor(() -> home.findViewById(R.id.profile_settings) != null);
        home.findViewById(R.id.profile_settings).performClick();
        return (MyProfileActivity) openNext(home);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The entry a spinner shows. */
    private static String shown(Activity activity, int id) {
        return ((TextView) ((Spinner) activity.findViewById(id)).getSelectedView().findViewById(R.id.spinnertext))
                .getText().toString();
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /** The device's media store with one picture in the folder "Camera". */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates sees the path the test set; it
         * must be set before the first query.
         */
        static String image;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row's four values are placed by position, so the caller's projection must list
            // four columns in the matching order, or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A query without arguments (the folder list) or for "Camera" gets the row; any other
            // folder gets an empty cursor.
            if (args == null || args[0].equals("Camera")) {
                cursor.addRow(new Object[]{1, "Camera", "1714636800000", image});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
