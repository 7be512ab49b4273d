/*
 * Lists a points balance followed by point records. The list holds mixed objects: position 0 is
 * the balance header, shown through its string form, and every later entry must be a Consume,
 * because the record rows cast to that type. getItemViewType tells the two apart by position
 * alone, and onCreateViewHolder picks the layout from that type.
 */
package cn.welnenia.medilinks.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.Consume;

import java.util.List;

public class MyIntegralAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CONTENT = 1;
    private Context mContext;
    private List<Object> mData;

    public MyIntegralAdapter(List<Object> data) {
        mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for reading colour resources in onBindViewHolder, which always runs after a holder
        // has been created.
        mContext = parent.getContext();
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_HEADER) {// header
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_integral, parent, false);
            holder = new MyIntegralHolder(view);
        } else {// content
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_integral, parent, false);
            holder = new IntegralRecordHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyIntegralHolder) {
            ((MyIntegralHolder) holder).tvIntegral.setText(mData.get(position) + "");
        } else if (holder instanceof IntegralRecordHolder) {
            // The creation time is shown without its last two characters.
            Consume consume = (Consume) mData.get(position);
            ((IntegralRecordHolder) holder).tvTime.setText(consume.getCreateTime().substring(0, consume.getCreateTime().length() - 2));
            // Type "0" is a spend: it shows the video name and the points as stored, in the error
            // colour. Any other type is a purchase: the points get a "+" prefix in the primary
            // colour, and the name is built from the payment channel, where channel "0" selects
            // the first label and any other value the second. For example, channel "1" with 50
            // points reads as the second label followed by 购买点数50. A null type or channel throws.
            if (consume.getType().equals("0")) {// consume
                ((IntegralRecordHolder) holder).tvName.setText(consume.getVideoName());
                ((IntegralRecordHolder) holder).tvIntegral.setText(consume.getPoints() + "");
                ((IntegralRecordHolder) holder).tvIntegral.setTextColor(mContext.getResources().getColor(R.color.colorError));
            } else {// add
                ((IntegralRecordHolder) holder).tvIntegral.setText("+" + consume.getPoints());
                ((IntegralRecordHolder) holder).tvIntegral.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                ((IntegralRecordHolder) holder).tvName.setText((consume.getChannel().equals("0") ? "支付宝" : "微信") + "购买点数" + consume.getPoints());
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position decides the type, so the header must stay at index 0.
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    static class MyIntegralHolder extends RecyclerView.ViewHolder {
        TextView tvIntegral;
        public MyIntegralHolder(View itemView) {
            super(itemView);
            tvIntegral = itemView.findViewById(R.id.item_my_integral);
        }
    }

    static class IntegralRecordHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvTime;
        TextView tvIntegral;
        public IntegralRecordHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.item_name);
            tvTime = itemView.findViewById(R.id.item_time);
            tvIntegral = itemView.findViewById(R.id.item_integral);
        }
    }
}
