/*
 * Tests the log-in screen reached from the home menu. Password sign-in against the backend
 * vibrates on a wrong password; the right one saves user and level and sends the stored push
 * token. The tests also cover a request that fails, Google and Facebook sign-in fed back as
 * activity results, and registration. openLogin rebuilds home each time. top() idles the main
 * looper before reading frame_layout, so checks see committed fragment transactions.
 * AppPreference's level is read after each step: "" means nobody is logged in.
 */
package obletor.dssmotorway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.Profile;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;

import backend.Backend;
import obletor.dssmotorway.fragment.FragmentHome;
import obletor.dssmotorway.fragment.FragmentLogin2;
import obletor.dssmotorway.fragment.FragmentRegister2;
import obletor.dssmotorway.utils.AppPreference;

public class LoginTest extends AppTestBase {
    private HomeV2 home;

    @Test
    public void wrongPasswordVibratesRightOneLogsInAndSendsPushToken() {
        // Left before the answer: the backend holds it until the log-in screen is gone.
        View left = openLogin();
        // Holding the backend's monitor keeps the reply back until back has been pressed and
        // processed.
        synchronized (backend) {
            signIn(left, "staff", "staff1234");
            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The abandoned view's progress bar still ends hidden, and no level is saved.
        waitUntil(() -> left.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("", new AppPreference(home).getLevel());

        View login = openLogin();
        // The push token is written under "token" in PREF_NAME. commit() makes it visible before
        // the sign-in reads it.
        home.getSharedPreferences("PREF_NAME", Context.MODE_PRIVATE).edit().putString("token", "push-17").commit();
        signIn(login, "staff", "wrong");
        // A 500 ms vibration marks the wrong password, and the log-in screen stays on top.
        waitUntil(() -> shadowOf(vibrator()).getMilliseconds() == 500);
        assertTrue(top() instanceof FragmentLogin2);
        assertEquals("", new AppPreference(home).getLevel());

        signIn(login, "staff", "staff1234");
        // The backend records push tokens by user, so "push-17" must arrive under "staff".
        waitUntil(() -> "push-17".equals(backend.pushTokens().get("staff")));
        assertTrue(top() instanceof FragmentHome);
        assertEquals("staff", new AppPreference(home).getUser());
        assertEquals("STAFF", new AppPreference(home).getLevel());
    }

    /** A request that fails (here the server is down) hands "" to the listener; the screen stays usable. */
    @Test
    public void failedLoginRequestLeavesScreenUsable() throws Exception {
        View login = openLogin();
        View progress = login.findViewById(R.id.progressBar);
        // With the server stopped, the request fails.
        backend.stop();
        try {
            signIn(login, "staff", "staff1234");
            // The progress bar shows right after the click and hides once the failure is handled.
            assertEquals(View.VISIBLE, progress.getVisibility());
            waitUntil(() -> progress.getVisibility() == View.GONE);
        } finally {
            // The server restarts on the same port even if an assertion fails, so the retry below
            // and other tests have a backend.
            backend = Backend.start(port);
        }
        // No vibration tells a failed request apart from a wrong password.
        assertEquals(0, shadowOf(vibrator()).getMilliseconds());
        assertTrue(top() instanceof FragmentLogin2);
        assertEquals("", new AppPreference(home).getLevel());

        // The fields still hold the credentials, so a second click succeeds.
        login.findViewById(R.id.signinbtn).performClick();
        waitUntil(() -> top() instanceof FragmentHome);
    }

    @Test
    public void googleLogInIsStoredAndSentToBackend() throws Exception {
        openLogin().findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(home).getNextStartedActivityForResult();
        // The Google sign-in intent must resolve to an activity.
        assertNotNull(home.getPackageManager().resolveActivity(signIn.intent, 0));
        // An account with id g-1001, an e-mail and a display name, sent back with a success status
        // as the sign-in activity's reply.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-1001", null, "somchai@mail.example", "Somchai G",
                null, null, null, 0L, "g-1001", new HashSet<>());
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        assertTrue(top() instanceof FragmentHome);
        // The Google id becomes the saved user, with level GOOGLE.
        assertEquals("g-1001", new AppPreference(home).getUser());
        assertEquals("GOOGLE", new AppPreference(home).getLevel());
        // The social log-in form reaches the backend asynchronously.
        waitUntil(() -> socialLogin("g-1001") != null);
        assertEquals("GOOGLE", socialLogin("g-1001").getString("channel"));
        assertEquals("somchai@mail.example", socialLogin("g-1001").getString("email"));
    }

    @Test
    public void facebookLogInIsStoredAndSentToBackend() throws Exception {
        openLogin().findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        // The request is read from the started intent, so the token carries the permissions it
        // asked for.
        LoginClient.Request request = facebook.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken("fb-token", "app", "fb-2002", request.getPermissions(), null, null, null, null, null, null);
        // As the SDK does: the log-in result first, which leaves the screen, then the profile.
        shadowOf(home).receiveResult(facebook.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)));
        assertTrue(top() instanceof FragmentHome);
        // The profile arrives after the screen has already moved to home, and must not move it
        // again.
        Profile.setCurrentProfile(new Profile("fb-2002", "Somsak", null, "F", "Somsak F", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof FragmentHome);
        assertEquals("fb-2002", new AppPreference(home).getUser());
        assertEquals("FACEBOOK", new AppPreference(home).getLevel());
        waitUntil(() -> socialLogin("fb-2002") != null);
        assertEquals("FACEBOOK", socialLogin("fb-2002").getString("channel"));
        assertEquals("Somsak F", socialLogin("fb-2002").getString("fullname"));

        // Opening the log-in screen again ends the Facebook session and stays there.
        shadowOf(home).clickMenuItem(R.id.menu_login);
        assertTrue(top() instanceof FragmentLogin2);
        // The current Facebook access token is cleared.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void signUpNeedsMatchingPasswordsAndRefusesTakenName() throws Exception {
        openLogin().findViewById(R.id.signupbtn).performClick();
        Fragment register = top();
        assertTrue(register instanceof FragmentRegister2);
        View form = register.getView();
        type(form, R.id.editTextTextEmail, "first@mail.example");
        type(form, R.id.editTextUsernaem, "somsri");
        type(form, R.id.editTextTextPassword, "pass1");
        type(form, R.id.editTextRePassword, "pass2");
        type(form, R.id.editTextPersonName, "Somsri");
        type(form, R.id.editTextTel, "0812345678");
        // The first attempt has mismatched passwords, pass1 and pass2.
        form.findViewById(R.id.btnsignup).performClick();

        // Requests run one after another: had the first been sent, it would have stored its e-mail.
        type(form, R.id.editTextRePassword, "pass1");
        type(form, R.id.editTextTextEmail, "somsri@mail.example");
        form.findViewById(R.id.btnsignup).performClick();
        // The success dialog's title appears once the second attempt is accepted.
        waitUntil(() -> dialogTitle().equals(home.getString(R.string.register_success)));
        // The stored e-mail is the second one, so the first attempt was never sent.
        assertEquals("somsri@mail.example", backend.users().get("somsri").getString("email"));

        // Sending the same form again is refused, because "somsri" now exists.
        form.findViewById(R.id.btnsignup).performClick();
        waitUntil(() -> dialogTitle().equals(home.getString(R.string.register_userexist)));
    }

    private View openLogin() {
        home = Robolectric.buildActivity(HomeV2.class).setup().get();
        // The home screen has loaded its banners before the user moves on.
        waitUntil(() -> home.getSharedPreferences("PREF_NAME", Context.MODE_PRIVATE).contains("banner_name"));
        shadowOf(home).clickMenuItem(R.id.menu_login);
        Fragment login = top();
        assertTrue(login instanceof FragmentLogin2);
        return login.getView();
    }

    private void signIn(View login, String user, String password) {
        type(login, R.id.editTextTextEmail, user);
        type(login, R.id.editTextTextPassword, password);
        login.findViewById(R.id.signinbtn).performClick();
    }

    private Fragment top() {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets pending fragment transactions commit.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private Vibrator vibrator() {
        return (Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Returns the first recorded social log-in whose username matches, or null if none does.
     */
    private static JSONObject socialLogin(String user) {
        for (JSONObject form : backend.socialLogins()) {
            if (user.equals(form.optString("username"))) {
                return form;
            }
        }
        return null;
    }

    private static String dialogTitle() {
        // Gives "" while no dialog has been shown, so waitUntil keeps polling.
        return ShadowDialog.getLatestDialog() == null ? ""
                : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString();
    }

    /**
     * The view with the given id must be a TextView.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }
}
