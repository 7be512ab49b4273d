/*
 * Lists the chapters of a recorded video, each row showing the chapter's name and its duration
 * text, and reports taps by position through OnChapterCallback.
 */
package cn.welnenia.medilinks.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.video.Video;

import java.util.List;

public class RecordChapterAdapter extends RecyclerView.Adapter<RecordChapterAdapter.Holder> {
    private List<Video.RecordVideo> mData;
    private Context mContext;
    private OnChapterCallback mCallback;

    public interface OnChapterCallback {
        void onChapterClicked(int position);
    }
    public void setCallback(OnChapterCallback callback) {
        mCallback = callback;
    }

    public RecordChapterAdapter(List<Video.RecordVideo> data) {
        mData = data;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_record_chapter, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final Video.RecordVideo video = mData.get(position);
        // A null chapter leaves the row's views as they were and attaches no click handler.
        if (video != null) {
            holder.tvTime.setText(video.getDuration());
            holder.tvName.setText(video.getName());
            // The divider is hidden only on the final row, so a list of three chapters shows
            // dividers under the first two.
            holder.lineView.setVisibility(position == mData.size() - 1 ? View.GONE : View.VISIBLE);
            // The callback is read at tap time, so setCallback may be called before or after
            // binding.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) mCallback.onChapterClicked(position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mData == null ? 0 : mData.size();
    }

    /**
     * The views are found once here and reused each time the holder is rebound.
     */
    static class Holder extends RecyclerView.ViewHolder {
        View rootView;
        TextView tvName;
        TextView tvTime;
        View lineView;
        public Holder(View itemView) {
            super(itemView);
            rootView = itemView;
            tvName = rootView.findViewById(R.id.record_chapter_name);
            tvTime = rootView.findViewById(R.id.record_chapter_time);
            lineView = rootView.findViewById(R.id.record_chapter_line);
        }
    }
}
