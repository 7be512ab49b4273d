// Stand-in for the PagerBottomTabStrip library (me.majiajie.pagerbottomtabstrip): the handle that
// PagerBottomTabLayout's builder returns, to select tabs and listen to them.
package me.majiajie.pagerbottomtabstrip;

import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectListener;

public interface Controller {
    void addTabItemClickListener(OnTabItemSelectListener listener);

    /** Selects the tab and reports it to the listeners through onSelected. */
    void setSelect(int index);
}
