// Stand-in for the PagerBottomTabStrip library (me.majiajie.pagerbottomtabstrip): listener of the
// bottom tab bar. The tag is the tab's text.
package me.majiajie.pagerbottomtabstrip.listener;

public interface OnTabItemSelectListener {
    /** A tab became the selected one, by a click or by Controller.setSelect. */
    void onSelected(int index, Object tag);

    /** The selected tab was clicked again. */
    void onRepeatClick(int index, Object tag);
}
