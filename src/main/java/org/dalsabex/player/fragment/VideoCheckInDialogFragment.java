/*
 * Runs a video roll call: the engineering list loads when the activity is created, and the user
 * then picks an engineering, one or more jobs and members through selection dialogs. Members are
 * fetched per engineering through a redirect endpoint and cached, grouped by job number. The
 * member view shows the chosen members and the camera from setMonitorBean. Ending the roll call
 * checks the selections, each member's status and a screenshot, uploads the screenshot, then posts
 * the record under the same group id. After that it resets the form and calls the close listener.
 * Request callbacks reach the UI only through the activity, and are dropped when the fragment is
 * detached.
 */
package org.dalsabex.player.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.hikvision.open.hikvideoplayer.HikVideoPlayer;
import com.garmelio.hkplayer.BridgeModel;
import com.garmelio.sszwb.R;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dalsabex.player.bean.EngineeringInfoBean;
import org.dalsabex.player.bean.MemberBean;
import org.dalsabex.player.bean.MonitorBean;
import org.dalsabex.player.bean.VideoCheckInBean;
import org.dalsabex.player.util.GsonUtil;
import org.dalsabex.player.util.OkHttpUtil;
import org.dalsabex.player.view.MemberView;

/**
 * A single onClick handles every clickable row and button, dispatched by view id.
 */
public class VideoCheckInDialogFragment extends Fragment implements View.OnClickListener {
    /**
     * Rebuilt from the JSON argument in onActivityCreated; it supplies the api base, projectId,
     * projectSourceId and token used by every request.
     */
    private BridgeModel bridgeModel;
    /**
     * The selected engineering; null means none is chosen, and doValidate rejects that state.
     */
    private EngineeringInfoBean dataInfo;
    private ArrayList<EngineeringInfoBean> infosList;
    /**
     * The selected job names, used as keys into the chosen engineering's member map, which is
     * grouped by MemberBean.jobNumber.
     */
    private ArrayList<String> jobsList;
    /**
     * The chosen members; ending the roll call replaces it with a copy of the member view's
     * current list.
     */
    private ArrayList<MemberBean> memberList;
    private String api;
    private FrameLayout progressBarFl;
    private MonitorBean mMonitorBean;
    private HikVideoPlayer mHikPlayer;
    private MemberView mMemberView;
    /**
     * Becomes true on the first successful engineering response, even if the list is empty; until
     * then, tapping the engineering row sends the request again instead of opening the picker.
     */
    private boolean engineeringInit = false;
    private OnVideoCheckInListener listener;
    private TextView engineeringNameTv;
    private TextView jobNameTv;
    private TextView memberTv;
    /**
     * Maps engineering id to job number to members. It is written inside the request callback,
     * outside runOnUiThread, and read in onClick; reset never clears it.
     */
    private Map<String, Map<String, ArrayList<MemberBean>>> membersMap = new HashMap<>();

    /**
     * Must be the way this fragment is created, because onActivityCreated reads the JSON argument
     * without a null check; the listener is kept only as a field, not in the bundle.
     */
    public static VideoCheckInDialogFragment newInstance(BridgeModel model, OnVideoCheckInListener l) {
        VideoCheckInDialogFragment fragment = new VideoCheckInDialogFragment();
        fragment.setListener(l);
        Bundle bundle = new Bundle();
        bundle.putString("bridge_model_json", GsonUtil.toJson(model));
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * This may be called before the view exists; setCameraId then does nothing, and onResume
     * applies the camera later.
     */
    public void setMonitorBean(HikVideoPlayer mHikPlayer, MonitorBean mMonitorBean) {
        this.mHikPlayer = mHikPlayer;
        this.mMonitorBean = mMonitorBean;
        setCameraId();
    }

    /**
     * Returns each selection to the grey placeholder, touching a field only if it holds a value.
     * The member reset also refreshes the member view, while cached members and the engineering
     * list stay.
     */
    private void reset() {
        if (dataInfo != null) {
            dataInfo = null;
            setText(engineeringNameTv, "请选择", true);
        }

        if (jobsList != null && !jobsList.isEmpty()) {
            jobsList = null;
            setText(jobNameTv, "请选择", true);
        }

        if (memberList != null && !memberList.isEmpty())
            resetMemberLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        setCameraId();
    }

    /**
     * Needs the view and both monitor values; it is called from setMonitorBean and onResume, so
     * whichever of the two happens last applies the camera.
     */
    public void setCameraId() {
        if (mMemberView != null && mHikPlayer != null && mMonitorBean != null) {
            mMemberView.setCameraId(mHikPlayer, mMonitorBean.getCameraId(), mMonitorBean.getCamera());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialogfragment_video_check_in, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ll_engineering_name).setOnClickListener(this);
        engineeringNameTv = view.findViewById(R.id.tv_engineering_name);
        view.findViewById(R.id.ll_job_name).setOnClickListener(this);
        jobNameTv = view.findViewById(R.id.tv_job_name);
        view.findViewById(R.id.ll_member).setOnClickListener(this);
        memberTv = view.findViewById(R.id.tv_member);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_end_check_in).setOnClickListener(this);
        mMemberView = view.findViewById(R.id.view_member);
        progressBarFl = view.findViewById(R.id.fl_progress_bar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bridgeModel = GsonUtil.fromJson(getArguments().getString("bridge_model_json"), BridgeModel.class);
        // Base address without the "/api" path part
        api = bridgeModel.api.split("/api")[0];
        // This first load happens once here; later it runs again only from an engineering-row tap
        // while engineeringInit is false.
        queryEngineeringInfo();
    }

    private void queryEngineeringInfo() {
        // The overlay shown here is hidden on every path: failure, success and the synchronous
        // IOException.
        progressBarFl.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        params.put("id", bridgeModel.projectId);
        params.put("enterpriseId", "SSZWB");
        try {
            OkHttpUtil.getAsync(api + "/api/v2/enterprise/SSZWB/projects/queryEngineeringInfo", params, bridgeModel.token, new OkHttpUtil.OnOkHttpListener() {
                @Override
                public void onFailure(Request request, final IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBarFl.setVisibility(View.GONE);
                            showToast(e.getMessage());
                        }
                    });
                }

                @Override
                public void onSuccess(String data) {
                    // The flag is set before parsing, so if parsing yields null, later taps show
                    // the no-data toast rather than retrying.
                    engineeringInit = true;
                    infosList = GsonUtil.fromJson(data, new TypeToken<ArrayList<EngineeringInfoBean>>() {
                    }.getType());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBarFl.setVisibility(View.GONE);
                        }
                    });
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBarFl.setVisibility(View.GONE);
                    showToast("获取工程名称数据失败");
                }
            });
        }
    }

    /**
     * Precondition: dataInfo is non-null. It is called after an engineering is picked and from the
     * member row when no cached map exists.
     */
    private void queryEngineeringMember() {
        progressBarFl.setVisibility(View.VISIBLE);

        // The id is captured now, so the response is stored under the engineering that was
        // requested even if dataInfo changes before it arrives.
        final String engineeringId = dataInfo.id;
        // The member query is not sent directly; its path and query string go as the redirectUrl
        // parameter of the redirect endpoint.
        String redirectUrl = "/api/v2/enterprise/SSZWB/members/QueryEngineeringMember?EngineeringId=" + engineeringId + "&EngSourceid=" + dataInfo.sourceId + "&enterpriseId=SSZWB";
        Map<String, String> params = new HashMap<>();
        params.put("redirectUrl", redirectUrl);
        params.put("enterpriseId", "SSZWB");
        try {
            OkHttpUtil.getAsync(api + "/api/v2/enterprise/SSZWB/redirect", params, bridgeModel.token, new OkHttpUtil.OnOkHttpListener() {
                @Override
                public void onFailure(Request request, final IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBarFl.setVisibility(View.GONE);
                            showToast(e.getMessage());
                        }
                    });
                }

                @Override
                public void onSuccess(String data) {
                    ArrayList<MemberBean> result = GsonUtil.fromJson(data, new TypeToken<ArrayList<MemberBean>>() {
                    }.getType());
                    if (result != null) {
                        // Group the members by job
                        Map<String, ArrayList<MemberBean>> map = new HashMap<>();
                        for (MemberBean b : result) {
                            // Grouping example: members m1, m2 and m3 with job numbers A, B and A
                            // give {A: [m1, m3], B: [m2]}; a null jobNumber becomes its own
                            // HashMap key.
                            ArrayList<MemberBean> members = map.get(b.jobNumber);
                            if (members == null) {
                                members = new ArrayList<>();
                                map.put(b.jobNumber, members);
                            }
                            members.add(b);
                        }
                        // Results are cached under the engineering they were queried for, even
                        // if the selection changed or was cleared meanwhile, so switching back to
                        // an engineering already loaded makes no new request. A null result is not
                        // cached, which leaves the entry missing and lets the next selection or
                        // member tap query again.
                        membersMap.put(engineeringId, map);
                    }

                    // Success only hides the overlay; the member picker does not open by itself,
                    // and the user taps the member row again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBarFl.setVisibility(View.GONE);
                        }
                    });
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBarFl.setVisibility(View.GONE);
                    showToast("获取人员数据失败");
                }
            });
        }
    }

    /**
     * Reached only from uploadImage's success; it does not show the overlay itself, but relies on
     * the overlay that uploadImage made visible.
     */
    private void superviseVideoRollCall(VideoCheckInBean b) {
        try {
            OkHttpUtil.postAsync(api + "/api/v2/enterprise/SSZWB/DailySupervise/superviseVideoRollCall", GsonUtil.toJson(b), this.bridgeModel.token, new OkHttpUtil.OnOkHttpListener() {
                @Override
                public void onFailure(Request request, final IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBarFl.setVisibility(View.GONE);
                            showToast(e.getMessage());
                        }
                    });
                }

                @Override
                public void onSuccess(String data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBarFl.setVisibility(View.GONE);
                            showToast("视频点名成功");
                            // Success clears the form and asks the listener to close, in that
                            // order, on the UI thread.
                            hideFragment();
                        }
                    });
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBarFl.setVisibility(View.GONE);
                    showToast("视频点名失败");
                }
            });
        }
    }

    /**
     * Does not remove the fragment itself; closing is left to the listener. Without a listener,
     * only the form is cleared.
     */
    private void hideFragment() {
        reset();
        if (listener != null)
            listener.onClose();
    }

    private void uploadImage(VideoCheckInBean b, String absolutePath) {
        // While this overlay is visible, the end button ignores taps, so one roll call cannot be
        // sent twice.
        progressBarFl.setVisibility(View.VISIBLE);
        try {
            OkHttpUtil.uploadImage(api + "/api/v2/files",
                    absolutePath,
                    b.groupId,
                    bridgeModel.token,
                    new OkHttpUtil.OnOkHttpListener() {
                        @Override
                        public void onFailure(Request request, final IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBarFl.setVisibility(View.GONE);
                                    showToast(e.getMessage());
                                }
                            });
                        }

                        @Override
                        public void onSuccess(String data) {
                            // The roll-call record is posted only after the screenshot upload
                            // succeeds, and both share b.groupId, so the server can tie the
                            // uploaded image to this roll call. The overlay shown by uploadImage
                            // stays visible until the post fails or succeeds.
                            superviseVideoRollCall(b);
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBarFl.setVisibility(View.GONE);
                    showToast("视频点名失败");
                }
            });
        }
    }

    /**
     * When the fragment has no activity, the runnable is dropped, so no toast or view change
     * happens after detach.
     */
    private void runOnUiThread(Runnable runnable) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Cancel asks for confirmation first; only the confirm button clears the form and
                // closes.
                showDialog("数据未保存，是否确认放弃？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideFragment();
                    }
                });
                break;

            case R.id.ll_engineering_name:
                if (!engineeringInit) {
                    // The first load failed or is still pending, so the tap retries it instead of
                    // opening an empty picker.
                    queryEngineeringInfo();
                } else {
                    if (infosList == null || infosList.isEmpty()) {
                        showToast("没有获取到工程名称数据");
                    } else {
                        // The current dataInfo is passed so the picker can mark it; isSame reports
                        // a re-pick of the same item, which leaves everything unchanged.
                        SelectEngineeringDialogFragment fragment = SelectEngineeringDialogFragment.newInstance(infosList, dataInfo, new SelectEngineeringDialogFragment.OnSelectEngineeringListener() {
                            @Override
                            public void onSelectEngineering(EngineeringInfoBean info, boolean isSame) {
                                if (!isSame) {
                                    // Members belong to an engineering, so picking another one
                                    // clears the members but keeps the chosen jobs.
                                    resetMemberLayout();

                                    dataInfo = info;
                                    setText(engineeringNameTv, info.name, false);

                                    // A request is made only when this engineering has no cached
                                    // map, so switching back to a loaded one costs nothing.
                                    if (membersMap.get(dataInfo.id) == null) {
                                        queryEngineeringMember();
                                    }
                                }
                            }
                        });
                        // Assumes the fragment is attached; getActivity is not null-checked here.
                        fragment.show(getActivity().getSupportFragmentManager(), fragment.getTag());
                    }
                }
                break;

            case R.id.ll_job_name:
                // The job picker opens without validation and gets the current jobsList, which may
                // be null.
                SelectJobDialogFragment fragment = SelectJobDialogFragment.newInstance(jobsList, new SelectJobDialogFragment.OnSelectJobListener() {
                    @Override
                    public void onSelectJob(ArrayList<String> selectedList, boolean isSame) {
                        if (!isSame) {
                            // The member filter depends on the jobs, so any change of jobs clears
                            // the chosen members.
                            resetMemberLayout();

                            jobsList = selectedList;
                            String format;
                            boolean isEmpty;
                            if (selectedList == null || selectedList.isEmpty()) {
                                format = "请选择";
                                isEmpty = true;
                            } else if (selectedList.size() == 1) {
                                format = selectedList.get(0);
                                isEmpty = false;
                            } else {
                                // With three jobs chosen, the row shows the count text with 3
                                // instead of a name.
                                format = String.format("已选择%d项", selectedList.size());
                                isEmpty = false;
                            }
                            setText(jobNameTv, format, isEmpty);
                        }
                    }
                });
                fragment.show(getActivity().getSupportFragmentManager(), fragment.getTag());
                break;

            case R.id.ll_member:
                // Requires an engineering and at least one job; doValidate shows a toast for the
                // first one missing.
                if (doValidate()) {
                    Map<String, ArrayList<MemberBean>> map = membersMap.get(dataInfo.id);
                    // No cached map means the request failed, returned null or is still in flight;
                    // a query starts and the picker is not opened this time.
                    if (map == null) {
                        queryEngineeringMember();
                        return;
                    }

                    if (map.isEmpty()) {
                        showToast("没有获取到人员数据");
                    } else {
                        // The candidates are the members of each selected job, in selection order.
                        // Jobs [X, Y] with map {X: [a], Z: [c]} give [a], because Y has no entry.
                        ArrayList<MemberBean> filterMembers = new ArrayList<>();
                        for (String job : jobsList) {
                            ArrayList<MemberBean> list = map.get(job);
                            if (list == null || list.isEmpty())
                                continue;

                            filterMembers.addAll(list);
                        }

                        if (filterMembers.isEmpty()) {
                            showToast("没有获取到人员数据");
                        } else {
                            // The ids of the current choice are passed so the picker can preselect
                            // them.
                            ArrayList<String> ids = new ArrayList<>();
                            if (memberList != null && !memberList.isEmpty()) {
                                for (MemberBean b : memberList) {
                                    ids.add(b.id);
                                }
                            }
                            SelectMemberDialogFragment fragment1 = SelectMemberDialogFragment.newInstance(filterMembers, ids, new SelectMemberDialogFragment.OnSelectMemberListener() {
                                @Override
                                public void onSelectMember(ArrayList<MemberBean> selectedList, boolean isSame) {
                                    if (!isSame) {
                                        memberList = selectedList;
                                        String format;
                                        boolean isEmpty;
                                        if (selectedList == null || selectedList.isEmpty()) {
                                            format = "请选择";
                                            isEmpty = true;
                                        } else if (selectedList.size() == 1) {
                                            format = selectedList.get(0).name;
                                            isEmpty = false;
                                        } else {
                                            format = String.format("已选择%d项", selectedList.size());
                                            isEmpty = false;
                                        }
                                        setText(memberTv, format, isEmpty);
                                        // The member view is refreshed after each changed choice,
                                        // so its cards match memberList.
                                        updateMemberLayout();
                                    }
                                }
                            });
                            fragment1.show(getActivity().getSupportFragmentManager(), fragment1.getTag());
                        }
                    }
                }
                break;

            case R.id.btn_end_check_in:
                // A visible overlay means a request is in flight, so the tap is ignored.
                if (progressBarFl.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (!doValidate())
                    return;

                // Cards closed in the member view are dropped from the roll call too.
                memberList = new ArrayList<>(mMemberView.mDataList);
                // The copy is never null, so only an empty list stops the flow here.
                if (memberList == null || memberList.isEmpty()) {
                    showToast("请选择人员");
                    return;
                } else {
                    // Status 0 means presence has not been marked yet
                    for (MemberBean b : memberList) {
                        // Every member must have a nonzero status; the first unmarked one blocks
                        // ending the roll call.
                        if (b.status == 0) {
                            showToast("人员未选择是否在场，无法结束点名");
                            return;
                        }
                    }
                }

                // The screenshot path comes from the member view; a null or empty path blocks
                // submission with a prompt.
                String screenshotFile = mMemberView.getScreenshotFile();
                if (TextUtils.isEmpty(screenshotFile)) {
                    showToast("请截图");
                } else {
                    showDialog("是否结束点名？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Example: project P1, camera C9 and time 1000 give
                            // RollCall_P1_C9_1000. The same id tags the uploaded image and the
                            // posted record.
                            String groupId = String.format("RollCall_%s_%s_%s",
                                    bridgeModel.projectId,
                                    mMonitorBean.getCameraId(),
                                    String.valueOf(System.currentTimeMillis()));

                            List<VideoCheckInBean.VideoCheckInMemberBean> list = new ArrayList<>();
                            for (MemberBean b : memberList) {
                                // Each member becomes a request entry with a null first field,
                                // copying identity, job and status from the MemberBean.
                                list.add(new VideoCheckInBean.VideoCheckInMemberBean(null,
                                        b.id,
                                        b.name,
                                        b.jobNumber,
                                        b.status,
                                        b.enterpriseName,
                                        b.phoneNumber,
                                        b.identityCard));
                            }

                            // The record combines the selected engineering, the monitor's area and
                            // camera, the shared group id, both source ids and the member entries.
                            VideoCheckInBean b = new VideoCheckInBean(dataInfo.id,
                                    dataInfo.name,
                                    mMonitorBean.getAreaName(),
                                    mMonitorBean.getCameraId(),
                                    groupId,
                                    dataInfo.sourceId,
                                    bridgeModel.projectSourceId,
                                    list);
                            // The upload runs first, and superviseVideoRollCall runs only after it
                            // succeeds.
                            uploadImage(b, screenshotFile);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Shows the placeholder, drops the choice and clears the member view's cards; it is used by
     * reset and by engineering or job changes.
     */
    private void resetMemberLayout() {
        setText(memberTv, "请选择", true);
        memberList = null;
        updateMemberLayout();
    }

    private void setText(TextView tv, String text, boolean isEmpty) {
        tv.setText(text);
        // Placeholder rows use the grey color and chosen values use white, so isEmpty must match
        // the text passed in.
        tv.setTextColor(getResources().getColor(isEmpty ? R.color.rc_a7b3bb : R.color.white));
    }

    /**
     * Passes memberList, which may be null after a reset, straight to the member view.
     */
    private void updateMemberLayout() {
        mMemberView.updateMemberLayout(memberList);
    }

    /**
     * Checks the engineering first, then the jobs, showing only the first failing check's toast.
     */
    private boolean doValidate() {
        if (dataInfo == null) {
            showToast("请选择工程名称");
        } else if (jobsList == null || jobsList.isEmpty()) {
            showToast("请选择岗位名称");
        } else {
            return true;
        }
        return false;
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a dialog from a custom layout with its own buttons. Cancel only dismisses; confirm
     * dismisses, then calls the listener with a null dialog and BUTTON_POSITIVE, which callers
     * here ignore.
     */
    private void showDialog(String message, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_view, null);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        tvMessage.setText(message);

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (listener != null)
                    listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    public void setListener(OnVideoCheckInListener listener) {
        this.listener = listener;
    }

    /**
     * onClose is called after the form has been reset, both on confirmed cancel and after a
     * successful roll call.
     */
    public interface OnVideoCheckInListener {
        void onClose();
    }
}
