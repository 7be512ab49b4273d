package cn.welnenia.medilinks.data.bean.booking;

/**
 * A booking with the patient record sent with it.
 */
public class BookingDetail {
    private Booking booking;
    private Record record;

    public Booking getBooking() {
        return booking;
    }

    public Record getRecord() {
        return record;
    }
}
