/*
 * Wraps a list of bookings; it has a getter and no setter.
 */
package cn.welnenia.medilinks.data.bean.booking;

import java.util.List;

public class BookingList {
    private List<Booking> bookList;

    public List<Booking> getBookList() {
        return bookList;
    }
}
