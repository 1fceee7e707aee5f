/*
 * Drives PlayActivity through the base class against a local test server and checks what the
 * screen shows and which requests it sends. Most tests call openPlaying, which waits for the
 * SUCCESS status, then act through taps, touch events, surface callbacks and configuration
 * changes. They read private fields such as uri, isUriFinish and playerStatus by reflection. The
 * server records preview requests and PTZ commands, so tests can assert which cameras were fetched
 * and what was sent. Camera 0 of the model can be controlled and camera 1 cannot, and this decides
 * whether the PTZ buttons show.
 */
package org.dalsabex.player;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.garmelio.hkplayer.BridgeModel;
import com.garmelio.sszwb.R;
import com.google.gson.JsonObject;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback;

import org.dalsabex.player.activity.PlayActivity;
import org.dalsabex.player.dialog.MenuPopup;
import org.dalsabex.player.util.PlayerStatus;
import org.dalsabex.player.util.ScreenUtils;
import org.dalsabex.player.view.VideoSeekBar;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest extends PlayerTestBase {

    private String title() {
        return ((TextView) player.findViewById(R.id.play_title_name)).getText().toString();
    }

    private int visibility(int id) {
        return player.findViewById(id).getVisibility();
    }

    /**
     * Idles the main looper first so that a popup shown by the last click has been added; returns
     * null when no MenuPopup under the empty tag is showing.
     */
    private MenuPopup cameraList() {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment popup = player.getFragmentManager().findFragmentByTag("");
        return popup instanceof MenuPopup && popup.isAdded() ? (MenuPopup) popup : null;
    }

    @Test
    public void theChosenCameraIsFetchedAndPlayed() throws Exception {
        openPlaying();

        assertEquals("东门塔吊", title());
        // The up button is visible because camera 0 is controllable.
        assertEquals(View.VISIBLE, visibility(R.id.id_up_btn));
        assertEquals(View.GONE, visibility(R.id.progress_bar));
        assertEquals(View.GONE, visibility(R.id.result_hint_text));
        // The URI comes from the server's preview answer for camera 0, on the server's port with
        // the camera code in the path.
        assertEquals("rtsp://127.0.0.1:" + server.port() + "/C1001", ReflectionHelpers.getField(player, "uri"));
    }

    @Test
    public void failureAndExceptionShowTheirHexCode() throws Exception {
        openPlaying();
        TextView hint = player.findViewById(R.id.result_hint_text);

        // The error code is shown in lower-case hex without padding: 255 appears as ff and 0x1f as
        // 1f.
        player.onPlayerStatus(HikVideoPlayerCallback.Status.FAILED, 255);
        waitFor(() -> status() == PlayerStatus.FAILED);
        assertEquals("预览失败，错误码：ff", hint.getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());

        player.onPlayerStatus(HikVideoPlayerCallback.Status.EXCEPTION, 0x1f);
        waitFor(() -> status() == PlayerStatus.EXCEPTION);
        assertEquals("取流发生异常，错误码：1f", hint.getText().toString());
        // Tapping the icon after an exception starts the stream again.
        tap(R.id.id_on_off_icon);
        waitFor(() -> status() == PlayerStatus.SUCCESS);
    }

    @Test
    public void aCameraThePlatformDoesNotKnowPlaysNothing() throws Exception {
        BridgeModel model = model();
        // The server gives no preview URL for this id, so the URI fetch finishes but no stream
        // ever starts.
        model.list.get(0).id = "C404";
        open(model);

        waitFor(() -> ReflectionHelpers.<Boolean>getField(player, "isUriFinish"));
        // The sleep and the idle give any late start a chance to happen before IDLE is asserted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerStatus.IDLE, status());
    }

    @Test
    public void iconAndBarButtonStopAndRestartTheStream() throws Exception {
        openPlaying();

        // tap waits out the debounce, so each tap counts; both the icon and the bar button toggle
        // between IDLE and playing.
        tap(R.id.id_on_off_icon);
        assertEquals(PlayerStatus.IDLE, status());
        tap(R.id.id_on_off_icon);
        waitFor(() -> status() == PlayerStatus.SUCCESS);

        tap(R.id.start_stop_play_btn);
        assertEquals(PlayerStatus.IDLE, status());
        tap(R.id.start_stop_play_btn);
        waitFor(() -> status() == PlayerStatus.SUCCESS);
    }

    @Test
    public void withNoCameraSelectedNothingPlaysAndPlayOpensTheCameraList() throws Exception {
        BridgeModel model = model();
        // This index selects no camera, so the title is empty and nothing plays.
        model.initIndex = 2;
        open(model);
        assertEquals("", title());
        assertEquals(PlayerStatus.IDLE, status());

        // With nothing selected, play opens the camera list instead of a stream; the list is
        // dismissed so that the bar button can be checked the same way.
        tap(R.id.id_on_off_icon);
        cameraList().dismiss();
        tap(R.id.start_stop_play_btn);
        assertTrue(cameraList() != null);
        // The seek bar must still show the stopped state.
        assertEquals(false, ((VideoSeekBar) player.findViewById(R.id.video_seek_bar)).getPlayStatus());
        assertEquals(PlayerStatus.IDLE, status());
    }

    /**
     * A RecyclerView has no view holders until it is measured and laid out, so the list is laid
     * out by hand before position 1 is clicked.
     */
    private void pickSecondCamera() {
        player.findViewById(R.id.id_video_title).performClick();
        RecyclerView list = cameraList().getView().findViewById(R.id.popup_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
    }

    @Test
    public void pickingACameraFromTheTitleSwitchesTitlePanelAndStream() throws Exception {
        openPlaying();

        pickSecondCamera();

        assertEquals("北侧围挡", title());
        // The second camera cannot be controlled, so the PTZ buttons hide.
        assertEquals(View.GONE, visibility(R.id.id_up_btn));
        waitFor(() -> ("rtsp://127.0.0.1:" + server.port() + "/C1002").equals(ReflectionHelpers.getField(player, "uri"))
                && status() == PlayerStatus.SUCCESS);
    }

    @Test
    public void aPickedCameraWithoutAPreviewUrlPlaysNothing() throws Exception {
        BridgeModel model = model();
        // Only the second camera lacks a preview URL, so the screen first plays camera 0 normally.
        model.list.get(1).id = "C404";
        open(model);
        waitFor(() -> status() == PlayerStatus.SUCCESS);
        tap(R.id.id_on_off_icon);

        pickSecondCamera();
        // Waits until the preview request for the picked camera has finished before play is tried.
        waitForNoCall();
        tap(R.id.id_on_off_icon);
        // Without a URL for the picked camera, play leaves the player IDLE.
        assertEquals(PlayerStatus.IDLE, status());
    }

    @Test
    public void aReopenedScreenFetchesOnlyItsInitialCamera() throws Exception {
        openPlaying();
        pickSecondCamera();
        waitForNoCall();
        player.findViewById(R.id.go_back_btn).performClick();
        controller.pause().stop().destroy();
        // Cleared so that only the reopened screen's requests are counted; a lone C1001 shows the
        // earlier pick of the second camera was not carried over.
        server.previewRequests.clear();

        openPlaying();
        waitForNoCall();
        assertEquals(Collections.singletonList("C1001"), server.previewRequests);
    }

    private void press(int id) {
        View button = player.findViewById(id);
        // PTZ buttons act on touch events rather than clicks: down sends a command with action 0
        // and up sends one with action 1.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void ptzButtonsSendStartAndStopOnlyWhilePlaying() throws Exception {
        openPlaying();
        tap(R.id.id_on_off_icon);
        // A press while stopped must send nothing, which is why exactly 12 commands, two per
        // button, are expected below.
        press(R.id.id_up_btn);
        tap(R.id.id_on_off_icon);
        waitFor(() -> status() == PlayerStatus.SUCCESS);

        int[] buttons = {R.id.id_up_btn, R.id.id_bottom_btn, R.id.id_left_btn, R.id.id_right_btn,
                R.id.id_enlarge_btn, R.id.id_shrink_btn};
        for (int button : buttons) {
            press(button);
        }
        waitFor(() -> server.ptzCommands.size() >= 12);
        // The sleep lets any extra command arrive before the count is checked.
        Thread.sleep(200);
        List<String> sent = new ArrayList<>();
        for (JsonObject command : server.ptzCommands) {
            assertEquals("C1001", command.get("cameraIndexCode").getAsString());
            sent.add(command.get("command").getAsString() + command.get("action").getAsInt());
        }
        assertEquals(12, sent.size());
        // Order across buttons is not checked, only that each command was sent with both action 0
        // and action 1.
        for (String command : new String[]{"UP", "DOWN", "LEFT", "RIGHT", "ZOOM_IN", "ZOOM_OUT"}) {
            assertTrue(sent.contains(command + 0));
            assertTrue(sent.contains(command + 1));
        }
    }

    @Test
    public void fullScreenTurnsToLandscapeAndBack() throws Exception {
        openPlaying();

        player.findViewById(R.id.full_screen_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        // The requested orientation does not change the configuration by itself, so the test sets
        // landscape qualifiers and delivers the change.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, visibility(R.id.id_video_title));
        assertEquals(View.GONE, visibility(R.id.function_btn_container));
        // In landscape the video fills the screen height.
        assertEquals(ScreenUtils.getScreenHeight(), player.findViewById(R.id.video_play_container).getLayoutParams().height);

        player.findViewById(R.id.full_screen_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, visibility(R.id.id_video_title));
        assertEquals(View.VISIBLE, visibility(R.id.function_btn_container));
    }

    @Test
    public void theBarHidesAfterFiveSecondsAndATapOnTheVideoTogglesIt() throws Exception {
        openPlaying();
        // The bar hides roughly five seconds after playing starts; waitFor covers the remaining
        // delay.
        Thread.sleep(5000);
        waitFor(() -> visibility(R.id.seek_bar_container) == View.GONE);

        player.findViewById(R.id.video_play_container).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.seek_bar_container));
        player.findViewById(R.id.video_play_container).performClick();
        waitFor(() -> visibility(R.id.seek_bar_container) == View.GONE);

        VideoSeekBar bar = player.findViewById(R.id.video_seek_bar);
        // Switching to the playback style must show the inner seek bar view.
        bar.setPlaybackSeekBarStyle();
        assertEquals(View.VISIBLE, ReflectionHelpers.<View>getField(bar, "videoSeekBar").getVisibility());
    }

    @Test
    public void surfaceLossStopsAndItsReturnRestartsTheStreamAndBackFinishes() throws Exception {
        openPlaying();
        TextureView.SurfaceTextureListener listener = ((TextureView) player.findViewById(R.id.texture_view)).getSurfaceTextureListener();

        // Losing the surface moves the player to STOPPING, and a returned surface restarts the
        // stream.
        listener.onSurfaceTextureDestroyed(null);
        assertEquals(PlayerStatus.STOPPING, status());
        listener.onSurfaceTextureAvailable(null, 1, 1);
        waitFor(() -> status() == PlayerStatus.SUCCESS);

        player.findViewById(R.id.go_back_btn).performClick();
        assertTrue(player.isFinishing());
        VideoSeekBar bar = player.findViewById(R.id.video_seek_bar);
        controller.pause().stop().destroy();
        controller = null;
        // Destroying the activity must unregister the seek bar from the bus so that no events
        // reach a discarded view.
        assertFalse(EventBus.getDefault().isRegistered(bar));
    }
}
