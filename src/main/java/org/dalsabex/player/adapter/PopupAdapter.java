/*
 * Shows each MonitorBean's area name in a row and reports taps on the row container, as the bound
 * position, to an optional listener. Layout and view ids are resolved at runtime through FakeR by
 * resource type and name instead of generated R constants.
 */
package org.dalsabex.player.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.dalsabex.player.bean.MonitorBean;
import org.dalsabex.player.util.FakeR;

public class PopupAdapter extends RecyclerView.Adapter<PopupAdapter.PopupViewHolder> {

    private List<MonitorBean> monitorList;

    private OnPopupItemClickListener clickListener;

    FakeR fakeR;

    private Context context;

    /**
     * Only replaces the list reference; the adapter must still be notified for visible rows to
     * refresh.
     */
    public void setData(List<MonitorBean> list) {
        this.monitorList = list;
    }

    public interface OnPopupItemClickListener {
        void popupItemClick(int position);
    }

    @NonNull
    @Override
    public PopupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // context must be set before the holder is built, because PopupViewHolder's FakeR field
        // initializer reads it.
        context = parent.getContext();
        fakeR = new FakeR(context);
        View view = LayoutInflater.from(parent.getContext()).inflate(fakeR.getId("layout","item_monitor_layout"), parent, false);
        return new PopupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PopupViewHolder holder, final int position) {
        MonitorBean bean = monitorList.get(position);
        String name = bean.getAreaName();
        holder.monitorName.setText(name);

        // The handler captures the position given at bind time, not getAdapterPosition, and
        // reports that value.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.popupItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setData supplies a non-null list.
        return monitorList != null ? monitorList.size() : 0;
    }

    /**
     * Non-static so its field initializer can read the adapter's context.
     */
    class PopupViewHolder extends RecyclerView.ViewHolder {
        FakeR fakeR = new FakeR(context);
        ImageView startIcon;
        TextView monitorName;
        RelativeLayout itemContainer;

        public PopupViewHolder(@NonNull View itemView) {
            super(itemView);
            startIcon = itemView.findViewById(fakeR.getId("id","item_start_icon"));
            monitorName = itemView.findViewById(fakeR.getId("id","item_monitor_name"));
            itemContainer = itemView.findViewById(fakeR.getId("id","item_container"));
        }
    }

    public void setOnPopupItemClickListener(OnPopupItemClickListener listener) {
        this.clickListener = listener;
    }
}
