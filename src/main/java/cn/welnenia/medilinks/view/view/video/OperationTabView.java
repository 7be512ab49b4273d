/*
 * A scrolling pane that shows one text for the operation and one for the doctor. The text views
 * come from a layout resource, and callers fill them through the two setters. Every constructor
 * goes through initView, so the text views are found before any setter can run.
 */
package cn.welnenia.medilinks.view.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.welnenia.medilinks.R;

/**
 * 手术，医生TAB
 *
 */

public class OperationTabView extends ScrollView {
    private Context mContext;
    private View mRootView;
    private TextView mTvOperationDesc;
    private TextView mTvDoctorDesc;

    public OperationTabView(Context context) {
        super(context);
        initView(context);
    }

    public OperationTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OperationTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        // Inflating with this as parent and attachToRoot true adds the layout content as this
        // view's child and returns this view, so the lookups below search the inflated tree.
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_operation_desc, this, true);
        mTvOperationDesc = (TextView) mRootView.findViewById(R.id.operation_desc);
        mTvDoctorDesc = (TextView) mRootView.findViewById(R.id.doctor_desc);
    }

    public void setOperationDesc(String msg) {
        mTvOperationDesc.setText(msg);
    }

    public void setDoctorDesc(String msg) {
        mTvDoctorDesc.setText(msg);
    }

}
