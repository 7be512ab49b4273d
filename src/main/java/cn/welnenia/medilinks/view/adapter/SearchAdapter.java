/*
 * Renders one mixed search list from a list of SearchModel rows, where each row's integer type
 * picks both its layout and how its payload is read. getItemViewType maps types 0 to 3 to the
 * category title, category grid, search title and search record layouts, and any other type to the
 * video layout. onCreateViewHolder inflates the matching holder, and onBindViewHolder casts
 * getData() to the payload that type carries: a list of category strings, a LocalSearchRecord, or
 * a Video. Row and favourite taps are reported by adapter position through SearchRecordCallback,
 * while category taps go to the OnCategoryCallback handed to each nested grid adapter. mContext is
 * set only when a holder is created, so binding relies on onCreateViewHolder having run first.
 */
package cn.welnenia.medilinks.view.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.LocalSearchRecord;
import cn.welnenia.medilinks.data.bean.SearchModel;
import cn.welnenia.medilinks.data.bean.video.Video;
import cn.welnenia.medilinks.other.utils.TimeUtils;

import com.bumptech.glide.Glide;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view-type values equal the SearchModel type codes, so getItemViewType passes codes 0 to
     * 4 through unchanged and sends any other code to TYPE_VIDEO.
     */
    public static final int TYPE_CLASS_TITLE = 0;
    public static final int TYPE_CLASS = 1;
    public static final int TYPE_SEARCH_TITLE = 2;
    public static final int TYPE_SEARCH = 3;
    public static final int TYPE_VIDEO = 4;
    /**
     * The caller's list is held by reference, so changes the caller makes to it show up here after
     * a notify call.
     */
    private List<SearchModel> mData;
    /**
     * Taken from the parent in onCreateViewHolder and reused later for inflation and for Glide
     * image loads during binding.
     */
    private Context mContext;
    private SearchClassTextAdapter.OnCategoryCallback mCategoryCallback;
    private SearchAdapter.SearchRecordCallback mCallback;
    /**
     * Replaced on every category-row bind, so only the most recently bound grid's adapter is kept
     * here.
     */
    private SearchClassTextAdapter mSearchClassTextAdapter;

    public SearchAdapter(List<SearchModel> data, SearchClassTextAdapter.OnCategoryCallback categoryCallback, SearchAdapter.SearchRecordCallback callback) {
        this.mData = data;
        this.mCategoryCallback = categoryCallback;
        this.mCallback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_CLASS_TITLE:
                View classTitleView = LayoutInflater.from(mContext).inflate(R.layout.item_search_class_title, parent, false);
                holder = new SearchAdapter.ClassTitleHolder(classTitleView);
                break;
            case TYPE_CLASS:
                View classView = LayoutInflater.from(mContext).inflate(R.layout.item_search_class, parent, false);
                holder = new SearchAdapter.ClassHolder(classView);
                break;
            case TYPE_SEARCH_TITLE:
                View searchTitleView = LayoutInflater.from(mContext).inflate(R.layout.item_search_title, parent, false);
                holder = new SearchAdapter.SearchTitleHolder(searchTitleView);
                break;
            case TYPE_SEARCH:
                View searchView = LayoutInflater.from(mContext).inflate(R.layout.item_search_content, parent, false);
                holder = new SearchAdapter.SearchHolder(searchView);
                break;
            // Unknown view types fall through to the video layout, which matches the default
            // branch of getItemViewType.
            default:
            case TYPE_VIDEO:
                View liveView = LayoutInflater.from(mContext).inflate(R.layout.item_live, parent, false);
                holder = new SearchAdapter.VideoHolder(liveView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SearchAdapter.ClassHolder) {
            if (mData.get(position) != null) {
                // A type-1 row must carry a List<String>; the cast is unchecked, so it fails only
                // if getData() is not a List at all.
                List<String> categories = (List<String>) mData.get(position).getData();
                // A fresh nested adapter is built on every bind so that a recycled grid shows this
                // row's categories rather than the previous row's.
                mSearchClassTextAdapter = new SearchClassTextAdapter(categories);
                mSearchClassTextAdapter.setCallback(mCategoryCallback);
                ((SearchAdapter.ClassHolder) holder).mRv.setHasFixedSize(true);
                ((SearchAdapter.ClassHolder) holder).mRv.setAdapter(mSearchClassTextAdapter);
                // A rebound holder keeps the spacing it already has.
                if (((SearchAdapter.ClassHolder) holder).mRv.getItemDecorationCount() == 0)
                    ((SearchAdapter.ClassHolder) holder).mRv.addItemDecoration(new SpaceItemDecoration(2));
            }
        } else if (holder instanceof SearchAdapter.SearchHolder) {
            if (mData.get(position) != null) {
                // The position at bind time is what the click reports. It is an index into mData.
                // For type-3 rows, getData() must be a LocalSearchRecord.
                LocalSearchRecord record = (LocalSearchRecord) mData.get(position).getData();
                ((SearchAdapter.SearchHolder) holder).tvContent.setText(record.getContent());
                ((SearchAdapter.SearchHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallback != null) {
                            mCallback.onRecordClicked(position);
                        }
                    }
                });
            }
        } else if (holder instanceof SearchAdapter.VideoHolder) {
            // Rows of type 4, and of any unknown type, must carry a Video payload.
            Video model = (Video) mData.get(position).getData();
            // getType() holds a numeric string. Type 1 shows the view count and a duration
            // converted from seconds by TimeUtils. Any other type hides the count and shows the
            // start time minus its last two characters, so a 19-character start time is shown as
            // its first 17.
            if (Integer.parseInt(model.getType()) == 1) {
                ((VideoHolder) holder).tvCount.setVisibility(View.VISIBLE);
                ((VideoHolder) holder).tvCount.setText("观看次数: " + model.getSeeCount());
                ((VideoHolder) holder).tvTime.setText("时间: " + TimeUtils.converSecToTime(model.getVideoDuration()));
            } else {
                ((VideoHolder) holder).tvCount.setVisibility(View.GONE);
                ((VideoHolder) holder).tvTime.setText("时间: " + model.getStartTime().substring(0, model.getStartTime().length() - 2));
            }
            ((VideoHolder) holder).tvTitle.setText(model.getName());
            // With no member, the doctor and hospital views are cleared.
            if (model.getMember() != null) {
                ((VideoHolder) holder).tvDoctor.setText(model.getMember().getName());
                ((VideoHolder) holder).tvHospital.setText(model.getMember().getHospital());
            } else {
                ((VideoHolder) holder).tvDoctor.setText("");
                ((VideoHolder) holder).tvHospital.setText("");
            }
            ((VideoHolder) holder).tvIntegral.setText("点数: " + model.getCostPoints());
            // Glide loads the snapshot as a bitmap using mContext. Below this, the favourite icon
            // is red only when isColl parses to a nonzero number and white when it is empty or 0,
            // and the divider is hidden on the last row.
            Glide.with(mContext).load(model.getSnapshot()).asBitmap().into(((VideoHolder) holder).ivPhoto);
            ((VideoHolder) holder).ivFavourite.setImageResource(TextUtils.isEmpty(model.isColl) || Integer.parseInt(model.isColl) == 0 ? R.drawable.ic_favourite_white : R.drawable.ic_favourite_red);
            ((VideoHolder) holder).viewLine.setVisibility(position == mData.size() - 1 ? View.GONE : View.VISIBLE);

            // Listeners are attached only when a callback exists; with none, a recycled holder
            // keeps whatever listeners an earlier bind set.
            if (mCallback != null) {
                ((VideoHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCallback.onRecordClicked(position);
                    }
                });
                ((VideoHolder) holder).ivFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Favourite taps report the same bind-time position, and the host decides
                        // what toggling the favourite means.
                        mCallback.onFavourite(position);
                    }
                });
            }
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItemViewType and binding are never called before data
        // exists.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // The row's own type code decides the layout; code 4 and any unrecognised code map to the
        // video layout.
        switch (mData.get(position).getType()) {
            case 0:
                type = TYPE_CLASS_TITLE;
                break;
            case 1:
                type = TYPE_CLASS;
                break;
            case 2:
                type = TYPE_SEARCH_TITLE;
                break;
            case 3:
                type = TYPE_SEARCH;
                break;
            case 4:
            default:
                type = TYPE_VIDEO;
                break;
        }
        return type;
    }

    static class ClassTitleHolder extends RecyclerView.ViewHolder {
        public ClassTitleHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the nested category grid. Its four-column GridLayoutManager is set once when the
     * holder is created, so each bind only swaps the adapter.
     */
    static class ClassHolder extends RecyclerView.ViewHolder {
        RecyclerView mRv;

        public ClassHolder(View itemView) {
            super(itemView);
            mRv = (RecyclerView) itemView.findViewById(R.id.item_search_class_rv);
            GridLayoutManager manager = new GridLayoutManager(itemView.getContext(), 4);
            mRv.setLayoutManager(manager);
        }
    }

    static class SearchTitleHolder extends RecyclerView.ViewHolder {
        public SearchTitleHolder(View itemView) {
            super(itemView);
        }
    }

    static class SearchHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView tvContent;

        public SearchHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            tvContent = (TextView) itemView.findViewById(R.id.item_search_text);
        }
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvDoctor;
        TextView tvHospital;
        TextView tvTime;
        TextView tvIntegral;
        TextView tvCount;
        ImageView ivPhoto;
        ImageView ivFavourite;
        View viewLine;
        View rootView;

        public VideoHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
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

    /**
     * Adds `space` pixels to the left of and below each category cell, except for cells whose
     * position is a multiple of 4. Those cells form the first column of the four-column grid and
     * get no left gap. For example, position 5 gets left 2 and position 8 gets left 0.
     */
    static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.bottom = space;
            if (parent.getChildLayoutPosition(view) % 4 == 0) {
                outRect.left = 0;
            }
        }
    }

    private String formatTime(String startTime, String endTime) {
        return Integer.parseInt(startTime.substring(5, 7)) + "月"
                + Integer.parseInt(startTime.substring(8, 10)) + "日 "
                + startTime.substring(11, 16) + "-"
                + endTime.substring(11, 16);
    }

    /**
     * The host implements this to handle record or video taps and favourite taps; both receive the
     * adapter position, which indexes the list the adapter was built with.
     */
    public interface SearchRecordCallback {
        void onRecordClicked(int position);

        void onFavourite(int position);
    }
}
