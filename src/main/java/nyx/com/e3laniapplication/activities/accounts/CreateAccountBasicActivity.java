/*
 * Sign-up form that checks the user's input step by step. onCreate wires a link that replaces this
 * screen with LoginActivity and a single toggle listener that switches both password fields
 * between masked and plain text. It also wires a submit button that runs a chain of checks,
 * stopping at the first failure with a Toast. onPause hides the soft keyboard from each text field
 * when the screen is paused. The password_shown flag is the only state kept between clicks.
 */
package nyx.com.e3laniapplication.activities.accounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import nyx.com.e3laniapplication.Customes.PhoneEditText;
import nyx.com.e3laniapplication.Customes.Utils;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.MainActivity;

public class CreateAccountBasicActivity extends MainActivity {
    /**
     * Starts true, so the first tap on either toggle masks both fields; both toggles share this
     * flag, so the two fields always change together.
     */
    boolean password_shown = true;
    @Override
    protected void onPause() {
        super.onPause();
        // Asks the input method to hide the keyboard for each of the four text fields in turn; the
        // 0 flag hides it however it was shown.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);


        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.signup_email)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.signup_password)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.signup_password2)).getWindowToken(), 0);

        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.signup_name)).getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account_basic);
        ((Button)findViewById(R.id.go_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens LoginActivity and finishes this one, so Back from the login screen does
                // not return to the sign-up form.
                Intent intent = new Intent(CreateAccountBasicActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // One listener serves both toggle buttons and flips both password fields at once,
        // whichever toggle was tapped.
        View.OnClickListener toggleClick =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (password_shown)
                {
                    // TYPE_TEXT_VARIATION_PASSWORD masks the text, and setSelection then places
                    // the cursor after the last character, so typing continues at the end of the
                    // entered password.
                    password_shown= false;
                    ((EditText) findViewById(R.id.signup_password)).setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ((EditText) findViewById(R.id.signup_password)).setSelection(((EditText) findViewById(R.id.signup_password)).getText().length());

                    ((EditText) findViewById(R.id.signup_password2)).setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ((EditText) findViewById(R.id.signup_password2)).setSelection(((EditText) findViewById(R.id.signup_password2)).getText().length());


                }
                else
                {
                    // Switches both fields back to plain visible text; the cursor is not
                    // repositioned in this branch.
                    password_shown= true;
                    ((EditText) findViewById(R.id.signup_password)).setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_NORMAL);
                    ((EditText) findViewById(R.id.signup_password2)).setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_NORMAL);


                }
            }
        };
        findViewById(R.id.toggle_password).setOnClickListener(toggleClick);
        findViewById(R.id.toggle_password2).setOnClickListener(toggleClick);
        ((Button)findViewById(R.id.go_signup)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection, the mobile data settings dialog is shown and no field is
                // read.
                if(!Utils.isOnline(CreateAccountBasicActivity.this)) {
                    Utils.displayMobileDataSettingsDialog(CreateAccountBasicActivity.this);
                }
                else {
                    String email = ((EditText) findViewById(R.id.signup_email)).getText().toString().trim();
                    String password = ((EditText) findViewById(R.id.signup_password)).getText().toString().trim();
                    String password2 = ((EditText) findViewById(R.id.signup_password2)).getText().toString().trim();
                    String name = ((EditText) findViewById(R.id.signup_name)).getText().toString().trim();
                    PhoneEditText phoneEditText = (PhoneEditText) findViewById(R.id.profile_phone_edit);
                    // PhoneEditText validates its own content first; when it reports invalid, the
                    // handler returns without any message from this method.
                    if (phoneEditText.checkIfPhoneValid(CreateAccountBasicActivity.this) == false){
                        return ;
                    }


                    // The phone checks run before the password and name checks, and the chain
                    // stops at the first failing rule. For example, once checkIfPhoneValid accepts
                    // it, a 7-character phone such as 0912345 passes the empty check but fails
                    // length < 10 and shows phone_format, even if the password fields are empty.
                    String phone = phoneEditText.getText().toString().trim();
                    if (phone.equals("")) {
                        Toast.makeText(CreateAccountBasicActivity.this, R.string.enter_ur_phone_here, Toast.LENGTH_SHORT).show();
                    } else if (phone.length()<10) {
                        Toast.makeText(CreateAccountBasicActivity.this, R.string.phone_format, Toast.LENGTH_SHORT).show();
                    } else {
                        // Order of checks: first password empty, then second password empty, then
                        // the two differ; the name is checked only after both passwords match.
                        // Both values are trimmed, so " abc " and "abc" count as matching.
                        if(password.equals("")){
                            Toast.makeText(CreateAccountBasicActivity.this, R.string.please_enter_password, Toast.LENGTH_SHORT).show();
                        }
                        else if(password2.equals("")){
                            Toast.makeText(CreateAccountBasicActivity.this, R.string.please_reenter_password, Toast.LENGTH_SHORT).show();
                        } else if(!password2.equals(password)){
                            Toast.makeText(CreateAccountBasicActivity.this, R.string.passwords_doesnt_match, Toast.LENGTH_SHORT).show();
                        }
                        else if(name.equals("")){
                            Toast.makeText(CreateAccountBasicActivity.this, R.string.please_enter_name, Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }
        });
    }
}
