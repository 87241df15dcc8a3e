package nyx.com.e3laniapplication.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.ServerTest;
import nyx.com.e3laniapplication.activities.main.SimpleMainActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;

public class LaunchTest extends ServerTest {
    /** J1: the launcher loads and caches what the server holds, and shows the main categories. */
    @Test
    public void launchLoadsCategoriesAndFeed() {
        SimpleMainActivity a = Robolectric.buildActivity(SimpleMainActivity.class).setup().get();
        SharedPrefManager prefs = SharedPrefManager.getInstance(a);
        waitFor(() -> !prefs.readData("cats").isEmpty() && !prefs.readData("cities").isEmpty()
                && !prefs.readData("contact_methods").isEmpty());
        RecyclerView cats = a.findViewById(R.id.recyclerview1);
        waitFor(() -> cats.getAdapter() != null && cats.getAdapter().getItemCount() > 0);
        RecyclerView feed = a.findViewById(R.id.myRecyclerView);
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
        assertTrue(prefs.getCatsV2().size() > 0);
        assertEquals(server.table("cities").size(), prefs.getCitiesV2().size());
    }
}
