/*
 * Wraps the Retrofit-generated MedilinksService in a process-wide singleton, so a screen can start
 * any backend request with one method call. Each public method builds the matching Call, sometimes
 * filling fixed values or converting numbers to strings, and enqueues it with the caller's
 * NetworkCallback. The method returns at once, and the result arrives later through that callback.
 * The callback hides the shared progress dialog, then calls successful when the response code is
 * "0", dataError for other codes, and networkError for failures or a body that is not a
 * ResponseEntity. The only shared state is the one service proxy built in the constructor.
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
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Network Service
 * Acts as a proxy between framework and network
 */

public class NetworkService {

    /**
     * Created when the class is first initialized, so the medilinks.server property is read
     * exactly once. Setting it after the first use of NetworkService has no effect.
     */
    private static NetworkService ourInstance = new NetworkService();

    /**
     * Every method asks this proxy for a new Call, because a Retrofit Call can be enqueued only
     * once.
     */
    private MedilinksService mService;

    public static NetworkService getInstance() {
        return ourInstance;
    }

    /**
     * Private, so the static field holds the only instance.
     */
    private NetworkService() {
        // The base URL comes from the medilinks.server system property, or the built-in default
        // when that property is unset. Retrofit requires the URL to end with a slash and throws
        // otherwise. The endpoint paths are appended beneath it, for example the default base
        // followed by common/queryUploadToken.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("medilinks.server", "http://203.0.113.10:8081/inf/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // create only builds a dynamic proxy. Each method's annotations are parsed on first use,
        // so a malformed declaration fails when that method is first called, not here.
        mService = retrofit.create(MedilinksService.class);
    }

    public void getImageToken(NetworkCallback<ResponseEntity<ImageToken>> callback) {
        Call<ResponseEntity<ImageToken>> call = mService.getImageToken();
        // enqueue runs the request off the calling thread. On Android, Retrofit posts the callback
        // to the main thread, so callbacks may touch views.
        call.enqueue(callback);
    }

    /**
     * phoneNumber is sent as the form field mobile.
     */
    public void sendVerificationCode(String phoneNumber, NetworkCallback<ResponseEntity<MemberRelatedBean.VerificationCode>> callback) {
        Call<ResponseEntity<MemberRelatedBean.VerificationCode>> call = mService.sendVerificationCode(phoneNumber);
        call.enqueue(callback);
    }

    public void queryAllTitle(NetworkCallback<ResponseEntity<TitleList>> callback) {
        Call<ResponseEntity<TitleList>> call = mService.queryAllTitle();
        call.enqueue(callback);
    }

    /**
     * The password argument is sent exactly as given. status is always 0 and client always 1 for
     * registrations made through this method.
     */
    public void register(String phone, String photo, String passwordSHA1, String province, String city,
                         NetworkCallback<ResponseEntity<User>> callback) {
        Call<ResponseEntity<User>> call = mService.register(phone, photo, passwordSHA1, province, city, 0, 1);
        call.enqueue(callback);
    }

    public void login(String phone, String vcode, String pwdSHA1, NetworkCallback<ResponseEntity<User>> callback) {
        Call<ResponseEntity<User>> call = mService.login(phone, vcode, pwdSHA1);
        call.enqueue(callback);
    }

    public void completeUserInfo(String phone, String name, String hospital, String department,
                                 String title, String email, NetworkCallback<ResponseEntity<User>> callback) {
        Call<ResponseEntity<User>> call = mService.completeUserInfo(phone, name, hospital, department, title, email);
        call.enqueue(callback);
    }

    public void resetPassword(String phone, String passwordSHA1, NetworkCallback<ResponseEntity<Object>> callback) {
        Call<ResponseEntity<Object>> call = mService.resetPassword(phone, passwordSHA1);
        call.enqueue(callback);
    }

    /**
     * id is sent as uid, and both password strings pass through unchanged.
     */
    public void modifyPassword(String id, String oldPwdSHA1, String newPwdSHA1, NetworkCallback<ResponseEntity<Object>> callback) {
        Call<ResponseEntity<Object>> call = mService.modifyPassword(id, oldPwdSHA1, newPwdSHA1);
        call.enqueue(callback);
    }

    /**
     * Reads eight getters, so user must not be null. A getter that returns null leaves that form
     * field out of the request.
     */
    public void modifyUserInfo(User user, NetworkCallback<ResponseEntity<User>> callback) {
        Call<ResponseEntity<User>> call = mService.modifyUserInfo(user.getId(),
                user.getMobile(),
                user.getName(),
                user.getHospital(),
                user.getDepartment(),
                user.getTitle(),
                user.getPhoto(),
                user.getEmail());
        call.enqueue(callback);
    }

    public void getUserInfo(String uid, NetworkCallback<ResponseEntity<User>> callback) {
        Call<ResponseEntity<User>> call = mService.getUserInfo(uid);
        call.enqueue(callback);
    }

    /**
     * Takes 31 values plus the callback, while the interface declares 32 fields. There is no
     * career2 parameter, so career2 is always sent empty, placed between hasOperation and
     * strategy. Every argument is a String, so a value moved to the wrong position still compiles;
     * keep both argument lists aligned when adding a field.
     */
    public void insertBooking(String uid, String type, String date, String province,
                              String city, String hospital, String department, String contact, String mobile,
                              String sickName, String sickBirthday, String age,
                              String root, String career, String infection, String surgical, String allergic,
                              String transfusion, String treatedDate, String treatedHospital, String treatedDept,
                              String isInHospital, String hasOperation, String strategy,
                              String result2, String memo , String recordName, String recordDate,
                              String recordType, String memo2, String pictures, NetworkCallback<ResponseEntity<Object>> callback) {
        Call<ResponseEntity<Object>> call = mService.insertBooking(uid,type,date,province,city,hospital,department,
                contact,mobile,sickName,sickBirthday,age,root,career,infection,surgical,allergic,
                transfusion,treatedDate,treatedHospital,treatedDept,isInHospital,hasOperation,"",strategy,result2,memo,recordName,recordDate,
                recordType,memo2,pictures);
        call.enqueue(callback);
    }

    public void queryBookingList(String uid, NetworkCallback<ResponseEntity<BookingList>> callback) {
        Call<ResponseEntity<BookingList>> call = mService.queryBookingList(uid);
        call.enqueue(callback);
    }

    public void queryBookingById(String id, NetworkCallback<ResponseEntity<BookingDetail>> callback) {
        Call<ResponseEntity<BookingDetail>> call = mService.queryBookingById(id);
        call.enqueue(callback);
    }

    /**
     * offset is passed as start and limit is always "10". For example, offset "0" sends start=0
     * and limit=10 in the form body.
     */
    public void queryVideoList(String type, String uid, String keyword, String category, String offset, NetworkCallback<ResponseEntity<VideoList>> callback) {
        Call<ResponseEntity<VideoList>> call = mService.queryVidioListPage(type, uid, keyword, category, offset, String.valueOf(10));
        call.enqueue(callback);
    }

    public void userCollect(String uid, String vid, String type, String status, NetworkCallback<ResponseEntity<Object>> callback) {
        Call<ResponseEntity<Object>> call = mService.userCollect(uid, vid, type, status);
        call.enqueue(callback);
    }

    /**
     * keyword is sent as the form field name.
     */
    public void userCollectionList(String uid, String type, String keyword, NetworkCallback<ResponseEntity<VideoList>> callback) {
        Call<ResponseEntity<VideoList>> call = mService.userCollectionList(uid, type, keyword);
        call.enqueue(callback);
    }

    /**
     * pictures is sent as the form field photos.
     */
    public void insertFeedback(String uid, String content, String pictures, NetworkCallback<ResponseEntity<Object>> callback) {
        Call<ResponseEntity<Object>> call = mService.insertFeedback(uid, content, pictures);
        call.enqueue(callback);
    }

    public void queryConsumeList(String uid, NetworkCallback<ResponseEntity<List<Consume>>> callback) {
        Call<ResponseEntity<List<Consume>>> call = mService.queryConsumeList(uid);
        call.enqueue(callback);
    }

    /**
     * Only area and type vary; client is always "1".
     */
    public void queryBanner(String area, String type, NetworkCallback<ResponseEntity<CardList>> callback) {
        Call<ResponseEntity<CardList>> call = mService.queryBanner(area, "1", type);
        call.enqueue(callback);
    }

    public void queryIndexVideoList(String type, String uid, NetworkCallback<ResponseEntity<VideoList>> callback) {
        Call<ResponseEntity<VideoList>> call = mService.queryIndexVideoList(type, uid);
        call.enqueue(callback);
    }

    /**
     * page and pageSize go out as decimal strings in start and limit. For example, page 1 with
     * pageSize 20 gives start=1&limit=20.
     */
    public void queryMessageList(String uid, String isNotRead, int page, int pageSize, NetworkCallback<ResponseEntity<MessageList>> callback) {
        Call<ResponseEntity<MessageList>> call = mService.queryMessageList(uid, isNotRead, String.valueOf(page), String.valueOf(pageSize));
        call.enqueue(callback);
    }

    public void queryCategory(NetworkCallback<ResponseEntity<CategoryList>> callback) {
        Call<ResponseEntity<CategoryList>> call = mService.queryCategory();
        call.enqueue(callback);
    }

    public void queryPatientRecord(String recordId, NetworkCallback<ResponseEntity<PatientRecord>> callback) {
        Call<ResponseEntity<PatientRecord>> call = mService.queryPatientRecord(recordId);
        call.enqueue(callback);
    }

    /**
     * The callback's payload type must match the Integer declared by the interface.
     */
    public void queryUserPoint(String uid, NetworkCallback<ResponseEntity<Integer>> callback) {
        Call<ResponseEntity<Integer>> call = mService.queryUserPoint(uid);
        call.enqueue(callback);
    }

    /**
     * Only uid, vid and points vary; type and price are fixed to "0". cid, channel and content are
     * null, so they are omitted. For example, uid 7, vid 3 and points 50 give
     * ?uid=7&type=0&vid=3&price=0&points=50.
     */
    public void payVideo(String uid, String vid, String points, NetworkCallback<ResponseEntity<Consume>> callback) {
        Call<ResponseEntity<Consume>> call = mService.payVideo(uid, null, null, "0", vid, null, "0", points);
        call.enqueue(callback);
    }

    public void queryVideoById(String vid, NetworkCallback<ResponseEntity<Video>> callback) {
        Call<ResponseEntity<Video>> call = mService.queryVideoById(vid);
        call.enqueue(callback);
    }

    /**
     * price is converted with String.valueOf, so 12.5 becomes "12.5" and 12 becomes "12.0".
     * Amounts of ten million or more use exponent form, such as "1.0E7". uid is sent as
     * passback_params.
     */
    public void requestAlipayOrder(String body, String subject, double price, String uid, NetworkCallback<ResponseEntity<String>> callback) {
        Call<ResponseEntity<String>> call = mService.requestAlipayOrder(body, subject, String.valueOf(price), uid);
        call.enqueue(callback);
    }

    public void queryPointPrice(NetworkCallback<ResponseEntity<PoinstList>> callback) {
        Call<ResponseEntity<PoinstList>> call = mService.queryPointPrice();
        call.enqueue(callback);
    }

    public void queryChatToken(String mobile, NetworkCallback<ResponseEntity<String>> callback) {
        Call<ResponseEntity<String>> call = mService.queryChatToken(mobile);
        call.enqueue(callback);
    }

    /**
     * Unlike requestAlipayOrder, price arrives already as text and is sent unchanged. ip fills
     * spbill_create_ip.
     */
    public void requestWechatOrder(String body, String attach, String price, String ip, NetworkCallback<ResponseEntity<WechatPayOrder>> callback) {
        Call<ResponseEntity<WechatPayOrder>> call = mService.requestWechatOrder(body, attach, price, ip);
        call.enqueue(callback);
    }

    /**
     * name is sent as videoName; every other argument keeps its position and wire name.
     */
    public void insertVideoStatus(String uid, String vid, String name, String type, String hospital, String action, String timestamp, String mark, NetworkCallback<ResponseEntity<Object>> callback) {
        Call<ResponseEntity<Object>> call = mService.insertVideoStatus(uid, vid, name, type, hospital, action, timestamp, mark);
        call.enqueue(callback);
    }
}
