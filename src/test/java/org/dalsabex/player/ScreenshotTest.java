package org.dalsabex.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.garmelio.hkplayer.BridgeModel;
import com.garmelio.sszwb.R;

import org.dalsabex.player.activity.PlayActivity;
import org.dalsabex.player.util.PlayerStatus;
import org.dalsabex.player.util.ScreenshotUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest extends PlayerTestBase {

    private final String[] outcome = new String[1];

    private final ScreenshotUtil.OnScreenshotListener listener = new ScreenshotUtil.OnScreenshotListener() {
        @Override
        public void onSuccess(String file) {
            outcome[0] = "file " + file;
        }

        @Override
        public void onError(Exception e) {
            outcome[0] = "error " + e.getMessage();
        }
    };

    private void deliverResult(Intent request) {
        shadowOf(main.get()).receiveResult(request, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
    }

    @Test
    public void aCaptureIsSentBackToThePage() throws Exception {
        openPlaying();
        Intent request = player.getIntent();

        player.findViewById(R.id.id_enforce_law_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        Intent result = shadowOf(player).getResultIntent();
        assertEquals(1, result.getIntExtra("action", 0));
        File picture = new File(result.getStringExtra("imagePath"));
        assertEquals((byte) 0xD8, Files.readAllBytes(picture.toPath())[1]);

        deliverResult(request);
        String replies = page.replies();
        assertTrue(replies, replies.contains("S01 HkPlayer1 {\"imagePath\":\"" + picture.getAbsolutePath().replace("/", "\\/")));
        assertTrue(replies, replies.contains("\"action\":1}"));
    }

    @Test
    public void aFailingCaptureIsTriedThreeTimesThenUnlocksTheButton() throws Exception {
        openPlaying();
        tap(R.id.id_on_off_icon);
        assertEquals(PlayerStatus.IDLE, status());

        player.findViewById(R.id.id_enforce_law_btn).performClick();
        waitFor(() -> "截图失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, ReflectionHelpers.<AtomicInteger>getField(player, "mRetryCount").get());
        assertFalse(player.isFinishing());

        tap(R.id.id_on_off_icon);
        waitFor(() -> status() == PlayerStatus.SUCCESS);
        player.findViewById(R.id.id_enforce_law_btn).performClick();
        waitFor(() -> player.isFinishing());
    }

    @Test
    public void withNoCameraOnlyAToastAndACancelledResultSendsNothing() throws Exception {
        BridgeModel model = model();
        model.initIndex = 2;
        open(model);
        Intent request = player.getIntent();

        player.findViewById(R.id.id_enforce_law_btn).performClick();
        assertEquals("数据初始化失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());

        player.findViewById(R.id.go_back_btn).performClick();
        deliverResult(request);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
        assertNull(page.replies());
    }

    @Test
    public void withoutAPlayerThePlatformCapturesAndThePictureIsDownloaded() throws Exception {
        BridgeModel.BridgeCameraModel camera = model().list.get(0);
        ScreenshotUtil util = new ScreenshotUtil(RuntimeEnvironment.getApplication(), listener);

        util.doScreenshot(null, "C1001", camera);
        waitFor(() -> outcome[0] != null);
        assertTrue(outcome[0], outcome[0].startsWith("file "));
        byte[] jpeg = Files.readAllBytes(new File(outcome[0].substring(5)).toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        outcome[0] = null;
        util.doScreenshot(null, "C404", camera);
        waitFor(() -> outcome[0] != null);
        assertEquals("error 获取数据失败", outcome[0]);

        outcome[0] = null;
        camera.monitorApi = server.url() + "/pictures";
        util.doScreenshot(null, "C1001", camera);
        waitFor(() -> outcome[0] != null);
        assertEquals("error 获取数据失败", outcome[0]);
    }
}
