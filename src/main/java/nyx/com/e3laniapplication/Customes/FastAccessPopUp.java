package nyx.com.e3laniapplication.Customes;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialog;

import nyx.com.e3laniapplication.R;

/**
 * The options of an ad in the feed, titled with the ad's title. A tap closes the popup and
 * passes the option (1 open the ad, 2 share it, 3 its category) to btnClicked.
 */
public abstract class FastAccessPopUp extends AppCompatDialog {
    protected Activity c;

    public FastAccessPopUp(Activity context, String id, String title) {
        super(context);
        c = context;
        setTitle(title);
        LinearLayout options = new LinearLayout(context);
        options.setOrientation(LinearLayout.VERTICAL);
        options.setPadding(32, 16, 32, 16);
        int[] labels = {R.string.fast_access_open, R.string.share_post, R.string.fast_access_category};
        for (int i = 0; i < labels.length; i++) {
            // Options are numbered from 1 in the order of labels, so reordering labels changes
            // what each number means to btnClicked.
            final int option = i + 1;
            final Button button = new Button(context);
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every option closes the dialog before btnClicked runs.
                    dismiss();
                    btnClicked(button.getText().toString(), option, view);
                }
            });
            options.addView(button);
        }
        setContentView(options);
    }

    public abstract void btnClicked(String text, int option, View view);
}
