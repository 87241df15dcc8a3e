package nyx.com.e3laniapplication.activities.abstracts;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens with a toolbar as their action bar; its Up arrow goes back.
 */
public abstract class RootActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the framework that Up was handled, so it does not navigate a second
        // time.
        onBackPressed();
        return true;
    }
}
