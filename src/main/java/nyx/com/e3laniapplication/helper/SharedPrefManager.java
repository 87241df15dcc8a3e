/*
 * Keeps one process-wide instance that stores the user session, cached JSON lists, the language
 * and a draft post as strings in a single private SharedPreferences file. getInstance must run
 * first, because almost every method uses the static context it stores; only getSavedLanguage
 * falls back to App.getAppContext(). userLogin writes the user fields, IsUserLoggedIn checks the
 * stored user id, and Logout blanks the session keys and signs out of the Google Identity client.
 * The category, city and contact-method lists are parsed from stored JSON strings on every call.
 * The draft post is written with Gson and read back field by field with org.json.
 */
package nyx.com.e3laniapplication.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.auth.api.identity.Identity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import nyx.com.e3laniapplication.App;
import nyx.com.e3laniapplication.Models.AdAttributeNoTransit;
import nyx.com.e3laniapplication.Models.Category;
import nyx.com.e3laniapplication.Models.City;
import nyx.com.e3laniapplication.Models.ContactsModels.ContactMethod;
import nyx.com.e3laniapplication.Models.DelayedPost;
import nyx.com.e3laniapplication.Models.RetrofitModels.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPrefManager {

    /**
     * Static, so it is set by the single constructor call and, when still null, by
     * getSavedLanguage; other methods throw NullPointerException if it was never set.
     */
    private static Context mCtx;
    /**
     * Every key below lives in this one file, so renaming it makes all previously stored values
     * unreachable.
     */
    private static final String SHARED_PREF_NAME = "nyx.com.e3lani.finalappv9";


    private static SharedPrefManager mInstance;
    /**
     * Preference keys are short strings that must stay distinct from each other and from the
     * literal keys "cats", "cities", "contact_methods" and the derived draft key "D" + "DSX7678" =
     * "DDSX7678".
     */
    private static final String KEY_USER_ID = "C";
    private static final String KEY_USER_NAME = "F";
    private static final String KEY_USER_EMAIL = "I";
    private static final String KEY_USER_PHONE = "K";
    private static final String KEY_USER_CITY = "L";
    private static final String KEY_USER_TOKEN = "J";
    public static final String FIREBASE_TOKEN = "B";
    private static final String KEY_USER_STATUS = "H";
    private static final String SAVED_POSTS_KETS_LIST = "E";
    public static final String KEY_ACTIVE_CHAT_USER = "N";
    public static final String KEY_ACTIVE_CHAT_POST = "O";
    public static final String KEY_MUTE_NOTIFICATIONS = "P";
    public static final String VIEW_STYLE = "VBUY768";
    public static final String KEY_ALL_CATS = "G";

    public static final String KEY_ALL = "A";

    /**
     * Yields "" rather than null when no token was stored, because readData defaults to the empty
     * string.
     */
    public String getFirebaseID(){
        return this.readData(FIREBASE_TOKEN);
    }

    /**
     * Each array element needs string fields id, name, icon and contact_target. On any failure the
     * items parsed so far are kept and the rest are dropped. For example, a missing third "icon"
     * returns two items, and an absent key ("") returns an empty list.
     */
    public ArrayList<ContactMethod> getContactMethods() {
        ArrayList<ContactMethod> result = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(this.readData("contact_methods"));
            for (int i = 0; i < array.length(); i++) {
                result.add(new ContactMethod(
                        array.getJSONObject(i).getString("id"),
                        array.getJSONObject(i).getString("name"),
                        array.getJSONObject(i).getString("icon"),
                        array.getJSONObject(i).getString("contact_target")
                ));
            }
        } catch (Exception ex) {
            Log.d("AllCatsException", ex.getMessage());
        }
        return result;
    }

    /**
     * True only when the stored value is non-empty and parses as a JSON object; a stored JSON
     * array or plain text gives false.
     */
    public boolean hasData(String key) {
        String obj = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .getString(key, null);
        if (obj == null || obj.equals("")) return false;
        try {
            JSONObject json = new JSONObject(obj);
            return true;
        }catch (Exception e){
            Log.e("Tagg3789", e.getMessage());
        }
        return false;

    }
    /**
     * Parsed again on every call from the "cats" string. Each object is handed to Category's
     * constructor, and a JSONException keeps only the categories built before it, so an absent key
     * gives an empty list.
     */
    public ArrayList<Category> getCatsV2() {

        ArrayList<Category> cats = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(this.readData("cats"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
               cats.add(new Category(obj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cats;
    }

    /**
     * Same parsing as getCatsV2, over the "cities" key and City's constructor.
     */
    public ArrayList<City> getCitiesV2() {
        ArrayList<City> cities = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(this.readData("cities"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                cities.add(new City(obj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cities;
    }

    public ArrayList<Category> getCats(){
        return getCatsV2();
    }

    /**
     * Removes every key, including the session, language and cached lists; commit writes to disk
     * synchronously before returning.
     */
    public boolean clearAll(){
        SharedPreferences.Editor editor = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
        editor.apply();
        return true;
    }
    /**
     * Note the argument order (value first, then key); apply writes asynchronously, but later
     * reads see the new value at once.
     */
    public boolean saveData(String data, String key) {
        SharedPreferences.Editor editor = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, data);
        editor.apply();
        return true;
    }
    public final static String LANGUAGE_LOCALE = "Lcv1";
    /**
     * Resolution order: with no context even after the fallback it returns "en"; otherwise the
     * stored value (default "ar" when absent) is trimmed and lowercased, so " EN " becomes "en"; a
     * blank stored value is replaced by "ar", which is saved and returned.
     */
    public String getSavedLanguage() {
        if(mCtx == null){
            mCtx = App.getAppContext();
        }
        if(mCtx == null) return "en";
        String lang = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(LANGUAGE_LOCALE, "ar");
        if(!lang.trim().equals(""))return lang.trim().toLowerCase();
        try {
            saveData("ar", LANGUAGE_LOCALE);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "ar";
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private SharedPrefManager(Context context){
        mCtx = context;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the context from the
     * first call is kept and later contexts are ignored.
     */
    public synchronized static SharedPrefManager getInstance(Context mContext){
        if(mInstance == null){
            mInstance = new SharedPrefManager(mContext);
        }
        return mInstance;
    }

    /**
     * The user id key decides login, so Logout setting it to "" counts as logged out, as does a
     * whitespace-only id.
     */
    private boolean is_token_saved(){
        SharedPreferences s = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
       return s.getString(KEY_USER_ID, null) != null && !s.getString(KEY_USER_ID, null).trim().equals("");
    }

    /**
     * All seven fields go through one editor and apply together; a null getter value removes that
     * key, so a null user id leaves the user logged out.
     */
    public boolean userLogin(User user){

        SharedPreferences.Editor editor = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_USER_ID, user.getUser_id());
        editor.putString(KEY_USER_NAME, user.getName());
        editor.putString(KEY_USER_TOKEN, user.getToken());
        editor.putString(KEY_USER_EMAIL, user.getEmail());
        editor.putString(KEY_USER_STATUS, user.getStatus());
        editor.putString(KEY_USER_CITY, user.getCity_id());
        editor.putString(KEY_USER_PHONE, user.getPhone());
        editor.apply();

        return true;
    }

    /**
     * Keys that are missing come back as null, and the last constructor argument is always "";
     * status is set separately after construction.
     */
    public User getUser(){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        User tempUser = new User(
                sharedPreferences.getString(KEY_USER_ID, null),
                sharedPreferences.getString(KEY_USER_NAME, null),
                sharedPreferences.getString(KEY_USER_EMAIL, null),
                sharedPreferences.getString(KEY_USER_CITY, null),
                sharedPreferences.getString(KEY_USER_PHONE, null),
                sharedPreferences.getString(KEY_USER_TOKEN, null),
                ""
        );
        tempUser.setStatus(sharedPreferences.getString(KEY_USER_STATUS, null));
        return tempUser;
    }

    public boolean IsUserLoggedIn(){
        return is_token_saved();
    }

    public final static String KEY_USER_INIT_CITY = "ZZUIO";
    /**
     * Only id, name, token and the initial city are blanked; email, phone, city and status stay
     * stored. After that it signs out of the Google Identity sign-in client.
     */
    public void Logout(Activity a){
        SharedPreferences.Editor editor = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_USER_ID, "");
        editor.putString(KEY_USER_NAME, "");
        editor.putString(KEY_USER_TOKEN, "");
        editor.putString(KEY_USER_INIT_CITY, "");
        editor.apply();
        Identity.getSignInClient(mCtx).signOut();
    }

    /**
     * Behaves the same as saveData, with the value first and the key second.
     */
    public boolean save(String data, String key){
        SharedPreferences.Editor editor = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, data);
        editor.apply();
        return true;
    }
    private final static String KEY_PRODUCT_PRIFIX = "D";
    /**
     * Blanks the draft instead of removing it; readDelayedPost treats "" as no draft and returns
     * null.
     */
    public boolean deleteDelayedPostPost() {
        SharedPreferences.Editor editor = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_PRODUCT_PRIFIX + "DSX7678", "");
        editor.apply();
        return true;
    }
    /**
     * Gson names the JSON keys after DelayedPost's fields, and readDelayedPost expects title,
     * desc, price, city, address, cover, phone, market, plan, pics, attributes and category, so
     * those names must match.
     */
    public boolean saveDelayedPostPost(DelayedPost data){
        SharedPreferences.Editor editor = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        Type type = new TypeToken<DelayedPost>() {
        }.getType();
        String json = gson.toJson(data, type);
        editor.putString(KEY_PRODUCT_PRIFIX + "DSX7678", json);
        editor.apply();
        return true;
    }

    /**
     * Returns null when no draft is stored or when any expected key is missing or malformed; the
     * error is logged. The pics array is copied into a String[] of the same length, and attributes
     * are parsed from their string form with Gson.
     */
    public DelayedPost readDelayedPost(){
        String st = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(KEY_PRODUCT_PRIFIX + "DSX7678", "");
        if(!st.equals("")){
            try {
            JSONObject o = new JSONObject(st);
            JSONArray images = o.getJSONArray("pics");
            String[] pics = new String[images.length()];

            for(int i = 0; i < pics.length; i++){
                pics[i] = images.getString(i);
            }
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<AdAttributeNoTransit>>() {}.getType();
            ArrayList<AdAttributeNoTransit> attributeNoTransits = gson.fromJson(o.getString("attributes"), type);

            return new DelayedPost(
                    o.getString("title"),
                    o.getString("desc"),
                    o.getString("price"),
                    o.getString("city"),
                    o.getString("address"),
                    o.getString("cover"),
                    o.getString("phone"),
                    o.getString("market"),
                    o.getString("plan"),
                    pics,
                    attributeNoTransits,
                    o.getString("category")
            );
            }catch (Exception e){
                Log.e("Tagg3789", e.getMessage());
            }
        }
        return null;
    }

    /**
     * Never returns null for an absent key, only "", which callers that parse JSON from it turn
     * into a JSONException.
     */
    public String readData(String key) {
        return mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
