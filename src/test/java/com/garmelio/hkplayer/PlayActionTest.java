/*
 * Checks under Robolectric how the page's HkPlayer calls reach the player. Each test starts
 * MainActivity, wraps it in a WebPage, and sends a play call with a two-camera model before any
 * permission prompt is answered. Granted permissions must start PlayActivity for a result, with
 * the model as the bridge_model extra, and its initIndex picks the camera shown. A denial must
 * instead answer the call with an illegal-access reply. clearBus drops sticky EventBus events so
 * that one test's events cannot replay in the next.
 */
package com.garmelio.hkplayer;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garmelio.sszwb.MainActivity;
import com.garmelio.sszwb.R;

import org.apache.cordova.WebPage;
import org.dalsabex.player.activity.PlayActivity;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayActionTest {

    /**
     * Camera C1 can be controlled and C2 cannot; initIndex 1 starts on C2.
     */
    private static final String MODEL = "{\"api\":\"http://127.0.0.1:9/api\",\"token\":\"t\",\"projectId\":\"P1\","
            + "\"initIndex\":1,\"list\":[{\"id\":\"C1\",\"name\":\"东门\",\"control\":true},"
            + "{\"id\":\"C2\",\"name\":\"塔吊\",\"control\":false}]}";

    private MainActivity activity;
    private WebPage page;

    @Before
    public void openPage() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = new WebPage(activity);
        // Cordova exec arguments are a JSON array, so the model is wrapped in brackets.
        page.exec("HkPlayer", "play", "[" + MODEL + "]");
    }

    @After
    public void clearBus() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void grantedPermissionsOpenThePlayerWithTheModel() {
        // The play call must request READ_PHONE_STATE before anything opens.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
        page.answerPermissions(true);

        Intent intent = page.startedForResult(PlayActivity.class);
        BridgeModel model = (BridgeModel) intent.getSerializableExtra("bridge_model");
        assertEquals(1, model.initIndex);
        assertEquals("塔吊", model.list.get(1).name);

        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        assertEquals("塔吊", ((TextView) player.findViewById(R.id.play_title_name)).getText().toString());
        // C2 is not controllable, so the control panel is hidden; index 0 below opens C1, which is
        // controllable, and the panel shows.
        assertEquals(View.GONE, player.findViewById(R.id.id_enlarge_container).getVisibility());

        model.initIndex = 0;
        // putExtra replaces the serialized extra, so the next screen reads initIndex 0.
        intent.putExtra("bridge_model", model);
        player = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        assertEquals("东门", ((TextView) player.findViewById(R.id.play_title_name)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.id_enlarge_container).getVisibility());
    }

    @Test
    public void withPermissionsPlayOpensAtOnceAndOtherActionsDoNothing() throws Exception {
        // Granting every permission that the setup call asked for means the play call below needs
        // no prompt.
        shadowOf(activity.getApplication())
                .grantPermissions(shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // pause is not an action that opens the player.
        page.exec("HkPlayer", "pause", "[" + MODEL + "]");
        assertNull(page.startedForResult(PlayActivity.class));
        page.exec("HkPlayer", "play", "[" + MODEL + "]");
        Intent intent = page.startedForResult(PlayActivity.class);
        assertEquals("C2", ((BridgeModel) intent.getSerializableExtra("bridge_model")).list.get(1).id);
        // A play that opens the screen sends no reply to the page right away.
        assertNull(page.replies());
    }

    @Test
    public void aDeniedPermissionAnswersIllegalAccess() throws Exception {
        page.answerPermissions(false);

        assertNull(page.startedForResult(PlayActivity.class));
        // The denial reaches the page as a reply that includes the Illegal access message.
        assertTrue(page.replies().contains("F03 HkPlayer1 sIllegal access"));
    }
}
