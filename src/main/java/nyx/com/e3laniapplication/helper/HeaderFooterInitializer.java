/*
 * Builds the bars in code and attaches them to an activity whose layout is already set. inflate
 * decides where the bars go. bar makes a row of equal-width white labels on the primary color.
 * target maps a tapped label to the screen it opens, and it reads the login state at tap time. The
 * tag on the footer is what marks a screen as already done.
 */
package nyx.com.e3laniapplication.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.accounts.LoginActivity;
import nyx.com.e3laniapplication.activities.accounts.ProfileActivity;
import nyx.com.e3laniapplication.activities.edits.SimpleSearchActivity;
import nyx.com.e3laniapplication.activities.infinites.CategoriesActivity;
import nyx.com.e3laniapplication.activities.infinites.SelectCatActivity;
import nyx.com.e3laniapplication.activities.main.SimpleMainActivity;

/**
 * Adds the app's bottom navigation (home, categories, sell, search, account) to a screen, and
 * with withHeader a bar with the app's name on top, for screens without a toolbar. With a
 * container they go inside its content, otherwise around the screen's layout. A screen gets
 * them once.
 */
public class HeaderFooterInitializer {
    private static final String TAG = "header_footer";

    public static void inflate(final Activity activity, boolean withHeader, NestedScrollView container) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // With no child, setContentView has not run yet. A view tagged TAG means the footer is
        // already present. In both cases the call adds nothing, so calling it twice is harmless.
        if (content.getChildCount() == 0 || content.findViewWithTag(TAG) != null)
            return;
        ViewGroup target;
        if (container != null) {
            // The scroll view's first child is cast to ViewGroup, so it must be a layout or this
            // throws. The bars are added inside it and therefore scroll with the content.
            target = (ViewGroup) container.getChildAt(0);
        } else {
            View layout = content.getChildAt(0);
            // The layout is taken out of content and placed in a vertical frame. Height 0 with
            // weight 1 lets it fill whatever space the bars leave.
            content.removeView(layout);
            LinearLayout frame = new LinearLayout(activity);
            frame.setOrientation(LinearLayout.VERTICAL);
            frame.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            content.addView(frame);
            target = frame;
        }
        // Index 0 puts the header above everything else. Its one label, app_name, matches no case
        // in target, so tapping it falls through to the home screen.
        if (withHeader)
            target.addView(bar(activity, new int[]{R.string.app_name}), 0);
        View footer = bar(activity, new int[]{R.string.nav_home, R.string.all_categories, R.string.nav_sell, R.string.nav_search, R.string.nav_account});
        // Only the footer is tagged, and that tag is the mark the next call checks.
        footer.setTag(TAG);
        target.addView(footer);
    }

    private static LinearLayout bar(final Activity activity, int[] labels) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundResource(R.color.colorPrimary);
        for (final int label : labels) {
            TextView item = new TextView(activity);
            item.setText(label);
            item.setTextColor(Color.WHITE);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 24, 0, 24);
            // label is captured separately for each item, so every tap resolves its own
            // destination at the moment it is tapped.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(target(activity, label));
                }
            });
            // Width 0 with weight 1 gives each label an equal share of the row; the five footer
            // labels take a fifth each.
            bar.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return bar;
    }

    private static Intent target(Activity activity, int label) {
        // Read on every tap, so logging in or out after the bars were built still changes where
        // sell and account lead.
        boolean loggedIn = SharedPrefManager.getInstance(activity).IsUserLoggedIn();
        // The label's own text is sent as "name", with "par" set to -1.
        if (label == R.string.all_categories)
            return new Intent(activity, CategoriesActivity.class).putExtra("par", -1).putExtra("name", activity.getString(label));
        // Sell and account send a logged-out user to LoginActivity instead of their own screens.
        if (label == R.string.nav_sell)
            return new Intent(activity, loggedIn ? SelectCatActivity.class : LoginActivity.class);
        if (label == R.string.nav_search)
            return new Intent(activity, SimpleSearchActivity.class);
        if (label == R.string.nav_account)
            return new Intent(activity, loggedIn ? ProfileActivity.class : LoginActivity.class);
        // Every other label, including home and the header's app_name, returns home. CLEAR_TOP
        // with SINGLE_TOP reuses a home screen already in the task instead of stacking a new one.
        return new Intent(activity, SimpleMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
}
