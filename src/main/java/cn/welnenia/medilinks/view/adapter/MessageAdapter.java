/*
 * Shows a list of Message entries as item_message rows, each with a send time, title and content,
 * and reports row taps by position through OnMessageItemClickListener.
 */
package cn.welnenia.medilinks.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.Message;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    private List<Message> mData;
    private OnMessageItemClickListener mListener;

    public interface OnMessageItemClickListener {
        void onMessageItemClick(int position);
    }

    public MessageAdapter(List<Message> data) {
        mData = data;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, final int position) {
        Message message = mData.get(position);
        // A null entry leaves the text views unbound but still gets the click handler below.
        if (message != null) {
            // Only the first 10 characters of sendTime are shown. A send time of 10 characters or
            // fewer is shown whole.
            if (!TextUtils.isEmpty(message.getSendTime()) && message.getSendTime().length() > 10)
                holder.tvTime.setText(message.getSendTime().substring(0, 10));
            else holder.tvTime.setText(message.getSendTime());
            holder.tvContent.setText(message.getContent());
            holder.tvTitle.setText(message.getTitle());
        }
        // The handler is attached on every bind and reads mListener only when tapped, so
        // setListener works whether it is called before or after the rows are bound. The position
        // it reports is the one captured at bind time.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMessageItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows.
        return mData == null ? 0 : mData.size();
    }

    public void setListener(OnMessageItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Caches the row's views once so that each bind only sets text.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private LinearLayout llRoot;
        private TextView tvTime;
        private TextView tvTitle;
        private TextView tvContent;

        public MessageViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            llRoot = rootView.findViewById(R.id.item_message_root);
            tvTime = rootView.findViewById(R.id.item_message_time);
            tvTitle = rootView.findViewById(R.id.item_message_title);
            tvContent = rootView.findViewById(R.id.item_message_content);
        }
    }

}
