/*
 * Lets a logged-in user edit their profile. The form is filled from the user stored by
 * SharedPrefManager, its entries are checked on save, and then either the name, email, phone and
 * city or a new password is sent to the server through ConnectionUtils. Each save button stays
 * disabled while its request runs and is re-enabled in the Retrofit callback. A successful reply
 * replaces the stored user and restarts the app at TimeLineActivity with a cleared task. A changed
 * phone number instead logs the user out and opens LoginActivity over the timeline.
 */
package nyx.com.e3laniapplication.activities.edits;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.CitiesAdapter;
import nyx.com.e3laniapplication.Customes.PhoneEditText;
import nyx.com.e3laniapplication.Models.City;
import nyx.com.e3laniapplication.Models.RetrofitModels.User;
import nyx.com.e3laniapplication.Models.RetrofitModels.UserCreationResult;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.MainActivity;
import nyx.com.e3laniapplication.activities.accounts.LoginActivity;
import nyx.com.e3laniapplication.activities.accounts.VerifyPhoneActivity;
import nyx.com.e3laniapplication.activities.main.TimeLineActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.BackgroundServices;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;
import nyx.com.e3laniapplication.helper.v2.PostAction;
import nyx.com.e3laniapplication.api.APIUrl;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class EditProfile extends MainActivity {
    /**
     * Holds the state the toggle assumes both password fields are in. It starts true, so the first
     * tap on either toggle masks both fields and the next tap shows them again.
     */
    boolean password_shown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // When no user is logged in, the layout is shown but no listeners or field values are set.
        if (SharedPrefManager.getInstance(this).IsUserLoggedIn()) {
            final User user = SharedPrefManager.getInstance(this).getUser();
            // One listener is shared by both toggle buttons, so tapping either one switches both
            // password fields together.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (password_shown) {
                        password_shown = false;
                        ((EditText) findViewById(R.id.login_password)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        ((EditText) findViewById(R.id.login_password)).setSelection(((EditText) findViewById(R.id.login_password)).getText().length());
                        ((EditText) findViewById(R.id.login_password2)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        ((EditText) findViewById(R.id.login_password2)).setSelection(((EditText) findViewById(R.id.login_password2)).getText().length());
                    } else {
                        password_shown = true;
                        ((EditText) findViewById(R.id.login_password)).setInputType(InputType.TYPE_CLASS_TEXT);
                        ((EditText) findViewById(R.id.login_password2)).setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                }
            };
            findViewById(R.id.toggle_password).setOnClickListener(onClickListener);
            findViewById(R.id.toggle_password2).setOnClickListener(onClickListener);
            TextView profile_name = (TextView) findViewById(R.id.profile_name);
            profile_name.setText(SharedPrefManager.getInstance(this).getUser().getName());
            // The same list feeds the spinner adapter and maps the selected position back to a
            // city id at save time, so adapter order must match list order.
            final ArrayList<City> citiesv2 = SharedPrefManager.getInstance(this).getCitiesV2();
            final Spinner spinner = (Spinner) findViewById(R.id.profile_city_edit);
            spinner.setAdapter(new CitiesAdapter(this, citiesv2));
            String city_id = SharedPrefManager.getInstance(this).getUser().getCity_id();
            int selection = 0;
            // Takes the last index whose id equals the user's city id; with no match the selection
            // stays 0. For example, with cities [A, B, C] and a stored id of C, selection becomes
            // 2.
            for (int i = 0; i < citiesv2.size(); i++) {
                if (citiesv2.get(i).getId().equals(city_id)) {
                    selection = i;
                }
            }
            Log.d("EXEH",city_id + "/" + selection);
            spinner.setSelection(selection);
            ((EditText) findViewById(R.id.profile_email_edit)).setText(user.getEmail());
            // A name starting with "u" is left out of the field; on save an empty field falls back
            // to the stored name, so that name is sent unchanged.
            if (!user.getName().startsWith("u")) {
                ((EditText) findViewById(R.id.profile_name_edit)).setText(user.getName());
            }
            // The phone field is filled only when the stored phone is non-empty.
            if (!SharedPrefManager.getInstance(this).getUser().getPhone().equals("")) {
                ((EditText) findViewById(R.id.profile_phone_edit)).setText(user.getPhone());
            }
            findViewById(R.id.send_code).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EditProfile.this, VerifyPhoneActivity.class);
                    // Passes the stored phone, not whatever is currently typed in the phone field,
                    // and closes this screen.
                    intent.putExtra("phone", user.getPhone());
                    startActivity(intent);
                    finish();
                }
            });
            findViewById(R.id.go_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String email = ((EditText) findViewById(R.id.profile_email_edit)).getText().toString().trim();
                    String name = ((EditText) findViewById(R.id.profile_name_edit)).getText().toString().trim();
                    // Because the stored name fills in for a blank entry, the empty-name check
                    // below fails only when the stored name is empty too.
                    if (name.equals("")) {
                        name = user.getName();
                    }
                    PhoneEditText phoneEditText = (PhoneEditText) findViewById(R.id.profile_phone_edit);
                    // An invalid phone stops the save before the email, name and phone emptiness
                    // checks run.
                    if (!phoneEditText.checkIfPhoneValid(EditProfile.this)) {
                        return;
                    }
                    final String phone = phoneEditText.getText().toString().trim();
                    if (email.equals("")) {
                        Toast.makeText(EditProfile.this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (name.equals("")) {
                        Toast.makeText(EditProfile.this, getString(R.string.please_enter_name), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (phone.equals("")) {
                        Toast.makeText(EditProfile.this, getString(R.string.enter_ur_phone_here), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Disabled to block repeated taps until the request's callback enables it
                    // again.
                    findViewById(R.id.go_save).setEnabled(false);
                    // Starts the request with a retry count of 0.
                    editEmailAndName(name, email, phone, citiesv2.get(spinner.getSelectedItemPosition()).getId(), 0);
                }
            });
            // With no "haspassword" extra, getIntExtra returns the -1 default and the password
            // section keeps its save handler. Any other value hides the section.
            if (getIntent().getIntExtra("haspassword", -1) != -1) {
                findViewById(R.id.password_view).setVisibility(View.GONE);
            } else {
                findViewById(R.id.go_save_password).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String password = ((EditText) findViewById(R.id.login_password)).getText().toString().trim();
                        String repassword = ((EditText) findViewById(R.id.login_password2)).getText().toString().trim();
                        if (password.equals("")) {
                            Toast.makeText(EditProfile.this, getString(R.string.enter_passowrd), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (repassword.equals("")) {
                            Toast.makeText(EditProfile.this, getString(R.string.reenter_password), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Both entries are trimmed before comparing, so "abc " and "abc" count as
                        // a match.
                        if (!repassword.equals(password)) {
                            Toast.makeText(EditProfile.this, getString(R.string.passwords_doesnt_match), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Disabled to block repeated submissions until the callback runs.
                        findViewById(R.id.go_save_password).setEnabled(false);
                        editPassword(password);
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard for each editable field, using each field's window token, when the
        // screen loses focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.login_password)).getWindowToken(),
                0);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.login_password2)).getWindowToken(),
                0);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.profile_phone_edit)).getWindowToken(),
                0);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.profile_email_edit)).getWindowToken(),
                0);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.profile_name_edit)).getWindowToken(),
                0);
    }

    void checkPhone(String phone) {
        BackgroundServices.getInstance(this).CallGet(APIUrl.SERVER + "api/public/api/v2/phones/check/"
                + phone, new PostAction() {
            @Override
            public void whenFinished(String response) throws JSONException {
                String result = new JSONObject(response).getString("res_message");
                if (result.equals("no")) {
                    findViewById(R.id.verify_phone_view).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.verify_phone_view).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sends the profile fields, authenticated with the stored user id and token. On failure it
     * calls itself with tries increased by one, so the first call passes 0.
     */
    public void editEmailAndName(final String name, final String email, final String phone, final String city, final int tries) {
        // Compared against the stored phone before the request, so the outcome decides whether the
        // user stays logged in once the server accepts the change.
        final boolean is_same_phone = phone.equals(SharedPrefManager.getInstance(this).getUser().getPhone());
        Call<UserCreationResult> call = ConnectionUtils.getServiceInstance().updateUserEmailName(SharedPrefManager.getInstance(this).getUser().getUser_id(),
                SharedPrefManager.getInstance(this).getUser().getToken(), "name_email", email, name, phone, city);
        call.enqueue(new Callback<UserCreationResult>() {
            @Override
            public void onResponse(Call<UserCreationResult> call, Response<UserCreationResult> response) {
                findViewById(R.id.go_save).setEnabled(true);
                // An error status brings no body and goes the way of a failed call.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A null user means the server rejected the change, and its message is shown.
                if (response.body().getUser() != null) {
                    // The user returned by the server replaces the stored one, so fields such as
                    // the phone and token come from the reply.
                    SharedPrefManager.getInstance(EditProfile.this).userLogin(response.body().getUser());
                    // Saves the chosen city id under the initial-city key as well.
                    SharedPrefManager.getInstance(EditProfile.this).saveData(city, SharedPrefManager.KEY_USER_INIT_CITY);
                    Toast.makeText(EditProfile.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    if (is_same_phone) {
                        Intent intent = new Intent(EditProfile.this, TimeLineActivity.class);
                        // Clearing the task makes the timeline the only activity, so back does not
                        // return to this form.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        // a changed phone number has to be verified again, so the user is logged out
                        SharedPrefManager.getInstance(EditProfile.this).Logout(EditProfile.this);
                        Toast.makeText(EditProfile.this, getString(R.string.vvy), Toast.LENGTH_SHORT).show();
                        final Intent intent = new Intent(EditProfile.this, TimeLineActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        Context context = getApplicationContext();
                        // Started after the timeline, so the login screen sits on top of the new
                        // task.
                        Intent i = new Intent(context, LoginActivity.class);
                        startActivity(i);
                    }
                } else {
                    Toast.makeText(EditProfile.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserCreationResult> call, Throwable t) {
                // retry the request up to 10 times before giving up
                if (tries < 10) {
                    // Counting the first call, the requests carry tries 0 through 10, which is 11
                    // in all. Only a failure with tries equal to 10 shows the error.
                    editEmailAndName(name, email, phone, city, tries + 1);
                } else {
                    findViewById(R.id.go_save).setEnabled(true);
                    Toast.makeText(EditProfile.this, t.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sends the new password once, using the stored user id and token. Unlike the profile update,
     * it makes no retry.
     */
    public void editPassword(String password) {
        Call<UserCreationResult> call = ConnectionUtils.getServiceInstance().updateUserPassword(SharedPrefManager.getInstance(this).getUser().getUser_id(),
                SharedPrefManager.getInstance(this).getUser().getToken(), "password", password);
        call.enqueue(new Callback<UserCreationResult>() {
            @Override
            public void onResponse(Call<UserCreationResult> call, Response<UserCreationResult> response) {
                findViewById(R.id.go_save_password).setEnabled(true);
                // An error status brings no body and goes the way of a failed call.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A null user means the update was refused.
                if (response.body().getUser() != null) {
                    SharedPrefManager.getInstance(EditProfile.this).userLogin(response.body().getUser());
                    Toast.makeText(EditProfile.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(EditProfile.this, TimeLineActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(EditProfile.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserCreationResult> call, Throwable t) {
                // Re-enables the button and shows the error message straight away.
                findViewById(R.id.go_save_password).setEnabled(true);
                Toast.makeText(EditProfile.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
