/*
 * Adapter that turns a list of ad previews into feed rows: onCreateViewHolder inflates one post
 * layout per row, and onBindViewHolder fills it with title, badges, contact and options buttons, a
 * shortened description, price, a picture grid sized to the ad's picture count, and on every fifth
 * row a market preview. Likes go from the row's button through fav, which restyles the button and
 * sends a Retrofit request; the single updating flag is shared by all rows, so only one like
 * request is sent at a time. The class is abstract: a subclass supplies imageClicked to handle
 * taps on grid pictures.
 */
package nyx.com.e3laniapplication.Adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import nyx.com.e3laniapplication.Customes.FastAccessPopUp;
import nyx.com.e3laniapplication.Models.MarketPreview;
import nyx.com.e3laniapplication.Models.RetrofitModels.AdPreview;
import nyx.com.e3laniapplication.Models.RetrofitModels.ResultWithToken;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.accounts.LoginActivity;
import nyx.com.e3laniapplication.activities.details.market.MarketActivity;
import nyx.com.e3laniapplication.activities.details.posts.PostActivity;
import nyx.com.e3laniapplication.activities.infinites.CategoryAdsActivity;
import nyx.com.e3laniapplication.activities.infinites.SelectCatForMarketCreation;
import nyx.com.e3laniapplication.activities.loadings.GlobalLoading;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;
import nyx.com.e3laniapplication.api.APIUrl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RecyclerViewAdapterForAdsV2 extends RecyclerView.Adapter {

/**
 * Raw list read by position; every element must be an AdPreview, because onBindViewHolder casts it
 * without checking.
 */
ArrayList cats;
/**
 * Used to inflate the picture and market grids, resolve colors and strings, and start every
 * activity launched from a row.
 */
public Activity context;
/**
 * Shared with the caller and filtered in place on each bind, so its size and indices can shrink
 * while the adapter is in use.
 */
LinkedList<MarketPreview> marketPreviews;

/**
 * One gate for the whole adapter rather than per row: it is true from the moment fav enqueues a
 * request until that request's callback runs.
 */
boolean updating = false;

/**
 * The lists are kept by reference. Binding drops the previews that lack a picture from the
 * caller's marketPreviews; every fifth row shows the preview at its own index.
 */
public RecyclerViewAdapterForAdsV2(ArrayList horizontalList, Activity context, LinkedList<MarketPreview> market) {
    cats = horizontalList;
    this.context = context;
    marketPreviews = market;
}

/**
 * Every row uses the same layout; MyView looks up the child views once, so binding does not need
 * to search for them again.
 */
@Override
public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_post_layout_v2, parent, false);


    return new MyView(itemView);

}

/**
 * Orange tint with bold text marks a liked button, and primary color with normal weight marks an
 * unliked one.
 */
void changeLikeButtonStatus(boolean liked, Button button) {

    if (liked) {

        // Text color and typeface are set inside the loop, so a button with no compound drawables
        // keeps its text style unchanged.
        for (Drawable drawable : button.getCompoundDrawables()) {
            if (drawable != null) {

                // mutate gives this button its own drawable state, so the tint does not spread to
                // other buttons that load the same drawable resource.
                Drawable tintedDrawable = DrawableCompat.wrap(drawable.mutate());
                DrawableCompat.setTint(tintedDrawable, ContextCompat.getColor(context, R.color.colorOrange));
                button.setTextColor(ContextCompat.getColor(context, R.color.colorOrange));
                button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }
    } else {
        for (Drawable drawable : button.getCompoundDrawables()) {
            if (drawable != null) {

                Drawable tintedDrawable = DrawableCompat.wrap(drawable.mutate());
                DrawableCompat.setTint(tintedDrawable, ContextCompat.getColor(context, R.color.colorPrimary));
                button.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                button.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
    }
}


/**
 * Rows are recycled, so each visible property is set on both branches (shown or hidden, listener
 * set or cleared) to overwrite whatever the previous ad left in the holder.
 */
@Override
public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {

    // A ClassCastException here means the list holds something other than an AdPreview at this
    // position.
    final AdPreview p = (AdPreview) cats.get(position);

    final MyView holder = (MyView) holder1;

    // Each bind clears the shared request flag, so after any rebind a like can be sent again even
    // if an earlier request has not returned.
    updating = false;
    holder.titleText.setText(p.getTitle());

    // ad_type must be a numeric string, or parseInt throws. Any value above 0 shows the featured
    // mark, and a recycled row hides it again for other ads.
    if (Integer.parseInt(p.getAd_type()) > 0) {
        holder.featured.setVisibility(View.VISIBLE);
    } else {
        holder.featured.setVisibility(View.GONE);
    }

    // A null market id or "-1" hides the market icon. Any other value must parse as an int, or the
    // click handler throws when it builds the loading intent.
    if (p.full.getMarket_id() != null && !p.full.getMarket_id().equals("-1")) {

        holder.in_market.setVisibility(View.VISIBLE);
        holder.in_market.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GlobalLoading.class);
                intent.putExtra("w", 6);
                // The loading screen receives a mode value of 6 together with the market id as an
                // int.
                intent.putExtra("id", Integer.parseInt(p.full.getMarket_id()));
                context.startActivity(intent);

            }
        });


    } else {
        holder.in_market.setVisibility(View.GONE);
    }
    // Details and the attribute string are joined by a blank line. Both the shortened and the full
    // description are taken from this one string.
    final String MyStringOfDetails = p.full.getDetails() + "\n\n" + p.full.getAttsString();

    // Phone must not be null, because trim is called on it. An empty or all-blank phone makes the
    // button INVISIBLE, so it still takes up its space in the row.
    if (p.full.getPhone().trim().equals("")) {
        holder.whatsapp.setVisibility(View.INVISIBLE);
    } else {
        holder.whatsapp.setVisibility(View.VISIBLE);
        holder.whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostActivity.accion_abrir_whatsapp(p.full.getPhone(), context);
            }
        });
    }

    holder.info.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The popup reports the chosen action as a number: 1 opens the full post, 2 shares a
            // link, and 3 lists ads of the same category. Each check is a separate if, so an
            // unknown option does nothing.
            new FastAccessPopUp(context, p.getId(), p.getTitle()) {


                @Override
                public void btnClicked(String text, int option, View view) {


                    // The category screen receives the parent category id and the post category as
                    // strings, along with the ad title as its name.
                    if (option == 3) {
                        Intent intent = new Intent(c, CategoryAdsActivity.class);
                        intent.putExtra("par", String.valueOf(p.getCat_id()));
                        intent.putExtra("cat", String.valueOf(p.getPost_cat()));
                        intent.putExtra("name", p.getTitle());
                        context.startActivity(intent);

                    }

                    // The full ad object is passed whole as an extra, so PostActivity does not
                    // need to fetch it again.
                    if (option == 1) {
                        Intent selectedImages = new Intent(context, PostActivity.class);
                        selectedImages.putExtra("post", p.full);
                        context.startActivity(selectedImages);

                    }

                    // The share text is the translated "check" prefix, the ad title, a site label
                    // and a details URL ending in the ad id, sent through the system chooser.
                    if (option == 2) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        final String link = "\r\n" + APIUrl.SERVER + "w/details.php?id=" + p.getId();
                        final String shareMessage = context.getString(R.string.check) + " " + p.getTitle() + " " + context.getString(R.string.on_e3lani) + " \r\n" + context.getString(R.string.on_this_url) + link;
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_post));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_via)));
                    }


                }
            }.show();
        }
    });


    // Splitting on single spaces counts words the same way the indexOf loop below finds spaces.
    // Newlines are not split points, so the words on either side of the blank line count as one
    // part.
    String[] parts = MyStringOfDetails.split(" ");

    holder.time.setText(p.getCreation_date() + " . " + p.getCity());

    // Long descriptions are cut after 20 words and expanded on tap
    if (parts.length > 20) {
        int i = 0;
        int start = 0;
        while (i < 20) {

            // After the loop, start is one past the 20th space. For "w1 w2 … w25" it points at the
            // first letter of w21.
            start = MyStringOfDetails.indexOf(' ', start) + 1;
            i++;
        }

        // start - 1 is the index of the 20th space, so the cut keeps exactly w1 through w20, with
        // no trailing space.
        final String reallyShort = MyStringOfDetails.substring(0, start - 1);

        // Newlines become <br /> because Html.fromHtml would otherwise collapse them. A grey label
        // after the ellipsis invites the tap that expands the text.
        holder.desc.setText(Html.fromHtml(reallyShort.replace("\n", "<br />") + " ...<font color=#cccccc>" + "قراءة المزيد" + "</font>"));

        holder.desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expansion shows plain text, not HTML, so the full description keeps its newlines
                // as they are.
                holder.desc.setText(MyStringOfDetails);
            }
        });

    } else {
        holder.desc.setText(MyStringOfDetails);
        // The listener is cleared so a short description does not keep the expand handler left by
        // a longer ad in the same recycled row.
        holder.desc.setOnClickListener(null);
    }


    holder.views.setText(p.getNum_views() + "");

    // A price of "-1", "0", or blank (after trimming) hides the price view. Any other value, for
    // example "1500", is shown as "1500" followed by a space and the currency string.
    if (p.getPrice().trim().equals("-1")) {
        holder.PriceText.setVisibility(View.GONE);
    } else if (p.getPrice().trim().equals("0") || p.getPrice().trim().equals("")) {
        holder.PriceText.setVisibility(View.GONE);

    } else {
        holder.PriceText.setVisibility(View.VISIBLE);
        holder.PriceText.setText(p.getPrice() + " "+context.getString(R.string.s_p));
    }
    // Zero pictures matches none of the branches below, so the grid stays empty after it is
    // cleared.
    int numImages = p.full.getPics().size();


    // fav's boolean result decides whether the model's liked state changes, so the next tap sends
    // the opposite request only after one was actually sent.
    holder.like.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The model's liked flag is flipped only when fav sends the request, not when it returns
            // early because a request is pending or the user is logged out.
            if (p.full.isLiked()) {
                if (fav(holder.like, p.getId(), "dislike"))
                    p.full.setLiked(false);

            } else {
                if (fav(holder.like, p.getId(), "like"))
                    p.full.setLiked(true);
            }
        }
    });

    try {

        // inflate with a root attaches to that root and returns it, so each v below is
        // images_holder itself. Clearing it first ensures findViewById finds only the freshly
        // inflated grid's cells.
        holder.images_holder.removeAllViews();
        if (numImages == 1) {
            // With one or three pictures, the large first cell loads the full media URL through a
            // controller. All other cells load thumbnail URLs.
            View v = context.getLayoutInflater().inflate(R.layout.images_grid_1, holder.images_holder);

            // setOldController lets Fresco reuse the drawee's existing controller when a recycled
            // row is bound again.
            ImageRequest request2 = ImageRequestBuilder.newBuilderWithSource(Uri.parse(p.full.getPics().get(0).getMedia_url()))
                    .build();
            ((SimpleDraweeView) v.findViewById(R.id.pic_1)).setController(
                    Fresco.newDraweeControllerBuilder()
                            .setOldController(((SimpleDraweeView) v.findViewById(R.id.pic_1)).getController())
                            .setImageRequest(request2)
                            .build());


            v.findViewById(R.id.pic_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClicked(position, 0);
                }
            });
        } else if (numImages == 2) {
            // Each cell's listener passes the ad position and the picture's index in the ad's
            // list, 0 through 4.
            View v = context.getLayoutInflater().inflate(R.layout.images_grid_2, holder.images_holder);
            ((SimpleDraweeView) v.findViewById(R.id.pic_1)).setImageURI(Uri.parse(p.full.getPics().get(0).getThumb_url()));
            ((SimpleDraweeView) v.findViewById(R.id.pic_2)).setImageURI(Uri.parse(p.full.getPics().get(1).getThumb_url()));
            v.findViewById(R.id.pic_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClicked(position, 0);
                }
            });
            v.findViewById(R.id.pic_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClicked(position, 1);
                }
            });
        } else if (numImages == 3) {
            View v = context.getLayoutInflater().inflate(R.layout.images_grid_3, holder.images_holder);
            // Logs the first thumbnail URL under the "ThUMB" tag when the row has three pictures.
            Log.d("ThUMB",p.full.getPics().get(0).getThumb_url());

            ImageRequest request2 = ImageRequestBuilder.newBuilderWithSource(Uri.parse(p.full.getPics().get(0).getMedia_url()))
                    .build();
            ((SimpleDraweeView) v.findViewById(R.id.pic_1)).setController(
                    Fresco.newDraweeControllerBuilder()
                            .setOldController(((SimpleDraweeView) v.findViewById(R.id.pic_1)).getController())
                            .setImageRequest(request2)
                            .build());

            ((SimpleDraweeView) v.findViewById(R.id.pic_2)).setImageURI(Uri.parse(p.full.getPics().get(1).getThumb_url()));
            ((SimpleDraweeView) v.findViewById(R.id.pic_3)).setImageURI(Uri.parse(p.full.getPics().get(2).getThumb_url()));
            v.findViewById(R.id.pic_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClicked(position, 0);
                }
            });
            v.findViewById(R.id.pic_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClicked(position, 1);
                }
            });
            v.findViewById(R.id.pic_3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClicked(position, 2);
                }
            });
        } else if (numImages == 4) {
            View v = context.getLayoutInflater().inflate(R.layout.images_grid_4, holder.images_holder);
            ((SimpleDraweeView) v.findViewById(R.id.pic_1)).setImageURI(Uri.parse(p.full.getPics().get(0).getThumb_url()));
            ((SimpleDraweeView) v.findViewById(R.id.pic_2)).setImageURI(Uri.parse(p.full.getPics().get(1).getThumb_url()));
            ((SimpleDraweeView) v.findViewById(R.id.pic_3)).setImageURI(Uri.parse(p.full.getPics().get(2).getThumb_url()));
            ((SimpleDraweeView) v.findViewById(R.id.pic_4)).setImageURI(Uri.parse(p.full.getPics().get(3).getThumb_url()));
            v.findViewById(R.id.pic_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClicked(position, 0);
                }
            });
            v.findViewById(R.id.pic_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClicked(position, 1);
                }
            });
            v.findViewById(R.id.pic_3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClicked(position, 2);
                }
            });
            v.findViewById(R.id.pic_4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClicked(position, 3);
                }
            });
        } else if (numImages == 5) {
            View v = context.getLayoutInflater().inflate(R.layout.images_grid_5, holder.images_holder);
            ((SimpleDraweeView) v.findViewById(R.id.pic_1)).setImageURI(Uri.parse(p.full.getPics().get(0).getThumb_url()));
            ((SimpleDraweeView) v.findViewById(R.id.pic_2)).setImageURI(Uri.parse(p.full.getPics().get(1).getThumb_url()));
            ((SimpleDraweeView) v.findViewById(R.id.pic_3)).setImageURI(Uri.parse(p.full.getPics().get(2).getThumb_url()));
            ((SimpleDraweeView) v.findViewById(R.id.pic_4)).setImageURI(Uri.parse(p.full.getPics().get(3).getThumb_url()));
            ((SimpleDraweeView) v.findViewById(R.id.pic_5)).setImageURI(Uri.parse(p.full.getPics().get(4).getThumb_url()));
            v.findViewById(R.id.pic_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClicked(position, 0);
                }
            });
            v.findViewById(R.id.pic_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClicked(position, 1);
                }
            });
            v.findViewById(R.id.pic_3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClicked(position, 2);
                }
            });
            v.findViewById(R.id.pic_4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClicked(position, 3);
                }
            });
            v.findViewById(R.id.pic_5).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClicked(position, 4);
                }
            });
        } else if (numImages > 5) {
            // More than five pictures reuses the five-cell layout and shows a counter of the
            // hidden ones: eight pictures show "+3".
            View v = context.getLayoutInflater().inflate(R.layout.images_grid_5, holder.images_holder);
            TextView extra = v.findViewById(R.id.extra_count);
            extra.setVisibility(View.VISIBLE);
            extra.setText("+" + (numImages - 5));
            ((SimpleDraweeView) v.findViewById(R.id.pic_1)).setImageURI(Uri.parse(p.full.getPics().get(0).getThumb_url()));
            ((SimpleDraweeView) v.findViewById(R.id.pic_2)).setImageURI(Uri.parse(p.full.getPics().get(1).getThumb_url()));
            ((SimpleDraweeView) v.findViewById(R.id.pic_3)).setImageURI(Uri.parse(p.full.getPics().get(2).getThumb_url()));
            ((SimpleDraweeView) v.findViewById(R.id.pic_4)).setImageURI(Uri.parse(p.full.getPics().get(3).getThumb_url()));
            ((SimpleDraweeView) v.findViewById(R.id.pic_5)).setImageURI(Uri.parse(p.full.getPics().get(4).getThumb_url()));
            v.findViewById(R.id.pic_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClicked(position, 0);
                }
            });
            v.findViewById(R.id.pic_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClicked(position, 1);
                }
            });
            v.findViewById(R.id.pic_3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClicked(position, 2);
                }
            });
            v.findViewById(R.id.pic_4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClicked(position, 3);
                }
            });
            // In this layout the counter label, not the fifth cell, carries the index-4 tap. The
            // fifth picture is shown but has no listener of its own.
            extra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageClicked(position, 4);
                }
            });
        }

    } catch (Exception ec) {

    }


    // Cleared on every bind so a recycled row that showed a market preview does not keep it when
    // its new position is not a fifth row.
    holder.extra_container.removeAllViews();
    // Drop market previews that lack any of the four pictures
    for (Iterator<MarketPreview> it = marketPreviews.iterator(); it.hasNext(); ) {
        MarketPreview preview = it.next();
        if (preview.getPic1().equals("") || preview.getPic2().equals("") ||
                preview.getPic3().equals("") || preview.getPic4().equals(""))
            it.remove();
    }
    // Every fifth ad gets a market preview below it; the same row always gets the same preview.
    if (position > 0 && position % 5 == 0 && marketPreviews.size() >= position / 5) {

        // Row 5 shows preview 0, and row 10 shows preview 1 if the filtered list has at least two
        // entries. Row 0 never shows one.
        final MarketPreview m = marketPreviews.get(position / 5 - 1);
        // Inflating into extra_container attaches the market grid there and returns the container,
        // which the lookups below search.
        View v = context.getLayoutInflater().inflate(R.layout.market_grid_4, holder.extra_container);
        ((TextView) v.findViewById(R.id.title)).setText(m.getName());

        if (!m.getPic1().equals(""))
            ((SimpleDraweeView) v.findViewById(R.id.pic_1)).setImageURI(Uri.parse(m.getPic1()));
        if (!m.getPic2().equals(""))
            ((SimpleDraweeView) v.findViewById(R.id.pic_2)).setImageURI(Uri.parse(m.getPic2()));
        if (!m.getPic3().equals(""))
            ((SimpleDraweeView) v.findViewById(R.id.pic_3)).setImageURI(Uri.parse(m.getPic3()));
        if (!m.getPic4().equals(""))
            ((SimpleDraweeView) v.findViewById(R.id.pic_4)).setImageURI(Uri.parse(m.getPic4()));
        v.findViewById(R.id.go_to_market).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, MarketActivity.class);
                intent.putExtra("market", m.getMarket());
                context.startActivity(intent);
            }
        });
        // A logged-in user confirms a notice before going to category selection for a new market.
        // A logged-out user sees a toast and is sent to login.
        v.findViewById(R.id.go_open_market).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SharedPrefManager.getInstance(context).IsUserLoggedIn()){
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.e3lani_markets)
                            .setMessage(R.string.market_post_declaimer)
                            .setIcon(android.R.drawable.ic_menu_info_details)
                            .setPositiveButton(R.string.open_market, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    context.startActivity(new Intent(context, SelectCatForMarketCreation.class));
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
                }
                else {
                    Toast.makeText(context,R.string.login_to_open_market,Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

    }



    // A row recycled from a liked ad carries its orange style, so an unliked ad gets the unliked
    // style instead.
    if (p.full.isLiked()) {
        // Only the text color and weight are set for a liked ad, and the compound drawable tints
        // are left as they are.
        holder.like.setTextColor(context.getResources().getColor(R.color.colorOrange));
        Typeface face = Typeface.defaultFromStyle(Typeface.BOLD);
        holder.like.setTypeface(face);
    } else if (holder.like.getCurrentTextColor() == ContextCompat.getColor(context, R.color.colorOrange)) {
        changeLikeButtonStatus(false, holder.like);
    }


}

/**
 * Sends a like or dislike for one ad and tells whether it was sent. Calls made while a request is
 * in flight are dropped. A logged-out user is sent to login instead. The button tint changes before
 * the request is sent and is not reverted by either callback.
 */
public boolean fav(final View v, String id, String target) {
    // While a request is pending, taps return false at once, and the caller then leaves the
    // model's liked state unchanged.
    if (updating)
        return false;
    if (!SharedPrefManager.getInstance(context).IsUserLoggedIn()) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        return false;
    } else {


        // v must be a Button, because it is cast for restyling. The new style reflects the
        // requested state before the server answers.
        changeLikeButtonStatus(target.equals("like"), (Button) v);
        // The request carries the ad id, the stored user's id and token, and target ("like" or
        // "dislike"), all read from SharedPrefManager at call time.
        Call<ResultWithToken> call =
                ConnectionUtils.getServiceInstance().adInFavourite(id
                        , SharedPrefManager.getInstance(context).getUser().getUser_id()
                        , SharedPrefManager.getInstance(context).getUser().getToken(), target);
        // The flag is set before enqueue, so a second tap that arrives before any callback finds
        // it already raised.
        updating = true;
        call.enqueue(new Callback<ResultWithToken>() {
            @Override
            public void onResponse(Call<ResultWithToken> call, Response<ResultWithToken> response) {
                // Any response, whatever its HTTP status or body, only releases the gate. The
                // result is not read.
                updating = false;
            }

            @Override
            public void onFailure(Call<ResultWithToken> call, Throwable t) {

                // A network failure also releases the gate and re-enables the button that started
                // the request.
                updating = false;
                v.setEnabled(true);

            }
        });
        return true;
    }
}


/**
 * The row count follows the ad list alone. Market previews appear inside existing rows and add no
 * rows.
 */
@Override
public int getItemCount() {
    return cats.size();
}

/**
 * Subclasses receive the adapter position and the tapped picture's index in that ad's picture
 * list, 0 to 4. Index 4 can come from the overflow counter when there are more than five pictures.
 */
abstract public void imageClicked(int pos, int num_image);

/**
 * Holds the row's child views found once at creation. The fields are public, so the adapter sets
 * them directly while binding.
 */
public class MyView extends RecyclerView.ViewHolder {
    public TextView titleText, PriceText, desc, views, time;
    public Button like, whatsapp, chat;


    public ImageView info, featured, in_market;
    public LinearLayout images_holder, extra_container;

    /**
     * The ids are looked up in single_post_layout_v2; a missing id leaves its field null, and
     * binding that field then throws.
     */
    public MyView(View view) {
        super(view);

        titleText = (TextView) view.findViewById(R.id.title);
        PriceText = (TextView) view.findViewById(R.id.price);
        desc = (TextView) view.findViewById(R.id.desc);
        views = (TextView) view.findViewById(R.id.num_views);
        time = (TextView) view.findViewById(R.id.time);
        like = (Button) view.findViewById(R.id.go_like);
        whatsapp = (Button) view.findViewById(R.id.go_whatsapp);
        chat = (Button) view.findViewById(R.id.go_chat);
        info = (ImageView) view.findViewById(R.id.options);
        featured = (ImageView) view.findViewById(R.id.featured);
        in_market = (ImageView) view.findViewById(R.id.in_market);
        images_holder = (LinearLayout) view.findViewById(R.id.images_container);
        extra_container = (LinearLayout) view.findViewById(R.id.extra_container);


    }
}
}
