/*
 * Builds the report dialog in code, with a vertical layout holding a reason field and a send
 * button under the report title. Subclasses supply yesClicked, which gets the ad id captured at
 * construction and the trimmed reason; c keeps the activity for their use.
 */
package nyx.com.e3laniapplication.Customes;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialog;

import nyx.com.e3laniapplication.R;

/**
 * Asks for the reason of a report on the ad with the given id; send passes the id and the
 * typed reason to yesClicked.
 */
public abstract class SearchPopup extends AppCompatDialog {
    protected Activity c;

    public SearchPopup(Activity context, final String id) {
        super(context);
        c = context;
        setTitle(R.string.report_title);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 16, 32, 16);
        final EditText reason = new EditText(context);
        reason.setHint(R.string.report_reason);
        layout.addView(reason);
        Button send = new Button(context);
        send.setText(R.string.report_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Send does not dismiss the dialog. A blank or whitespace-only reason reaches
                // yesClicked as an empty string.
                yesClicked(id, reason.getText().toString().trim());
            }
        });
        layout.addView(send);
        setContentView(layout);
    }

    public abstract void yesClicked(String id, String text);
}
