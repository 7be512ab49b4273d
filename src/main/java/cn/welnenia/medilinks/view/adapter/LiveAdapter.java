/*
 * Feeds a RecyclerView with a mixed list of IndexModel entries: the row at position 0 is always a
 * banner, rows whose model type is 2 are section titles, and every other row is a video card.
 * getItemViewType picks the view type from the position and the model, onCreateViewHolder inflates
 * the matching layout and holder, and onBindViewHolder casts each entry's data to the type that
 * row expects: a List for the banner, an int array for a title, a Video for a card. Taps on video
 * cards and on their favourite icons are reported by position through OnLiveItemClickListener.
 */
package cn.welnenia.medilinks.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.IndexModel;
import cn.welnenia.medilinks.data.bean.video.Video;
import cn.welnenia.medilinks.other.utils.TimeUtils;
import cn.welnenia.medilinks.view.view.BannerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class LiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<IndexModel> mData;
    /**
     * Taken from the parent in onCreateViewHolder, so it is set before any bind uses it for Glide.
     */
    private Context mContext;
    private OnLiveItemClickListener mListener;

    /**
     * Positions passed here are adapter positions captured when the row was bound, and they count
     * the banner and title rows.
     */
    public interface OnLiveItemClickListener {
        void onItemLiveClick(int position);
        void onItemFavouriteClick(int position);
    }

    public LiveAdapter(List<IndexModel> data) {
        mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        RecyclerView.ViewHolder holder;
        // View type codes come from getItemViewType: 1 is the banner, 2 is a title, and anything
        // else (4 in practice) is a video card.
        if (viewType == 1) {// banner
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner, parent, false);
            holder = new BannerViewHolder(view);
        } else if (viewType == 2) {// title
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title, parent, false);
            holder = new TitleViewHolder(view);
        } else {// video
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live, parent, false);
            holder = new LiveViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The banner always reads the first entry's data, whatever position it is bound at, and
        // starts the banner again on every bind.
        if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).bannerView.updateData((List) mData.get(0).getData());
            ((BannerViewHolder) holder).bannerView.start();
        } else if (holder instanceof TitleViewHolder) {
            // Title data is an int array where index 0 is the icon drawable id and index 1 is the
            // string resource id for the text.
            int[] resIds = (int[])mData.get(position).getData();
            ((TitleViewHolder) holder).ivIcon.setImageResource(resIds[0]);
            ((TitleViewHolder) holder).tvTitle.setText(resIds[1]);
        } else if (holder instanceof LiveViewHolder) {
            Video model = (Video)mData.get(position).getData();
            // Type is a numeric string, and a non-numeric value throws NumberFormatException. Type
            // 1 shows the view count and the duration converted from seconds, while any other type
            // hides the count and shows the start time without its last two characters.
            if (Integer.parseInt(model.getType()) == 1) {
                ((LiveViewHolder) holder).tvCount.setVisibility(View.VISIBLE);
                ((LiveViewHolder) holder).tvCount.setText("观看次数: " + model.getSeeCount());
                ((LiveViewHolder) holder).tvTime.setText("时间: " + TimeUtils.converSecToTime(model.getVideoDuration()));
            } else {
                ((LiveViewHolder) holder).tvCount.setVisibility(View.GONE);
                ((LiveViewHolder) holder).tvTime.setText("时间: " + model.getStartTime().substring(0, model.getStartTime().length() - 2));
            }
            ((LiveViewHolder) holder).tvTitle.setText(model.getName());
            // When there is no member, this bind clears the doctor and hospital views.
            if (model.getMember() != null) {
                ((LiveViewHolder) holder).tvDoctor.setText(model.getMember().getName());
                ((LiveViewHolder) holder).tvHospital.setText(model.getMember().getHospital());
            } else {
                ((LiveViewHolder) holder).tvDoctor.setText("");
                ((LiveViewHolder) holder).tvHospital.setText("");
            }
            ((LiveViewHolder) holder).tvIntegral.setText("点数: " + model.getCostPoints());
            // Loads the snapshot as a bitmap into the photo. The favourite icon below is red only
            // when isColl is non-empty and parses to a non-zero number, so an empty value or "0"
            // gives the white icon. The divider is hidden only on the last row.
            Glide.with(mContext).load(model.getSnapshot()).asBitmap().into(((LiveViewHolder) holder).ivPhoto);
            ((LiveViewHolder) holder).ivFavourite.setImageResource(!TextUtils.isEmpty(model.isColl) && Integer.parseInt(model.isColl) != 0 ? R.drawable.ic_favourite_red : R.drawable.ic_favourite_white);
            ((LiveViewHolder) holder).viewLine.setVisibility(position == mData.size() - 1 ? View.GONE : View.VISIBLE);
            // Click handlers are attached only if a listener is already set when the row binds, so
            // setListener has to come before the list is bound for card taps to be reported. Both
            // handlers capture the final position parameter.
            if (mListener != null) {
                ((LiveViewHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onItemLiveClick(position);
                    }
                });
                ((LiveViewHolder) holder).ivFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onItemFavouriteClick(position);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the banner, whatever its model type. Later rows map model type 2 to
        // the title type and everything else to 4, the video card. For example, model types [x, 2,
        // 1] give view types [1, 2, 4].
        return position == 0 ? 1 : mData.get(position).getType() == 2 ? 2 : 4;
    }

    public void setListener(OnLiveItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Builds a label from two timestamps by fixed character offsets. The month comes from
     * characters 5–6 and the day from 8–9, parsed so that leading zeros drop. Hours and minutes
     * come from characters 11–15 of each timestamp. Inputs shorter than 16 characters throw.
     */
    private String formatTime(String startTime, String endTime) {
        return Integer.parseInt(startTime.substring(5, 7)) + "月" + Integer.parseInt(startTime.substring(8, 10)) + "日 " + startTime.substring(11, 16) + "-" + endTime.substring(11, 16);
    }

    static class BannerViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        BannerView bannerView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            bannerView = rootView.findViewById(R.id.item_banner);
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView ivIcon;
        TextView tvTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ivIcon = rootView.findViewById(R.id.item_icon);
            tvTitle = rootView.findViewById(R.id.item_text);
        }
    }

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
            tvTitle = rootView.findViewById(R.id.item_tv_title);
            tvDoctor = rootView.findViewById(R.id.item_tv_doctor);
            tvHospital = rootView.findViewById(R.id.item_tv_hospital);
            tvTime = rootView.findViewById(R.id.item_tv_time);
            tvIntegral = rootView.findViewById(R.id.item_tv_integral);
            tvCount = rootView.findViewById(R.id.item_tv_count);
            ivPhoto = rootView.findViewById(R.id.item_iv_photo);
            ivFavourite = rootView.findViewById(R.id.item_iv_favourite);
            viewLine = rootView.findViewById(R.id.item_line);
        }
    }
}
