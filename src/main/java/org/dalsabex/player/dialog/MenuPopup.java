/*
 * Title-less dialog with a transparent background that lists monitors in a vertical RecyclerView.
 * When a row is tapped, it posts that MonitorBean as a sticky EventBus event and closes. setData
 * must run before the view is created, because onCreateView hands the stored list to PopupAdapter.
 * The adapter calls popupItemClick with the row position, which indexes that same list.
 */
package org.dalsabex.player.dialog;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.dalsabex.player.adapter.PopupAdapter;
import org.dalsabex.player.bean.MonitorBean;
import org.dalsabex.player.util.FakeR;

public class MenuPopup extends DialogFragment implements PopupAdapter.OnPopupItemClickListener
{

    private List<MonitorBean> monitorList;
    PopupAdapter popupAdapter;

    FakeR fakeR;
    RecyclerView popupRecyclerView;

    public MenuPopup()
    {
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Dropping the title bar and making the window background transparent leaves the inflated
        // layout as the popup's whole visible shape.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Layout and view ids are looked up by type and name through FakeR, not through a
        // generated R class.
        fakeR = new FakeR(getActivity());
        // Inflate the layout for this fragment
        View viewRoot = inflater.inflate(fakeR.getId("layout", "title_popup_layout"), container, false);
        popupRecyclerView = viewRoot.findViewById(fakeR.getId("id", "popup_recycler_view"));

        popupAdapter = new PopupAdapter();
        popupAdapter.setData(monitorList);
        popupRecyclerView.setAdapter(popupAdapter);
        popupAdapter.notifyDataSetChanged();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        popupRecyclerView.setLayoutManager(manager);

        popupAdapter.setOnPopupItemClickListener(this);
        return viewRoot;
    }

    /**
     * Only stores the reference. The list is not copied, and an adapter built earlier does not
     * receive it.
     */
    public void setData(ArrayList<MonitorBean> monitorList)
    {
        this.monitorList = monitorList;

    }

    // 选择监控设备的监听
    @Override
    public void popupItemClick(int position)
    {
        MonitorBean bean = monitorList.get(position);
        // A sticky post keeps the bean as the latest event of its type, so a subscriber that
        // registers after this dismiss still receives the chosen monitor.
        EventBus.getDefault().postSticky(bean);
        dismiss();
    }
}
