package co.quavidor.app;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import co.quavidor.app.attachfiles.FileSelectionActivity;
import co.quavidor.app.home.HomeActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the customer screens' tests: views inside rows, dialogs and fragments. */
public abstract class CustomerScreens extends AppTest {

    /** Logs the customer in and waits until the home screen has loaded the profile. */
    protected static HomeActivity home() throws Exception {
        HomeActivity home = (HomeActivity) loginCustomer();
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.shipment_list)).getAdapter() != null);
        return home;
    }

    /** Opens the file browser a screen asked for. */
    protected static FileSelectionActivity browser(Activity from) {
        return start(shadowOf(from).peekNextStartedActivityForResult().intent, FileSelectionActivity.class);
    }

    /** Taps a file in the browser; when it closes, its result goes back to the screen that opened it. */
    protected static void pick(Activity from, FileSelectionActivity browser, String name) {
        for (View row : rows(browser.findViewById(R.id.file_list))) {
            if (text(row, R.id.txt).equals(name)) row.performClick();
        }
        if (browser.isFinishing()) {
            shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                    shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        }
    }

    protected static void storageFile(String name, String content) throws Exception {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** The rows a RecyclerView shows, laid out as on a screen. */
    protected static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static String text(Activity activity, int id) {
        return text(root(activity), id);
    }

    /** The text of a TextView, or of the field of a TextInputLayout. */
    protected static String text(View parent, int id) {
        View v = parent.findViewById(id);
        return (v instanceof TextInputLayout ? ((TextInputLayout) v).getEditText() : (TextView) v).getText().toString();
    }

    /** Types into the TextInputLayout or EditText with this id inside a view. */
    protected static void fill(View parent, int id, String value) {
        View v = parent.findViewById(id);
        (v instanceof TextInputLayout ? ((TextInputLayout) v).getEditText() : (TextView) v).setText(value);
    }

    protected static CharSequence error(View parent, int id) {
        View v = parent.findViewById(id);
        return v instanceof TextInputLayout ? ((TextInputLayout) v).getEditText().getError() : ((TextView) v).getError();
    }

    protected static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Presses a button of the newest AlertDialog. */
    protected static void press(int which) {
        idle();
        Dialog d = shownDialog();
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        }
        idle();
    }

    /** Runs what is due on the main looper (dialog listeners, posted clicks). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void ok() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
