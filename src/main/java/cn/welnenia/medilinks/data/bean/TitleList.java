/*
 * Carries a list of Title rows, returned as is by getTitleList.
 */
package cn.welnenia.medilinks.data.bean;

import java.util.List;

public class TitleList {
    private List<Title> titleList;

    public List<Title> getTitleList() {
        return titleList;
    }
}
