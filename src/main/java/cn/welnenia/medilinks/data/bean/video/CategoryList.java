/*
 * Wraps a list of categories, exposed by a single getter with no setter.
 */
package cn.welnenia.medilinks.data.bean.video;

import java.util.List;

public class CategoryList {
    private List<Category> cateList;

    public List<Category> getCateList() {
        return cateList;
    }
}
