/*
 * Activity with no members, so it has only Activity's default behaviour.
 */
package nyx.com.e3laniapplication.activities.accounts;

import android.app.Activity;

public class GetEmailNameFromFacebook extends Activity {
}
