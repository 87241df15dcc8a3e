/*
 * Shows one ad, received as a serialized FullPost, and wires its actions. onCreate fills the
 * layout with the ad's text, price, address, pictures, attributes and related ads. It then
 * attaches handlers for editing, liking, sharing, reporting, calling, WhatsApp, chat, rating and
 * opening the market. The picture URLs are copied into two parallel arrays that the click handlers
 * later hand to a full-screen pager dialog. Server calls go through ConnectionUtils with the user
 * id and token stored in SharedPrefManager. fav and rate share the isUpdating flag, so while one
 * request is pending any new like or rating request is dropped.
 */
package nyx.com.e3laniapplication.activities.details.posts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.ProductPropertiesAdapter;
import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForAds;
import nyx.com.e3laniapplication.Adapters.SlidingImage_Adapter;
import nyx.com.e3laniapplication.Customes.SearchPopup;
import nyx.com.e3laniapplication.Customes.Utils;
import nyx.com.e3laniapplication.Models.AdAttributeNoTransit;
import nyx.com.e3laniapplication.Models.RetrofitModels.FullPost;
import nyx.com.e3laniapplication.Models.RetrofitModels.ResultWithToken;
import nyx.com.e3laniapplication.Models.RetrofitModels.UserCreationResult;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.RootActivity;
import nyx.com.e3laniapplication.activities.accounts.LoginActivity;
import nyx.com.e3laniapplication.activities.chats.SingleChatActivity;
import nyx.com.e3laniapplication.activities.loadings.GlobalLoading;
import nyx.com.e3laniapplication.helper.HeaderFooterInitializer;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;
import nyx.com.e3laniapplication.api.APIUrl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostActivity extends RootActivity {

    /**
     * Read from the intent in onCreate, which finishes the activity when it is null. Listeners
     * read it later, so after a normal onCreate it is never null inside them.
     */
    public FullPost post;
    /**
     * Set to true just before a fav or rate request and cleared in both callbacks. A call made
     * while it is true returns at once without sending anything.
     */
    boolean isUpdating = false;
    /**
     * Thumbnail URLs. Index i here and in bigImageUrls refers to the same picture of
     * post.getPics().
     */
    private String[] smallImageUrls;
    /**
     * Full-size URLs. The whole array goes to every pager dialog, so the viewer can swipe to
     * pictures beyond the four thumbnails.
     */
    private String[] bigImageUrls;

    /**
     * True only when a user is logged in and the ad's user id equals the stored user's id, with
     * both trimmed. For example, " 42" and "42" match.
     */
    private boolean isPostedByMe() {
        if (!SharedPrefManager.getInstance(this).IsUserLoggedIn())
            return false;

        if (post != null &&
                post.getUser_id().trim().equals(SharedPrefManager.getInstance(this).getUser().getUser_id().trim()))
            return true;

        return false;
    }

    /**
     * Loads small into the view and makes a tap open a dialog whose ViewPager pages over all big
     * images, starting at page pos. The one-picture case passes the full-size URL as small, so
     * that view shows the full image.
     */
    void initImage(ImageView top, final int pos, final String small, final String big) {
        Glide.with(this).load(small).into(top);
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(PostActivity.this);
                View mView = getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);

                ViewPager viewPager = (ViewPager) mView.findViewById(R.id.pager);
                // The adapter gets every picture, not just the tapped one. setCurrentItem only
                // chooses the first page shown.
                SlidingImage_Adapter slidingImage_adapter = new SlidingImage_Adapter(PostActivity.this, bigImageUrls);
                viewPager.setAdapter(slidingImage_adapter);
                viewPager.setCurrentItem(pos);

                mBuilder.setView(mView);
                AlertDialog dialog = mBuilder.create();
                dialog.show();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar for this screen before the content view is set.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Runs before the post check, so the request is sent even when the activity then finishes
        // for a missing post.
        resendCode();
        // Without a FullPost under "post" the activity closes before any layout is inflated, so
        // none of the code below runs.
        post = (FullPost) getIntent().getSerializableExtra("post");
        if (post == null) {
            finish();
            return;
        }


        // Kept final so the anonymous edit and report listeners can capture it.
        final String post_id = post.getId();


        setContentView(R.layout.activity_post);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        // The edit button is made visible and wired only for the ad's owner.
        if (isPostedByMe()) {
            findViewById(R.id.edit_ad_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.edit_ad_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline taps only show a toast. Online taps open GlobalLoading with w=4 and
                    // the numeric id, then finish() removes this screen from the back stack.
                    // Integer.parseInt throws if the id is not numeric.
                    if (Utils.isOnline(PostActivity.this)) {
                        Intent i = new Intent(PostActivity.this, GlobalLoading.class);
                        i.putExtra("w", 4);
                        i.putExtra("id", Integer.parseInt(post_id));
                        startActivity(i);
                        finish();

                    } else {

                        Toast.makeText(PostActivity.this, R.string.connect_plz, Toast.LENGTH_SHORT).show();

                    }
                }
            });
        }


        HeaderFooterInitializer.inflate(this, false, null);

        // Builds the two parallel URL arrays, both sized to the picture count.
        smallImageUrls = new String[post.getPics().size()];
        bigImageUrls = new String[post.getPics().size()];
        for (int i = 0; i < post.getPics().size(); i++) {
            smallImageUrls[i] = post.getPics().get(i).getThumb_url();
            bigImageUrls[i] = post.getPics().get(i).getMedia_url();
        }
        // Chooses the thumbnail layout by picture count. One uses main_pic, two and three use
        // post_pic_1..3, and four or more also show extra_4_layoyt holding post_pic_4. With zero
        // pictures none of the branches matches, so no image view is made visible.
        if (smallImageUrls.length == 1) {
            findViewById(R.id.main_pic).setVisibility(View.VISIBLE);
            Glide.with(this).load(smallImageUrls[0]).into(((ImageView) findViewById(R.id.main_pic)));
            initImage(((ImageView) findViewById(R.id.main_pic)), 0, bigImageUrls[0], bigImageUrls[0]);
        } else {
            if (smallImageUrls.length == 2) {

                findViewById(R.id.post_pic_1).setVisibility(View.VISIBLE);
                findViewById(R.id.post_pic_2).setVisibility(View.VISIBLE);

                Glide.with(this).load(smallImageUrls[0]).into(((ImageView) findViewById(R.id.post_pic_1)));
                Glide.with(this).load(smallImageUrls[1]).into(((ImageView) findViewById(R.id.post_pic_2)));
                initImage(((ImageView) findViewById(R.id.post_pic_1)), 0, smallImageUrls[0], bigImageUrls[0]);
                initImage(((ImageView) findViewById(R.id.post_pic_2)), 1, smallImageUrls[1], bigImageUrls[1]);
            }
            if (smallImageUrls.length == 3) {
                findViewById(R.id.post_pic_1).setVisibility(View.VISIBLE);
                findViewById(R.id.post_pic_2).setVisibility(View.VISIBLE);
                findViewById(R.id.post_pic_3).setVisibility(View.VISIBLE);
                Glide.with(this).load(smallImageUrls[0]).into(((ImageView) findViewById(R.id.post_pic_1)));
                Glide.with(this).load(smallImageUrls[1]).into(((ImageView) findViewById(R.id.post_pic_2)));
                Glide.with(this).load(smallImageUrls[2]).into(((ImageView) findViewById(R.id.post_pic_3)));
                initImage(((ImageView) findViewById(R.id.post_pic_1)), 0, smallImageUrls[0], bigImageUrls[0]);
                initImage(((ImageView) findViewById(R.id.post_pic_2)), 1, smallImageUrls[1], bigImageUrls[1]);
                initImage(((ImageView) findViewById(R.id.post_pic_3)), 2, smallImageUrls[2], bigImageUrls[2]);
            }
            if (smallImageUrls.length == 4) {

                findViewById(R.id.post_pic_1).setVisibility(View.VISIBLE);
                findViewById(R.id.post_pic_2).setVisibility(View.VISIBLE);
                findViewById(R.id.post_pic_3).setVisibility(View.VISIBLE);
                findViewById(R.id.extra_4_layoyt).setVisibility(View.VISIBLE);
                Glide.with(this).load(smallImageUrls[0]).into(((ImageView) findViewById(R.id.post_pic_1)));
                Glide.with(this).load(smallImageUrls[1]).into(((ImageView) findViewById(R.id.post_pic_2)));
                Glide.with(this).load(smallImageUrls[2]).into(((ImageView) findViewById(R.id.post_pic_3)));
                Glide.with(this).load(smallImageUrls[3]).into(((ImageView) findViewById(R.id.post_pic_4)));
                initImage(((ImageView) findViewById(R.id.post_pic_1)), 0, smallImageUrls[0], bigImageUrls[0]);
                initImage(((ImageView) findViewById(R.id.post_pic_2)), 1, smallImageUrls[1], bigImageUrls[1]);
                initImage(((ImageView) findViewById(R.id.post_pic_3)), 2, smallImageUrls[2], bigImageUrls[2]);
                initImage(((ImageView) findViewById(R.id.post_pic_4)), 3, smallImageUrls[3], bigImageUrls[3]);
            }
            if (smallImageUrls.length > 4) {
                findViewById(R.id.post_pic_1).setVisibility(View.VISIBLE);
                findViewById(R.id.post_pic_2).setVisibility(View.VISIBLE);
                findViewById(R.id.post_pic_3).setVisibility(View.VISIBLE);
                findViewById(R.id.extra_4_layoyt).setVisibility(View.VISIBLE);
                Glide.with(this).load(smallImageUrls[0]).into(((ImageView) findViewById(R.id.post_pic_1)));
                Glide.with(this).load(smallImageUrls[1]).into(((ImageView) findViewById(R.id.post_pic_2)));
                Glide.with(this).load(smallImageUrls[2]).into(((ImageView) findViewById(R.id.post_pic_3)));
                Glide.with(this).load(smallImageUrls[3]).into(((ImageView) findViewById(R.id.post_pic_4)));
                initImage(((ImageView) findViewById(R.id.post_pic_1)), 0, smallImageUrls[0], bigImageUrls[0]);
                initImage(((ImageView) findViewById(R.id.post_pic_2)), 1, smallImageUrls[1], bigImageUrls[1]);
                initImage(((ImageView) findViewById(R.id.post_pic_3)), 2, smallImageUrls[2], bigImageUrls[2]);
                initImage(((ImageView) findViewById(R.id.post_pic_4)), 3, smallImageUrls[3], bigImageUrls[3]);
                // Counts the pictures that have no thumbnail. For example, 7 pictures give "+3";
                // those three can only be reached by swiping in the pager.
                String txt = "+" + (smallImageUrls.length - 4);
                findViewById(R.id.extra_count).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.extra_count)).setText(txt);
                // A tap on this container opens the pager on index 3, the fourth picture. That is
                // the page to swipe onward from.
                findViewById(R.id.extra_4_layoyt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(PostActivity.this);
                        View mView = getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);

                        ViewPager viewPager = (ViewPager) mView.findViewById(R.id.pager);
                        SlidingImage_Adapter slidingImage_adapter = new SlidingImage_Adapter(PostActivity.this, bigImageUrls);
                        viewPager.setAdapter(slidingImage_adapter);
                        viewPager.setCurrentItem(3);
                        mBuilder.setView(mView);
                        AlertDialog dialog = mBuilder.create();
                        dialog.show();

                    }
                });

            }

        }


        // Exactly one of the like and unlike buttons is visible, matching post.isLiked(). fav()
        // swaps them only after the server replies with a body.
        final View fav = findViewById(R.id.fablike);
        final View unfav = findViewById(R.id.fabdislike);
        View fabshare = findViewById(R.id.fabShare);
        if (post.isLiked()) {
            fav.setVisibility(View.GONE);
            unfav.setVisibility(View.VISIBLE);
        } else {
            fav.setVisibility(View.VISIBLE);
            unfav.setVisibility(View.GONE);
        }
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fav(v, post.getId(), "like");
            }
        });
        fabshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text ends with the ad's public page, built from APIUrl.SERVER and the
                // post id.
                String shareBody =
                        getString(R.string.check) + " " + "\n" +
                                post.getTitle() + "\n " +
                                getString(R.string.on_e3lani) + " " + "\r\n" +
                                getString(R.string.on_this_url) + "\r\n" +
                                APIUrl.SERVER + "w/details.php?id=" + post.getId();
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_post));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
            }
        });
        findViewById(R.id.fabreport).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This override of yesClicked only dismisses the popup and shows a
                        // confirmation toast.
                        SearchPopup searchPopup = new SearchPopup(PostActivity.this, post_id) {
                            @Override
                            public void yesClicked(String id, String text) {
                                dismiss();
                                Toast.makeText(c, PostActivity.this.getString(R.string.reps), Toast.LENGTH_SHORT).show();

                            }

                        };
                        searchPopup.show();
                    }
                }
        );
        unfav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fav(v, post.getId(), "dislike");
            }
        });


        // Related ads appear in a two-column grid only when the list is non-empty. Otherwise
        // related_ps keeps its layout visibility.
        if (post.getRelated().size() > 0) {
            findViewById(R.id.related_ps).setVisibility(View.VISIBLE);
            RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview2);


            recyclerview.setLayoutManager(new GridLayoutManager(this, 2));

            RecyclerViewAdapterForAds adapter = new RecyclerViewAdapterForAds(post.getRelated(), this, false);


            recyclerview.setAdapter(adapter);
        }
        ((TextView) findViewById(R.id.ad_title)).setText(post.getTitle());
        ((TextView) findViewById(R.id.ad_post_date)).setText(post.getCreation_date());
        ((TextView) findViewById(R.id.ad_id)).setText("00" + post.getId());
        ((TextView) findViewById(R.id.ad_num_views)).setText(post.getNum_views());
        ((RatingBar) findViewById(R.id.rating_indicator)).setRating((float) post.getAvg_ratings());
        ((TextView) findViewById(R.id.ad_desc)).setText(post.getDetails());

        // Price markers: "-1" hides the field and "0" shows "---". Any other value gets the
        // currency string appended, so "1500" becomes "1500 " plus R.string.s_p.
        if (post.getPrice().trim().equals("-1"))
            ((TextView) findViewById(R.id.ad_price)).setVisibility(View.GONE);
        else if (post.getPrice().trim().equals("0"))
            ((TextView) findViewById(R.id.ad_price)).setText("---");
        else
            ((TextView) findViewById(R.id.ad_price)).setText(post.getPrice() + " " + getString(R.string.s_p));


        // A blank or whitespace-only address hides the field.
        if (!post.getAddress().trim().equals(""))
            ((TextView) findViewById(R.id.ad_address)).setText(post.getAddress());
        else
            ((TextView) findViewById(R.id.ad_address)).setVisibility(View.GONE);
        (findViewById(R.id.ad_phone)).setVisibility(View.GONE);


        // The ad_phone field is hidden in every case; the number is used only through the call and
        // WhatsApp buttons. A blank phone disables both buttons instead.
        if (!post.getPhone().trim().equals("")) {


            findViewById(R.id.phone_call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    callIntent.setData(Uri.parse("tel:" + post.getPhone()));
                    startActivity(callIntent);
                }
            });
            // Strips spaces and plus signs. For example, "0912 345 678" becomes "0912345678",
            // which has 10 digits, so the step below turns it into "963912345678". "+963 912 345
            // 678" becomes "963912345678" with 12 digits and is left as is.
            String temp = post.getPhone().replace(" ", "").replace("+", "");


            // Local 10-digit numbers get the 963 country code instead of the leading digit
            if (temp.length() == 10) {
                temp = "963" + temp.substring(1);
            }
            // Final copy so the WhatsApp listener can capture the prepared number.
            final String whatsappNumber = temp;
            findViewById(R.id.whatsapp_call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accion_abrir_whatsapp(whatsappNumber, PostActivity.this);

                }
            });
        } else {
            findViewById(R.id.phone_call).setEnabled(false);
            findViewById(R.id.whatsapp_call).setEnabled(false);
        }
        // Chat is offered only to users other than the owner. Guests get a toast and are sent to
        // LoginActivity instead of the chat.
        if (!isPostedByMe()) {

            findViewById(R.id.go_chat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SharedPrefManager.getInstance(PostActivity.this).IsUserLoggedIn()) {
                        // SingleChatActivity receives the post id, title, cover picture and the
                        // owner's user id as the other party.
                        Intent i = new Intent(PostActivity.this, SingleChatActivity.class);
                        i.putExtra("post_id", post.getId());
                        i.putExtra("post_name", post.getTitle());
                        i.putExtra("post_pic", post.getCover_pic());
                        i.putExtra("user_id", post.getUser_id());
                        startActivity(i);
                    } else {
                        Toast.makeText(PostActivity.this, R.string.login_to_continyue, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(PostActivity.this, LoginActivity.class);
                        startActivity(i);
                    }
                }
            });
        } else {
            findViewById(R.id.go_chat).setEnabled(false);
        }
        // Referenced from the listener below, so it must stay effectively final.
        RatingBar ratingbar = ((RatingBar) findViewById(R.id.rating));
        ((RatingBar) findViewById(R.id.rating_indicator)).setRating((float) post.getAvg_ratings());

        ((TextView) findViewById(R.id.rating_text)).setText(post.getAvg_ratings() + "");

        // An ad already rated by this user gets a disabled bar. Otherwise every rating change goes
        // through the listener, which sends guests to login.
        if (post.isRated()) {
            ratingbar.setEnabled(false);
            ((TextView) findViewById(R.id.rating_title)).setText(R.string.already_rated_this);
        } else {
            ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (!SharedPrefManager.getInstance(PostActivity.this).IsUserLoggedIn()) {
                        Toast.makeText(PostActivity.this, R.string.login_to_rate, Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(PostActivity.this, LoginActivity.class)
                        );
                    } else {
                        // The float rating is truncated, so 4.5 stars are sent as 4. The comment
                        // text is empty.
                        rate(ratingbar, post.getId(), (int) rating, "");

                    }
                }
            });
        }


        // The ad's attributes are listed vertically by ProductPropertiesAdapter.
        ArrayList<AdAttributeNoTransit> adattributes = post.getAttributes();
        RecyclerView recyclerview_s = (RecyclerView) findViewById(R.id.recyclerview3_details);
        ProductPropertiesAdapter adapter_s = new ProductPropertiesAdapter(adattributes);
        recyclerview_s.setLayoutManager(new LinearLayoutManager(this));
        recyclerview_s.setAdapter(adapter_s);
        // A market_id of "-1" hides the button. Any other value opens GlobalLoading with w=6 and
        // the parsed market id.
        if (!post.getMarket_id().equals("-1")) {

            ((Button) findViewById(R.id.show_market)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(PostActivity.this, GlobalLoading.class);
                            i.putExtra("w", 6);
                            i.putExtra("id", Integer.parseInt(post.getMarket_id()));
                            startActivity(i);
                        }
                    }
            );
        } else {
            findViewById(R.id.show_market).setVisibility(View.GONE);
        }
    }

    /**
     * Asks PackageManager for the package. NameNotFoundException is the only way this method
     * reports that it is absent.
     */
    private static boolean appInstalledOrNot(String url, Context c) {
        PackageManager packageManager = c.getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(url, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Static and given a Context, so it does not depend on this activity's state. The phone must
     * already be digits with a country code, as onCreate prepares it. The api.whatsapp.com URL
     * opens through an ACTION_VIEW intent, and a missing WhatsApp only shows a toast.
     */
    public static void accion_abrir_whatsapp(String phone, Context c) {
        if (appInstalledOrNot("com.whatsapp", c)) {

            Intent sendIntent = new Intent("android.intent.action.VIEW");
            sendIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + phone));
            c.startActivity(sendIntent);
        } else {
            Toast.makeText(c, "Whatsapp is not installed !",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the stored user id and token. A reply with status "success", compared lowercased and
     * trimmed so "Success " also matches, and a non-null user overwrites the stored user through
     * userLogin. A failure or any other reply changes nothing.
     */
    public void resendCode() {
        ConnectionUtils.getServiceInstance().resendCode(
                SharedPrefManager.getInstance(this).getUser().getUser_id(),
                SharedPrefManager.getInstance(this).getUser().getToken()
        ).enqueue(new Callback<UserCreationResult>() {
            @Override
            public void onResponse(Call<UserCreationResult> call, Response<UserCreationResult> response) {


                if (response.body() != null &&
                        response.body().getStatus().toLowerCase().trim().equals(
                                "success"
                        )
                ) {
                    if (response.body().getUser() != null) {
                        SharedPrefManager.getInstance(PostActivity.this).userLogin(response.body().getUser());
                    }
                }
            }

            @Override
            public void onFailure(Call<UserCreationResult> call, Throwable t) {


            }
        });
    }

    /**
     * code is "like" or "dislike". The tapped button is disabled while the request runs so it
     * cannot be tapped twice.
     */
    public void fav(final View b, String new_item_id, final String code) {
        if (isUpdating)
            return;
        isUpdating = true;

        b.setEnabled(false);
        ConnectionUtils.getServiceInstance().adInFavourite(
                new_item_id,
                SharedPrefManager.getInstance(this).getUser().getUser_id(),
                SharedPrefManager.getInstance(this).getUser().getToken(),
                code
        ).enqueue(new Callback<ResultWithToken>() {
            @Override
            public void onResponse(Call<ResultWithToken> call, Response<ResultWithToken> response) {
                // Clears the guard and re-enables the button before the null-body return, so an
                // empty reply still lets the user try again.
                isUpdating = false;
                b.setEnabled(true);
                if (response.body() == null)
                    return;
                Toast.makeText(PostActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                // Any code other than "like" is handled as "dislike", hiding the unlike button and
                // showing the like button.
                if (code.equals("like")) {
                    findViewById(R.id.fablike).setVisibility(View.GONE);
                    findViewById(R.id.fabdislike).setVisibility(View.VISIBLE);

                } else {
                    findViewById(R.id.fabdislike).setVisibility(View.GONE);
                    findViewById(R.id.fablike).setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(Call<ResultWithToken> call, Throwable t) {
                isUpdating = false;
                b.setEnabled(true);

            }
        });

    }

    /**
     * The rating bar is disabled at the start and neither callback enables it again, so one rating
     * can be sent per visit to the screen. If a fav request is pending, the rating is dropped
     * while the bar still shows the chosen stars.
     */
    public void rate(final View b, String new_item_id, final int rate, String txt) {

        if (isUpdating)
            return;
        isUpdating = true;

        b.setEnabled(false);
        // Argument order here differs from adInFavourite: user id, token, item id, then the rating
        // as a string and the text.
        ConnectionUtils.getServiceInstance().rateAd(
                SharedPrefManager.getInstance(this).getUser().getUser_id(),
                SharedPrefManager.getInstance(this).getUser().getToken(),
                new_item_id,
                rate + "",
                txt
        ).enqueue(new Callback<ResultWithToken>() {
            @Override
            public void onResponse(Call<ResultWithToken> call, Response<ResultWithToken> response) {
                // Clears the guard in both callbacks so later like or rating requests are not
                // blocked. An empty reply shows no toast.
                isUpdating = false;
                if (response.body() == null)
                    return;
                Toast.makeText(PostActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();


            }

            @Override
            public void onFailure(Call<ResultWithToken> call, Throwable t) {
                isUpdating = false;

            }
        });

    }
}
