package co.quavidor.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpServer;

import backend.Backend;
import co.quavidor.app.account.LoginActivity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh backend stand-in on a free loopback port for each test, the
 * app's URL setting pointed at it, and waiting on the main looper until the app has its answer.
 * When quavidor.api is given from outside (see the README), the app talks to that backend instead.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final String given = System.getProperty("quavidor.api.given", System.getProperty("quavidor.api"));

    protected Backend backend;
    private HttpServer emptyReplies;

    @Before
    public void startBackend() throws Exception {
        if (given != null) {
            System.setProperty("quavidor.api.given", given);
            System.setProperty("quavidor.api", given);
            return;
        }
        backend = Backend.start(0);
        System.setProperty("quavidor.api", backend.url());
    }

    @After
    public void stopBackend() {
        if (backend != null) backend.stop();
        if (emptyReplies != null) emptyReplies.stop(0);
    }

    /** From here on, the backend's port answers every request with HTTP 200 and an empty body. */
    protected void answerEmpty() throws Exception {
        int port = Integer.parseInt(backend.url().substring(backend.url().lastIndexOf(':') + 1));
        backend.stop();
        backend = null;
        emptyReplies = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        emptyReplies.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        emptyReplies.start();
    }

    /** Waits until the screen shows the generic API error, the answer to a reply it can't read. */
    protected static void waitForApiError() throws Exception {
        String apiError = context().getString(R.string.apierror);
        waitFor(() -> apiError.equals(dialogMessage()));
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return context().getSharedPreferences("waybill", Context.MODE_PRIVATE);
    }

    /** Idles the main looper until the condition holds (network answers arrive on it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Boolean ok;
            try {
                ok = condition.call();
            } catch (RuntimeException e) {
                ok = false;
            }
            if (Boolean.TRUE.equals(ok)) return;
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    protected static <T extends Activity> T start(Intent intent, Class<T> activity) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The intent of the screen the activity started last (null when none). */
    protected static Intent next(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** The screen the activity started, opened as the host would open it. */
    protected static Activity openNext(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return start(intent, type);
    }

    /**
     * Goes the user's way into the app: the start screen loads the company settings and opens the
     * login screen, where the user signs in; returns the home screen that the login opened.
     */
    protected static Activity login(String email, String password) throws Exception {
        final SplashActivity splash = start(SplashActivity.class);
        waitFor(() -> next(splash) != null);
        final LoginActivity loginActivity = (LoginActivity) openNext(splash);
        type(loginActivity, R.id.userName, email);
        type(loginActivity, R.id.password, password);
        loginActivity.findViewById(R.id.login).performClick();
        waitFor(() -> next(loginActivity) != null);
        return openNext(loginActivity);
    }

    protected static Activity loginCustomer() throws Exception {
        return login("customer@quavidor.test", "customer123");
    }

    protected static Activity loginDriver() throws Exception {
        return login("driver@quavidor.test", "driver123");
    }

    /** Types into a TextInputLayout's field or an EditText. */
    protected static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        EditText field = view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : (EditText) view;
        field.setText(text);
    }

    /** The message of the newest AlertDialog shown, or null. */
    protected static String dialogMessage() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the newest AlertDialog and lets its listener run. */
    protected static void pressDialogButton(int which) {
        latestAlert().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
