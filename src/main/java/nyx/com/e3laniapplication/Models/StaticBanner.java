/*
 * Models a static banner read from JSON: "contents" becomes the picture, "target_type" the type
 * and "target_id" the target. getClickAction turns the type into a listener. Type "2" and type "3"
 * open the loading screen with a numeric id but different "w" extras, type "8" opens the company
 * screen, and type "6" opens the target as a URI in Chrome or any viewer app.
 */
package nyx.com.e3laniapplication.Models;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import nyx.com.e3laniapplication.activities.details.CompanyActivity;
import nyx.com.e3laniapplication.activities.loadings.GlobalLoading;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticBanner
{
    private String pic;

    private String type;
    private String target;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    // Builds the click action for the banner's target type; unknown types get no action
    public View.OnClickListener getClickAction(final Context context) {

        // The type is checked once, when the listener is built, so a later setType does not change
        // the kind of listener already returned; the target, however, is read at click time.
        if(type.equals("2"))
        {
            return  new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each branch ignores an empty or whitespace-only target.
                    if(target.trim().equals(""))
                        return;
                    Intent intent = new Intent(context, GlobalLoading.class);
                    intent.putExtra("w", 3);
                    // Unlike the blank check, parseInt gets the untrimmed target, so a target such
                    // as " 42" throws NumberFormatException.
                    intent.putExtra("id", Integer.parseInt(target));
                    context.startActivity(intent);
                }
            };

        } else if(type.equals("3")) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(target.trim().equals(""))
                        return;
                    Intent intent = new Intent(context, GlobalLoading.class);
                    intent.putExtra("w", 6);
                    intent.putExtra("id", Integer.parseInt(target));
                    context.startActivity(intent);
                }
            };
        } else if(type.equals("8")) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(target.trim().equals(""))
                        return;
                    Intent intent = new Intent(context, CompanyActivity.class);
                    // The company screen gets the trimmed target as a string id and an empty url.
                    intent.putExtra("id", target.trim());
                    intent.putExtra("url", "");
                    context.startActivity(intent);
                }
            };
        } else if(type.equals("6")) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(target.trim().equals(""))
                        return;
                    // The untrimmed target is parsed as a URI and started in a new, cleared task.
                    // The fallback start has no catch of its own, so if no app can handle the URI
                    // the exception leaves onClick.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.setPackage("com.android.chrome");
                    try {
                        context.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // Chrome is probably not installed
                        // Try with the default browser
                        i.setPackage(null);
                        context.startActivity(i);
                    }

                }
            };
        }
        return null;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public StaticBanner(JSONObject json) throws JSONException {
        this.pic = json.getString("contents");
        this.type = json.getString("target_type");
        this.target = json.getString("target_id");
    }
}
