package cn.welnenia.medilinks.data.bean;

import java.util.List;

/**
 * The point prices on sale.
 */
public class PoinstList {
    private List<PointPrice> pList;

    public List<PointPrice> getpList() {
        return pList;
    }
}
