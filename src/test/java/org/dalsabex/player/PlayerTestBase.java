package org.dalsabex.player;

import com.garmelio.hkplayer.BridgeModel;
import com.garmelio.sszwb.MainActivity;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import org.apache.cordova.WebPage;
import org.dalsabex.player.activity.PlayActivity;
import org.dalsabex.player.util.OkHttpUtil;
import org.dalsabex.player.util.PlayerStatus;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;

/** Opens PlayActivity through the plugin as the page does, against the stand-in server. */
public abstract class PlayerTestBase {

    protected StandInServer server;
    protected WebPage page;
    protected ActivityController<MainActivity> main;
    protected ActivityController<PlayActivity> controller;
    protected PlayActivity player;

    @Before
    public void startServer() throws IOException {
        // A fresh bus: the sandbox's main looper is reset between tests, which can strand the old
        // bus's main-thread poster with a dropped message, and old sticky events would replay.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Expected URLs are built from server.port(), never from this argument.
        server = new StandInServer(0);
    }

    @After
    public void stopAll() {
        if (controller != null) {
            // A player a test left open is torn down before the server stops.
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** stubs/server/bridge_model.json pointed at the server: camera 0 controllable, camera 1 not. */
    protected BridgeModel model() throws IOException {
        return new Gson().fromJson(server.bridgeModelJson(), BridgeModel.class);
    }

    protected PlayActivity open(BridgeModel model) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        page = new WebPage(main.get());
        // The plugin takes its argument as a JSON array whose first item is the model.
        page.exec("HkPlayer", "play", new Gson().toJson(Collections.singletonList(model)));
        // Granting the permission request is what makes the plugin start PlayActivity.
        page.answerPermissions(true);
        // Robolectric only records the started intent, so the activity is built from it by hand.
        controller = Robolectric.buildActivity(PlayActivity.class, page.startedForResult(PlayActivity.class)).setup();
        return player = controller.get();
    }

    protected PlayActivity openPlaying() throws Exception {
        open(model());
        waitFor(() -> status() == PlayerStatus.SUCCESS);
        return player;
    }

    protected PlayerStatus status() {
        // Read by field name; renaming playerStatus in PlayActivity breaks every test that checks
        // status.
        return ReflectionHelpers.getField(player, "playerStatus");
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        assertTrue(WebPage.waitFor(condition));
    }

    /** Waits until no request of the app's HTTP client is running. */
    protected static void waitForNoCall() throws Exception {
        OkHttpClient client = ReflectionHelpers.getStaticField(OkHttpUtil.class, "client");
        // Counts only calls being executed, not queued ones.
        waitFor(() -> client.getDispatcher().getRunningCallCount() == 0);
    }

    /** A tap after the play buttons' 500 ms debounce has passed. */
    protected void tap(int id) throws InterruptedException {
        // 510 ms is 10 ms past the 500 ms debounce, so the click is not ignored.
        Thread.sleep(510);
        player.findViewById(id).performClick();
    }
}
