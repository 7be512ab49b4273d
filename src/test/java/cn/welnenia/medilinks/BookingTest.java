/*
 * Exercises the booking form and the booking list end to end against the backend running in this
 * JVM. The tests sign in as user 10001, open ToReserveActivity from an entry row in the home list,
 * fill it with fill, upload a gallery picture through upload and pickPhoto, and submit. The first
 * test compares the JSON the backend stored, field by field. The second checks that GreenDao rows
 * appear in the list until the backend's reply replaces them, that a submitted booking reopens
 * read-only with every field and its picture, and that an unknown user gets the busy message. fill
 * follows the form's order of checks, so the expected toasts match only in that order.
 */
package cn.welnenia.medilinks;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import cn.welnenia.medilinks.data.bean.booking.Booking;
import cn.welnenia.medilinks.other.external_library.libraries.GreenDaoLibrary;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.view.activity.ImageActivity;
import cn.welnenia.medilinks.view.activity.MainActivity;
import cn.welnenia.medilinks.view.activity.ToReserveActivity;
import cn.welnenia.medilinks.view.activity.list_activity.MyReservationActivity;
import cn.welnenia.medilinks.view.activity.login.SignInActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New booking from Home, my bookings from Mine, against the backend stand-in. */
public class BookingTest extends AppTest {

    /** As signInToMain(), but waiting for the data file's user itself (10001) to be stored. */
    private static MainActivity signIn() {
        // Waiting for the exact id, then two seconds of looper time, lets the sign-in screen start
        // MainActivity before next reads the intent.
        SignInActivity signIn = launch(SignInActivity.class);
        passwordSignIn(signIn, "13800000000", "123456");
        waitFor(() -> "10001".equals(pref("user")));
        idleFor(2000);
        return next(signIn, MainActivity.class);
    }

    /** Taps submit and checks the toast that names the first missing field. */
    private static void submitRefuses(ToReserveActivity form, String toast) {
        // Submit refuses locally with a toast and sends no request, so the latest toast can be
        // read right away.
        form.findViewById(R.id.booking_submit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Opens the date field's picker, sets the date in it and confirms; returns the picker. */
    private static DatePickerDialog pickDate(ToReserveActivity form, int id, int year, int month, int day) {
        // The cast holds only if the tap opened a DatePickerDialog as the latest dialog.
        // Confirming with the positive button writes the date into the field, and the short idle
        // lets that settle.
        form.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        return dialog;
    }

    /**
     * Scans the spinner's positions for an entry equal to item and selects it, then idles so
     * listeners such as the province-to-city reload can run. It throws if no entry matches.
     */
    private static void select(ToReserveActivity form, int id, String item) {
        Spinner spinner = (Spinner) form.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                idleFor(100);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /** Taps the upload tile, picks the PNG in the gallery and waits for the upload to land in the tile. */
    private static void pickPhoto(ToReserveActivity form, View tile, File png) {
        // Must be called after a tile tap that opened the photo-source popup. It chooses the
        // gallery and answers the ACTION_PICK with the file's URI; the delete badge becoming
        // visible marks the upload as finished.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(R.id.select_dialog_choose_photo_bt).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertFalse(window.isShowing());
        waitFor(() -> tile.findViewById(R.id.image_delete).getVisibility() == View.VISIBLE);
    }

    /** Opens the new booking form from the home tab's entry row. */
    private static ToReserveActivity newBooking(MainActivity main) {
        // The entry row sits at adapter position 14. The helper waits for more than 14 items and
        // scrolls there so a view holder exists before tapping the reserve link inside it.
        RecyclerView home = (RecyclerView) main.findViewById(R.id.view_list_rv);
        waitFor(() -> home.getAdapter().getItemCount() > 14);
        home.scrollToPosition(14);
        idleFor(100);
        home.findViewHolderForAdapterPosition(14).itemView.findViewById(R.id.fragment_index_ll_reserve).performClick();
        return next(main, ToReserveActivity.class);
    }

    /**
     * Fills the form in the order of its checks, each picker checked on the way; before each
     * required field, `missing` gets the toast that submit shows while that field is empty.
     * Returns the booking's date as the form shows it.
     */
    private static String fill(ToReserveActivity form, Consumer<String> missing) {
        // The booking type comes first, so the first missing-field toast is the one for the date.
        select(form, R.id.booking_type, "手术预约");
        missing.accept("时间不能为空！");
        // The booking date is seven days ahead, and its picker's minimum must be now, within a
        // minute. The field shows year-month-day with a one-based, unpadded month, so month index
        // 4 reads as 5.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 7);
        DatePickerDialog picker = pickDate(form, R.id.booking_date,
                later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        assertEquals(System.currentTimeMillis(), picker.getDatePicker().getMinDate(), 60000d);
        String date = later.get(Calendar.YEAR) + "-" + (later.get(Calendar.MONTH) + 1) + "-" + later.get(Calendar.DAY_OF_MONTH);
        assertEquals(date, text(form, R.id.booking_date));

        missing.accept("省份不能为空！");
        select(form, R.id.booking_province, "广东");
        Spinner city = (Spinner) form.findViewById(R.id.booking_city);
        // The city spinner is rebuilt from the string array named after the chosen province, so
        // its count equals that array's length.
        assertEquals(form.getResources().getStringArray(R.array.广东).length, city.getCount());
        missing.accept("城市不能为空！");
        select(form, R.id.booking_city, "深圳");
        missing.accept("医院不能为空！");
        type(form, R.id.booking_hospital, "深圳人民医院");
        missing.accept("科室不能为空！");
        type(form, R.id.booking_department, "骨科");
        missing.accept("联系人不能为空！");
        type(form, R.id.booking_contact, "李四");
        missing.accept("电话不能为空！");
        // A seven-digit phone gets past the empty check but fails the format check; the
        // eleven-digit one passes.
        type(form, R.id.booking_phone, "1391234");
        missing.accept("手机格式不正确！");
        type(form, R.id.booking_phone, "13912345678");
        missing.accept("病人姓名不能为空！");
        type(form, R.id.booking_patient_name, "王五");
        missing.accept("生日不能为空！");
        // Month index 4 shows as 1980-5-12. The age field fills itself with the current year minus
        // 1980, and this picker's maximum is now.
        picker = pickDate(form, R.id.booking_patient_birthday, 1980, 4, 12);
        assertEquals(System.currentTimeMillis(), picker.getDatePicker().getMaxDate(), 60000d);
        assertEquals("1980-5-12", text(form, R.id.booking_patient_birthday));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1980), text(form, R.id.booking_patient_age));
        missing.accept("治疗日期不能为空！");
        // The treatment and record date pickers also stop at now, so only past dates can be
        // chosen.
        picker = pickDate(form, R.id.booking_treatment_time, 2023, 0, 3);
        assertEquals(System.currentTimeMillis(), picker.getDatePicker().getMaxDate(), 60000d);
        missing.accept("治疗医院不能为空！");
        type(form, R.id.booking_treatment_hospital, "湖南湘雅医院");
        missing.accept("治疗科室不能为空！");
        type(form, R.id.booking_treatment_department, "外科");
        missing.accept("病历名称不能为空！");
        type(form, R.id.booking_record_name, "膝关节");
        missing.accept("病历时间不能为空！");
        picker = pickDate(form, R.id.booking_record_time, 2023, 1, 4);
        assertEquals(System.currentTimeMillis(), picker.getDatePicker().getMaxDate(), 60000d);
        assertEquals(Arrays.asList("2023-1-3", "2023-2-4"),
                Arrays.asList(text(form, R.id.booking_treatment_time), text(form, R.id.booking_record_time)));

        // These optional fields are typed without toast checks. The in-hospital group gets its
        // second button, which the stored record shows as isInhospital 1.
        type(form, R.id.booking_patient_from, "湖南");
        type(form, R.id.booking_patient_job, "教师");
        type(form, R.id.booking_patient_contagion_history, "无传染");
        type(form, R.id.booking_patient_operation_history, "无手术");
        type(form, R.id.booking_patient_allergy_history, "青霉素");
        type(form, R.id.booking_patient_blood_history, "无输血");
        type(form, R.id.booking_treatment_method, "保守");
        type(form, R.id.booking_treatment_result, "好转");
        type(form, R.id.booking_treatment_remark, "复查");
        type(form, R.id.booking_record_remark, "片子");
        RadioGroup inHospital = (RadioGroup) form.findViewById(R.id.booking_treatment_is_in_hospital);
        inHospital.check(inHospital.getChildAt(1).getId());
        select(form, R.id.booking_record_type, "检查报告");
        return date;
    }

    /** Taps the first upload tile, grants the permissions it asks for and uploads the PNG picked in the gallery. */
    private static View upload(ToReserveActivity form) throws Exception {
        // Waits until the app has stored its image token before the upload starts.
        waitFor(() -> pref("image_token") != null);
        File png = new File(form.getCacheDir(), "knee.png");
        Files.write(png.toPath(), PNG);
        // Only the first tile of the pictures row is used. Its permission request must carry code
        // 1 and is granted with a result array of zeros (PERMISSION_GRANTED) as long as the
        // request.
        View tile = ((ViewGroup) form.findViewById(R.id.booking_record_pics)).getChildAt(0);
        tile.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        form.onRequestPermissionsResult(1, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        pickPhoto(form, tile, png);
        return tile;
    }

    /**
     * Joins the named members' string values with a bar, so one assertEquals checks many fields
     * and a mismatch shows them all; a missing member throws a NullPointerException.
     */
    private static String fields(JsonObject o, String... names) {
        List<String> values = new ArrayList<>();
        for (String n : names) {
            values.add(o.get(n).getAsString());
        }
        return String.join("|", values);
    }

    @Test
    public void newBookingFromHomeIsCheckedUploadedAndSubmitted() throws Exception {
        MainActivity main = signIn();
        ToReserveActivity form = newBooking(main);

        // The toolbar menu opens the guide dialog tagged reservation, and its close button removes
        // that fragment.
        form.findViewById(R.id.toolbar_menu).performClick();
        idleFor(100);
        DialogFragment guide = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("reservation");
        assertTrue(guide.getDialog().isShowing());
        guide.getView().findViewById(R.id.guide_close).performClick();
        idleFor(100);
        assertNull(form.getSupportFragmentManager().findFragmentByTag("reservation"));

        // The year is read before filling so the expected age matches the one the form computed.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Here every required field's toast is checked by tapping submit before that field is
        // filled.
        String date = fill(form, toast -> submitRefuses(form, toast));

        // The upload tile: permissions asked first, then the photo window, the gallery, the upload.
        View tile = upload(form);
        // The thumbnail loads through Glide. Deleting it brings back the ic_upload placeholder and
        // hides the badge, and the second pick goes straight to the popup because the permissions
        // are already granted, reusing the file written earlier.
        ImageView thumbnail = (ImageView) tile.findViewById(R.id.image_content);
        waitFor(() -> thumbnail.getDrawable() instanceof GlideDrawable);
        tile.findViewById(R.id.image_delete).performClick();
        assertEquals(R.drawable.ic_upload, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, tile.findViewById(R.id.image_delete).getVisibility());
        tile.performClick();
        pickPhoto(form, tile, new File(form.getCacheDir(), "knee.png"));

        // The dialog tagged edittext appears once the backend has accepted the booking, and its OK
        // button finishes the form.
        form.findViewById(R.id.booking_submit).performClick();
        waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("edittext") != null);
        DialogFragment done = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("edittext");
        done.getView().findViewById(R.id.dialog_booking_ok).performClick();
        assertTrue(form.isFinishing());

        // The stored entry holds a booking object and a record object. The chosen spinners and
        // radio buttons come out as type 1, isInhospital 1, hasOperation 0 and recordType 2.
        JsonObject stored = JsonParser.parseString(backend.recordsJson("booking")).getAsJsonArray().get(0).getAsJsonObject();
        JsonObject booking = stored.getAsJsonObject("booking");
        JsonObject record = stored.getAsJsonObject("record");
        assertEquals("10001|1|" + date + "|广东|深圳|深圳人民医院|骨科|李四|13912345678",
                fields(booking, "uid", "type", "date", "province", "city", "hospital", "department", "contact", "mobile"));
        assertEquals("王五|1980-5-12|2023-1-3|湖南湘雅医院|外科|1|0|膝关节|2023-2-4|2",
                fields(record, "sickName", "sickBirthDay", "treatedDate", "treatedHospital", "treatedDept",
                        "isInhospital", "hasOperation", "recordName", "recordDate", "recordType"));
        assertEquals("湖南|" + (year - 1980) + "|教师|无传染|无手术|青霉素|无输血", fields(record.getAsJsonObject("sickOther"),
                "root", "age", "career", "infection", "surgical", "allergic", "transfusion"));
        assertEquals("保守|好转|复查", fields(record.getAsJsonObject("treatOther"), "strategy", "result", "memo"));
        assertEquals("片子", record.getAsJsonObject("recordOther").get("memo").getAsString());
        String picture = record.getAsJsonObject("recordOther").get("pictures").getAsString();
        // The picture is a lowercase-hex name ending in .png under the backend's images path, and
        // fetching it returns the uploaded PNG bytes.
        assertTrue(picture, picture.matches(Pattern.quote(backend.baseUrl() + "images/") + "[0-9a-f]+\\.png"));
        try (InputStream in = new URL(picture).openStream()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
    }

    /**
     * Reads the id text of the row at position. The holder is null if that row is not laid out, so
     * callers wait for it first.
     */
    private static String rowId(MyReservationActivity list, int position) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.activity_reservation_rv);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_id)).getText().toString();
    }

    /**
     * The reservation row lives on the tab with index 3, so callers select that tab first.
     */
    private static MyReservationActivity openMyBookings(MainActivity main) {
        main.findViewById(R.id.fragment_person_ll_reservation).performClick();
        return next(main, MyReservationActivity.class);
    }

    @Test
    public void myBookingsShowStoredRowsThenTheBackendsAndOpenOneReadOnly() throws Exception {
        MainActivity main = signIn();
        // A local booking with id 900 for user 10001 is inserted straight into GreenDao before the
        // list opens.
        GreenDaoLibrary.getDaoSession().getBookingDao().insert(new Booking(null, "900", "10001", "0", "0",
                "2024-1-2", "2024-01-01 10:00:00.0", "北京", "东城区", "协和", "内科", "张三", "13900000000"));
        tab(main, 3);

        MyReservationActivity list;
        synchronized (backend) {
            // The backend holds its reply: the stored row shows meanwhile.
            list = openMyBookings(main);
            idleFor(100);
            assertEquals("900", rowId(list, 0));
        }
        // Leaving the block lets the reply through. It has no bookings for this user, so the list
        // hides and the empty view shows in place of the stored row.
        View empty = list.findViewById(R.id.activity_reservation_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.activity_reservation_rv).getVisibility());

        // A booking made through the form from the home tab, its picture picked and uploaded.
        tab(main, 0);
        ToReserveActivity form = newBooking(main);
        // Passing a consumer that does nothing skips the per-field toast checks.
        String date = fill(form, toast -> { });
        upload(form);
        form.findViewById(R.id.booking_submit).performClick();
        waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("edittext") != null);
        // The new booking's id and picture address are taken from what the backend stored, for
        // comparison with the list row and the image viewer.
        JsonObject stored = JsonParser.parseString(backend.recordsJson("booking")).getAsJsonArray().get(0).getAsJsonObject();
        String id = stored.getAsJsonObject("booking").get("id").getAsString();
        String picture = stored.getAsJsonObject("record").getAsJsonObject("recordOther").get("pictures").getAsString();
        tab(main, 3);

        MyReservationActivity list2 = openMyBookings(main);
        RecyclerView rv = (RecyclerView) list2.findViewById(R.id.activity_reservation_rv);
        // Waits for exactly one row carrying the new id, which shows the backend's reply has
        // replaced whatever was displayed before.
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && rv.findViewHolderForAdapterPosition(0) != null
                && id.equals(rowId(list2, 0)));
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_detail).performClick();
        ToReserveActivity detail = next(list2, ToReserveActivity.class);
        waitFor(() -> text(detail, R.id.booking_hospital).length() > 0);

        int age = Calendar.getInstance().get(Calendar.YEAR) - 1980;
        // In the read-only form the optional text fields come back with a trailing space, while
        // the required ones do not.
        assertEquals(Arrays.asList(date, "广东", "深圳", "深圳人民医院", "骨科", "李四", "13912345678", "王五", "1980-5-12",
                        "湖南 ", age + " ", "教师 ", "无传染 ", "无手术 ", "青霉素 ", "无输血 ", "2023-1-3", "湖南湘雅医院", "外科",
                        "保守 ", "好转 ", "复查 ", "膝关节", "2023-2-4", "片子 "),
                Arrays.asList(text(detail, R.id.booking_date), text(detail, R.id.booking_tv_province),
                        text(detail, R.id.booking_tv_city), text(detail, R.id.booking_hospital),
                        text(detail, R.id.booking_department), text(detail, R.id.booking_contact),
                        text(detail, R.id.booking_phone), text(detail, R.id.booking_patient_name),
                        text(detail, R.id.booking_patient_birthday), text(detail, R.id.booking_patient_from),
                        text(detail, R.id.booking_patient_age), text(detail, R.id.booking_patient_job),
                        text(detail, R.id.booking_patient_contagion_history), text(detail, R.id.booking_patient_operation_history),
                        text(detail, R.id.booking_patient_allergy_history), text(detail, R.id.booking_patient_blood_history),
                        text(detail, R.id.booking_treatment_time), text(detail, R.id.booking_treatment_hospital),
                        text(detail, R.id.booking_treatment_department), text(detail, R.id.booking_treatment_method),
                        text(detail, R.id.booking_treatment_result), text(detail, R.id.booking_treatment_remark),
                        text(detail, R.id.booking_record_name), text(detail, R.id.booking_record_time),
                        text(detail, R.id.booking_record_remark)));
        assertEquals("手术预约", ((Spinner) detail.findViewById(R.id.booking_type)).getSelectedItem());
        assertEquals("检查报告", ((Spinner) detail.findViewById(R.id.booking_record_type)).getSelectedItem());
        RadioGroup inHospital = (RadioGroup) detail.findViewById(R.id.booking_treatment_is_in_hospital);
        RadioGroup operation = (RadioGroup) detail.findViewById(R.id.booking_treatment_is_operation);
        assertEquals(inHospital.getChildAt(1).getId(), inHospital.getCheckedRadioButtonId());
        assertEquals(operation.getChildAt(0).getId(), operation.getCheckedRadioButtonId());
        // Required inputs are disabled in read-only mode. The province shows as text in
        // booking_tv_province, and the submit button is hidden.
        for (int id2 : new int[]{R.id.booking_type, R.id.booking_province, R.id.booking_city, R.id.booking_record_type,
                R.id.booking_hospital, R.id.booking_patient_name, R.id.booking_patient_birthday,
                R.id.booking_treatment_time, R.id.booking_record_name}) {
            assertFalse(detail.findViewById(id2).isEnabled());
        }
        assertFalse(inHospital.getChildAt(0).isEnabled());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.booking_tv_province).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.booking_submit).getVisibility());

        // The uploaded picture loads from the image host, in its tile and in the viewer.
        ViewGroup pictures = (ViewGroup) detail.findViewById(R.id.booking_record_pics);
        // There is one picture tile. Tapping its thumbnail starts ImageActivity with the stored
        // address as the url extra, which is only peeked so that next can still start that
        // activity.
        assertEquals(1, pictures.getChildCount());
        ImageView thumbnail = (ImageView) pictures.getChildAt(0).findViewById(R.id.image_content);
        waitFor(() -> thumbnail.getDrawable() instanceof GlideDrawable);
        thumbnail.performClick();
        assertEquals(picture, shadowOf(detail).peekNextStartedActivity().getStringExtra("url"));
        ImageView viewer = (ImageView) next(detail, ImageActivity.class).findViewById(R.id.activity_image_content);
        waitFor(() -> viewer.getDrawable() instanceof GlideDrawable);

        // The backend no longer knows the stored user: the list shows the busy message.
        new PreferencesUtils(main, "medilinks").setString("user", "99999");
        MyReservationActivity list3 = openMyBookings(main);
        waitFor(() -> ((ViewGroup) list3.findViewById(R.id.activity_reservation_container)).getChildCount() == 3);
        assertEquals("系统繁忙，请稍后再试",
                ((TextView) ((ViewGroup) list3.findViewById(R.id.activity_reservation_container)).getChildAt(2)).getText().toString());
    }
}
