/*
 * Opens a screen that only inflates activity_post_add_process after MainActivity's onCreate, with
 * no logic of its own.
 */
package nyx.com.e3laniapplication.activities.details.posts;

import android.os.Bundle;

import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.MainActivity;

public class PostAddProcess extends MainActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_add_process);
    }
}
