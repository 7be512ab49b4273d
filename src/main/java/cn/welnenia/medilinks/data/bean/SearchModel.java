package cn.welnenia.medilinks.data.bean;

/**
 * One row of the search list. type: 0 title, 1 category names, 2 search header, 3 LocalSearchRecord,
 * 4 Video; data holds the row's payload.
 */
public class SearchModel {
    private int type;
    private Object data;

    public SearchModel(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
