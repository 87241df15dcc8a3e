/*
 * Acts as a loading screen that fetches one item from the server, chosen by the int extra "w", and
 * hands it to the screen that shows or edits it. It also holds static helpers that build multipart
 * parts and upload ads. onCreate reads "w" and "id" and starts the matching retrieve call. Each
 * callback either opens the next activity with the parsed result and finishes, or shows a retry
 * button that reruns the same call. postDelayedPost compresses a stored post's pictures off the
 * main thread and then calls up, which retries failed uploads and clears the stored delayed post
 * once the server answers with a body.
 */
package nyx.com.e3laniapplication.activities.loadings;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;

import nyx.com.e3laniapplication.App;
import nyx.com.e3laniapplication.Customes.Utils;
import nyx.com.e3laniapplication.Models.AdAttributeNoTransit;
import nyx.com.e3laniapplication.Models.DelayedPost;
import nyx.com.e3laniapplication.Models.RetrofitModels.CategoryFetchingResult;
import nyx.com.e3laniapplication.Models.RetrofitModels.MarketFetchingResult;
import nyx.com.e3laniapplication.Models.RetrofitModels.PostFetchingResult;
import nyx.com.e3laniapplication.Models.RetrofitModels.PostFetchingResultEditor;
import nyx.com.e3laniapplication.Models.RetrofitModels.ResultWithToken;
import nyx.com.e3laniapplication.Models.RetrofitModels.User;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.MainActivity;
import nyx.com.e3laniapplication.activities.details.market.MarketActivity;
import nyx.com.e3laniapplication.activities.details.market.MarketControlPanel;
import nyx.com.e3laniapplication.activities.details.posts.NextAttribute;
import nyx.com.e3laniapplication.activities.details.posts.PostActivity;
import nyx.com.e3laniapplication.activities.edits.AdEditActivity;
import nyx.com.e3laniapplication.activities.infinites.MyAds;
import nyx.com.e3laniapplication.api.APIService;
import nyx.com.e3laniapplication.helper.CompressorUtils;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.Steppers;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Callers choose the job with "w": 1 opens a category, 3 a post, 4 a post for editing, 5 appends
 * photos to an ad, 6 a market page and 7 a market control panel. For every code but 5, "id"
 * carries the item id as an int.
 */
public class GlobalLoading extends MainActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // finish() only asks the system to close the activity, so onCreate keeps running after
        // this check and the steps below still execute.
        if (!Utils.isOnline(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            finish();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_loading);
        TextView news = (TextView) findViewById(R.id.news_in_loading);
        ImageView mImg = (ImageView) findViewById(R.id.loading_imageview);
        Glide.with(this).load(R.drawable.e3lani_loading).into(mImg);
        // A missing "w" extra reads as -1. Codes outside the listed set start no request and leave
        // the loading image on screen.
        int code = getIntent().getIntExtra("w", -1);
        if (code == -1) {
            finish();
        }
        if (code == 1) {
            // A missing "id" becomes -1 and then the string "-1", which retriveCategory turns away
            // with a message before any request is sent.
            int cat = getIntent().getIntExtra("id", -1);
            retriveCategory("" + cat, 0);
        }
        if (code == 3) {
            int post = getIntent().getIntExtra("id", -1);
            retrivePost("" + post, 0);

        }
        if (code == 4) {
            int post = getIntent().getIntExtra("id", -1);
            retrivePostForEditing("" + post);
        }
        if (code == 5) {
            // Code 5 expects local file paths in "pics" and the ad id as a String in "post_id".
            // Each path is compressed first, and the resulting file is sent under the shared part
            // name "images[]".
            String[] paths = getIntent().getStringArrayExtra("pics");
            MultipartBody.Part[] files = new MultipartBody.Part[paths.length];
            try {

                for (int i = 0; i < paths.length; i++) {
                    files[i] = prepareFilePart("images[]", CompressorUtils.Compress(paths[i]));
                }
                appendPhotosToAd(this,files,getIntent().getStringExtra("post_id"));
            } catch (Exception e) {
                // If compressing or preparing any picture throws, the upload is skipped and only a
                // log line records it.
                Log.d("FF IO ", e.getMessage());

            }

        }
        if(code==6){
            int post = getIntent().getIntExtra("id", -1);
            // Codes 6 and 7 fetch the same market data. Only the target activity, passed in as the
            // Intent, differs.
            retriveMarket(""+post,new Intent(this, MarketActivity.class),0);
        }
        if(code==7){
            int post = getIntent().getIntExtra("id", -1);
            retriveMarket(""+post,new Intent(this, MarketControlPanel.class),0);

        }


    }

    @NonNull
    public static RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(
                MultipartBody.FORM, descriptionString);
    }

    @NonNull
    public static MultipartBody.Part prepareFilePart(String partName, File file) {
        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(
                MediaType.parse("*/*"),
                file
        );
        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }


    /**
     * Sends one complete ad with its pictures in a single multipart call. tries counts earlier
     * failed attempts, and callers start it at 0. Because the method is static, it can finish
     * after the activity that started it is gone.
     */
    public static void up(String[] pics, String title, String desc, String price, String city, String street, String cover, String phone, int marketID, String plan, String att, String category, MultipartBody.Part[] files, int tries) {
        APIService service = ConnectionUtils.getServiceInstance();
        // The stored user supplies the id and token sent with the ad, so a logged-in user must be
        // saved in SharedPrefManager before this runs.
        User user = SharedPrefManager.getInstance(App.getAppContext()).getUser();

        // The last part is pics.length, the number of local paths. postDelayedPost sizes files to
        // the same length, so the two counts match there.
        service.uploadMultipleFilesDynamic(

                createPartFromString(user.getUser_id()),
                createPartFromString(user.getToken()),
                createPartFromString(title),
                createPartFromString(desc),
                createPartFromString(price),
                createPartFromString(att),
                createPartFromString(street),
                createPartFromString(category),
                createPartFromString(city),
                createPartFromString(cover),
                createPartFromString(phone)
                , createPartFromString(String.valueOf(marketID))
                , createPartFromString(plan),

                files,
                createPartFromString("" + pics.length)

        ).enqueue(new Callback<ResultWithToken>() {
            @Override
            public void onResponse(Call<ResultWithToken> call, Response<ResultWithToken> response) {
                // Any parsed reply, success or refusal, clears the stored delayed post; an error
                // status brings none and keeps the post for the next upload.
                if (response.body() != null)
                    SharedPrefManager.getInstance(App.getAppContext()).deleteDelayedPostPost();

            }

            @Override
            public void onFailure(Call<ResultWithToken> call, Throwable t) {

                // Each network failure calls up again with tries one higher. The first call uses
                // 0, and calls with 0 through 19 may retry, so the server sees at most 21
                // attempts. The retry runs right away with no delay, and it reuses the same
                // prepared parts.
                if (tries < 20) {
                    up(pics, title, desc, price, city, street, cover, phone, marketID, plan, att, category, files, tries + 1);
                }

            }
        });

    }

    /**
     * Uploads a post that was saved for later. Compression runs in an AsyncTask, and the upload
     * starts from onPostExecute only after every picture has become a part. The follow argument is
     * not read in this body.
     */
    public static void postDelayedPost(DelayedPost post, boolean follow) {

        // The attribute list is turned into JSON with an explicit ArrayList<AdAttributeNoTransit>
        // type and sent as one text field named att.
        String att = new Gson().toJson(post.getAttributes(), new TypeToken<ArrayList<AdAttributeNoTransit>>() {
        }.getType());
        String category = post.getCategory();


        // The array is shared with the background task, which fills it by index. One slot exists
        // per picture path.
        MultipartBody.Part[] files = new MultipartBody.Part[post.getPics().length];

        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // onPostExecute runs on the main thread. The stored market value must hold a
                // decimal integer, because it goes through Integer.parseInt before the upload.
                if (s.equals("ok")) {
                    up(post.getPics(), post.getTitle(), post.getDesc(), post.getPrice(), post.getCity(), post.getAddress()
                            , post.getCover(), post.getPhone(), Integer.parseInt(post.getMarket()), post.getPlan(), att,
                            category, files, 0);
                } else {
                    Log.d("COIKOI", "error in compression !");
                }

            }

            @Override
            protected String doInBackground(Void... voids) {

                try {
                    Log.d("SENDING_MAX", "COMPRESSING");
                    for (int i = 0; i < post.getPics().length; i++) {
                        Log.d("SENDING_MAX", "BEFORE " + new File(post.getPics()[i]).length());
                        File f = CompressorUtils.Compress(post.getPics()[i]);

                        // A null or missing compressed file aborts the whole post with "no", so no
                        // partial upload is ever sent.
                        if (f == null || !f.exists()) return "no";
                        Log.d("SENDING_MAX", "AFTER " + f.length());
                        files[i] = prepareFilePart("images[]", f);
                    }
                    Log.d("SENDING_MAX", "COMPRESSING DONE");

                } catch (Exception e) {
                    Log.d("FF IO ", e.getMessage());

                }


                // An exception caught above still falls through to "ok".
                return "ok";
            }
        }.execute();


    }

    /**
     * Adds pictures to an existing ad, identified by post_id. The
     * AdEditActivity.UPLOAD_MORE_PHOTOS constant is sent as a field alongside the user's id and
     * token. On a reply, this screen is relaunched with code 4 so the edited ad is fetched again.
     */
    public void appendPhotosToAd(final Activity activity, MultipartBody.Part[] files, String post_id) {
        APIService service = ConnectionUtils.getServiceInstance();
        service.uploadMorePicsToAd
                (createPartFromString(SharedPrefManager.getInstance(activity.getApplicationContext()).getUser().getUser_id()),
                        createPartFromString(SharedPrefManager.getInstance(activity.getApplicationContext()).getUser().getToken()),
                        createPartFromString(post_id),
                        createPartFromString(AdEditActivity.UPLOAD_MORE_PHOTOS), files

                ).enqueue(new Callback<ResultWithToken>() {
            @Override
            public void onResponse(Call<ResultWithToken> call, Response<ResultWithToken> response) {
                // An error status brings no body and goes the way of a failed call.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A null token selects the second branch, but the ad is reloaded for editing
                // either way.
                if (response.body().getToken() != null) {
                    Toast.makeText(activity.getApplicationContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(activity, GlobalLoading.class);
                    i.putExtra("w", 4);
                    // post_id is parsed here, so it must be a decimal integer string for the
                    // reload to start.
                    i.putExtra("id", Integer.parseInt(post_id));
                    activity.startActivity(i);
                    finish();
                } else {
                    Toast.makeText(GlobalLoading.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(GlobalLoading.this, GlobalLoading.class);
                    i.putExtra("w", 4);
                    i.putExtra("id", Integer.parseInt(post_id));
                    startActivity(i);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResultWithToken> call, Throwable t) {
                // A failed call, or a reply without a body, shows the error message and closes the
                // screen without reloading the ad.
                Toast.makeText(GlobalLoading.this, t.getMessage(), Toast.LENGTH_LONG).show();

                finish();
            }
        });
    }

    //retrieving category


    public void retriveCategory(final String id, final int tries) {
        // The retry button is hidden at the start of every attempt, so it shows only while the
        // latest attempt has failed.
        findViewById(R.id.go_try_again).setVisibility(View.GONE);
        // An empty id, or the "-1" produced by a missing extra, gets a message and a close
        // request. The request below is still built and sent.
        if (id.equals("") || id.equals("-1")) {
            Toast.makeText(this, "الفئة المختار لم يعد موجودا حالياً", Toast.LENGTH_SHORT).show();
            finish();
        }
        APIService service = ConnectionUtils.getServiceInstance();
        service.fetchCategory(id).enqueue(new Callback<CategoryFetchingResult>() {
            @Override
            public void onResponse(Call<CategoryFetchingResult> call, Response<CategoryFetchingResult> response) {
                // An error status brings no body and goes the way of a failed call.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().getCategory() != null) {
                    // The "link" extra, or -1 when absent, is stored along with the fetched
                    // category for the following steps.
                    Steppers.setSelectedCategory(response.body().getCategory(), getIntent().getIntExtra("link", -1));
                    Intent i = new Intent(GlobalLoading.this, NextAttribute.class);
                    // "market_id" is passed on unchanged, or -1 when absent.
                    i.putExtra("market_id", getIntent().getIntExtra("market_id", -1));
                    startActivity(i);
                    finish();
                } else {
                    // A reply with no category shows the server's message and leaves this screen
                    // open, unlike the post and market lookups.
                    Toast.makeText(GlobalLoading.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CategoryFetchingResult> call, Throwable t) {
                findViewById(R.id.go_try_again).setVisibility(View.VISIBLE);

                // Each failure sets a new listener that replaces the old one. A tap runs the same
                // lookup again with tries one higher.
                findViewById(R.id.go_try_again).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        retriveCategory(id, tries + 1);

                    }
                });


            }
        });

    }

    //retrive posts


    public void retrivePost(final String id, final int tries) {
        findViewById(R.id.go_try_again).setVisibility(View.GONE);
        if (id.equals("") || id.equals("-1")) {
            Toast.makeText(this, "الاعلان المختار لم يعد موجودا حالياً", Toast.LENGTH_SHORT).show();
            finish();
        }
        APIService service = ConnectionUtils.getServiceInstance();
        // The post request sends the saved language and the user id, or "-1" when nobody is logged
        // in.
        service.fetchPost(id, SharedPrefManager.getInstance(this).IsUserLoggedIn() ? SharedPrefManager.getInstance(this).getUser().getUser_id() : "-1", SharedPrefManager.getInstance(this).getSavedLanguage())
                .enqueue(new Callback<PostFetchingResult>() {
                    @Override
                    public void onResponse(Call<PostFetchingResult> call, Response<PostFetchingResult> response) {
                        // An error status brings no body and goes the way of a failed call.
                        if (response.body() == null) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        if (response.body().getPost() != null) {

                            Intent i = new Intent(GlobalLoading.this, PostActivity.class);
                            i.putExtra("post", response.body().getPost());
                            startActivity(i);
                            finish();
                        } else {
                            // A reply whose post is null is treated as a removed ad: a message is
                            // shown and the screen closes.
                            Toast.makeText(GlobalLoading.this, "الاعلان المختار لم يعد موجودا حالياً", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<PostFetchingResult> call, Throwable t) {
                        findViewById(R.id.go_try_again).setVisibility(View.VISIBLE);

                        findViewById(R.id.go_try_again).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                retrivePost(id, tries + 1);

                            }
                        });
                    }
                });

    }

    //Market

    public void retriveMarket(final String id, final Intent i, int tries) {
        findViewById(R.id.go_try_again).setVisibility(View.GONE);
        if (id.equals("") || id.equals("-1")) {
            Toast.makeText(this, "المتجر المختار لم يعد موجودا حالياً", Toast.LENGTH_SHORT).show();
            finish();
        }
        APIService service = ConnectionUtils.getServiceInstance();
        // Like fetchPost, this sends the logged-in user's id or "-1", but no language.
        service.fetchMarket(id, SharedPrefManager.getInstance(this).IsUserLoggedIn() ? SharedPrefManager.getInstance(this).getUser().getUser_id() : "-1")
                .enqueue(new Callback<MarketFetchingResult>() {
                    @Override
                    public void onResponse(Call<MarketFetchingResult> call, Response<MarketFetchingResult> response) {
                        // An error status brings no body and goes the way of a failed call.
                        if (response.body() == null) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        if (response.body().getMarket() != null) {

                            i.putExtra("market", response.body().getMarket());
                            startActivity(i);
                            finish();
                        } else {
                            Toast.makeText(GlobalLoading.this, "المتجر المختار لم يعد موجودا حالياً", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<MarketFetchingResult> call, Throwable t) {
                        // The retry listener keeps the original target Intent, so a retry opens
                        // the same screen the first attempt would have.
                        findViewById(R.id.go_try_again).setVisibility(View.VISIBLE);

                        findViewById(R.id.go_try_again).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                retriveMarket(id, i, tries + 1);

                            }
                        });
                    }
                });

    }


    /**
     * Fetches an ad in its editable form for AdEditActivity. Unlike the other lookups, it keeps no
     * attempt count, so a retry tap calls it with only the id.
     */
    public void retrivePostForEditing(final String id) {

        findViewById(R.id.go_try_again).setVisibility(View.GONE);
        if (id.equals("") || id.equals("-1")) {
            Toast.makeText(this, "الاعلان المختار لم يعد موجودا حالياً", Toast.LENGTH_SHORT).show();
            finish();
        }
        APIService service = ConnectionUtils.getServiceInstance();
        // The edit lookup also sends the user id, or "-1" when logged out. The server reply
        // decides whether the post is returned.
        service.fetchPostForEditing(id, SharedPrefManager.getInstance(this).IsUserLoggedIn() ? SharedPrefManager.getInstance(this).getUser().getUser_id() : "-1")
                .enqueue(new Callback<PostFetchingResultEditor>() {
                    @Override
                    public void onResponse(Call<PostFetchingResultEditor> call, Response<PostFetchingResultEditor> response) {
                        // An error status brings no body and goes the way of a failed call.
                        if (response.body() == null) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        if (response.body().getPost() != null) {
                            Intent i = new Intent(GlobalLoading.this, AdEditActivity.class);
                            i.putExtra("post", response.body().getPost());
                            startActivity(i);
                            finish();
                        } else {
                            Toast.makeText(GlobalLoading.this, "الاعلان المختار لم يعد موجودا حالياً", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<PostFetchingResultEditor> call, Throwable t) {
                        findViewById(R.id.go_try_again).setVisibility(View.VISIBLE);

                        findViewById(R.id.go_try_again).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                retrivePostForEditing(id);

                            }
                        });
                    }
                });

    }

    /**
     * Shows a local notification that a new ad was sent, and opens MyAds when tapped. The work is
     * posted to the main looper, so callers on any thread can use it.
     */
    private static void notifyOfNewAd(final Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The ringtone preference defaults to an empty string. A blank value selects the system's
        // default notification sound further below.
        final String ringtonePref = prefs.getString(context.getResources().getString(R.string.key_notifications_new_message_ringtone), "");
        Handler updateConversationHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                NotificationCompat.InboxStyle notiStyle = new NotificationCompat.InboxStyle();
                // The vibration pattern starts with a wait. Here that is 1000 ms of waiting, then
                // on 1000, off 1000, on 1000 and off 1000. The light blinks red, 3000 ms on and
                // 3000 ms off.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setContentTitle("تم ارسال اعلانك  ").setStyle(notiStyle)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setLights(Color.RED, 3000, 3000)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setSound(ringtonePref.trim().equals("") ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(ringtonePref))
                        .setContentText("تم ارسال اعلانك " +
                                " وسيتم نشره في اسرع وقت ممكن.");
                Intent myIntent = new Intent(context, MyAds.class);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for MyAds,
                // refreshing it on each call instead of adding another.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Notification ID, allowing for future updates
                int notificationId = 0;
                // The fixed id 0 means each new notification replaces the previous one instead of
                // stacking.
                notificationManager.notify(notificationId, builder.build());

            }
        };
        // An empty message is enough here. Sending it makes handleMessage build and show the
        // notification on the main thread.
        updateConversationHandler.obtainMessage().sendToTarget();
    }

}
