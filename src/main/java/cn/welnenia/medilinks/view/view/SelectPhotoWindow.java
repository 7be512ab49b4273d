/*
 * A popup offering two photo actions, picking from the gallery or taking a new photo, both handed
 * to CameraUtils with the window's context. The camera branch stores the Uri that
 * CameraUtils.launchCamera returns, and getUri hands it back, so a caller reads it once the camera
 * has returned. The window spans the full width, wraps its height, takes focus and uses the
 * take_photo_anim animation.
 */
package cn.welnenia.medilinks.view.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.other.utils.CameraUtils;

public class SelectPhotoWindow extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private View mView;
    /**
     * Null until the take-photo button is pressed; a later camera launch overwrites it, while the
     * gallery button leaves it unchanged.
     */
    private Uri mUri;

    public SelectPhotoWindow(Context context) {
        super(context);
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.view_select_photo, null);
        mView.findViewById(R.id.select_dialog_choose_photo_bt).setOnClickListener(this);
        mView.findViewById(R.id.select_dialog_take_photo_bt).setOnClickListener(this);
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
        // Neither branch dismisses the window, so it stays open after the camera or gallery is
        // launched.
        if (v.getId() == R.id.select_dialog_choose_photo_bt) {
            CameraUtils.launchGallery(mContext);
        } else if (v.getId() == R.id.select_dialog_take_photo_bt) {
            mUri = CameraUtils.launchCamera(mContext);
        }
    }

    /**
     * Returns the Uri from the most recent camera launch on this window, or null if the camera was
     * never launched.
     */
    public Uri getUri() {
        return mUri;
    }
}
