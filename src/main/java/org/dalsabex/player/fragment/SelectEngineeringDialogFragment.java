/*
 * Bottom-sheet single-choice list of projects. newInstance packs the full list and the current
 * selection into the arguments, and onViewCreated finds the ListView. onActivityCreated reads the
 * arguments back, fills the list and checks the row whose id matches the current selection. A row
 * tap reports that project, plus whether its id equals the previous selection's, and then
 * dismisses.
 */
package org.dalsabex.player.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garmelio.sszwb.R;

import java.util.ArrayList;

import org.dalsabex.player.bean.EngineeringInfoBean;

public class SelectEngineeringDialogFragment extends BottomSheetDialogFragment implements AdapterView.OnItemClickListener
{

    private ListView mListView;

    private ArrayList<EngineeringInfoBean> infosList;
    private OnSelectEngineeringListener listener;
    private EngineeringInfoBean selectedItem;

    /**
     * The listener is set on the instance, not stored in the bundle. A fragment rebuilt by the
     * system from its arguments therefore has no listener, and a tap on it only dismisses.
     */
    public static SelectEngineeringDialogFragment newInstance(ArrayList<EngineeringInfoBean> infosList, EngineeringInfoBean info, OnSelectEngineeringListener listener)
    {
        SelectEngineeringDialogFragment dialogFragment = new SelectEngineeringDialogFragment();
        dialogFragment.setListener(listener);
        Bundle bundle = new Bundle();
        bundle.putSerializable("infos_list", infosList);
        bundle.putSerializable("info", info);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dialogfragment_select_engineering, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mListView = view.findViewById(R.id.lv_engineering);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            mListView.setNestedScrollingEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        infosList = (ArrayList<EngineeringInfoBean>) getArguments().getSerializable("infos_list");

        // Stays -1 when there is no current selection or no id matches, which leaves every row
        // unchecked.
        int position = -1;
        selectedItem = (EngineeringInfoBean) getArguments().getSerializable("info");
        if (selectedItem != null)
        {
            for (int i = 0, count = infosList.size(); i < count; i++)
            {
                // Ids are compared with equals, so a list entry whose id is null throws a
                // NullPointerException here.
                if (infosList.get(i).id.equals(selectedItem.id))
                {
                    position = i;
                    break;
                }
            }
        }

        // Each row shows EngineeringInfoBean.toString() in the tv_name view of item_single_choice.
        ArrayAdapter<EngineeringInfoBean> adapter = new ArrayAdapter<>(getContext(), R.layout.item_single_choice, R.id.tv_name, infosList);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(adapter);
        if (position >= 0)
        {
            mListView.setItemChecked(position, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (listener != null)
        {
            EngineeringInfoBean info = infosList.get(position);
            boolean isSame = false;
            if (selectedItem != null)
            {
                // Picking the project that was already selected gives true. With no prior
                // selection, isSame stays false.
                isSame = selectedItem.id.equals(info.id);
            }
            listener.onSelectEngineering(info, isSame);
        }
        // Runs after every tap, whether or not a listener is set.
        dismiss();
    }

    public void setListener(OnSelectEngineeringListener listener)
    {
        this.listener = listener;
    }

    /**
     * Package-private, so only classes in this package can implement it and pass it to
     * newInstance.
     */
    interface OnSelectEngineeringListener
    {
        void onSelectEngineering(EngineeringInfoBean info, boolean isSame);
    }
}
