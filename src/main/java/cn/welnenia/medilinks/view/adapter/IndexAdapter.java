/*
 * Drives the home screen list from IndexModel entries of four kinds: a banner, section titles, a
 * fixed row with three shortcuts, and video rows. getItemViewType picks the kind for each
 * position, onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches on
 * the holder's class. Each branch casts the model's getData payload to what that kind needs: a
 * List for the banner, an int array of resource ids for a title, and a Video for a video row.
 * Clicks go to an IndexItemClickListener set through setListener. The Context captured at creation
 * is used for Glide during binding.
 */
package cn.welnenia.medilinks.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.IndexModel;
import cn.welnenia.medilinks.data.bean.video.Video;
import cn.welnenia.medilinks.other.utils.TimeUtils;
import cn.welnenia.medilinks.view.view.BannerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class IndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Codes returned by getItemViewType and mapped to layouts in onCreateViewHolder, where any
     * code not matched earlier gets the video layout.
     */
    public static final int VIEW_TPYE_BANNER = 1;
    public static final int VIEW_TPYE_TITLE = 2;
    public static final int VIEW_TPYE_INDEX = 3;
    public static final int VIEW_TPYE_LIVE = 4;

    private List<IndexModel> mData;
    private IndexItemClickListener mListener;
    /**
     * Set from the parent in onCreateViewHolder and read by Glide in onBindViewHolder.
     */
    private Context mContext;

    public IndexAdapter(List<IndexModel> data) {
        mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TPYE_BANNER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner, parent, false);
            holder = new BannerViewHolder(view);
        } else if (viewType == VIEW_TPYE_TITLE) {
            View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title, parent, false);
            holder = new TitleViewHolder(titleView);
        } else if (viewType == VIEW_TPYE_INDEX) {
            View indexView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_index, parent, false);
            holder = new IndexViewHolder(indexView);
        } else {
            View liveView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live, parent, false);
            holder = new LiveViewHolder(liveView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The banner payload is cast to a raw List and handed to BannerView, and start() is called
        // again on every rebind of this row.
        if (holder instanceof BannerViewHolder) {
            ((BannerViewHolder) holder).bannerView.updateData((List) mData.get(position).getData());
            ((BannerViewHolder) holder).bannerView.start();
        } else if (holder instanceof TitleViewHolder) {
            // resIds[0] is the icon drawable and resIds[1] is a string resource id passed to
            // setText(int), so the array needs at least two entries.
            int[] resIds = (int[]) mData.get(position).getData();
            ((TitleViewHolder) holder).ivIcon.setImageResource(resIds[0]);
            ((TitleViewHolder) holder).tvTitle.setText(resIds[1]);
        } else if (holder instanceof IndexViewHolder) {
            ((IndexViewHolder) holder).llExpert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemExpertClick();
                }
            });
            ((IndexViewHolder) holder).llSample.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemSampleClick();
                }
            });
            ((IndexViewHolder) holder).llReserve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemReserveClick();
                }
            });
        } else if (holder instanceof LiveViewHolder) {
            // Video rows require a Video payload, and its type string is parsed as an integer.
            // Type 1 shows the view count and the converted duration. Any other number hides the
            // count and shows the start time without its last two characters.
            final Video model = (Video) mData.get(position).getData();
            if (Integer.parseInt(model.getType()) == 1) {
                ((LiveViewHolder) holder).tvCount.setVisibility(View.VISIBLE);
                ((LiveViewHolder) holder).tvCount.setText("观看次数: " + model.getSeeCount());
                ((LiveViewHolder) holder).tvTime.setText("时间: " + TimeUtils.converSecToTime(model.getVideoDuration()));
            } else {
                ((LiveViewHolder) holder).tvCount.setVisibility(View.GONE);
                ((LiveViewHolder) holder).tvTime.setText("时间: " + model.getStartTime().substring(0, model.getStartTime().length() - 2));
            }
            ((LiveViewHolder) holder).tvTitle.setText(model.getName());
            // Member is optional. Without it, the doctor and hospital views are cleared.
            if (model.getMember() != null) {
                ((LiveViewHolder) holder).tvDoctor.setText(model.getMember().getName());
                ((LiveViewHolder) holder).tvHospital.setText(model.getMember().getHospital());
            } else {
                ((LiveViewHolder) holder).tvDoctor.setText("");
                ((LiveViewHolder) holder).tvHospital.setText("");
            }

            ((LiveViewHolder) holder).tvIntegral.setText("点数: " + model.getCostPoints());
            // Glide relies on the mContext set in onCreateViewHolder. The favourite icon is white
            // when isColl is null, empty or parses to 0, and red for any other integer, so "1"
            // gives the red heart and a non-numeric value throws.
            Glide.with(mContext).load(model.getSnapshot()).asBitmap().into(((LiveViewHolder) holder).ivPhoto);
            ((LiveViewHolder) holder).ivFavourite.setImageResource(TextUtils.isEmpty(model.isColl) || Integer.parseInt(model.isColl
            ) == 0 ? R.drawable.ic_favourite_white : R.drawable.ic_favourite_red);
            ((LiveViewHolder) holder).viewLine.setVisibility(position == mData.size() - 1 ? View.GONE : View.VISIBLE);
            // Row and favourite taps are wired only when a listener already exists. They report
            // the position captured at bind time, which is an index into mData that includes the
            // banner, title and shortcut rows.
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
        // Position 0 is always the banner, whatever its model type. After that, model type 2 is a
        // title, 3 is the shortcut row, and anything else is a video. For model types [5, 2, 3, 4]
        // the rows are banner, title, shortcuts, video.
        return position == 0 ? VIEW_TPYE_BANNER : mData.get(position).getType() == 2 ? VIEW_TPYE_TITLE :
                mData.get(position).getType() == 3 ? VIEW_TPYE_INDEX : VIEW_TPYE_LIVE;
    }

    public void setListener(IndexItemClickListener listener) {
        mListener = listener;
    }

    public interface IndexItemClickListener {
        void onItemExpertClick();

        void onItemSampleClick();

        void onItemReserveClick();

        void onItemLiveClick(int position);

        void onItemFavouriteClick(int position);
    }

    /**
     * Same fixed-offset slicing as in FavouriteAdapter: month at 5–7, day at 8–10, and hour:minute
     * at 11–16 of both times, with leading zeros dropped from month and day.
     */
    private String formatTime(String startTime, String endTime) {
        return Integer.parseInt(startTime.substring(5, 7)) + "月"
                + Integer.parseInt(startTime.substring(8, 10)) + "日"
                + " " + startTime.substring(11, 16) + "-"
                + endTime.substring(11, 16);
    }

    /**
     * Holds the BannerView found in item_banner.
     */
    static class BannerViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        BannerView bannerView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            bannerView = (BannerView) rootView.findViewById(R.id.item_banner);
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView ivIcon;
        TextView tvTitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ivIcon = (ImageView) rootView.findViewById(R.id.item_icon);
            tvTitle = (TextView) rootView.findViewById(R.id.item_text);
        }
    }

    /**
     * Its fields are private, but Java still lets the enclosing adapter read them when it attaches
     * the shortcut click handlers.
     */
    static class IndexViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private LinearLayout llExpert;
        private LinearLayout llSample;
        private LinearLayout llReserve;

        public IndexViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            llExpert = (LinearLayout) rootView.findViewById(R.id.fragment_index_ll_expert);
            llSample = (LinearLayout) rootView.findViewById(R.id.fragment_index_ll_sample);
            llReserve = (LinearLayout) rootView.findViewById(R.id.fragment_index_ll_reserve);
        }
    }

    /**
     * Same view lookups as FavouriteAdapter's holder, because both inflate the same item_live
     * layout.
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
