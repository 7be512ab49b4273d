/*
 * Shows a profile as rows of key/value pairs encoded in strings: position 0 is the avatar row and
 * every other position is a text row. Each string is split on commas into a key and a value. For
 * the avatar row the value is the image location, which Glide loads and draws as a circle. The
 * mode fixed at construction decides whether rows show an indicator and respond to taps, which go
 * to OnItemClickListener as a position for text rows or as the avatar ImageView for the image row.
 */
package cn.welnenia.medilinks.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welnenia.medilinks.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.List;

public class PersonInfoAdapter extends RecyclerView.Adapter {
    public static final int MODE_NORMAL = 0;// only read texts
    public static final int MODE_INDICATOR = 1;// write texts
    private static final int VIEW_TYPE_TEXT = 0;
    private static final int VIEW_TYPE_IMAGE = 1;
    private List<String> mData;// content binding
    private Context mContext;
    private OnItemClickListener mListener;
    /**
     * Set once in the constructor; MODE_INDICATOR turns on the indicator icons and tap handling.
     */
    private int mMode;

    public interface OnItemClickListener {
        void onItemImageClick(ImageView image);
        void onItemTextClick(int position);
    }

    public PersonInfoAdapter(List<String> data, int mode) {
        mData = data;
        mMode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for Glide and for the resources used to round the avatar.
        mContext = parent.getContext();
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_TEXT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_with_edittext, parent, false);
            holder = new TextHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_with_image, parent, false);
            holder = new ImageHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        String key;
        String value = "";

        // binding key and value
        String[] item = mData.get(position).split(",");
        // Only the first two comma-separated parts are used: "City,abc,def" gives the key "City"
        // and the value "abc", and a string with no comma gives an empty value.
        key = item[0];
        if (item.length > 1) value = item[1];

        // Text rows show the indicator only in MODE_INDICATOR. INVISIBLE rather than GONE keeps
        // the indicator's space in the layout.
        if (holder instanceof TextHolder) {
            ((TextHolder) holder).tvKey.setText(key);
            ((TextHolder) holder).tvContent.setText(value);
            // gap shown only above the fifth row
            if (position == 4)
                ((TextHolder) holder).viewGap.setVisibility(View.VISIBLE);
            else ((TextHolder) holder).viewGap.setVisibility(View.GONE);
            ((TextHolder) holder).ivIndicator.setVisibility(mMode == MODE_INDICATOR ? View.VISIBLE : View.INVISIBLE);
            // click to edit content
            if (mMode == MODE_INDICATOR) {
                ((TextHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is read at tap time, so it can be set after binding. The
                        // position is the one captured at bind time.
                        if (mListener != null) mListener.onItemTextClick(position);
                    }
                });
            }
        } else if (holder instanceof ImageHolder) {
            ((ImageHolder) holder).tvKey.setText(key);
            ((ImageHolder) holder).ivIndicator.setVisibility(mMode != MODE_NORMAL ? View.VISIBLE : View.INVISIBLE);
            // get image avatar
            if (position == 0) {
                // Loads the value as a center-cropped bitmap and overrides setResource, so the
                // result is wrapped in a circular RoundedBitmapDrawable instead of being set
                // directly.
                Glide.with(mContext).load(value).asBitmap().centerCrop().into(new BitmapImageViewTarget(((ImageHolder) holder).ivContent) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        ((ImageHolder) holder).ivContent.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }

            // click to change avatar image
            if (mMode == MODE_INDICATOR) {
                ((ImageHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the avatar ImageView itself, so the caller can put a new image
                        // straight into the row.
                        if (mListener != null)
                            mListener.onItemImageClick(((ImageHolder) holder).ivContent);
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
        // The avatar entry must come first, and every later entry is a text row, so four entries
        // give the types [image, text, text, text].
        return position == 0 ? VIEW_TYPE_IMAGE : VIEW_TYPE_TEXT;
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    static class TextHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView tvKey;
        TextView tvContent;
        View viewGap;
        ImageView ivIndicator;
        public TextHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            tvKey = rootView.findViewById(R.id.item_key);
            tvContent = rootView.findViewById(R.id.item_content);
            viewGap = rootView.findViewById(R.id.item_gap);
            ivIndicator = rootView.findViewById(R.id.item_indicator);
        }
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView tvKey;
        ImageView ivIndicator;
        ImageView ivContent;
        public ImageHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            tvKey = itemView.findViewById(R.id.item_key);
            ivIndicator = rootView.findViewById(R.id.item_indicator);
            ivContent = itemView.findViewById(R.id.item_content);
        }
    }
}
