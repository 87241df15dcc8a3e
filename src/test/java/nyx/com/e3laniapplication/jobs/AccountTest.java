/*
 * Drives the account screens end to end under Robolectric against the StubServer. Each test opens
 * activities with intents, types and clicks, then reads back what the app left behind: the started
 * intents, toasts, the stored user and preferences, and the server's users table. The server is
 * started once and keeps its rows between tests, and each test uses its own phone numbers. Helpers
 * capture started intents, wait for asynchronous replies through waitFor, and build SMS PDUs for
 * the receiver.
 */
package nyx.com.e3laniapplication.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.ServerTest;
import nyx.com.e3laniapplication.activities.accounts.CreateAccountBasicActivity;
import nyx.com.e3laniapplication.activities.accounts.LoginActivity;
import nyx.com.e3laniapplication.activities.accounts.ProfileActivity;
import nyx.com.e3laniapplication.activities.accounts.SelectPassword;
import nyx.com.e3laniapplication.activities.accounts.SignupNextStep;
import nyx.com.e3laniapplication.activities.accounts.VerifyPhoneActivity;
import nyx.com.e3laniapplication.activities.accounts.v2.RegisterStepOne;
import nyx.com.e3laniapplication.activities.accounts.v2.RegisterStepTwo;
import nyx.com.e3laniapplication.activities.chats.AdminChatActivity;
import nyx.com.e3laniapplication.activities.chats.UserConversations;
import nyx.com.e3laniapplication.activities.details.posts.PostsListActivity;
import nyx.com.e3laniapplication.activities.edits.EditProfile;
import nyx.com.e3laniapplication.activities.edits.SimpleSettingsActivity;
import nyx.com.e3laniapplication.activities.infinites.FavourieAds;
import nyx.com.e3laniapplication.activities.infinites.MyAds;
import nyx.com.e3laniapplication.activities.infinites.MyMarkets;
import nyx.com.e3laniapplication.activities.main.SimpleMainActivity;
import nyx.com.e3laniapplication.activities.main.TimeLineActivity;
import nyx.com.e3laniapplication.activities.messages.RequestSMSActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.services.SmsReceiver;

public class AccountTest extends ServerTest {

    /**
     * Resolves the resource through the Robolectric application, so expected texts follow the same
     * resources the app uses.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static SharedPrefManager prefs() {
        return SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() runs create, start, resume and visible, so views exist and onCreate's requests have
     * started before the test touches the screen.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * performClick runs the listener at once on the test thread. Work the listener posts needs the
     * looper to be idled or waitFor.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Text of the latest toast shown in this test, or null if none has been shown.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Screens that watch their fields react to the text change itself; typing a full code is how
     * the code screens here submit it.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The next start of this screen, skipping other starts (e.g. the privacy screen); null if none. */
    private static Intent started(Activity a, Class<?> screen) {
        // Each getNextStartedActivity call removes one intent from the shadow's queue, so skipped
        // starts are gone for later calls too. Intents without a component are passed over.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        return null;
    }

    /**
     * The one-element array carries the match out of the lambda, which can only capture
     * effectively final locals.
     */
    private static Intent awaitStarted(Activity a, Class<?> screen) {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = started(a, screen)) != null);
        return i[0];
    }

    /**
     * Compares the stored phone with "963" plus the nine digits exactly, so callers pass the
     * number without its leading 0. Returns null when no row matches.
     */
    private static JsonObject serverUser(String phone9) {
        for (JsonObject u : server.table("users"))
            if (u.get("phone").getAsString().equals("963" + phone9)) return u;
        return null;
    }

    /**
     * With no active network info, the v3 isNetworkAvailable returns false for the rest of the
     * test.
     */
    private static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The number, the code sent by SMS typed in, the user stored and the home screen opened; resend. */
    @Test
    public void phoneLogin() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // The number is typed with its leading 0.
        type(login, R.id.phone, "0944100001");
        click(login, R.id.go);
        // The step-two intent found here is reused below to open that screen with the same extras.
        Intent next = started(login, RegisterStepTwo.class);
        // The 0 is replaced by 963 in the extra passed on.
        assertEquals("963944100001", next.getStringExtra("phone"));
        // The code is requested in the background, so the test waits until the server has recorded
        // one for the number.
        waitFor(() -> server.lastCode("944100001") != null);

        RegisterStepTwo two = open(RegisterStepTwo.class, next);
        View resend = two.findViewById(R.id.resend_code);
        // Advancing the paused main looper by 61 seconds runs the delayed work that shows the
        // resend link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, resend.getVisibility());
        String first = server.lastCode("944100001");
        resend.performClick();
        // The tap hides the link at once. The wait below ends only when the server's latest code
        // differs from the first one, which shows that a second request arrived.
        assertEquals(View.GONE, resend.getVisibility());
        waitFor(() -> !first.equals(server.lastCode("944100001")));

        // Typing the code alone, with no button, submits it.
        type(two, R.id.code, server.lastCode("944100001"));
        Intent home = awaitStarted(two, SimpleMainActivity.class);
        // CLEAR_TASK removes the login steps from the back stack under home.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        JsonObject u = serverUser("944100001");
        // The stored user must match the server row field by field: id, token, phone with 963, and
        // status.
        assertEquals(u.get("user_id").getAsString(), prefs().getUser().getUser_id());
        assertEquals(u.get("token").getAsString(), prefs().getUser().getToken());
        assertEquals("963944100001", prefs().getUser().getPhone());
        assertEquals(u.get("status").getAsString(), prefs().getUser().getStatus());
    }

    /** The v2 register flow: number, SMS notice, SMS permission, then SmsReceiver reads the code from the SMS. */
    @Test
    public void registerV2WithSmsReceiver() throws Exception {
        RegisterStepOne one = open(RegisterStepOne.class, null);
        type(one, R.id.phone, "0944100003");
        click(one, R.id.go);
        // The SMS notice is started for a result, so it is read from the for-result queue, not
        // from plain starts.
        ShadowActivity.IntentForResult req = shadowOf(one).getNextStartedActivityForResult();
        assertEquals(RequestSMSActivity.class.getName(), req.intent.getComponent().getClassName());
        RequestSMSActivity notice = open(RequestSMSActivity.class, req.intent);
        click(notice, R.id.go);
        assertTrue(notice.isFinishing());
        // The notice finishes on go, and its result code is handed back to step one by hand.
        shadowOf(one).receiveResult(req.intent, shadowOf(notice).getResultCode(), null);
        // Step one's answer to that result is to request RECEIVE_SMS.
        assertEquals(Manifest.permission.RECEIVE_SMS, shadowOf(one).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        // Granting in the shadow and then calling onRequestPermissionsResult directly plays the
        // system's answer, since no real dialog runs.
        one.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECEIVE_SMS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = started(one, RegisterStepTwo.class);
        // Unlike LoginActivity, this flow passes the nine digits without 963.
        assertEquals("944100003", next.getStringExtra("phone"));
        waitFor(() -> server.lastCode("944100003") != null);

        RegisterStepTwo two = open(RegisterStepTwo.class, next);
        // One PDU built by smsPdu carries "Code: " plus the server's code. SmsReceiver has to take
        // the code out of that text for step two to log in.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("Code: " + server.lastCode("944100003"))}));
        // Home opening, and a stored user with the server's id, show that the code from the SMS
        // was read and accepted.
        awaitStarted(two, SimpleMainActivity.class);
        assertEquals(serverUser("944100003").get("user_id").getAsString(), prefs().getUser().getUser_id());
    }

    /** The v2 register flow rules: after a denial the next continue asks for the SMS permission again; an SMS with no code screen open is ignored. */
    @Test
    public void registerV2AfterADenial() throws Exception {
        RegisterStepOne one = open(RegisterStepOne.class, null);
        type(one, R.id.phone, "0944100016");
        // One slot for the permission request of each of the two rounds.
        ShadowActivity.PermissionsRequest[] asked = new ShadowActivity.PermissionsRequest[2];
        // Each round repeats go, the notice and its result, then denies the permission.
        for (int k = 0; k < 2; k++) {
            click(one, R.id.go);
            ShadowActivity.IntentForResult req = shadowOf(one).getNextStartedActivityForResult();
            RequestSMSActivity notice = open(RequestSMSActivity.class, req.intent);
            click(notice, R.id.go);
            shadowOf(one).receiveResult(req.intent, shadowOf(notice).getResultCode(), null);
            asked[k] = shadowOf(one).getLastRequestedPermission();
            // the user denies; from then on the system offers a rationale
            one.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECEIVE_SMS},
                    new int[]{PackageManager.PERMISSION_DENIED});
            shadowOf(one.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS, true);
        }
        // Two different request objects show that the second round asked again, rather than the
        // test reading the first request twice.
        assertNotSame(asked[0], asked[1]);
        assertEquals(Manifest.permission.RECEIVE_SMS, asked[1].requestedPermissions[0]);
        // A denied round never reaches step two.
        assertNull(started(one, RegisterStepTwo.class));

        // With no listener bound, the SMS must be dropped. The test passes as long as idling the
        // looper throws nothing.
        SmsReceiver.bindListener(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("Code: 123456")}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SMS-DELIVER PDU from the sender "e3lani" (GSM 7-bit; ASCII letters and digits as they are). */
    private static byte[] smsPdu(String body) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes(new byte[]{0, 4, 11, (byte) 0xD0});
        o.writeBytes(pack("e3lani"));
        // The last byte written is body.length() in characters; "Code: 123456" gives 12, while
        // pack turns it into 11 bytes.
        o.writeBytes(new byte[]{0, 0, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) body.length()});
        o.writeBytes(pack(body));
        return o.toByteArray();
    }

    /**
     * Packs 7-bit characters into one continuous bit stream, lowest bits first, with character i
     * starting at bit 7i.
     */
    private static byte[] pack(String s) {
        // Rounds up to whole bytes: six characters need 42 bits, so (42+7)/8 = 6 bytes, and twelve
        // need 84 bits, giving 11 bytes.
        byte[] b = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0, bit = 0; i < s.length(); i++, bit += 7) {
            // The compound |= narrows the shifted int to a byte, so only the bits that fall inside
            // this byte are kept.
            b[bit / 8] |= s.charAt(i) << (bit % 8);
            // A character starting at bit offset 2 to 7 within a byte spills its top bits into the
            // next byte. For example, the second character starts at offset 7, so 1 bit lands here
            // and the other 6 go to the next byte through a right shift by 1. At offsets 0 and 1
            // all 7 bits fit.
            if (bit % 8 > 1) b[bit / 8 + 1] |= s.charAt(i) >> (8 - bit % 8);
        }
        return b;
    }

    /** A short or empty number, a wrong code and a code typed offline are refused. */
    @Test
    public void phoneLoginRefusals() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // An empty number and a five-digit one both give the correct_phone toast and start
        // nothing.
        for (String phone : new String[]{"", "94410"}) {
            type(login, R.id.phone, phone);
            click(login, R.id.go);
            assertEquals(str(R.string.correct_phone), toast());
            assertNull(shadowOf(login).getNextStartedActivity());
        }

        get("api/public/api/v2/phones/req2/963944100002");
        // The code was requested over HTTP just above, as the login screen does, so step two opens
        // with a code already on the server.
        RegisterStepTwo two = open(RegisterStepTwo.class, new Intent().putExtra("phone", "963944100002"));
        EditText code = two.findViewById(R.id.code);
        // The wrong code is whichever of 000000 and 111111 differs from the real one, so it can
        // never match by chance.
        String wrong = server.lastCode("944100002").equals("000000") ? "111111" : "000000";
        code.setText(wrong);
        // The field is locked while the check is under way and unlocks when the reply arrives, so
        // waiting on isEnabled waits for that reply.
        assertFalse(code.isEnabled());
        waitFor(code::isEnabled);
        assertEquals("رمز التحقق غير صحيح", toast());
        assertFalse(prefs().IsUserLoggedIn());

        offline();
        // Offline, even the correct code is refused before any request: the connect toast shows
        // and the field is emptied.
        code.setText(server.lastCode("944100002"));
        assertEquals(str(R.string.connect_plz), toast());
        assertEquals("", code.getText().toString());
        // Idling first lets any posted work run, so the check that nothing started covers work
        // queued after the typing too.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(two).getNextStartedActivity());
        assertFalse(prefs().IsUserLoggedIn());

        RegisterStepOne one = open(RegisterStepOne.class, null);
        type(one, R.id.phone, "0944100002");
        // Step one also checks the network before starting anything.
        click(one, R.id.go);
        assertEquals(str(R.string.connect_plz), toast());
        assertNull(shadowOf(one).getNextStartedActivity());
    }

    /** The sign-up form leads to log-in; the password screen opens; the phone step saves the phone. */
    @Test
    public void signUpScreens() throws Exception {
        CreateAccountBasicActivity form = open(CreateAccountBasicActivity.class, null);
        // go_login starts login and finishes the form.
        click(form, R.id.go_login);
        assertNotNull(started(form, LoginActivity.class));
        assertTrue(form.isFinishing());

        SelectPassword pass = open(SelectPassword.class, null);
        assertTrue(((TextView) pass.findViewById(R.id.pass_info)).getText().toString().contains("كلمة مرور قوية"));

        // SignupNextStep works on a logged-in user, and the id kept here is compared with the row
        // that later holds the new phone.
        String id = login("944100004").getUser_id();
        SignupNextStep next = open(SignupNextStep.class, null);
        // Typed with +963; the stored phone is expected as 963944100005.
        type(next, R.id.profile_phone_edit, "+963944100005");
        click(next, R.id.go_save_phone);
        awaitStarted(next, TimeLineActivity.class);
        // The same user id now sits under the new number, so the existing user was updated and no
        // new one was made.
        assertEquals(id, serverUser("944100005").get("user_id").getAsString());
        assertEquals("963944100005", prefs().getUser().getPhone());
    }

    /** The sign-up checks in their order, offline, and the phone step's empty phone. */
    @Test
    public void signUpChecks() throws Exception {
        CreateAccountBasicActivity form = open(CreateAccountBasicActivity.class, null);
        // Each row is phone, password, repeat and expected toast. The rows fill in one more piece
        // at a time, so each toast is the first check that fails. For example, "944100006" without
        // its leading 0 passes the digits check but fails phone_format. The last row fails on the
        // name, which is never typed.
        String[][] cases = {{"", "", "", str(R.string.enter_ur_phone_here)}, {"12ab", "", "", str(R.string.correct_phone)},
                {"944100006", "", "", str(R.string.phone_format)},
                {"0944100006", "", "", str(R.string.please_enter_password)},
                {"0944100006", "pw1234", "", str(R.string.please_reenter_password)},
                {"0944100006", "pw1234", "pw9999", str(R.string.passwords_doesnt_match)},
                {"0944100006", "pw1234", "pw1234", str(R.string.please_enter_name)}};
        for (String[] c : cases) {
            type(form, R.id.profile_phone_edit, c[0]);
            type(form, R.id.signup_password, c[1]);
            type(form, R.id.signup_password2, c[2]);
            click(form, R.id.go_signup);
            assertEquals(c[3], toast());
        }
        offline();
        // Offline, the same tap shows a dialog, and that dialog is what is checked.
        click(form, R.id.go_signup);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        login("944100006");
        SignupNextStep next = open(SignupNextStep.class, null);
        // With the phone field left empty, saving gives the enter-phone toast.
        click(next, R.id.go_save_phone);
        assertEquals(str(R.string.enter_ur_phone_here), toast());
    }

    /**
     * Fetches the cities from the server's init endpoint and stores the res_body JSON under
     * "cities", the entry editProfile waits for the home screen to fill.
     */
    private static void saveCities() throws Exception {
        prefs().saveData(JsonParser.parseString(get("api/public/api/v3/app/init?query=cities"))
                .getAsJsonObject().get("res_body").toString(), "cities");
    }

    /** After log-in the home screen opens the profile form; name, email and city, then a password, saved. */
    @Test
    public void editProfile() throws Exception {
        login("944100007");
        SimpleMainActivity home = open(SimpleMainActivity.class, null);
        // A logged-in home screen starts the profile form by itself; logOut checks that a
        // logged-out one does not.
        Intent edit = started(home, EditProfile.class);
        // The test reads the expected city from the stored list, so it waits until the home
        // screen's background request has saved it.
        waitFor(() -> !prefs().readData("cities").isEmpty());
        EditProfile ep = open(EditProfile.class, edit);
        type(ep, R.id.profile_name_edit, "سامر");
        type(ep, R.id.profile_email_edit, "samer@example.com");
        ((Spinner) ep.findViewById(R.id.profile_city_edit)).setSelection(1);
        // Spinner position 1 is paired with entry 1 of getCitiesV2, and that entry's id is the one
        // expected on the server.
        String city = prefs().getCitiesV2().get(1).getId();
        click(ep, R.id.go_save);
        awaitStarted(ep, TimeLineActivity.class);
        JsonObject u = serverUser("944100007");
        assertEquals("سامر", u.get("name").getAsString());
        assertEquals("samer@example.com", u.get("email").getAsString());
        assertEquals(city, u.get("city_id").getAsString());
        // The city id is also kept locally under "ZZUIO", and the stored status becomes "1" after
        // the save.
        assertEquals(city, prefs().readData("ZZUIO"));
        assertEquals("1", prefs().getUser().getStatus());

        type(ep, R.id.login_password, "secret1");
        type(ep, R.id.login_password2, "secret1");
        // the first toggle tap masks (as laid out), the second shows the typed password
        click(ep, R.id.toggle_password);
        click(ep, R.id.toggle_password2);
        // TYPE_CLASS_TEXT with no password variation means the field shows its text.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) ep.findViewById(R.id.login_password)).getInputType());
        click(ep, R.id.go_save_password);
        awaitStarted(ep, TimeLineActivity.class);
        // The row is compared with the typed text, so the server must hold the password exactly as
        // sent.
        assertEquals("secret1", serverUser("944100007").get("password").getAsString());
    }

    /** Logged out the form does nothing; the form's checks; a refused password; a new phone logs out. */
    @Test
    public void editProfileChecks() throws Exception {
        saveCities();
        EditProfile out = open(EditProfile.class, null);
        click(out, R.id.go_save);
        // Logged out, saving shows no toast at all; the toast list is empty because none has been
        // shown in this test.
        assertNull(ShadowToast.getLatestToast());

        login("944100008");
        EditProfile ep = open(EditProfile.class, null);
        click(ep, R.id.go_save);
        // With nothing filled in, the first failed check is the email.
        assertEquals(str(R.string.enter_email), toast());
        type(ep, R.id.profile_email_edit, "a@example.com");
        type(ep, R.id.profile_phone_edit, "12");
        // Once an email is present, a two-digit phone fails the phone check.
        click(ep, R.id.go_save);
        assertEquals(str(R.string.correct_phone), toast());
        // Password rows: empty, unrepeated, mismatched, then a matching two-character pair whose
        // message is a literal. waitFor covers a toast that comes after a reply as well as one
        // shown at once.
        String[][] cases = {{"", "", str(R.string.enter_passowrd)}, {"abc", "", str(R.string.reenter_password)},
                {"abc", "abd", str(R.string.passwords_doesnt_match)}, {"ab", "ab", "كلمة المرور قصيرة"}};
        for (String[] c : cases) {
            type(ep, R.id.login_password, c[0]);
            type(ep, R.id.login_password2, c[1]);
            click(ep, R.id.go_save_password);
            waitFor(() -> c[2].equals(toast()));
        }

        type(ep, R.id.profile_phone_edit, "0944100009");
        // Saving a different phone logs the user out. Login opens, the vvy toast shows, the stored
        // user is gone, and the server has a row under the new number.
        click(ep, R.id.go_save);
        awaitStarted(ep, LoginActivity.class);
        assertEquals(str(R.string.vvy), toast());
        assertFalse(prefs().IsUserLoggedIn());
        assertNotNull(serverUser("944100009"));
    }

    /** From the profile form to the verify screen; a code sent for a new number, typed, the number saved. */
    @Test
    public void verifyPhone() throws Exception {
        saveCities();
        String id = login("944100010").getUser_id();
        EditProfile ep = open(EditProfile.class, null);
        // send_code passes the stored phone with 963 and finishes the form.
        click(ep, R.id.send_code);
        Intent intent = started(ep, VerifyPhoneActivity.class);
        assertEquals("963944100010", intent.getStringExtra("phone"));
        assertTrue(ep.isFinishing());

        VerifyPhoneActivity v = open(VerifyPhoneActivity.class, intent);
        // The new number is typed with its leading 0, and the code goes to 963944100011.
        type(v, R.id.input_phone, "0944100011");
        click(v, R.id.go_send);
        waitFor(() -> server.lastCode("944100011") != null);
        // Typing the code submits it, and the screen finishes once the number is saved.
        type(v, R.id.code_input, server.lastCode("944100011"));
        waitFor(v::isFinishing);
        // The same user id now sits under the new number, and the stored user has it too.
        assertEquals(id, serverUser("944100011").get("user_id").getAsString());
        assertEquals("963944100011", prefs().getUser().getPhone());
    }

    /** An invalid number is refused; a wrong code is refused and the form unlocks for another; an error status on saving. */
    @Test
    public void verifyPhoneRefusals() throws Exception {
        login("944100014");
        // The extra "12" is too short: go_send refuses it and stays enabled.
        VerifyPhoneActivity v = open(VerifyPhoneActivity.class, new Intent().putExtra("phone", "12"));
        click(v, R.id.go_send);
        assertEquals(str(R.string.correct_phone), toast());
        assertTrue(v.findViewById(R.id.go_send).isEnabled());

        type(v, R.id.input_phone, "0944100015");
        click(v, R.id.go_send);
        waitFor(() -> server.lastCode("944100015") != null);
        // The wrong code is chosen the same way as in phoneLoginRefusals.
        type(v, R.id.code_input, server.lastCode("944100015").equals("000000") ? "111111" : "000000");
        waitFor(() -> "الرمز غير صحيح".equals(toast()));
        // After a wrong code every control is enabled again and the loading view is gone, so
        // another code can be tried.
        for (int id : new int[]{R.id.code_input, R.id.input_phone, R.id.go_send, R.id.resend_code})
            assertTrue(v.findViewById(id).isEnabled());
        assertEquals(View.GONE, v.findViewById(R.id.loading).getVisibility());
        assertFalse(v.isFinishing());
        // No server row holds the number yet.
        assertNull(serverUser("944100015"));

        // From here the server answers users/update with 500. errorShown waits for a new toast
        // starting "HTTP 500".
        server.fail("users/update", 500);
        errorShown(() -> type(v, R.id.code_input, server.lastCode("944100015")));
        // The save button stays usable and the screen stays open after the error.
        assertTrue(v.findViewById(R.id.go_save_phone).isEnabled());
        assertFalse(v.isFinishing());
        assertNull(serverUser("944100015"));
    }

    /** An error status on saving the phone, the profile or the password leaves each form usable. */
    @Test
    public void accountFormsOnServerErrors() throws Exception {
        saveCities();
        login("944100017");
        // The failure holds for the whole test, since only ServerTest's setup clears it before the
        // next test.
        server.fail("users/update", 500);
        SignupNextStep next = open(SignupNextStep.class, null);
        type(next, R.id.profile_phone_edit, "+963944100018");
        // Each errorShown waits for its own new "HTTP 500" toast, and the button checked next must
        // be enabled again.
        errorShown(() -> click(next, R.id.go_save_phone));
        assertTrue(next.findViewById(R.id.go_save_phone).isEnabled());

        EditProfile ep = open(EditProfile.class, null);
        type(ep, R.id.profile_email_edit, "a@example.com");
        errorShown(() -> click(ep, R.id.go_save));
        assertTrue(ep.findViewById(R.id.go_save).isEnabled());
        type(ep, R.id.login_password, "secret2");
        type(ep, R.id.login_password2, "secret2");
        errorShown(() -> click(ep, R.id.go_save_password));
        assertTrue(ep.findViewById(R.id.go_save_password).isEnabled());
        // None of the failed saves started another screen.
        assertNull(shadowOf(ep).getNextStartedActivity());
        // No row moved to the new phone.
        assertNull(serverUser("944100018"));
    }

    /** Log out from the profile screen; the home screen then asks for a log-in again. */
    @Test
    public void logOut() throws Exception {
        login("944100012");
        ProfileActivity p = open(ProfileActivity.class, null);
        // Logging out clears the stored user at once and opens home with a cleared task.
        click(p, R.id.go_logout);
        assertFalse(prefs().IsUserLoggedIn());
        Intent home = started(p, SimpleMainActivity.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        SimpleMainActivity main = open(SimpleMainActivity.class, home);
        // Logged out, home does not open the profile form the way it does in editProfile.
        assertNull(started(main, EditProfile.class));
        // Profile and sell both lead to login; sell also shows please_login_to_continue first.
        click(main, R.id.go_profile);
        assertNotNull(started(main, LoginActivity.class));
        click(main, R.id.go_sell);
        assertEquals(str(R.string.please_login_to_continue), toast());
        assertNotNull(started(main, LoginActivity.class));
    }

    /** The profile screen and its links; the settings, read back where the app reads them. */
    @Test
    public void profileAndSettings() throws Exception {
        login("944100013");
        SimpleMainActivity home = open(SimpleMainActivity.class, null);
        click(home, R.id.go_profile);
        ProfileActivity p = open(ProfileActivity.class, started(home, ProfileActivity.class));
        assertEquals("963944100013", ((TextView) p.findViewById(R.id.profile_phone)).getText().toString());
        // links and screens are parallel arrays: link i must start screens[i].
        int[] links = {R.id.go_my_ads, R.id.go_posts_list, R.id.go_favourite, R.id.go_conversations,
                R.id.go_my_markets, R.id.go_edit_profile, R.id.go_support};
        Class<?>[] screens = {MyAds.class, PostsListActivity.class, FavourieAds.class, UserConversations.class,
                MyMarkets.class, EditProfile.class, AdminChatActivity.class};
        for (int i = 0; i < links.length; i++) {
            click(p, links[i]);
            // started skips other starts, so each check only needs the matching screen among
            // whatever the tap started.
            assertNotNull(started(p, screens[i]));
        }

        click(home, R.id.go_settings);
        SimpleSettingsActivity s = open(SimpleSettingsActivity.class, started(home, SimpleSettingsActivity.class));
        // Choosing English saves "en" as the language, and muting stores "-1" under "P".
        click(s, R.id.lang_en);
        click(s, R.id.mute_notifications);
        assertEquals("en", prefs().getSavedLanguage());
        assertEquals("-1", prefs().readData("P"));
        click(s, R.id.pick_ringtone);
        // The ringtone tap starts the system picker, which is answered below with a fixed media
        // URI.
        Intent pick = shadowOf(s).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // The picked URI is kept as text in the default shared preferences under the ringtone key.
        assertEquals(tone.toString(), PreferenceManager.getDefaultSharedPreferences(s)
                .getString(s.getString(R.string.key_notifications_new_message_ringtone), ""));

        // A fresh settings screen shows both choices checked, so it reads them back from storage
        // rather than from the first screen.
        SimpleSettingsActivity again = open(SimpleSettingsActivity.class, null);
        assertTrue(((RadioButton) again.findViewById(R.id.lang_en)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.mute_notifications)).isChecked());
    }
}
