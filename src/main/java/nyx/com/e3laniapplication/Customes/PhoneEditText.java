package nyx.com.e3laniapplication.Customes;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import nyx.com.e3laniapplication.R;

/**
 * A phone number field. Empty passes the check, the screens ask for the phone themselves;
 * otherwise it must be 9 to 15 digits, with an optional leading +.
 */
public class PhoneEditText extends AppCompatEditText {

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean checkIfPhoneValid(Activity activity) {
        String phone = getText().toString().trim();
        // Example: "+963912345678" passes, while "12345678" (8 digits) and "09-123" fail.
        // Surrounding spaces are trimmed first.
        if (phone.equals("") || phone.matches("\\+?[0-9]{9,15}"))
            return true;
        // On failure the field takes focus and a toast tells the user to correct it.
        requestFocus();
        Toast.makeText(activity, R.string.correct_phone, Toast.LENGTH_SHORT).show();
        return false;
    }
}
