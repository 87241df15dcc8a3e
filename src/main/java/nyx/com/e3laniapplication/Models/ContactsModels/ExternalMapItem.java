/*
 * Contact item whose click opens MapsActivity, passing the two coordinates taken from the value
 * string as the string extras "x" and "y" without converting them to numbers.
 */
package nyx.com.e3laniapplication.Models.ContactsModels;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import nyx.com.e3laniapplication.activities.details.market.MapsActivity;

public class ExternalMapItem extends ContactItem  {
    public ExternalMapItem(String id, String icon, String name, String value, String details) {
        super(id, icon, name, value, details);
    }

    @Override
    public View.OnClickListener doAction(final Activity activity) {

        return new View.OnClickListener() {
            public void onClick(View v) {

                // value holds "x y" coordinates separated by a space
                String coordinates=getValue().trim();
                // After the whole value is trimmed it is split on single spaces, so "33.5 36.3"
                // gives x "33.5" and y "36.3". A value with no space throws
                // ArrayIndexOutOfBoundsException on the next line.
                String xV = coordinates.split(" ")[0].trim();
                String yV = coordinates.split(" ")[1].trim();
                Intent intent = new Intent(activity, MapsActivity.class);
                intent.putExtra("x", xV);
                intent.putExtra("y", yV);
                activity.startActivity(intent);

            }
        };
    }
}
