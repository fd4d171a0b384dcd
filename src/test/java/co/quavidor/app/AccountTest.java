/*
 * Drives the account screens through Robolectric against the backend that AppTest starts for each
 * test, and checks both what the screen shows and what the backend stored. Tests click the real
 * buttons, then read field errors, toasts and the newest dialog; waitFor idles the main looper so
 * network answers reach the screen before an assertion. Validation tests fix one field at a time
 * after checking its message, so their steps follow the order in which the screens report
 * problems.
 */
package co.quavidor.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import co.quavidor.app.account.ForgotPasswordActivity;
import co.quavidor.app.account.LoginActivity;
import co.quavidor.app.account.SignupActivity;
import co.quavidor.app.driver.DriverActivity;
import co.quavidor.app.home.HomeActivity;
import co.quavidor.app.profile.MyProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, sign up, forgot password, and the rules and answers they rest on. */
public class AccountTest extends AppTest {

    @Test
    public void logsInCustomerToHomeAndDriverToDriverHome() throws Exception {
        assertTrue(loginCustomer() instanceof HomeActivity);
        assertEquals("customer", prefs().getString("user_role", ""));
        // Clearing the stored values between the two logins means the user id checked next can
        // only have been written by the driver's login.
        prefs().edit().clear().commit();
        assertTrue(loginDriver() instanceof DriverActivity);
        assertEquals(2, prefs().getInt("user_id", 0));
    }

    /**
     * An empty user name fails on that field first, then the empty password, and only a filled
     * form brings the server's answer; a rejected login opens no screen and stores no token.
     */
    @Test
    public void loginAnswersEmptyFieldsAndWrongPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.login).performClick();
        assertEquals("Enter User Name", error(login, R.id.userName));
        type(login, R.id.userName, "customer@quavidor.test");
        login.findViewById(R.id.login).performClick();
        assertEquals("Enter password", error(login, R.id.password));
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> "Invalid email or password".equals(dialogMessage()));
        // next returns null because no activity was started, and the empty-string default shows
        // that no token key was written.
        assertNull(next(login));
        assertEquals("", prefs().getString("access_token", ""));
    }

    @Test
    public void signsUpFromTheLoginScreen() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        waitFor(() -> next(splash) != null);
        LoginActivity login = (LoginActivity) openNext(splash);
        // The sign-up link is a clickable span inside the text, not a view with its own listener,
        // so the test calls the first span's onClick directly.
        TextView link = login.findViewById(R.id.signupNow);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        SignupActivity signup = (SignupActivity) openNext(login);
        fillSignup(signup, "new@quavidor.test");
        ((Spinner) signup.findViewById(R.id.identitySpinner)).setSelection(1);
        // Idling runs the spinner's posted selection callback before the click, so the type picked
        // at index 1 is the one sent.
        shadowOf(Looper.getMainLooper()).idle();
        signup.findViewById(R.id.signup).performClick();
        waitFor(() -> "Your account has been created, you can log in now".equals(dialogMessage()));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(signup.isFinishing());

        // The backend's copy of the account shows the form reached the server as typed, including
        // the password and the first address's city.
        JsonObject account = backend.account("new@quavidor.test");
        assertEquals("Nadia", account.get("firstname").getAsString());
        assertEquals("secret12", account.get("_password").getAsString());
        assertEquals("Passport", account.get("identity_type").getAsString());
        assertEquals("Fes", account.getAsJsonArray("addresses").get(0).getAsJsonObject().get("city").getAsString());
    }

    @Test
    public void signupValidatesAndReportsATakenEmail() throws Exception {
        SignupActivity signup = start(SignupActivity.class);
        signup.findViewById(R.id.signup).performClick();
        assertEquals("Enter Name", error(signup, R.id.firstname));
        // This email has no dot after the at sign and is rejected on the screen before any
        // request.
        fillSignup(signup, "customer@quavidor");
        // each eye icon shows its own field as text
        signup.findViewById(R.id.confirmshowtext).performClick();
        // The tag checks show that a click toggles only its own icon: the password icon still
        // reads show after the confirm icon was pressed.
        assertEquals(visible, field(signup, R.id.confirmpassword).getInputType());
        assertEquals("show", signup.findViewById(R.id.showtext).getTag());
        signup.findViewById(R.id.showtext).performClick();
        assertEquals(visible, field(signup, R.id.password).getInputType());
        assertEquals("hide", signup.findViewById(R.id.confirmshowtext).getTag());
        signup.findViewById(R.id.signup).performClick();
        assertEquals("Enter Valid email", error(signup, R.id.email));
        type(signup, R.id.email, "customer@quavidor.test");
        type(signup, R.id.phone, "06123");
        signup.findViewById(R.id.signup).performClick();
        assertEquals("Enter valid phone no", error(signup, R.id.phone));
        type(signup, R.id.phone, "0655443322");
        type(signup, R.id.confirmpassword, "other");
        signup.findViewById(R.id.signup).performClick();
        assertEquals("Password Missmatch", error(signup, R.id.confirmpassword));
        type(signup, R.id.confirmpassword, "secret12");
        ((CheckBox) signup.findViewById(R.id.termsandcondition)).setChecked(false);
        // With the terms box unticked, the complaint comes as a toast rather than a field error.
        signup.findViewById(R.id.signup).performClick();
        assertEquals("Please agree terms and condition", ShadowToast.getTextOfLatestToast());
        ((CheckBox) signup.findViewById(R.id.termsandcondition)).setChecked(true);
        signup.findViewById(R.id.signup).performClick();
        // Only the server knows the email is taken, so the message comes as a dialog, and the
        // existing account keeps its first name.
        waitFor(() -> "The email customer@quavidor.test has already been taken".equals(dialogMessage()));
        assertEquals("Amina", backend.account("customer@quavidor.test").get("firstname").getAsString());
    }

    @Test
    public void signupEndsTheWaitOnAnEmptyReply() throws Exception {
        SignupActivity signup = start(SignupActivity.class);
        fillSignup(signup, "new@quavidor.test");
        // From here every request gets HTTP 200 with an empty body, and the screen must end its
        // wait with the generic API error dialog.
        answerEmpty();
        signup.findViewById(R.id.signup).performClick();
        waitForApiError();
    }

    @Test
    public void forgotPasswordFromLoginAndChangePasswordFromProfile() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.forgotpassword).performClick();
        ForgotPasswordActivity forgot = (ForgotPasswordActivity) openNext(login);
        type(forgot, R.id.email, "customer@quavidor.test");
        forgot.findViewById(R.id.reset).performClick();
        waitFor(() -> "A link to reset your password has been sent to customer@quavidor.test".equals(dialogMessage()));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(forgot.isFinishing());

        MyProfileActivity profile = start(MyProfileActivity.class);
        profile.findViewById(R.id.change_password).performClick();
        // next only peeks at the started intent; the profile's change-password button opens the
        // same reset screen as login does.
        assertEquals(ForgotPasswordActivity.class.getName(), next(profile).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordValidatesAndReportsAnUnknownEmail() throws Exception {
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        forgot.findViewById(R.id.reset).performClick();
        assertEquals("Enter Email id", error(forgot, R.id.email));
        // A text without an at sign gets its own message, and a well-formed but unknown address is
        // refused by the server while the screen stays open.
        type(forgot, R.id.email, "nobody");
        forgot.findViewById(R.id.reset).performClick();
        assertEquals("Enter a valid mail id", error(forgot, R.id.email));
        type(forgot, R.id.email, "nobody@quavidor.test");
        forgot.findViewById(R.id.reset).performClick();
        waitFor(() -> "No account is registered with nobody@quavidor.test".equals(dialogMessage()));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(!forgot.isFinishing());
    }

    /**
     * Fills every sign-up field with values that pass the local checks and ticks the terms box;
     * the identity spinner is left alone, so tests that need a type set it themselves.
     */
    private static void fillSignup(SignupActivity signup, String email) {
        type(signup, R.id.firstname, "Nadia");
        type(signup, R.id.lastname, "Idrissi");
        type(signup, R.id.email, email);
        type(signup, R.id.phone, "0655443322");
        type(signup, R.id.password, "secret12");
        type(signup, R.id.confirmpassword, "secret12");
        type(signup, R.id.streeaddress, "3 Rue Talaa");
        type(signup, R.id.country, "Morocco");
        type(signup, R.id.state, "Fes-Meknes");
        type(signup, R.id.city, "Fes");
        type(signup, R.id.pincode, "30000");
        type(signup, R.id.identityno, "P998877");
        ((CheckBox) signup.findViewById(R.id.termsandcondition)).setChecked(true);
    }

    /**
     * Returns null when the field shows no error, so callers can compare messages with
     * assertEquals.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = field(activity, id).getError();
        return error == null ? null : error.toString();
    }

    /**
     * The input type a password field has while it is shown as plain text.
     */
    private static final int visible = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

    /**
     * Assumes the id names a TextInputLayout; the id of a bare EditText would throw
     * ClassCastException.
     */
    private static EditText field(Activity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getEditText();
    }
}
