/*
 * Declares the app's backend HTTP endpoints as a Retrofit interface. Retrofit generates the
 * implementation at runtime, and each method only describes a request and returns a Call that has
 * not started. Paths are relative, so they resolve against the base URL given to the Retrofit
 * builder. Every result type is a ResponseEntity wrapping the payload type. POST methods send
 * their arguments as form fields, which is why each one carries FormUrlEncoded; GET methods put
 * theirs in the query string.
 */
package cn.welnenia.medilinks.data.network;

import cn.welnenia.medilinks.data.bean.CardList;
import cn.welnenia.medilinks.data.bean.Consume;
import cn.welnenia.medilinks.data.bean.ImageToken;
import cn.welnenia.medilinks.data.bean.MemberRelatedBean;
import cn.welnenia.medilinks.data.bean.MessageList;
import cn.welnenia.medilinks.data.bean.PatientRecord;
import cn.welnenia.medilinks.data.bean.PoinstList;
import cn.welnenia.medilinks.data.bean.ResponseEntity;
import cn.welnenia.medilinks.data.bean.TitleList;
import cn.welnenia.medilinks.data.bean.User;
import cn.welnenia.medilinks.data.bean.WechatPayOrder;
import cn.welnenia.medilinks.data.bean.booking.BookingDetail;
import cn.welnenia.medilinks.data.bean.booking.BookingList;
import cn.welnenia.medilinks.data.bean.video.CategoryList;
import cn.welnenia.medilinks.data.bean.video.Video;
import cn.welnenia.medilinks.data.bean.video.VideoList;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Medilinks Service
 */

public interface MedilinksService {
    /**
     * Takes no arguments; the token payload is parsed into ImageToken inside the ResponseEntity
     * wrapper.
     */
    @GET("common/queryUploadToken")
    Call<ResponseEntity<ImageToken>> getImageToken();

    /**
     * Field parameters are only allowed together with FormUrlEncoded. Without it, Retrofit rejects
     * the method when it is first invoked, so every POST here that takes fields keeps the
     * annotation.
     */
    @FormUrlEncoded
    @POST("member/sendVerCode")
    Call<ResponseEntity<MemberRelatedBean.VerificationCode>> sendVerificationCode(@Field("mobile") String mobile);

    /**
     * Takes no arguments; the whole title list comes back as one TitleList payload.
     */
    @GET("common/queryAllTitleInfo")
    Call<ResponseEntity<TitleList>> queryAllTitle();

    /**
     * status and client are ints, so Retrofit sends their decimal text, for example 0 becomes "0".
     * The NetworkService wrapper fixes both values.
     */
    @FormUrlEncoded
    @POST("member/userRegister")
    Call<ResponseEntity<User>> register(@Field("mobile") String mobile, @Field("photo") String photo,
                                        @Field("passwd") String password, @Field("province") String province,
                                        @Field("city") String city, @Field("status") int status,
                                        @Field("client") int client);

    /**
     * Both vcode and passwd are declared, but Retrofit leaves a Field out of the body when its
     * value is null. A caller can therefore send only one of them by passing null for the other.
     */
    @FormUrlEncoded
    @POST("member/userLogin")
    Call<ResponseEntity<User>> login(@Field("mobile") String mobile, @Field("vcode") String vcode, @Field("passwd") String passwd);

    /**
     * Identifies the account by mobile rather than by uid, unlike modifyUserInfo further down.
     */
    @FormUrlEncoded
    @POST("member/userCompleteInfo")
    Call<ResponseEntity<User>> completeUserInfo(@Field("mobile") String mobile, @Field("name") String name, @Field("hospital") String hospital,
                                                @Field("department") String department, @Field("title") String title, @Field("email") String email);

    /**
     * The data part is typed Object, so Gson parses any content into generic maps, lists, strings
     * or numbers. Only the code and message are typed.
     */
    @FormUrlEncoded
    @POST("member/userResetPwd")
    Call<ResponseEntity<Object>> resetPassword(@Field("mobile") String mobile, @Field("passwd") String passwd);

    /**
     * The Java parameter is named id, but it is sent as the form field uid.
     */
    @FormUrlEncoded
    @POST("member/userChangePwd")
    Call<ResponseEntity<Object>> modifyPassword(@Field("uid") String id, @Field("oldPasswd") String oldPasswd,
                                                @Field("passwd") String passwd);

    /**
     * Sends the whole editable profile in one request. Any argument that is null is left out of
     * the form body.
     */
    @FormUrlEncoded
    @POST("member/userChangeInfo")
    Call<ResponseEntity<User>> modifyUserInfo(@Field("uid") String id, @Field("mobile") String mobile, @Field("name") String name,
                                              @Field("hospital") String hospital, @Field("department") String department,
                                              @Field("title") String title, @Field("photo") String photo,
                                              @Field("email") String email);

    /**
     * The uid goes in the query string, for example member/userInfo?uid=42 under the base URL.
     */
    @GET("member/userInfo")
    Call<ResponseEntity<User>> getUserInfo(@Query("uid") String id);

    /**
     * Sends 32 form fields, all as Strings, so callers format dates, ages and flags themselves.
     * The wire keys come from the Field names, not the Java parameter names, and one differs in
     * case: isInHospital is sent as isInhospital.
     */
    @FormUrlEncoded
    @POST("bus/insertBooking")
    Call<ResponseEntity<Object>> insertBooking(@Field("uid") String uid,
                                               @Field("type") String type,
                                               @Field("date") String date,
                                               @Field("province") String province,
                                               @Field("city") String city,
                                               @Field("hospital") String hospital,
                                               @Field("department") String department,
                                               @Field("contact") String contact,
                                               @Field("mobile") String mobile,
                                               @Field("sickName") String sickName,
                                               @Field("sickBirthDay") String sickBirthDay,
                                               @Field("age") String age,
                                               @Field("root") String root,
                                               @Field("career") String career,
                                               @Field("infection") String infection,
                                               @Field("surgical") String surgical,
                                               @Field("allergic") String allergic,
                                               @Field("transfusion") String transfusion,
                                               @Field("treatedDate") String treatedDate,
                                               @Field("treatedHospital") String treatedHospital,
                                               @Field("treatedDept") String treatedDept,
                                               @Field("isInhospital") String isInHospital,
                                               @Field("hasOperation") String hasOperation,
                                               @Field("career2") String career2,
                                               @Field("strategy") String strategy,
                                               @Field("result2") String result2,
                                               @Field("memo") String memo,
                                               @Field("recordName") String recordName,
                                               @Field("recordDate") String recordDate,
                                               @Field("recordType") String recordType,
                                               @Field("memo2") String memo2,
                                               @Field("pictures") String pictures);

    /**
     * Lists bookings by the user's uid, while queryBookingById below looks up one booking by its
     * own id.
     */
    @GET("bus/queryBookingByUid")
    Call<ResponseEntity<BookingList>> queryBookingList(@Query("uid") String uid);

    @GET("bus/queryBookingById")
    Call<ResponseEntity<BookingDetail>> queryBookingById(@Query("id") String id);

    /**
     * Paged search with start and limit passed as strings. Only the path string has to match the
     * server; the method name spelling queryVidioListPage does not matter to it.
     */
    @FormUrlEncoded
    @POST("bus/queryVideoListPage")
    Call<ResponseEntity<VideoList>> queryVidioListPage(@Field("type") String type,
                                                       @Field("uid") String uid,
                                                       @Field("name") String name,
                                                       @Field("cateIds") String cateIds,
                                                       @Field("start") String start,
                                                       @Field("limit") String limit);

    /**
     * All four values are strings passed through unchanged from NetworkService.userCollect; vid
     * names the video the entry refers to.
     */
    @FormUrlEncoded
    @POST("member/userCollection")
    Call<ResponseEntity<Object>> userCollect(@Field("uid") String uid,
                                             @Field("vid") String vid,
                                             @Field("type") String type,
                                             @Field("status") String status);

    /**
     * Returns the same VideoList payload as the video search, filtered by uid and type. A null
     * name leaves the field out.
     */
    @FormUrlEncoded
    @POST("member/userCollectionList")
    Call<ResponseEntity<VideoList>> userCollectionList(@Field("uid") String uid,
                                                       @Field("type") String type,
                                                       @Field("name") String name);

    /**
     * Any number of photos travel in the single photos string, so the caller builds that string.
     */
    @FormUrlEncoded
    @POST("common/insertFeedback")
    Call<ResponseEntity<Object>> insertFeedback(@Field("uid") String uid,
                                                @Field("content") String content,
                                                @Field("photos") String photos);

    /**
     * Unlike the other list queries, the payload is a bare List<Consume>. Retrofit hands this full
     * generic return type to the converter, so Gson can build Consume elements instead of maps.
     */
    @GET("member/userConsumeList")
    Call<ResponseEntity<List<Consume>>> queryConsumeList(@Query("uid") String uid);

    /**
     * The path is common/queryCardList even though the method is named queryBanner; client is
     * supplied by NetworkService as "1".
     */
    @GET("common/queryCardList")
    Call<ResponseEntity<CardList>> queryBanner(@Query("area") String area, @Query("client") String client, @Query("type") String type);

    /**
     * Takes type and uid in the query string; the same VideoList payload as the search comes back.
     */
    @GET("common/indexVideoList")
    Call<ResponseEntity<VideoList>> queryIndexVideoList(@Query("type") String type, @Query("uid") String uid);

    /**
     * All four query values are strings. NetworkService converts its int page and page size into
     * start and limit.
     */
    @GET("member/queryMessageListPage")
    Call<ResponseEntity<MessageList>> queryMessageList(@Query("uid") String uid, @Query("isNotRead") String isNotRead, @Query("start") String start, @Query("limit") String limit);

    @GET("bus/queryAllCateLabelInfo")
    Call<ResponseEntity<CategoryList>> queryCategory();

    /**
     * Looks up one patient record by its id.
     */
    @GET("bus/queryRecordById")
    Call<ResponseEntity<PatientRecord>> queryPatientRecord(@Query("id") String id);

    /**
     * The payload is a single Integer, parsed by Gson from the data value of the response.
     */
    @GET("member/userPoint")
    Call<ResponseEntity<Integer>> queryUserPoint(@Query("uid") String uid);

    /**
     * A GET whose eight values all go in the query string. NetworkService passes null for cid,
     * channel and content, and Retrofit drops null Query values, so only uid, type, vid, price and
     * points reach the URL.
     */
    @GET("member/userConsume")
    Call<ResponseEntity<Consume>> payVideo(@Query("uid") String uid, @Query("cid") String cid, @Query("channel") String channel,
                                           @Query("type") String type, @Query("vid") String vid, @Query("content") String content,
                                           @Query("price") String price, @Query("points") String points);

    /**
     * Fetches one video by vid as a Video payload.
     */
    @GET("bus/queryVideoById")
    Call<ResponseEntity<Video>> queryVideoById(@Query("vid") String vid);

    /**
     * The wire names are total_amount and passback_params. The payload is a plain String rather
     * than a bean.
     */
    @GET("pay/alipay")
    Call<ResponseEntity<String>> requestAlipayOrder(@Query("body") String body, @Query("subject") String subject,
                                                    @Query("total_amount") String totalPrice, @Query("passback_params") String passbackParams);

    /**
     * Takes no arguments; the point price list comes back as PoinstList.
     */
    @GET("common/queryPointPrice")
    Call<ResponseEntity<PoinstList>> queryPointPrice();

    /**
     * Keyed by mobile, not uid; the token comes back as a plain String.
     */
    @GET("common/queryChatToken")
    Call<ResponseEntity<String>> queryChatToken(@Query("mobile") String mobile);

    /**
     * Query names use underscores, matching the Java parameter names exactly. The result is parsed
     * into WechatPayOrder.
     */
    @GET("pay/weixinPay")
    Call<ResponseEntity<WechatPayOrder>> requestWechatOrder(@Query("body") String body, @Query("attach") String attach, @Query("total_price") String total_price,
                                                            @Query("spbill_create_ip") String spbill_create_ip);

    /**
     * The path is bus/insertVideoStatis while the method is insertVideoStatus. timestamp and mark
     * are strings, so their format is chosen by the caller.
     */
    @GET("bus/insertVideoStatis")
    Call<ResponseEntity<Object>> insertVideoStatus(@Query("uid") String uid, @Query("vid") String vid, @Query("videoName") String videoName,
                                                   @Query("type") String type, @Query("hospital") String hospital, @Query("action") String action,
                                                   @Query("timestamp") String timestamp, @Query("mark") String mark);
}
