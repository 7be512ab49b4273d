/*
 * Feeds a RecyclerView from a list of strings, inflating one item layout per row and putting each
 * string into that row's TextView. A click on the text is passed to whichever OnCategoryCallback
 * is stored when the click happens, together with the position captured when the row was bound.
 */
package cn.welnenia.medilinks.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welnenia.medilinks.R;

import java.util.List;

/**
 * One text cell per category name; a tap reports the cell's position through the callback.
 */
public class SearchClassTextAdapter extends RecyclerView.Adapter<SearchClassTextAdapter.Holder> {
    /**
     * The caller's list is kept by reference and a null list gives zero rows; later changes to a
     * non-null list appear only after the caller notifies the adapter.
     */
    private List<String> mData;
    private OnCategoryCallback mCallback;

    public interface OnCategoryCallback {
        void onCategoryClicked(int pos);
    }

    public SearchClassTextAdapter(List<String> names) {
        mData = names;
    }

    public void setCallback(OnCategoryCallback callback) {
        mCallback = callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_class_text, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        holder.tvName.setText(mData.get(position));
        // Each bind sets a new listener, replacing the one from the holder's earlier binding when
        // rows are recycled.
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is checked at click time, so setCallback may come after binding.
                if (mCallback != null) mCallback.onCategoryClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView tvName;

        public Holder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.item_search_class_text);
        }
    }
}
