/*
 * Lets the user change three settings, and each is written back the moment its control changes.
 * Language and mute go through SharedPrefManager. The ringtone comes from the system ringtone
 * picker, which is started for a result and whose pick is saved in onActivityResult.
 */
package nyx.com.e3laniapplication.activities.edits;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.MainActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;

/**
 * Settings the rest of the app reads: the language (LANGUAGE_LOCALE), muted notifications
 * (KEY_MUTE_NOTIFICATIONS, "-1" when muted) and the notification ringtone, a URI string kept in
 * the default preferences under key_notifications_new_message_ringtone.
 */
public class SimpleSettingsActivity extends MainActivity {
    /**
     * Request code that matches the picker's answer in onActivityResult; any value works if no
     * other request here uses it.
     */
    private static final int RINGTONE_REQUEST = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_settings);
        // Final so the anonymous listeners below share this one instance.
        final SharedPrefManager pref = SharedPrefManager.getInstance(this);

        ((RadioButton) findViewById(pref.getSavedLanguage().equals("en") ? R.id.lang_en : R.id.lang_ar)).setChecked(true);
        ((RadioGroup) findViewById(R.id.language_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked button other than lang_en saves "ar". The button for the saved
                // language is checked before this listener is set, so that first check writes
                // nothing.
                pref.saveData(checkedId == R.id.lang_en ? "en" : "ar", SharedPrefManager.LANGUAGE_LOCALE);
            }
        });

        CheckBox mute = findViewById(R.id.mute_notifications);
        // Checked only when the stored value is exactly "-1"; any other value, such as "1", shows
        // as unmuted.
        mute.setChecked(pref.readData(SharedPrefManager.KEY_MUTE_NOTIFICATIONS).equals("-1"));
        mute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking writes "1", so after the first toggle the key holds either "-1" or
                // "1".
                pref.saveData(isChecked ? "-1" : "1", SharedPrefManager.KEY_MUTE_NOTIFICATIONS);
            }
        });

        findViewById(R.id.pick_ringtone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the saved URI string, falling back to "" when nothing has been stored yet.
                String current = PreferenceManager.getDefaultSharedPreferences(SimpleSettingsActivity.this)
                        .getString(getString(R.string.key_notifications_new_message_ringtone), "");
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                // Opens the picker on the current choice: the system default notification sound
                // when nothing is stored, else the saved URI parsed back.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, current.equals("")
                        ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(current));
                startActivityForResult(intent, RINGTONE_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker does not return RESULT_OK, so the stored ringtone is left as it was.
        if (requestCode == RINGTONE_REQUEST && resultCode == RESULT_OK) {
            // No pick (silent) is stored as "", which the reader treats as the default sound.
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(getString(R.string.key_notifications_new_message_ringtone), uri == null ? "" : uri.toString())
                    .apply();
        }
    }
}
