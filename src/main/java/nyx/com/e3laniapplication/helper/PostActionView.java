package nyx.com.e3laniapplication.helper;

import android.view.View;

/**
 * What a list row does when tapped: gets the row's value and its view.
 */
public abstract class PostActionView {
    /**
     * result is the row's value as text; v is the tapped row's view.
     */
    public abstract void doTask(String result, View v);
}
