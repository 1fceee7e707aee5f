/*
 * Shows the app's job names as a multiple-choice list in a bottom sheet and pre-checks those in
 * the list passed to newInstance. newInstance puts that earlier list in the arguments and keeps
 * the listener in a field. onViewCreated wires the buttons and finds the list view, and
 * onActivityCreated, which runs after it, fills that list. Confirm gathers the checked names in
 * array order and passes them to the listener with a flag telling whether they match the earlier
 * choice, then dismisses. Cancel only dismisses.
 */
package org.dalsabex.player.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garmelio.sszwb.R;

import java.util.ArrayList;

/**
 * Bottom-sheet multiple choice of the app's job names, with cancel and confirm buttons.
 */
public class SelectJobDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener
{

    private ListView mListView;

    /**
     * Held only in this field, not in the arguments; when it is null, confirm reports nothing and
     * only dismisses.
     */
    private OnSelectJobListener listener;
    /**
     * Row i of the list shows jobs[i], so a checked position maps straight back to its name.
     */
    private String[] jobs;
    private ArrayList<String> selectedList;

    /**
     * selectedList holds the job names chosen before; the listener is lost on recreation.
     */
    public static SelectJobDialogFragment newInstance(ArrayList<String> selectedList, OnSelectJobListener listener)
    {
        SelectJobDialogFragment dialogFragment = new SelectJobDialogFragment();
        dialogFragment.setListener(listener);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_list", selectedList);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dialogfragment_select_job, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);

        mListView = view.findViewById(R.id.lv_job);
        // Nested scrolling lets the list scroll inside the bottom sheet; the method exists only
        // from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            mListView.setNestedScrollingEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        jobs = getResources().getStringArray(R.array.job_names);
        // A null earlier choice is allowed: no row starts checked, and on confirm the equality
        // test below gives false.
        selectedList = (ArrayList<String>) getArguments().getSerializable("selected_list");

        // The adapter shows jobs in array order, which the position loop below and the one in
        // onClick both rely on.
        mListView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.item_multiple_choice, R.id.tv_name, jobs));
        for (int i = 0; i < jobs.length; i++)
        {
            mListView.setItemChecked(i, selectedList != null && selectedList.contains(jobs[i]));
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_cancel:
                dismiss();
                break;

            case R.id.btn_confirm:
                if (listener != null)
                {
                    // The array can hold false entries for rows that were ticked and then
                    // unticked, so each position is tested for true rather than counting keys.
                    SparseBooleanArray booleanArray = mListView.getCheckedItemPositions();
                    ArrayList<String> picked = new ArrayList<>();
                    // List order, as in the member dialog, so the same jobs give an equal list.
                    for (int i = 0; i < jobs.length; i++)
                    {
                        if (booleanArray.get(i, false))
                        {
                            picked.add(jobs[i]);
                        }
                    }
                    // Example: with jobs A, B, C and rows A and C ticked, picked is [A, C]; isSame
                    // is true only if the earlier list was exactly [A, C], since ArrayList
                    // equality is ordered, so [C, A] or a null earlier list gives false.
                    listener.onSelectJob(picked, picked.equals(selectedList));
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    public void setListener(OnSelectJobListener listener)
    {
        this.listener = listener;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnSelectJobListener
    {
        void onSelectJob(ArrayList<String> selectedList, boolean isSame);
    }
}
