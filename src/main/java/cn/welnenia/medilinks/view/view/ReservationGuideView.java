/*
 * Shows a guide overlay. It inflates the reservation layout, finds six tagged views in it and,
 * after the children are drawn, joins each tag to the next with a straight line. A close button
 * inside the layout reports to a CloseGuideListener when one is set.
 */
package cn.welnenia.medilinks.view.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cn.welnenia.medilinks.R;

public class ReservationGuideView extends RelativeLayout {
    private View view1;
    private View view2;
    private View view3;
    private View view4;
    private View view5;
    private View view6;

    private Canvas canvas;
    Paint paint = new Paint();

    private CloseGuideListener mListener;

    public ReservationGuideView(Context context) {
        super(context);
        initView();
    }

    public ReservationGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ReservationGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        // Inflated with this view as the parent for layout params but not attached, then added
        // explicitly below.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_reservation, this, false);
        view1 = v.findViewById(R.id.tag1);
        view2 = v.findViewById(R.id.tag2);
        view3 = v.findViewById(R.id.tag3);
        view4 = v.findViewById(R.id.tag4);
        view5 = v.findViewById(R.id.tag5);
        view6 = v.findViewById(R.id.tag6);
        v.findViewById(R.id.guide_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until setListener supplies a listener.
                if(mListener != null) {
                    mListener.closeGuide();
                }
            }
        });
        addView(v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.canvas = canvas;
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super.dispatchDraw puts the lines on top of the tags, in a chain from tag1
        // to tag6.
        super.dispatchDraw(canvas);
        drawLine(canvas, view1, view2);
        drawLine(canvas, view2, view3);
        drawLine(canvas, view3, view4);
        drawLine(canvas, view4, view5);
        drawLine(canvas, view5, view6);
    }

    public void drawLine(Canvas canvas, View v1, View v2) {
        // Lines use the primary colour and a stroke 4 pixels wide.
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        paint.setStrokeWidth(4);
        int[] pos0 = new int[2];
        int[] pos1 = new int[2];
        int[] pos2 = new int[2];

        // Window coordinates, less this view's own, give places on this view's canvas.
        getLocationInWindow(pos0);
        v1.getLocationInWindow(pos1);
        v2.getLocationInWindow(pos2);

        int startX, startY, stopX, stopy;
        // The line starts at the bottom centre of v1 and ends at the top centre of v2. With this
        // view at window (0, 100) and v1 at (40, 300), 80 wide and 60 high, the start is (80,
        // 260).
        startX = pos1[0] - pos0[0] + v1.getMeasuredWidth() / 2;
        startY = pos1[1] - pos0[1] + v1.getMeasuredHeight();
        stopX = pos2[0] - pos0[0] + v2.getMeasuredWidth() / 2;
        stopy = pos2[1] - pos0[1];
        canvas.drawLine(startX, startY, stopX, stopy, paint);
    }

    public interface CloseGuideListener {
        void closeGuide();
    }

    public void setListener(CloseGuideListener listener) {
        mListener = listener;
    }
}
