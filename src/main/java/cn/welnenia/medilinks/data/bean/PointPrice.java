package cn.welnenia.medilinks.data.bean;

/**
 * One offer of points: how many points for which price.
 */
public class PointPrice {
    private String id;
    private String points;
    private String price;

    public String getId() {
        return id;
    }

    public String getPoints() {
        return points;
    }

    public String getPrice() {
        return price;
    }
}
