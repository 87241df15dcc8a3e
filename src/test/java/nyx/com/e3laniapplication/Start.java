/*
 * Launches the home screen under Robolectric against the StubServer that ServerTest starts. It
 * waits until the feed list and the category list both have items, then lets late replies land.
 * Finally it dumps the visible view tree as indented text and renders the window to a PNG.
 */
package nyx.com.e3laniapplication;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import nyx.com.e3laniapplication.activities.main.SimpleMainActivity;

/**
 * The start command (README): Robolectric is the host. Runs the launcher against the stand-in server,
 * lets its first requests finish, prints what the screen shows and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Start extends ServerTest {
    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + server.getUrl());
        SimpleMainActivity a = Robolectric.buildActivity(SimpleMainActivity.class).setup().get();
        RecyclerView feed = a.findViewById(R.id.myRecyclerView);
        RecyclerView cats = a.findViewById(R.id.recyclerview1);
        // Polls the main looper until both adapters report at least one item, or fails after
        // waitFor's twenty seconds.
        waitFor(() -> feed.getAdapter().getItemCount() > 0 && cats.getAdapter().getItemCount() > 0);
        // The one-second sleep gives replies still in flight time to finish. waitFor(() -> true)
        // then idles the main looper once so their callbacks run before the screen is read.
        Thread.sleep(1000);
        waitFor(() -> true);
        View decor = a.getWindow().getDecorView();
        print(decor, "");
        // The bitmap takes the decor view's laid-out size, and drawing into it relies on the
        // NATIVE graphics mode set on the class.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/start.png");
    }

    private static void print(View v, String indent) {
        // A hidden or gone view is skipped along with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only non-empty text is printed, so views with blank text add no line.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + ((TextView) v).getText());
        // A RecyclerView prints its item count and then, being a ViewGroup, its laid-out children
        // as well.
        if (v instanceof RecyclerView)
            System.out.println(indent + "[list of " + ((RecyclerView) v).getAdapter().getItemCount() + "]");
        // Each level of depth adds two spaces of indent.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
