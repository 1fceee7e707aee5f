package com.garmelio.hkplayer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayActionTest {

    private static final String MODEL = "{\"api\":\"http://127.0.0.1:9/api\",\"token\":\"t\",\"projectId\":\"P1\","
            + "\"initIndex\":1,\"list\":[{\"id\":\"C1\",\"name\":\"东门\",\"control\":true},"
            + "{\"id\":\"C2\",\"name\":\"塔吊\",\"control\":false}]}";

    private MainActivity activity;
    private WebPage page;
    private ShadowActivity.PermissionsRequest request;

    @Before
    public void openPage() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = new WebPage(activity);
        page.exec("HkPlayer", "play", "[" + MODEL + "]");
        request = shadowOf(activity).getLastRequestedPermission();
    }

    @After
    public void clearBus() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    private void answer(int result) {
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        results[results.length - 1] = result;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private Intent startedPlayer() {
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.getComponent() != null
                    && PlayActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                return started.intent;
            }
        }
        return null;
    }

    @Test
    public void grantedPermissionsOpenThePlayerWithTheModel() {
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        answer(PackageManager.PERMISSION_GRANTED);

        Intent intent = startedPlayer();
        BridgeModel model = (BridgeModel) intent.getSerializableExtra("bridge_model");
        assertEquals(1, model.initIndex);
        assertEquals("塔吊", model.list.get(1).name);

        PlayActivity player = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        assertEquals("塔吊", ((TextView) player.findViewById(R.id.play_title_name)).getText().toString());
        assertEquals(View.GONE, player.findViewById(R.id.id_enlarge_container).getVisibility());

        model.initIndex = 0;
        intent.putExtra("bridge_model", model);
        player = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        assertEquals("东门", ((TextView) player.findViewById(R.id.play_title_name)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.id_enlarge_container).getVisibility());
    }

    @Test
    public void aDeniedPermissionAnswersIllegalAccess() throws Exception {
        answer(PackageManager.PERMISSION_DENIED);

        assertNull(startedPlayer());
        assertTrue(page.replies().contains("F03 HkPlayer1 sIllegal access"));
    }
}
