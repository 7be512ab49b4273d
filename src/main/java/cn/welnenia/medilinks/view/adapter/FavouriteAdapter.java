/*
 * Lists the user's favourite videos in the item_live row layout. Each row shows a Glide-loaded
 * snapshot, the title, the doctor and hospital when present, the cost points, and a time line
 * whose form depends on the video type. Taps on the row and on its favourite icon go to an
 * optional OnItemClickListener along with the bound position. onCreateViewHolder stores the
 * parent's Context, and onBindViewHolder later uses it for Glide.
 */
package cn.welnenia.medilinks.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.video.Video;
import cn.welnenia.medilinks.other.utils.TimeUtils;

import com.bumptech.glide.Glide;

import java.util.List;

public class FavouriteAdapter extends RecyclerView.Adapter<FavouriteAdapter.LiveViewHolder> {

    private List<Video> mData;
    private OnItemClickListener mListener;

    public FavouriteAdapter(List<Video> data) {
        mData = data;
    }

    /**
     * Captured from the parent in onCreateViewHolder; RecyclerView creates a holder before it
     * binds one, so the value is set by the time Glide needs it.
     */
    private Context mContext;

    @Override
    public LiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_live, parent, false);
        return new LiveViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LiveViewHolder holder, final int position) {
        Video video = mData.get(position);
        // A null entry leaves the recycled row's views unchanged.
        if (video != null) {
            Glide.with(mContext).load(video.getSnapshot()).asBitmap().into(holder.ivPhoto);
            holder.tvTitle.setText(video.getName());
            // Member is optional. Without it, the doctor and hospital views are cleared.
            if (video.getMember() != null) {
                holder.tvDoctor.setText(video.getMember().getName());
                holder.tvHospital.setText(video.getMember().getHospital());
            } else {
                holder.tvDoctor.setText("");
                holder.tvHospital.setText("");
            }
            holder.tvIntegral.setText(video.getCostPoints());
            // The type string is parsed as an integer, so a non-numeric value throws
            // NumberFormatException. Type 1 shows the view count and the duration formatted by
            // TimeUtils.converSecToTime. Any other number hides the count and shows the start time
            // without its last two characters, so a 19-character value keeps 17.
            if (Integer.parseInt(video.getType()) == 1) {
                holder.tvCount.setVisibility(View.VISIBLE);
                holder.tvCount.setText("观看次数: " + video.getSeeCount());
                holder.tvTime.setText("时间: " + TimeUtils.converSecToTime(video.getVideoDuration()));
            } else {
                holder.tvCount.setVisibility(View.GONE);
                holder.tvTime.setText("时间: " + video.getStartTime().substring(0, video.getStartTime().length() - 2));
            }
            // The divider is hidden only on the last row, judged against the list size at bind
            // time.
            holder.viewLine.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
            // Click handlers are attached only if a listener was set before binding. Each handler
            // reports the position captured when the row was bound.
            if (mListener != null) {
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onItemClick(position);
                    }
                });
                holder.ivFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onFavouriteClick(position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
        void onFavouriteClick(int position);
    }

    /**
     * Cuts fixed offsets from a "yyyy-MM-dd HH:mm..." layout: month at 5–7, day at 8–10, and
     * hour:minute at 11–16 of both times. parseInt drops leading zeros, so a month of "05" prints
     * as 5 before "月". Shorter strings throw StringIndexOutOfBoundsException.
     */
    private String formatTime(String startTime, String endTime) {
        return Integer.parseInt(startTime.substring(5, 7)) + "月"
                + Integer.parseInt(startTime.substring(8, 10)) + "日"
                + " " + startTime.substring(11, 16) + "-"
                + endTime.substring(11, 16);
    }

    /**
     * Looks up each child view once per inflated row, so rebinding reuses the references.
     */
    static class LiveViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView tvTitle;
        TextView tvDoctor;
        TextView tvHospital;
        TextView tvTime;
        TextView tvIntegral;
        TextView tvCount;
        ImageView ivPhoto;
        ImageView ivFavourite;
        View viewLine;

        public LiveViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            tvTitle = (TextView) rootView.findViewById(R.id.item_tv_title);
            tvDoctor = (TextView) rootView.findViewById(R.id.item_tv_doctor);
            tvHospital = (TextView) rootView.findViewById(R.id.item_tv_hospital);
            tvTime = (TextView) rootView.findViewById(R.id.item_tv_time);
            tvIntegral = (TextView) rootView.findViewById(R.id.item_tv_integral);
            tvCount = (TextView) rootView.findViewById(R.id.item_tv_count);
            ivPhoto = (ImageView) rootView.findViewById(R.id.item_iv_photo);
            ivFavourite = (ImageView) rootView.findViewById(R.id.item_iv_favourite);
            viewLine = rootView.findViewById(R.id.item_line);
        }
    }
}
