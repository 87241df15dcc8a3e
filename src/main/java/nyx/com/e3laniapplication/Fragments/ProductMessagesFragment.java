/*
 * Declares a fragment with only a public no-argument constructor and no layout.
 */
package nyx.com.e3laniapplication.Fragments;

import androidx.fragment.app.Fragment;

public class ProductMessagesFragment extends Fragment {
    public ProductMessagesFragment() {
    }
}
