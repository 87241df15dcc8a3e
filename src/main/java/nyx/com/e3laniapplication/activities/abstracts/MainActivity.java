package nyx.com.e3laniapplication.activities.abstracts;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the loading, account and photo screens, which have no action bar.
 */
public abstract class MainActivity extends AppCompatActivity {
}
