package cn.welnenia.medilinks.data.bean;

/**
 * One row of the home and video lists. type: 1 banner, 2 title, 3 shortcut row, 4 video; data
 * holds the row's payload.
 */
public class IndexModel {
    private int type;
    private Object data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
