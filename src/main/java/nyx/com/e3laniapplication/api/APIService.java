/*
 * Declares the app's Retrofit HTTP contract: each method maps to a POST against a path relative to
 * the base URL of the Retrofit instance that builds it, and returns an unexecuted Call whose body
 * is parsed into the named result type. Most calls send form-urlencoded fields, while the three
 * multipart ones send text parts plus file parts. Several methods share one endpoint and differ
 * only in the fields they send, with a selector field such as fetch_type, code or edit_type naming
 * the action. Authenticated calls carry user_id and token in each request, so no session state is
 * shared between them.
 */
package nyx.com.e3laniapplication.api;

import nyx.com.e3laniapplication.Models.RetrofitModels.CategoeyFiltersResult;
import nyx.com.e3laniapplication.Models.RetrofitModels.CategoriesListResult;
import nyx.com.e3laniapplication.Models.RetrofitModels.CategoryFetchingResult;
import nyx.com.e3laniapplication.Models.RetrofitModels.ChatResultWithToken;
import nyx.com.e3laniapplication.Models.RetrofitModels.CompanyFetchingResult;
import nyx.com.e3laniapplication.Models.RetrofitModels.ConverstationsResultWithToken;
import nyx.com.e3laniapplication.Models.RetrofitModels.GlobalResultWithToken;
import nyx.com.e3laniapplication.Models.RetrofitModels.MarketFetchingResult;
import nyx.com.e3laniapplication.Models.RetrofitModels.MyAdsResultWithToken;
import nyx.com.e3laniapplication.Models.RetrofitModels.MyMarketsResultWithToken;
import nyx.com.e3laniapplication.Models.RetrofitModels.MyNotificationWithToken;
import nyx.com.e3laniapplication.Models.RetrofitModels.PostFetchingResult;
import nyx.com.e3laniapplication.Models.RetrofitModels.PostFetchingResultEditor;
import nyx.com.e3laniapplication.Models.RetrofitModels.ResultWithToken;
import nyx.com.e3laniapplication.Models.RetrofitModels.SupportResultWithToken;
import nyx.com.e3laniapplication.Models.RetrofitModels.UserCreationResult;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit generates the implementation at runtime, so nothing here runs until a caller executes
 * or enqueues a returned Call, and each Call can be executed only once.
 */
public interface APIService {
    @FormUrlEncoded
    @POST("chat/send")
    Call<ResultWithToken> sendRegularMessage(@Field("user_id") String userId, @Field("token") String token,
                                             @Field("message") String message, @Field("post_id") String postId, @Field("to") String to);

    @FormUrlEncoded
    @POST("users/resendCode")
    Call<UserCreationResult> resendCode(@Field("user_id") String userId, @Field("token") String token);

    /**
     * Each text value must be wrapped in a RequestBody by the caller, and every element of pics
     * becomes its own file part with the name and filename it was built with. num_pics is a
     * separate part that is not computed from pics here, so the caller supplies both values and
     * nothing here checks that they agree.
     */
    @Multipart
    @POST("ads/create")
    Call<ResultWithToken> uploadMultipleFilesDynamic(
            @Part("user_id") RequestBody userId,
            @Part("token") RequestBody token,
            @Part("title") RequestBody title,
            @Part("details") RequestBody details,
            @Part("price") RequestBody price,
            @Part("attributes") RequestBody attributes,
            @Part("address") RequestBody address,
            @Part("cat_id") RequestBody cat_id,
            @Part("city_id") RequestBody city_id,
            @Part("cover") RequestBody cover,
            @Part("phone") RequestBody phone,
            @Part("market") RequestBody market,
            @Part("plan") RequestBody plan,
            @Part MultipartBody.Part[] pics,
            @Part("num_pics") RequestBody num_pics
    );

    /**
     * Five methods post to ads/fetchAll, and the server tells them apart by fetch_type plus
     * whichever filter fields each signature adds. start is an int sent as its decimal text, so 20
     * goes out as start=20.
     */
    @FormUrlEncoded
    @POST("ads/fetchAll")
    Call<MyAdsResultWithToken> fetchLatestAds(@Field("user_id") String userId, @Field("token") String token
            , @Field("fetch_type") String fetchType, @Field("city") String cityId,
                                              @Field("order_type") String sortCode, @Field("start") int startFrom,
                                              @Field("lang") String lang);

    @FormUrlEncoded
    @POST("ads/fetchAll")
    Call<MyAdsResultWithToken> fetchMyAds(@Field("user_id") String userId, @Field("token") String token
            , @Field("fetch_type") String fetchType, @Field("city") String cityId,
                                          @Field("order_type") String sortCode, @Field("start") int startFrom);

    /**
     * Adds only market_id to the fields of fetchMyAds.
     */
    @FormUrlEncoded
    @POST("ads/fetchAll")
    Call<MyAdsResultWithToken> fetchMarketAds(@Field("user_id") String userId, @Field("token") String token
            , @Field("fetch_type") String fetchType, @Field("market_id") String market_id, @Field("city") String cityId,
                                              @Field("order_type") String sortCode, @Field("start") int startFrom);

    /**
     * min and max are ints, so a bound cannot be left out by passing null and is always sent as
     * whatever number the caller gives. atts is one string that the caller must encode beforehand.
     */
    @FormUrlEncoded
    @POST("ads/fetchAll")
    Call<MyAdsResultWithToken> fetchAdsCategory(@Field("user_id") String userId, @Field("token") String token
            , @Field("fetch_type") String fetchType, @Field("cat_id") String catId,
                                                @Field("atts") String atts, @Field("city") String cityId,
                                                @Field("order_type") String sortCode, @Field("min") int min
            , @Field("max") int max, @Field("start") int startFrom);

    /**
     * The search text goes in query, while fetch_type still selects the mode on the shared
     * ads/fetchAll endpoint.
     */
    @FormUrlEncoded
    @POST("ads/fetchAll")
    Call<MyAdsResultWithToken> searchAds(@Field("user_id") String userId, @Field("token") String token
            , @Field("query") String query, @Field("fetch_type") String fetchType
            , @Field("city") String cityId,
                                         @Field("order_type") String sortCode, @Field("start") int startFrom);

    /**
     * The value passed as my_id is sent as login_type and the one passed as token is sent as
     * firebase, so callers must follow the field order rather than the parameter names.
     */
    @FormUrlEncoded
    @POST("users/login")
    Call<UserCreationResult> loginUserFacebook(@Field("login_type") String my_id, @Field("facebook_id") String face_id,
                                               @Field("email") String email, @Field("password") String password,
                                               @Field("name") String name
            , @Field("firebase") String token, @Field("phone") String phone);

    @FormUrlEncoded
    @POST("users/verify")
    Call<UserCreationResult> verifyAccount(@Field("user_id") String userId, @Field("token") String token,
                                           @Field("code") String code);


    /**
     * The lookups from here to fetchCategories send only an id, with no user_id or token.
     */
    @FormUrlEncoded
    @POST("companies/fetch")
    Call<CompanyFetchingResult> fetchCompany(@Field("id") String id);

    @FormUrlEncoded
    @POST("categories/fetch")
    Call<CategoryFetchingResult> fetchCategory(@Field("id") String id);

    @FormUrlEncoded
    @POST("categories/filters")
    Call<CategoeyFiltersResult> fetchCatFilters(@Field("id") String id);

    @FormUrlEncoded
    @POST("categories/fetchAll")
    Call<CategoriesListResult> fetchCategories(@Field("id") String id);

    /**
     * Sends user_id alongside the market id but no token.
     */
    @FormUrlEncoded
    @POST("markets/fetch")
    Call<MarketFetchingResult> fetchMarket(@Field("id") String id, @Field("user_id") String user_id);

    /**
     * fetchPost and fetchPostForEditing post to the same ads/fetch path but parse the reply into
     * different types. The editing variant sends no lang field.
     */
    @FormUrlEncoded
    @POST("ads/fetch")
    Call<PostFetchingResult> fetchPost(@Field("id") String id, @Field("user_id") String user_id,
                                       @Field("lang") String lang);

    @FormUrlEncoded
    @POST("ads/fetch")
    Call<PostFetchingResultEditor> fetchPostForEditing(@Field("id") String id, @Field("user_id") String user_id);


    @FormUrlEncoded
    @POST("ads/rate")
    Call<ResultWithToken> rateAd(@Field("user_id") String userId, @Field("token") String token, @Field("post_id") String postId
            , @Field("rating") String rating, @Field("notes") String notes);

    /**
     * The parameter named start is sent as target_id, and startFrom is sent as start.
     */
    @FormUrlEncoded
    @POST("markets/fetchAll")
    Call<MyMarketsResultWithToken> fetchLatestMarkets(@Field("fetch_type") String fetchType, @Field("target_id") int start,
                                                      @Field("start") int startFrom);

    @FormUrlEncoded
    @POST("markets/fetchMy")
    Call<MyMarketsResultWithToken> fetchMyMarkets(@Field("user_id") String userId, @Field("start") int startFrom);

    /**
     * contacts is a single string, so any list of contacts must be encoded by the caller.
     */
    @FormUrlEncoded
    @POST("markets/create")
    Call<ResultWithToken> createMarket(@Field("title") String title, @Field("desc") String details,
                                       @Field("cat_id") String cat_id, @Field("plan_id") String plan_id,
                                       @Field("contacts") String contacts, @Field("user_id") String userId,
                                       @Field("token") String token, @Field("city_id") String city_id,
                                       @Field("address") String address);

    /**
     * ads/edit is shared by five methods: code picks the edit and the other fields carry its
     * arguments. Here the params argument is sent as value.
     */
    @FormUrlEncoded
    @POST("ads/edit")
    Call<ResultWithToken> editPostSingleValues(@Field("post_id") String postId, @Field("user_id") String userId,
                                               @Field("token") String token, @Field("code") String code,
                                               @Field("value") String params);

    /**
     * markets/edit is shared by five methods that are told apart by code. This is the only
     * multipart one, and it sends one picture part next to the text parts.
     */
    @Multipart
    @POST("markets/edit")
    Call<ResultWithToken> editMarketPic(@Part("user_id") RequestBody userId, @Part("token") RequestBody token, @Part("market_id") RequestBody marketId,
                                        @Part("code") RequestBody code, @Part MultipartBody.Part pic);

    /**
     * The argument named catId is sent as market_id, both here and in delContact and
     * editMarketDetails.
     */
    @FormUrlEncoded
    @POST("markets/edit")
    Call<ResultWithToken> addContact(@Field("user_id") String userId, @Field("token") String token,
                                     @Field("market_id") String catId, @Field("code") String code, @Field("value") String value,
                                     @Field("method") String method, @Field("details") String details);

    /**
     * Names the contact to remove by contact_id on the shared markets/edit endpoint.
     */
    @FormUrlEncoded
    @POST("markets/edit")
    Call<ResultWithToken> delContact(@Field("user_id") String userId, @Field("token") String token,
                                     @Field("market_id") String catId, @Field("code") String code, @Field("contact_id") String contactId);

    /**
     * Sends only the ids, token and code, with no value fields.
     */
    @FormUrlEncoded
    @POST("markets/edit")
    Call<ResultWithToken> deleteMarket(@Field("user_id") String userId, @Field("token") String token,
                                       @Field("market_id") String marketId, @Field("code") String code);

    /**
     * Has the same shape as deleteMarket, but on ads/edit keyed by post_id.
     */
    @FormUrlEncoded
    @POST("ads/edit")
    Call<ResultWithToken> deleteAd(@Field("post_id") String postId, @Field("user_id") String userId,
                                   @Field("token") String token, @Field("code") String code);

    @FormUrlEncoded
    @POST("ads/fav")
    Call<ResultWithToken> adInFavourite(@Field("post_id") String postId, @Field("user_id") String userId,
                                        @Field("token") String token, @Field("code") String code);


    /**
     * Sends the same fields as editPostSingleValues plus att_id.
     */
    @FormUrlEncoded
    @POST("ads/edit")
    Call<ResultWithToken> editPostAttribute(@Field("post_id") String postId, @Field("user_id") String userId,
                                            @Field("token") String token, @Field("code") String code,
                                            @Field("value") String value, @Field("att_id") String att_id);

    /**
     * The argument named details is sent as contacts, and location is sent as address.
     */
    @FormUrlEncoded
    @POST("markets/edit")
    Call<ResultWithToken> editMarketDetails(@Field("user_id") String userId, @Field("token") String token,
                                            @Field("market_id") String catId, @Field("code") String code
            , @Field("title") String title, @Field("desc") String desc, @Field("city_id") String cityId,
                                            @Field("contacts") String details, @Field("address") String location);

    /**
     * users/update is shared with updateUserEmailName, and edit_type tells the two requests apart.
     */
    @FormUrlEncoded
    @POST("users/update")
    Call<UserCreationResult> updateUserPassword(@Field("user_id") String userId, @Field("token") String token,
                                                @Field("edit_type") String editType, @Field("password") String password);

    /**
     * city_id goes out under the field name city, unlike the city_id field of createMarket.
     */
    @FormUrlEncoded
    @POST("users/update")
    Call<UserCreationResult> updateUserEmailName(@Field("user_id") String userId, @Field("token") String token,
                                                 @Field("edit_type") String editType, @Field("email") String email
            , @Field("name") String name, @Field("phone") String phone, @Field("city") String city_id);

    @FormUrlEncoded
    @POST("user/participate")
    Call<ResultWithToken> participate(@Field("user_id") String userId, @Field("token") String token,
                                      @Field("input") String input);

    @FormUrlEncoded
    @POST("users/forget")
    Call<UserCreationResult> foregtPassword(@Field("email") String email);

    /**
     * Sends media_id through ads/edit to act on an existing picture, with code choosing the
     * action.
     */
    @FormUrlEncoded
    @POST("ads/edit")
    Call<ResultWithToken> updatePostImage(@Field("post_id") String postId, @Field("user_id") String userId,
                                          @Field("token") String token, @Field("code") String code,
                                          @Field("media_id") String media_id);

    /**
     * All fields here are RequestBody parts and each pics element is its own file part. Unlike
     * uploadMultipleFilesDynamic, no count part is sent.
     */
    @Multipart
    @POST("ads/edit")
    Call<ResultWithToken> uploadMorePicsToAd(@Part("user_id") RequestBody userId, @Part("token") RequestBody token,
                                             @Part("post_id") RequestBody postId, @Part("code") RequestBody code,
                                             @Part MultipartBody.Part[] pics);

    @FormUrlEncoded
    @POST("users/notifications")
    Call<MyNotificationWithToken> getNotifications(@Field("user_id") String userId, @Field("token") String token
            , @Field("start") int start);

    @FormUrlEncoded
    @POST("support/send")
    Call<ResultWithToken> sendSupportMessage(@Field("user_id") String userId, @Field("token") String token
            , @Field("message") String message);

    @FormUrlEncoded
    @POST("users/chat")
    Call<ConverstationsResultWithToken> getConversations(@Field("user_id") String userId, @Field("token") String token,
                                                         @Field("start") int start);

    @FormUrlEncoded
    @POST("support/fetchAll")
    Call<SupportResultWithToken> getSupportChat(@Field("user_id") String userId, @Field("token") String token,
                                                @Field("start") int start);

    /**
     * getUnread and getChat send identical fields to different paths, and both parse their replies
     * into ChatResultWithToken.
     */
    @FormUrlEncoded
    @POST("ads/chat/unread")
    Call<ChatResultWithToken> getUnread(@Field("user_id") String userId, @Field("token") String token,
                                        @Field("post_id") String postId, @Field("target_id") String target_id, @Field("start") int start);

    @FormUrlEncoded
    @POST("ads/chat")
    Call<ChatResultWithToken> getChat(@Field("user_id") String userId, @Field("token") String token,
                                      @Field("post_id") String postId, @Field("target_id") String target_id, @Field("start") int start);

    /**
     * start is a String here, unlike the int start of the other list calls, and no user_id or
     * token is sent.
     */
    @FormUrlEncoded
    @POST("app/search")
    Call<GlobalResultWithToken> searchAll(@Field("query") String query, @Field("start") String start);
}
