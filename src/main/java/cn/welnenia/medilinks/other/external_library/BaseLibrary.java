/*
 * Base for third-party library wrappers: isInitialed starts false, only subclasses can set it, and
 * they set up the library in init.
 */
package cn.welnenia.medilinks.other.external_library;

import android.content.Context;

/**
 * 第三方库基类
 */
public abstract class BaseLibrary {

    protected boolean isInitialed = false;

    /**
     * 检测该lib是否已经实例化
     *
     * @return 返回实例化状态
     */
    public boolean isInitialed() {
        return isInitialed;
    }

    /**
     * 实例化一个lib的入口
     * @param context:application的上下文
     */
    public abstract void init(Context context);
}
