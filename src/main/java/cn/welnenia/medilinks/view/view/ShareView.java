/*
 * A popup with five share buttons that turns each tap into a Umeng SHARE_MEDIA value and passes it
 * to a ShareClickCallback. The window does no sharing itself; the caller supplies the callback
 * through setCallback and does the sharing there. Until a callback is set, taps do nothing. The
 * window setup matches the photo popup: full width, wrap height, focusable, touchable outside and
 * the take_photo_anim animation.
 */
package cn.welnenia.medilinks.view.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.welnenia.medilinks.R;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareView extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private View mView;
    /**
     * Null until setCallback is called; onClick checks it before each dispatch.
     */
    private ShareClickCallback mCallback;

    public ShareView(Context context) {
        super(context);
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.view_share, null);
        mView.findViewById(R.id.share_wechat).setOnClickListener(this);
        mView.findViewById(R.id.share_friend).setOnClickListener(this);
        mView.findViewById(R.id.share_qq).setOnClickListener(this);
        mView.findViewById(R.id.share_qzone).setOnClickListener(this);
        mView.findViewById(R.id.share_weibo).setOnClickListener(this);
        //设置外界可点击
        setOutsideTouchable(true);
        //设置View
        setContentView(mView);
        //设置弹出窗口的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗口的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //实例化一个ColorDrawable作为窗口背景
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.bg_window));
        setBackgroundDrawable(dw);
        //设置弹出窗口可聚焦
        setFocusable(true);
        //设置弹出窗口的动画
        setAnimationStyle(R.style.take_photo_anim);
    }

    @Override
    public void onClick(View v) {
        // With no callback the tap is dropped, and the window is not dismissed either.
        if (mCallback == null)
            return;
        // Each of the five ids maps to exactly one platform: share_friend maps to WEIXIN_CIRCLE
        // and share_weibo to SINA. An id with no case makes no call.
        switch (v.getId()) {
            case R.id.share_wechat:
                mCallback.clickShare(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_friend:
                mCallback.clickShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share_qq:
                mCallback.clickShare(SHARE_MEDIA.QQ);
                break;
            case R.id.share_qzone:
                mCallback.clickShare(SHARE_MEDIA.QZONE);
                break;
            case R.id.share_weibo:
                mCallback.clickShare(SHARE_MEDIA.SINA);
                break;
        }
    }

    /**
     * Replaces any earlier callback; passing null switches all five buttons off again.
     */
    public void setCallback(ShareClickCallback callback) {
        mCallback = callback;
    }

    /**
     * Called once per tap with the chosen platform.
     */
    public interface ShareClickCallback {
        void clickShare(SHARE_MEDIA media);
    }
}
