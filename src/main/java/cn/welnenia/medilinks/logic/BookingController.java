/*
 * Sends booking forms to the server and fetches booking lists and details, tagging each request
 * with the user id stored under "user" in the "medilinks" preferences. Fetched lists are cached
 * row by row in the greenDAO booking table, and queryBookingListFromLocal reads that cache back,
 * filtered by the same user id. Results reach callers through the two nested callback interfaces.
 * The submit path instead opens a full-screen confirmation dialog whose OK button finishes the
 * calling screen, so the context passed in must be a BaseActivity with a support fragment manager.
 */
package cn.welnenia.medilinks.logic;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.ResponseEntity;
import cn.welnenia.medilinks.data.bean.booking.Booking;
import cn.welnenia.medilinks.data.bean.booking.BookingDao;
import cn.welnenia.medilinks.data.bean.booking.BookingDetail;
import cn.welnenia.medilinks.data.bean.booking.BookingList;
import cn.welnenia.medilinks.data.network.NetworkCallback;
import cn.welnenia.medilinks.data.network.NetworkService;
import cn.welnenia.medilinks.other.external_library.libraries.GreenDaoLibrary;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.view.activity.BaseActivity;
import cn.welnenia.medilinks.view.view.ProgressDialogUtils;
import cn.welnenia.medilinks.view.view.views.CustomDialogBuilder;
import cn.welnenia.medilinks.view.view.views.dialogs.FullScreenDialog;

import java.util.List;

/**
 * 预约挂号的业务逻辑层处理类
 * <p>使用网络层和数据库层为本地/服务器操作数据</p>
 * <p>业务逻辑层需要传入 context，即你是在哪个地方调用业务逻辑层的就把哪个 context 传入</p>
 */

public class BookingController {
    private NetworkService mService;
    private PreferencesUtils mPreferencesUtils;
    private Context mContext;

    private BookingDao mBookingDao;

    public BookingController(Context context){
        mContext = context;

        mService = NetworkService.getInstance();
        // The "user" value read from this preferences file supplies the user id for every server
        // call here and for the local filter in queryBookingListFromLocal.
        mPreferencesUtils = new PreferencesUtils(mContext,"medilinks");

        // The DAO comes from the shared greenDAO session, so cached bookings are visible to any
        // other code using that session.
        mBookingDao = GreenDaoLibrary.getDaoSession().getBookingDao();
    }

    /**
     * Passes every form field through as a string, in this order, with the current user id
     * prepended; nothing is validated or converted here.
     */
    public void insertBooking(String type, String date, String province, String city, String hospital, String department, String contact, String mobile, String sickName,
                              String sickBirthday, String age, String root, String career, String infection, String surgical, String allergic, String transfusion,
                              String treatedDate, String treatedHospital, String treatedDept, String isInHospital, String hasOperation, String strategy, String result2,
                              String memo, String recordName, String recordDate, String recordType, String memo2, String pictures){

        // The progress dialog is shown before the request is sent.
        ProgressDialogUtils.getInstance(mContext).show("上传图片","正在上传...");

        mService.insertBooking(mPreferencesUtils.getString("user"),type,date,province,city,hospital,department,
                contact,mobile,sickName,sickBirthday,age,root,career,infection,surgical,allergic,transfusion,
                treatedDate,treatedHospital,treatedDept,isInHospital,hasOperation,strategy,result2,memo,
                recordName,recordDate,recordType,memo2,pictures, new NetworkCallback<ResponseEntity<Object>>(mContext) {
            // A network failure shows no message here.
            @Override
            public void networkError() {
            }

            @Override
            public void dataError(ResponseEntity<Object> objectResponseEntity) {
                // The server message is toasted only when non-empty, so a null or "" message shows
                // nothing.
                if (!TextUtils.isEmpty(objectResponseEntity.getMsg())){
                    Toast.makeText(mContext,objectResponseEntity.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void successful(ResponseEntity<Object> objectResponseEntity) {

                // The confirmation dialog is built from dialog_booking, and its only wired button
                // is dialog_booking_ok.
                FullScreenDialog dialog = CustomDialogBuilder.createFullScreenDialog(R.layout.dialog_booking);
                dialog.setListener(new FullScreenDialog.DialogButtonsClickListener() {
                    @Override
                    public void setListener(View view) {
                        view.findViewById(R.id.dialog_booking_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dismisses the dialog first, then finishes the activity that
                                // started the booking.
                                dialog.dismiss();
                                ((BaseActivity)mContext).finish();
                            }
                        });
                    }
                });
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
                // The cast requires mContext to be a BaseActivity; the dialog is added under the
                // tag "edittext".
                dialog.show(((BaseActivity)mContext).getSupportFragmentManager(), "edittext");
            }
        });
    }

    public void queryBookingList(BookingDataCallback callback){
        ProgressDialogUtils.getInstance(mContext).show("正在加载","正在加载...");
        mService.queryBookingList(mPreferencesUtils.getString("user"), new NetworkCallback<ResponseEntity<BookingList>>(mContext) {
            @Override
            public void networkError() {
                // Network failure reports an empty message, while a data error passes the server's
                // message through.
                callback.error("");
            }

            @Override
            public void dataError(ResponseEntity<BookingList> bookingListResponseEntity) {
                callback.error(bookingListResponseEntity.getMsg());
            }

            @Override
            public void successful(ResponseEntity<BookingList> bookingListResponseEntity) {
                // A null book list skips caching, but callers still receive the whole result.
                List<Booking> bookingList = bookingListResponseEntity.getResult().getBookList();
                if (bookingList != null){
                    for (int i = 0; i < bookingList.size(); i++){
                        // insertOrReplace means that fetching the same booking again overwrites
                        // its cached row rather than adding another one.
                        mBookingDao.insertOrReplace(bookingList.get(i));
                    }
                }
                callback.successful(bookingListResponseEntity.getResult());
            }
        });
    }

    public void queryBookingById(String id, final BookingDetailDataCallback callback){
        ProgressDialogUtils.getInstance(mContext).show("正在加载","正在加载...");
        mService.queryBookingById(id, new NetworkCallback<ResponseEntity<BookingDetail>>(mContext) {
            @Override
            public void networkError() {
                callback.error("");
            }

            @Override
            public void dataError(ResponseEntity<BookingDetail> bookingDetailResponseEntity) {
                // Unlike the list query, a data error here reports an empty message and drops the
                // server's message.
                callback.error("");
            }

            @Override
            public void successful(ResponseEntity<BookingDetail> bookingDetailResponseEntity) {
                // When the record is null, neither callback method fires, so callers get no signal
                // at all.
                if (bookingDetailResponseEntity.getResult().getRecord() != null){
                    callback.successful(bookingDetailResponseEntity.getResult());
                }
            }
        });
    }

    public List<Booking> queryBookingListFromLocal(){
        // Only bookings whose Uid equals the current "user" preference are returned, so cached
        // bookings of other users stay hidden.
        return mBookingDao.queryBuilder().where(BookingDao.Properties.Uid.eq(mPreferencesUtils.getString("user"))).build().list();
    }

    public interface BookingDataCallback{
        void successful(BookingList bookingList);
        void error(String msg);
    }

    public interface BookingDetailDataCallback{
        void successful(BookingDetail bookingDetail);
        void error(String msg);
    }
}
