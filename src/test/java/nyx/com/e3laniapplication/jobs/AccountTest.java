package nyx.com.e3laniapplication.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.EditText;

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
import nyx.com.e3laniapplication.activities.messages.RequestSMSActivity;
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
import nyx.com.e3laniapplication.helper.SharedPrefManager;

public class AccountTest extends ServerTest {

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static SharedPrefManager prefs() {
        return SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The next screen the activity started, skipping others (e.g. the first-run privacy screen); null if none. */
    private static Intent started(Activity a, Class<?> screen) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        return null;
    }

    private static JsonObject serverUser(String phone9) {
        for (JsonObject u : server.table("users"))
            if (u.get("phone").getAsString().equals("963" + phone9)) return u;
        return null;
    }

    private static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** J15: the number, the code sent by SMS typed in, the user stored and the home screen opened; resend. */
    @Test
    public void phoneLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, "0944100001");
        login.findViewById(R.id.go).performClick();
        Intent next = started(login, RegisterStepTwo.class);
        assertEquals("963944100001", next.getStringExtra("phone"));
        waitFor(() -> server.lastCode("944100001") != null);

        RegisterStepTwo two = Robolectric.buildActivity(RegisterStepTwo.class, next).setup().get();
        View resend = two.findViewById(R.id.resend_code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, resend.getVisibility());
        String first = server.lastCode("944100001");
        resend.performClick();
        assertEquals(View.GONE, resend.getVisibility());
        waitFor(() -> !first.equals(server.lastCode("944100001")));

        type(two, R.id.code, server.lastCode("944100001"));
        waitFor(() -> shadowOf(two).peekNextStartedActivity() != null);
        Intent home = started(two, SimpleMainActivity.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(prefs().IsUserLoggedIn());
        JsonObject u = serverUser("944100001");
        assertEquals(u.get("user_id").getAsString(), prefs().getUser().getUser_id());
        assertEquals(u.get("token").getAsString(), prefs().getUser().getToken());
        assertEquals("963944100001", prefs().getUser().getPhone());
    }

    /** J15 v2: the number, the SMS notice, the SMS permission, then SmsReceiver reads the code from the SMS. */
    @Test
    public void registerV2WithSmsReceiver() throws Exception {
        RegisterStepOne one = Robolectric.buildActivity(RegisterStepOne.class).setup().get();
        type(one, R.id.phone, "0944100003");
        one.findViewById(R.id.go).performClick();
        ShadowActivity.IntentForResult req = shadowOf(one).getNextStartedActivityForResult();
        assertEquals(RequestSMSActivity.class.getName(), req.intent.getComponent().getClassName());
        RequestSMSActivity notice = Robolectric.buildActivity(RequestSMSActivity.class, req.intent).setup().get();
        notice.findViewById(R.id.go).performClick();
        assertTrue(notice.isFinishing());
        shadowOf(one).receiveResult(req.intent, shadowOf(notice).getResultCode(), null);
        assertEquals(Manifest.permission.RECEIVE_SMS, shadowOf(one).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        one.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECEIVE_SMS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = started(one, RegisterStepTwo.class);
        assertEquals("944100003", next.getStringExtra("phone"));
        waitFor(() -> server.lastCode("944100003") != null);

        RegisterStepTwo two = Robolectric.buildActivity(RegisterStepTwo.class, next).setup().get();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("Code: " + server.lastCode("944100003"))}));
        waitFor(() -> shadowOf(two).peekNextStartedActivity() != null);
        assertNotNull(started(two, SimpleMainActivity.class));
        assertEquals(serverUser("944100003").get("user_id").getAsString(), prefs().getUser().getUser_id());
    }

    /** An SMS-DELIVER PDU from the alphanumeric sender "e3lani", in the GSM 7-bit alphabet (ASCII letters/digits). */
    private static byte[] smsPdu(String body) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0);
        o.write(4);
        o.write(11);
        o.write(0xD0);
        o.writeBytes(pack("e3lani"));
        o.writeBytes(new byte[]{0, 0, 0x52, 0x10, 0x10, 0, 0, 0, 0});
        o.write(body.length());
        o.writeBytes(pack(body));
        return o.toByteArray();
    }

    private static byte[] pack(String s) {
        byte[] b = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0, bit = 0; i < s.length(); i++, bit += 7) {
            b[bit / 8] |= s.charAt(i) << (bit % 8);
            if (bit % 8 > 1) b[bit / 8 + 1] |= s.charAt(i) >> (8 - bit % 8);
        }
        return b;
    }

    /** J15: a short or empty number, a wrong code and a code typed offline are refused. */
    @Test
    public void phoneLoginRefusals() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (String phone : new String[]{"", "94410"}) {
            type(login, R.id.phone, phone);
            login.findViewById(R.id.go).performClick();
            assertEquals(str(R.string.correct_phone), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
        }

        get("api/public/api/v2/phones/req2/963944100002");
        RegisterStepTwo two = Robolectric.buildActivity(RegisterStepTwo.class,
                new Intent().putExtra("phone", "963944100002")).setup().get();
        EditText code = two.findViewById(R.id.code);
        String wrong = server.lastCode("944100002").equals("000000") ? "111111" : "000000";
        code.setText(wrong);
        assertFalse(code.isEnabled());
        waitFor(code::isEnabled);
        assertEquals("رمز التحقق غير صحيح", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().IsUserLoggedIn());

        offline();
        code.setText(server.lastCode("944100002"));
        assertEquals(str(R.string.connect_plz), ShadowToast.getTextOfLatestToast());
        assertEquals("", code.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(two).getNextStartedActivity());
        assertFalse(prefs().IsUserLoggedIn());

        RegisterStepOne one = Robolectric.buildActivity(RegisterStepOne.class).setup().get();
        type(one, R.id.phone, "0944100002");
        one.findViewById(R.id.go).performClick();
        assertEquals(str(R.string.connect_plz), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(one).getNextStartedActivity());
    }

    /** J16: the sign-up form leads to log-in; the password screen opens; the phone step saves the phone on the server. */
    @Test
    public void signUpScreens() throws Exception {
        CreateAccountBasicActivity form = Robolectric.buildActivity(CreateAccountBasicActivity.class).setup().get();
        form.findViewById(R.id.toggle_password).performClick();
        assertTrue((((EditText) form.findViewById(R.id.signup_password2)).getInputType()
                & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
        form.findViewById(R.id.go_login).performClick();
        assertNotNull(started(form, LoginActivity.class));
        assertTrue(form.isFinishing());

        SelectPassword pass = Robolectric.buildActivity(SelectPassword.class).setup().get();
        assertTrue(((TextView) pass.findViewById(R.id.pass_info)).getText().toString().contains("كلمة مرور قوية"));

        String id = login("944100004").getUser_id();
        SignupNextStep next = Robolectric.buildActivity(SignupNextStep.class).setup().get();
        type(next, R.id.profile_phone_edit, "+963944100005");
        next.findViewById(R.id.go_save_phone).performClick();
        waitFor(() -> shadowOf(next).peekNextStartedActivity() != null);
        assertNotNull(started(next, TimeLineActivity.class));
        assertEquals(id, serverUser("944100005").get("user_id").getAsString());
        assertEquals("963944100005", prefs().getUser().getPhone());
    }

    /** J16: the sign-up checks in their order, offline, and the phone step's empty phone. */
    @Test
    public void signUpChecks() throws Exception {
        CreateAccountBasicActivity form = Robolectric.buildActivity(CreateAccountBasicActivity.class).setup().get();
        String[][] cases = {
                {"", "", "", "", str(R.string.enter_ur_phone_here)},
                {"12ab", "", "", "", str(R.string.correct_phone)},
                {"944100006", "", "", "", str(R.string.phone_format)},
                {"0944100006", "", "", "", str(R.string.please_enter_password)},
                {"0944100006", "pw1234", "", "", str(R.string.please_reenter_password)},
                {"0944100006", "pw1234", "pw9999", "", str(R.string.passwords_doesnt_match)},
                {"0944100006", "pw1234", "pw1234", "", str(R.string.please_enter_name)}};
        for (String[] c : cases) {
            type(form, R.id.profile_phone_edit, c[0]);
            type(form, R.id.signup_password, c[1]);
            type(form, R.id.signup_password2, c[2]);
            type(form, R.id.signup_name, c[3]);
            form.findViewById(R.id.go_signup).performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        offline();
        form.findViewById(R.id.go_signup).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        login("944100006");
        SignupNextStep next = Robolectric.buildActivity(SignupNextStep.class).setup().get();
        next.findViewById(R.id.go_save_phone).performClick();
        assertEquals(str(R.string.enter_ur_phone_here), ShadowToast.getTextOfLatestToast());
    }

    private static void saveCities() throws Exception {
        prefs().saveData(JsonParser.parseString(get("api/public/api/v3/app/init?query=cities"))
                .getAsJsonObject().get("res_body").toString(), "cities");
    }

    /** J17: after log-in the home screen opens the profile form; name, email and city, then a password, saved. */
    @Test
    public void editProfile() throws Exception {
        login("944100007");
        SimpleMainActivity home = Robolectric.buildActivity(SimpleMainActivity.class).setup().get();
        Intent edit = started(home, EditProfile.class);
        waitFor(() -> !prefs().readData("cities").isEmpty());
        EditProfile ep = Robolectric.buildActivity(EditProfile.class, edit).setup().get();
        type(ep, R.id.profile_name_edit, "سامر");
        type(ep, R.id.profile_email_edit, "samer@example.com");
        ((Spinner) ep.findViewById(R.id.profile_city_edit)).setSelection(1);
        String city = prefs().getCitiesV2().get(1).getId();
        ep.findViewById(R.id.go_save).performClick();
        waitFor(() -> shadowOf(ep).peekNextStartedActivity() != null);
        assertNotNull(started(ep, TimeLineActivity.class));
        JsonObject u = serverUser("944100007");
        assertEquals("سامر", u.get("name").getAsString());
        assertEquals("samer@example.com", u.get("email").getAsString());
        assertEquals(city, u.get("city_id").getAsString());
        assertEquals(city, prefs().readData("ZZUIO"));
        assertEquals("1", prefs().getUser().getStatus());

        type(ep, R.id.login_password, "secret1");
        type(ep, R.id.login_password2, "secret1");
        ep.findViewById(R.id.go_save_password).performClick();
        waitFor(() -> shadowOf(ep).peekNextStartedActivity() != null);
        assertNotNull(started(ep, TimeLineActivity.class));
        assertEquals("secret1", serverUser("944100007").get("password").getAsString());
    }

    /** J17: logged out the form does nothing; the form's checks; a refused password; a new phone logs out. */
    @Test
    public void editProfileChecks() throws Exception {
        saveCities();
        EditProfile out = Robolectric.buildActivity(EditProfile.class).setup().get();
        out.findViewById(R.id.go_save).performClick();
        assertNull(ShadowToast.getLatestToast());

        login("944100008");
        EditProfile ep = Robolectric.buildActivity(EditProfile.class).setup().get();
        ep.findViewById(R.id.go_save).performClick();
        assertEquals(str(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        type(ep, R.id.profile_email_edit, "a@example.com");
        type(ep, R.id.profile_phone_edit, "12");
        ep.findViewById(R.id.go_save).performClick();
        assertEquals(str(R.string.correct_phone), ShadowToast.getTextOfLatestToast());
        String[][] cases = {{"", "", str(R.string.enter_passowrd)}, {"abc", "", str(R.string.reenter_password)},
                {"abc", "abd", str(R.string.passwords_doesnt_match)}, {"ab", "ab", "كلمة المرور قصيرة"}};
        for (String[] c : cases) {
            type(ep, R.id.login_password, c[0]);
            type(ep, R.id.login_password2, c[1]);
            ep.findViewById(R.id.go_save_password).performClick();
            waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
        }

        type(ep, R.id.profile_phone_edit, "0944100009");
        ep.findViewById(R.id.go_save).performClick();
        waitFor(() -> started(ep, LoginActivity.class) != null);
        assertEquals(str(R.string.vvy), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().IsUserLoggedIn());
        assertNotNull(serverUser("944100009"));
    }

    /** J18: from the profile form to the verify screen; a code sent for a new number, typed, the number saved. */
    @Test
    public void verifyPhone() throws Exception {
        saveCities();
        String id = login("944100010").getUser_id();
        EditProfile ep = Robolectric.buildActivity(EditProfile.class).setup().get();
        ep.findViewById(R.id.send_code).performClick();
        Intent intent = started(ep, VerifyPhoneActivity.class);
        assertEquals("963944100010", intent.getStringExtra("phone"));
        assertTrue(ep.isFinishing());

        VerifyPhoneActivity v = Robolectric.buildActivity(VerifyPhoneActivity.class, intent).setup().get();
        type(v, R.id.input_phone, "0944100011");
        v.findViewById(R.id.go_send).performClick();
        waitFor(() -> server.lastCode("944100011") != null);
        type(v, R.id.code_input, server.lastCode("944100011"));
        waitFor(v::isFinishing);
        assertEquals(id, serverUser("944100011").get("user_id").getAsString());
        assertEquals("963944100011", prefs().getUser().getPhone());
    }

    /** J18: an invalid number is refused; a wrong code is refused and the form stays locked. */
    @Test
    public void verifyPhoneRefusals() throws Exception {
        login("944100014");
        VerifyPhoneActivity v = Robolectric.buildActivity(VerifyPhoneActivity.class,
                new Intent().putExtra("phone", "12")).setup().get();
        v.findViewById(R.id.go_send).performClick();
        assertEquals(str(R.string.correct_phone), ShadowToast.getTextOfLatestToast());
        assertTrue(v.findViewById(R.id.go_send).isEnabled());

        type(v, R.id.input_phone, "0944100015");
        v.findViewById(R.id.go_send).performClick();
        waitFor(() -> server.lastCode("944100015") != null);
        type(v, R.id.code_input, server.lastCode("944100015").equals("000000") ? "111111" : "000000");
        waitFor(() -> "الرمز غير صحيح".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(v.findViewById(R.id.code_input).isEnabled());
        assertFalse(v.isFinishing());
        assertNull(serverUser("944100015"));
    }

    /** J19: log out from the profile screen; the home screen then asks for a log-in again. */
    @Test
    public void logOut() throws Exception {
        login("944100012");
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        p.findViewById(R.id.go_logout).performClick();
        assertFalse(prefs().IsUserLoggedIn());
        Intent home = started(p, SimpleMainActivity.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        SimpleMainActivity main = Robolectric.buildActivity(SimpleMainActivity.class, home).setup().get();
        started(main, EditProfile.class);
        assertNull(started(main, EditProfile.class));
        main.findViewById(R.id.go_profile).performClick();
        assertNotNull(started(main, LoginActivity.class));
        main.findViewById(R.id.go_sell).performClick();
        assertEquals(str(R.string.please_login_to_continue), ShadowToast.getTextOfLatestToast());
        assertNotNull(started(main, LoginActivity.class));
    }

    /** J20: the profile screen and its links, from the home screen; the settings, read back where the app reads them. */
    @Test
    public void profileAndSettings() throws Exception {
        login("944100013");
        prefs().saveData("1", "ZZUIO");
        SimpleMainActivity home = Robolectric.buildActivity(SimpleMainActivity.class).setup().get();
        home.findViewById(R.id.go_profile).performClick();
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class, started(home, ProfileActivity.class)).setup().get();
        assertEquals("963944100013", ((TextView) p.findViewById(R.id.profile_phone)).getText().toString());
        int[] links = {R.id.go_my_ads, R.id.go_posts_list, R.id.go_favourite, R.id.go_conversations,
                R.id.go_my_markets, R.id.go_edit_profile, R.id.go_support};
        Class<?>[] screens = {MyAds.class, PostsListActivity.class, FavourieAds.class, UserConversations.class,
                MyMarkets.class, EditProfile.class, AdminChatActivity.class};
        for (int i = 0; i < links.length; i++) {
            p.findViewById(links[i]).performClick();
            assertNotNull(started(p, screens[i]));
        }

        home.findViewById(R.id.go_settings).performClick();
        Intent settings = started(home, SimpleSettingsActivity.class);
        SimpleSettingsActivity s = Robolectric.buildActivity(SimpleSettingsActivity.class, settings).setup().get();
        s.findViewById(R.id.lang_en).performClick();
        s.findViewById(R.id.mute_notifications).performClick();
        assertEquals("en", prefs().getSavedLanguage());
        assertEquals("-1", prefs().readData("P"));
        s.findViewById(R.id.pick_ringtone).performClick();
        Intent pick = shadowOf(s).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), PreferenceManager.getDefaultSharedPreferences(s)
                .getString(s.getString(R.string.key_notifications_new_message_ringtone), ""));

        SimpleSettingsActivity again = Robolectric.buildActivity(SimpleSettingsActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.lang_en)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.mute_notifications)).isChecked());
    }
}
