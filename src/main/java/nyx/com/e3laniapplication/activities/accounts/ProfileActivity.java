/*
 * Shows the stored user's name and phone, and wires each menu row through link to open its own
 * screen. Log-out clears the stored session through SharedPrefManager, then starts
 * SimpleMainActivity in a fresh task, so no profile screen remains behind it.
 */
package nyx.com.e3laniapplication.activities.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.MainActivity;
import nyx.com.e3laniapplication.activities.chats.AdminChatActivity;
import nyx.com.e3laniapplication.activities.chats.UserConversations;
import nyx.com.e3laniapplication.activities.details.posts.PostsListActivity;
import nyx.com.e3laniapplication.activities.edits.EditProfile;
import nyx.com.e3laniapplication.activities.infinites.FavourieAds;
import nyx.com.e3laniapplication.activities.infinites.MyAds;
import nyx.com.e3laniapplication.activities.infinites.MyMarkets;
import nyx.com.e3laniapplication.activities.main.SimpleMainActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;

/**
 * The logged-in user's page: name and phone, links to the user's own screens, and log-out.
 */
public class ProfileActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view id used below must exist in this layout; a missing one makes findViewById
        // return null, and setText or setOnClickListener then throws.
        setContentView(R.layout.activity_profile);
        ((TextView) findViewById(R.id.profile_name)).setText(SharedPrefManager.getInstance(this).getUser().getName());
        ((TextView) findViewById(R.id.profile_phone)).setText(SharedPrefManager.getInstance(this).getUser().getPhone());
        // Each row opens its screen with no extras, so these calls can come in any order.
        link(R.id.go_my_ads, MyAds.class);
        link(R.id.go_posts_list, PostsListActivity.class);
        link(R.id.go_favourite, FavourieAds.class);
        link(R.id.go_conversations, UserConversations.class);
        link(R.id.go_my_markets, MyMarkets.class);
        link(R.id.go_edit_profile, EditProfile.class);
        link(R.id.go_support, AdminChatActivity.class);
        findViewById(R.id.go_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is cleared before the next screen starts, so anything
                // SimpleMainActivity reads on start already finds no user.
                SharedPrefManager.getInstance(ProfileActivity.this).Logout(ProfileActivity.this);
                Intent intent = new Intent(ProfileActivity.this, SimpleMainActivity.class);
                // NEW_TASK with CLEAR_TASK finishes every activity in the task, this one included,
                // so Back from the main screen cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Binds a click on the view with this id to starting screen; screen is final so the anonymous
     * listener can capture it.
     */
    private void link(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, screen));
            }
        });
    }
}
