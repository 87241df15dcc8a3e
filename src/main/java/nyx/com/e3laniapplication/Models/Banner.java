/*
 * Models a promotional banner with a picture, a link, a slider type and a target, read either from
 * arguments or from a JSON object. Its click listener decides at click time where the banner
 * leads. For the banner and timeline slider types, target "5000" opens the loading screen with a
 * numeric id and target "6000" opens the company screen. Every other combination opens the link as
 * a URI, trying Chrome first and then any app that can view it.
 */
package nyx.com.e3laniapplication.Models;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import nyx.com.e3laniapplication.activities.details.CompanyActivity;
import nyx.com.e3laniapplication.activities.loadings.GlobalLoading;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner
{

    /**
     * Slider type codes that are compared against the type field in getClickActionForSlider; only
     * BANNER_SLIDER and TIMELINE_SLIDER get in-app routing, and all others fall through to the
     * browser path.
     */
    public static final String BANNER_SLIDER = "400";
    public static final String CATEGORY_SLIDER = "300";
    public static final String MARKETS_SLIDER = "200";
    public static final String TIMELINE_SLIDER = "100";

    public static String getCategorySlider() {
        return CATEGORY_SLIDER;
    }

    public static String getTimelineSlider() {
        return TIMELINE_SLIDER;
    }

    public static String getMarketsSlider() {
        return MARKETS_SLIDER;
    }

    private String pic;
    private String url;
    private String type;
    private String target;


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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }



    public Banner(String pic, String url, String type, String target) {
        this.pic = pic;
        this.url = url;
        this.type = type;
        this.target = target;
    }


    /**
     * All four keys are read with getString, so a missing key throws JSONException and no Banner
     * is built.
     */
    public Banner(JSONObject json) throws JSONException {
        this.pic = json.getString("banner_url");
        this.url = json.getString("banner_link");
        this.type = json.getString("banner_type");
        this.target = json.getString("banner_target");
    }


    /**
     * The listener keeps the context and reads the type, target and url fields only when clicked,
     * so setter calls made after the listener was built still change where it leads.
     */
    public View.OnClickListener getClickActionForSlider(final Context context) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("clicking : "+type+" " + target+" " + url);
                // A link that is empty or only whitespace makes the click do nothing.
                if(url.trim().equals(""))
                    return;

                if(type.equals(BANNER_SLIDER))
                {
                    // Target "5000" opens the market whose id is the trimmed link.
                    if(target.equals("5000"))
                    {
                        Intent intent = new Intent(context, GlobalLoading.class);
                        intent.putExtra("w", 6);
                        // The link is parsed as a whole number, so "42" becomes id 42; a
                        // non-numeric link makes parseInt throw NumberFormatException outside the
                        // try block below, so it leaves onClick.
                        intent.putExtra("id", Integer.parseInt(url.trim()));
                        context.startActivity(intent);
                        return;
                    }else if(target.equals("6000"))
                    {
                        // Target "6000" passes the trimmed link as a string id, along with an
                        // empty url extra.
                        Intent intent = new Intent(context, CompanyActivity.class);
                        intent.putExtra("id", url.trim());
                        intent.putExtra("url", "");
                        context.startActivity(intent);
                        return;
                    }

                }else if(type.equals(TIMELINE_SLIDER))
                {
                    if(target.equals("5000"))
                    {
                        Intent intent = new Intent(context, GlobalLoading.class);
                        intent.putExtra("w", 6);
                        intent.putExtra("id", Integer.parseInt(url.trim()));
                        context.startActivity(intent);
                        return;
                    }else if(target.equals("6000"))
                    {
                        Intent intent = new Intent(context, CompanyActivity.class);
                        intent.putExtra("id", url.trim());
                        intent.putExtra("url", "");
                        // Unlike the banner-slider branch, the timeline branch starts the company
                        // screen in a new task and clears that task's existing activities.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                        return;
                    }
                }

                // This is reached for any other type or target, for example type "300" with target
                // "5000", and it opens the untrimmed link as a URI.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK lets the start succeed when the context is not an Activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setPackage("com.android.chrome");
                    try {
                        context.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // Chrome is probably not installed
                        // Try with the default browser
                        i.setPackage(null);
                        context.startActivity(i);
                    }
                } catch (Exception e) {
                    // Any failure in the block above, including a failed fallback start, is shown
                    // to the user as a short toast with the exception message.
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }


            }
        };
    }

}
