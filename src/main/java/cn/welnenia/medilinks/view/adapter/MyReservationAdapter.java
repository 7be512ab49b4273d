/*
 * Shows the user's Booking entries as item_reservation cards, each with an id, submit and booking
 * times, and type and status labels looked up in string arrays. Taps on a card's detail button are
 * reported by position through OnItemClickListener.
 */
package cn.welnenia.medilinks.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.booking.Booking;

import java.util.List;

public class MyReservationAdapter extends RecyclerView.Adapter<MyReservationAdapter.ViewHolder> {
    private List<Booking> mData;
    private OnItemClickListener mListener;
    private Context mContext;

    public interface OnItemClickListener {
        void onItemDetailClick(int position);
    }

    public MyReservationAdapter(List<Booking> data) {
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored for the resource lookups in onBindViewHolder.
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_reservation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Booking booking = mData.get(position);
        holder.tvId.setText(booking.getId());
        holder.tvSubmitTime.setText("申请时间: " + booking.getCreateTime());
        holder.tvTime.setText("预约时间: " + booking.getDate());
        // Type and status are numeric strings used as array indexes, so type "2" shows the third
        // entry of booking_type. A non-numeric string throws NumberFormatException, and an index
        // past the end of the array throws ArrayIndexOutOfBoundsException.
        holder.tvType.setText("预约类型: " + mContext.getResources().getStringArray(R.array.booking_type)[Integer.parseInt(booking.getType())]);
        holder.tvStatus.setText("预约状态: " + mContext.getResources().getStringArray(R.array.booking_status)[Integer.parseInt(booking.getStatus())]);
        // The detail button is wired only if a listener is already set at bind time, so
        // setListener must come before the rows bind for taps to be reported.
        if (mListener != null) {
            holder.btDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemDetailClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mData == null ? 0 : mData.size();
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView tvId;
        TextView tvSubmitTime;
        TextView tvTime;
        TextView tvType;
        TextView tvStatus;
        Button btDetail;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            tvId = rootView.findViewById(R.id.item_id);
            tvSubmitTime = rootView.findViewById(R.id.item_subumit_time);
            tvTime = rootView.findViewById(R.id.item_time);
            tvType = rootView.findViewById(R.id.item_type);
            tvStatus = rootView.findViewById(R.id.item_status);
            btDetail = rootView.findViewById(R.id.item_detail);
        }
    }
}
