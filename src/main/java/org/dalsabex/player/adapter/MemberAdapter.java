/*
 * Binds MemberBean records to RecyclerView rows showing avatar, job number, name, phone number and
 * an online/offline radio group. The adapter hands its OnClickListener to each holder when the
 * holder is created, and the holder reports radio changes as a position plus status code and
 * close-icon taps as a position. Status codes 1 and 2 map to the online and offline buttons in
 * both directions; any other code leaves neither button checked.
 */
package org.dalsabex.player.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garmelio.sszwb.R;

import java.util.List;

import org.dalsabex.player.bean.MemberBean;

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> {

    // 数据类型
    private List<MemberBean> mDataList;

    /**
     * Keeps the given list by reference and reads it on every bind and count, so it must not be
     * null.
     */
    public MemberAdapter(List<MemberBean> dataList) {
        this.mDataList = dataList;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member, parent, false);
        MemberViewHolder viewHolder = new MemberViewHolder(v);
        // The listener reaches a holder only here, so setOnClickListener must be called before
        // rows are created; holders built earlier keep whatever listener, possibly null, was set
        // then.
        viewHolder.setOnClickListener(this.onClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        // 设置数据
        MemberBean member = mDataList.get(position);
        holder.avatarIv.setImageURI(member.headerUrl);
        holder.titleTv.setText(member.jobNumber);
        holder.nameTv.setText(member.name);
        holder.phoneNumberTv.setText(member.phoneNumber);
        int statusId;
        // Example: status 2 selects rb_offline, while status 0 or 3 falls to -1, which
        // RadioGroup.check treats as clearing the selection.
        switch (member.status) {
            case 1: {
                statusId = R.id.rb_online;
                break;
            }
            case 2: {
                statusId = R.id.rb_offline;
                break;
            }
            default: {
                statusId = -1;
            }
        }
        // When this changes the checked button, the group's listener fires, so binding a row with
        // status 1 or 2 can also call onRadioChecked for that position.
        holder.statusRg.check(statusId);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {

        void onRadioChecked(int position, int status);

        void onClose(int position);

    }

    /**
     * Each holder listens to its own radio group and close icon and forwards both events to the
     * listener.
     */
    public static class MemberViewHolder extends RecyclerView.ViewHolder
            implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

        public OnClickListener onClickListener;

        public void setOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public SimpleDraweeView avatarIv;
        public ImageView closeIv;
        public TextView titleTv;
        public TextView nameTv;
        public TextView phoneNumberTv;
        public RadioGroup statusRg;

        public MemberViewHolder(View v) {
            super(v);
            avatarIv = v.findViewById(R.id.iv_avatar);
            closeIv = v.findViewById(R.id.iv_close);
            titleTv = v.findViewById(R.id.tv_title);
            nameTv = v.findViewById(R.id.tv_name);
            phoneNumberTv = v.findViewById(R.id.tv_phone_number);
            statusRg = v.findViewById(R.id.rg_status);

            statusRg.setOnCheckedChangeListener(this);
            closeIv.setOnClickListener(this);
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (onClickListener != null) {
                // Can be RecyclerView.NO_POSITION while the row is being removed or the data
                // changed since layout.
                int position = getAdapterPosition();
                RadioButton checkedRadioButton = group.findViewById(checkedId);
                // A cleared group reports checkedId -1, for which findViewById returns null, so
                // clearing reports nothing.
                if (null != checkedRadioButton) {
                    boolean isChecked = checkedRadioButton.isChecked();
                    int status;
                    // Maps back to the codes used when binding: rb_online to 1 and rb_offline to
                    // 2; other ids are ignored.
                    switch (checkedId) {
                        case R.id.rb_online: {
                            if (isChecked) {
                                status = 1;
                                onClickListener.onRadioChecked(position, status);
                            }
                            break;
                        }
                        case R.id.rb_offline: {
                            if (isChecked) {
                                status = 2;
                                onClickListener.onRadioChecked(position, status);
                            }
                            break;
                        }
                        default: {
                        }
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (onClickListener != null) {
                onClickListener.onClose(getAdapterPosition());
            }
        }
    }
}
