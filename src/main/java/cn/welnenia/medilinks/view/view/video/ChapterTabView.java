/*
 * Wraps a vertical RecyclerView inflated from its own layout and fills it with recorded-video
 * chapters through RecordChapterAdapter. All three constructors run the same setup, so the list
 * and its layout manager exist before setData is called. Chapter taps are forwarded only when the
 * view's Context implements OnChapterCallback, because that Context is then wired in as the
 * adapter's callback.
 */
package cn.welnenia.medilinks.view.view.video;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.video.Video;
import cn.welnenia.medilinks.view.adapter.RecordChapterAdapter;

import java.util.List;

/**
 * 节目章节TAB: lists the chapters of a recorded video. A tap is reported to the hosting activity,
 * which must implement RecordChapterAdapter.OnChapterCallback.
 */
public class ChapterTabView extends FrameLayout {
    private RecyclerView mRv;
    private RecordChapterAdapter mAdapter;

    public ChapterTabView(Context context) {
        super(context);
        initView(context);
    }

    public ChapterTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChapterTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_chapter_tab, this, true);
        mRv = (RecyclerView) findViewById(R.id.view_chapter_tab_rv);
        mRv.setLayoutManager(new LinearLayoutManager(context));
    }

    public void setData(List<Video.RecordVideo> data) {
        // Each call builds a fresh adapter and swaps it in rather than updating the existing one.
        mAdapter = new RecordChapterAdapter(data);
        // getContext() is the Context the view was constructed with, and this check runs again on
        // each setData call.
        if (getContext() instanceof RecordChapterAdapter.OnChapterCallback) {
            mAdapter.setCallback((RecordChapterAdapter.OnChapterCallback) getContext());
        }
        mRv.setAdapter(mAdapter);
    }

}
