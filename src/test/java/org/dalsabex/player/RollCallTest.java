/*
 * Runs the roll-call panel of PlayActivity end to end against the local test server. A full run
 * opens the panel, picks an engineering, jobs and members through their dialogs, marks each member
 * present or absent, takes a screenshot, then ends and confirms. The helpers reach into the
 * panel's views and the support fragment manager, lay out lists by hand so that rows and cards
 * exist, and idle the main looper after taps so that dialogs and posted work settle. The server
 * records uploads by group id and the posted roll calls. The tests check these along with toasts,
 * the order in which ending reports missing parts, cancelling, and a refused token.
 */
package org.dalsabex.player;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garmelio.hkplayer.BridgeModel;
import com.garmelio.sszwb.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.dalsabex.player.fragment.SelectEngineeringDialogFragment;
import org.dalsabex.player.fragment.SelectJobDialogFragment;
import org.dalsabex.player.fragment.SelectMemberDialogFragment;
import org.dalsabex.player.fragment.VideoCheckInDialogFragment;
import org.dalsabex.player.view.MemberView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RollCallTest extends PlayerTestBase {

    private VideoCheckInDialogFragment panel;

    private void openPanel() throws Exception {
        player.findViewById(R.id.id_call_roll_btn).performClick();
        // The click creates the panel, which is then read from the activity's private field.
        panel = ReflectionHelpers.getField(player, "mFragment");
        // The panel is ready once it is visible and its progress overlay has gone, meaning its
        // first data has loaded.
        waitFor(() -> panel.isVisible() && !loading());
    }

    private boolean loading() {
        return panel.getView().findViewById(R.id.fl_progress_bar).getVisibility() == View.VISIBLE;
    }

    private void tapPanel(int id) {
        panel.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) panel.getView().findViewById(id)).getText().toString();
    }

    private void laidOut(View view) {
        // Measuring at a fixed 1080-pixel width creates rows and cards; without a layout,
        // getChildAt and findViewHolderForAdapterPosition return null.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** Taps rows of the list of the open dialog of that type, then its confirm button if it has one. */
    private void choose(Class<?> dialogType, int listId, int... rows) {
        View dialog = null;
        // If several dialogs of the type exist, the last one in the fragment manager's list wins.
        for (Fragment fragment : player.getSupportFragmentManager().getFragments()) {
            if (dialogType.isInstance(fragment)) {
                dialog = fragment.getView();
            }
        }
        ListView list = dialog.findViewById(listId);
        laidOut(list);
        for (int row : rows) {
            // performItemClick goes through the list's choice handling, so rows toggle as they
            // would for a user's tap.
            list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        }
        View confirm = dialog.findViewById(R.id.btn_confirm);
        // Dialogs without a confirm button are left to act on the row click alone.
        if (confirm != null) {
            confirm.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickEngineeringJobsAndMembers() throws Exception {
        tapPanel(R.id.ll_engineering_name);
        choose(SelectEngineeringDialogFragment.class, R.id.lv_engineering, 0);
        // Choosing an engineering loads its members behind the panel's progress overlay.
        waitFor(() -> !loading());
        tapPanel(R.id.ll_job_name);
        // Rows 0 and 2 give two jobs, and three members are picked next, matching the counts
        // checked afterwards.
        choose(SelectJobDialogFragment.class, R.id.lv_job, 0, 2);
        tapPanel(R.id.ll_member);
        choose(SelectMemberDialogFragment.class, R.id.lv_member, 0, 1, 2);
    }

    private RecyclerView.ViewHolder card(int position) {
        RecyclerView cards = panel.getView().findViewById(R.id.rv_member);
        laidOut(cards);
        return cards.findViewHolderForAdapterPosition(position);
    }

    private void mark(int position, int radio) {
        card(position).itemView.findViewById(radio).performClick();
    }

    private void screenshot() throws Exception {
        tapPanel(R.id.btn_screenshot);
        waitFor(() -> ((MemberView) panel.getView().findViewById(R.id.view_member)).getScreenshotFile() != null);
    }

    private void endAndConfirm() {
        tapPanel(R.id.btn_end_check_in);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void aRollCallIsUploadedAndPosted() throws Exception {
        openPlaying();
        openPanel();

        pickEngineeringJobsAndMembers();
        assertEquals("一号楼主体工程", text(R.id.tv_engineering_name));
        assertEquals("已选择2项", text(R.id.tv_job_name));
        assertEquals("已选择3项", text(R.id.tv_member));
        assertEquals("李娜", ((TextView) card(1).itemView.findViewById(R.id.tv_name)).getText().toString());
        // These marks become the sent statuses: online is sent as 1 and offline as 2, so the
        // expected result is M1/1 M2/2 M3/1.
        mark(0, R.id.rb_online);
        mark(1, R.id.rb_offline);
        mark(2, R.id.rb_online);
        screenshot();
        endAndConfirm();

        waitFor(() -> panel.isHidden());
        assertEquals("视频点名成功", ShadowToast.getTextOfLatestToast());
        assertEquals("请选择", text(R.id.tv_engineering_name));
        assertEquals(1, server.rollCalls.size());
        JsonObject rollCall = server.rollCalls.get(0);
        assertEquals("E1", rollCall.get("engineeringId").getAsString());
        assertEquals("C1001", rollCall.get("videoId").getAsString());
        String groupId = rollCall.get("groupId").getAsString();
        // The group id joins the project id, the camera code and a number, and the screenshot
        // upload is stored under that same id.
        assertTrue(groupId, groupId.matches("RollCall_P100_C1001_\\d+"));
        assertTrue(server.uploads.get(groupId).length > 0);
        JsonArray members = rollCall.getAsJsonArray("dailySuperviseVideoRollCallMemberDtos");
        assertEquals("M1/1 M2/2 M3/1", members.get(0).getAsJsonObject().get("memberId").getAsString() + "/"
                + members.get(0).getAsJsonObject().get("status").getAsInt() + " "
                + members.get(1).getAsJsonObject().get("memberId").getAsString() + "/"
                + members.get(1).getAsJsonObject().get("status").getAsInt() + " "
                + members.get(2).getAsJsonObject().get("memberId").getAsString() + "/"
                + members.get(2).getAsJsonObject().get("status").getAsInt());

        // After a successful call the panel starts empty, so ending asks for the engineering first
        // again.
        openPanel();
        assertEndToasts("请选择工程名称");
    }

    private void assertEndToasts(String toast) {
        tapPanel(R.id.btn_end_check_in);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endingChecksEachPartInTurnAndCancelClearsAndHides() throws Exception {
        openPlaying();
        openPanel();

        // Ending reports the first missing part, in this order: engineering, jobs, members, each
        // member's presence, then the screenshot.
        assertEndToasts("请选择工程名称");
        tapPanel(R.id.ll_engineering_name);
        choose(SelectEngineeringDialogFragment.class, R.id.lv_engineering, 1);
        waitFor(() -> !loading());
        assertEndToasts("请选择岗位名称");
        tapPanel(R.id.ll_job_name);
        choose(SelectJobDialogFragment.class, R.id.lv_job, 4);
        assertEndToasts("请选择人员");
        tapPanel(R.id.ll_member);
        choose(SelectMemberDialogFragment.class, R.id.lv_member, 0);
        // With one member chosen, the field shows that member's name instead of a count.
        assertEquals("赵敏", text(R.id.tv_member));
        assertEndToasts("人员未选择是否在场，无法结束点名");
        mark(0, R.id.rb_online);
        assertEndToasts("请截图");

        tapPanel(R.id.btn_cancel);
        // Cancel asks for confirmation; confirming clears the choices and hides the panel, and
        // nothing is posted.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.isHidden());
        assertEquals("请选择", text(R.id.tv_engineering_name));
        assertEquals("请选择", text(R.id.tv_job_name));
        assertEquals(0, server.rollCalls.size());
    }

    @Test
    public void cancellingWhileMembersLoadLeavesThePanelUsable() throws Exception {
        openPlaying();
        openPanel();
        // Holding the members response keeps that request running while the panel is cancelled;
        // releasing it afterwards checks that the late answer does not spoil the next roll call.
        server.membersHeld = new CountDownLatch(1);
        tapPanel(R.id.ll_engineering_name);
        choose(SelectEngineeringDialogFragment.class, R.id.lv_engineering, 0);
        tapPanel(R.id.btn_cancel);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_confirm).performClick();
        server.membersHeld.countDown();
        waitForNoCall();

        openPanel();
        pickEngineeringJobsAndMembers();
        assertEquals("已选择3项", text(R.id.tv_member));
    }

    @Test
    public void aRemovedMemberIsNeitherCheckedNorSent() throws Exception {
        openPlaying();
        openPanel();
        pickEngineeringJobsAndMembers();

        // Closing the third card removes that member, so only two are marked and sent.
        card(2).itemView.findViewById(R.id.iv_close).performClick();
        mark(0, R.id.rb_online);
        mark(1, R.id.rb_online);
        screenshot();
        endAndConfirm();

        waitFor(() -> server.rollCalls.size() == 1);
        assertEquals(2, server.rollCalls.get(0).getAsJsonArray("dailySuperviseVideoRollCallMemberDtos").size());
    }

    @Test
    public void aRefusedRequestShowsItsFailure() throws Exception {
        BridgeModel model = model();
        // The server refuses this token, so each request fails with status 401, which OkHttpUtil
        // turns into the text shown in the toast.
        model.token = "expired";
        open(model);
        waitFor(() -> player.findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        openPanel();
        assertEquals("401 Unauthorized", ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();
        tapPanel(R.id.ll_engineering_name);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("401 Unauthorized", ShadowToast.getTextOfLatestToast());
        // The loading overlay must not stay up after the failure.
        assertEquals(false, loading());
    }
}
