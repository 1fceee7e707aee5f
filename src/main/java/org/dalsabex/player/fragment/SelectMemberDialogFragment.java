/*
 * Bottom-sheet multi-choice list of members with cancel and confirm buttons. newInstance stores
 * the member list and the ids already chosen in the arguments, and onViewCreated wires the buttons
 * and finds the ListView. onActivityCreated fills the list and pre-checks each row whose member id
 * is among the chosen ids. Confirm collects the checked rows in list order and reports them, with
 * a flag telling whether their ids equal the earlier ones. Cancel only closes.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garmelio.sszwb.R;

import java.util.ArrayList;
import java.util.List;

import org.dalsabex.player.bean.MemberBean;

public class SelectMemberDialogFragment extends BottomSheetDialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener
{

    private ListView mListView;

    private OnSelectMemberListener listener;
    private List<MemberBean> dataList;
    /**
     * Ids given at creation. They are kept because confirm compares the newly checked ids against
     * them.
     */
    private ArrayList<String> selectedList;

    public static SelectMemberDialogFragment newInstance(ArrayList<MemberBean> memberList, ArrayList<String> selectedList, OnSelectMemberListener listener)
    {
        SelectMemberDialogFragment dialogFragment = new SelectMemberDialogFragment();
        dialogFragment.setListener(listener);
        Bundle bundle = new Bundle();
        bundle.putSerializable("member_list", memberList);
        bundle.putSerializable("selected_list", selectedList);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dialogfragment_select_member, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // 绑定事件
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);

        mListView = view.findViewById(R.id.lv_member);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            mListView.setNestedScrollingEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        dataList = (ArrayList<MemberBean>) getArguments().getSerializable("member_list");
        selectedList = (ArrayList<String>) getArguments().getSerializable("selected_list");
        // Left null when nothing was preselected, so the checking loop further down is skipped.
        List<Integer> positions = null;
        if (selectedList != null && !selectedList.isEmpty())
        {
            positions = new ArrayList<>();
            for (int i = 0, count = dataList.size(); i < count; i++)
            {
                // contains scans the whole id list, so this pass costs members times preselected
                // ids, e.g. 200 members with 10 ids make up to 2000 comparisons.
                if (selectedList.contains(dataList.get(i).id))
                {
                    positions.add(i);
                }
            }
        }

        ArrayAdapter<MemberBean> adapter = new ArrayAdapter<>(getContext(), R.layout.item_multiple_choice, R.id.tv_name, dataList);
        mListView.setAdapter(adapter);
        if (positions != null)
        {
            for (int position : positions)
            {
                mListView.setItemChecked(position, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        mListView.setItemChecked(position, mListView.isItemChecked(position));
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
                    // The sparse array holds only positions the ListView has tracked; get(i,
                    // false) treats every other position as unchecked.
                    SparseBooleanArray booleanArray = mListView.getCheckedItemPositions();
                    // This local holds beans and shadows the id field, which is why the comparison
                    // below uses this.selectedList.
                    ArrayList<MemberBean> selectedList = new ArrayList<>();
                    ArrayList<String> ids = new ArrayList<>();
                    // Walking positions in order keeps the result in list order, e.g. checked rows
                    // 4 and 1 give members 1 then 4.
                    for (int i = 0, count = dataList.size(); i < count; i++)
                    {
                        if (booleanArray.get(i, false))
                        {
                            MemberBean bean = dataList.get(i);
                            selectedList.add(bean);
                            ids.add(bean.id);
                        }
                    }
                    // ArrayList.equals is order-sensitive. The flag is true only when the checked
                    // ids match the preselected ids in the same order: preselected ["b","a"] with
                    // rows a then b checked gives ["a","b"] and so false. A null preselected list
                    // also gives false, while an empty one with nothing checked gives true.
                    listener.onSelectMember(selectedList, ids.equals(this.selectedList));
                }
                // Closes after confirm even when no listener is set.
                dismiss();
                break;

            default:
                break;
        }
    }

    public void setListener(OnSelectMemberListener listener)
    {
        this.listener = listener;
    }

    /**
     * Package-private, so only classes in this package can implement it and pass it to
     * newInstance.
     */
    interface OnSelectMemberListener
    {
        void onSelectMember(ArrayList<MemberBean> selectedMembers, boolean isSame);
    }
}
