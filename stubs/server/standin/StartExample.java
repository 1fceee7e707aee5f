/*
 * The start example (README): does the web page's part and no more. It starts the stand-in
 * server, starts the app's MainActivity under Robolectric, sends "play" through Cordova's exec
 * with stubs/server/bridge_model.json pointed at the server, grants the permission request as a
 * user would, opens the PlayActivity that the plugin starts and prints what the screen shows as
 * the stream starts. Not run by the test command.
 */
package standin;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garmelio.sszwb.MainActivity;
import com.garmelio.sszwb.R;

import org.apache.cordova.WebPage;
import org.dalsabex.player.activity.PlayActivity;
import org.dalsabex.player.util.PlayerStatus;
import org.dalsabex.player.view.VideoSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(0);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            WebPage page = new WebPage(main);
            page.exec("HkPlayer", "play", "[" + server.bridgeModelJson() + "]");

            System.out.println("[page] permissions asked: "
                    + String.join(", ", shadowOf(main).getLastRequestedPermission().requestedPermissions));
            page.answerPermissions(true);
            Intent intent = page.startedForResult(PlayActivity.class);
            final PlayActivity player = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
            WebPage.waitFor(() -> ((VideoSeekBar) player.findViewById(R.id.video_seek_bar)).getPlayStatus()
                    && ReflectionHelpers.getField(player, "playerStatus") == PlayerStatus.SUCCESS);
            print(player, "stream started");
        } finally {
            server.stop();
        }
    }

    private static void print(PlayActivity player, String when) {
        TextView hint = player.findViewById(R.id.result_hint_text);
        System.out.println("[screen] " + when
                + ": title=" + ((TextView) player.findViewById(R.id.play_title_name)).getText()
                + ", hint=" + (hint.getVisibility() == View.VISIBLE ? "'" + hint.getText() + "'" : "hidden")
                + ", loading=" + (player.findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE)
                + ", ptz panel=" + (player.findViewById(R.id.id_up_btn).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", player=" + ReflectionHelpers.getField(player, "playerStatus"));
    }
}
