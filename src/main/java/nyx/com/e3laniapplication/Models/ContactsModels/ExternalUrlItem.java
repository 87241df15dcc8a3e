/*
 * Contact item whose click opens the value as a web address. Values containing "facebook" are sent
 * out as an ACTION_VIEW intent for the system to resolve, and all other values open inside
 * WebViewActivity through the "website_address" extra.
 */
package nyx.com.e3laniapplication.Models.ContactsModels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import nyx.com.e3laniapplication.activities.external.WebViewActivity;

public class ExternalUrlItem extends ContactItem {
    public ExternalUrlItem(String id, String icon, String name, String value, String details) {
        super(id, icon, name, value, details);
    }

    /**
     * Looks up the package com.facebook.katana, but the success branch and the exception branch
     * build the same ACTION_VIEW intent for url, so the result does not depend on whether that
     * package is found.
     */
    private Intent getOpenFacebookIntent(Context context,String url) {

        try {
            context.getPackageManager()
                    .getPackageInfo("com.facebook.katana", 0)
            ;
            return new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
        }
    }

    @Override
    public View.OnClickListener doAction(final Activity activity) {

        return new View.OnClickListener() {
            public void onClick(View v) {

                if (getValue().contains("facebook") ) {
                    activity.startActivity(getOpenFacebookIntent(activity,getValue()));
                } else {
                    Intent intent = new Intent(activity,WebViewActivity.class);
                    intent.putExtra("website_address", getValue());
                    activity.startActivity(intent);
                }

            }
        };
    }
}
