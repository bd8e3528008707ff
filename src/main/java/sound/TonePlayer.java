/*
 * Plays one bundled raw sound through a MediaPlayer that is prepared when constructed, rewound on
 * every play and released by stop.
 */
package sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Plays one raw sound resource from its start.
 */
public class TonePlayer {
    private final MediaPlayer player = new MediaPlayer();

    public TonePlayer(Context context, int rawRes) throws IOException {
        // The resource is addressed by an android.resource URI built from the package name and the
        // raw id.
        player.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + rawRes));
        // prepare runs synchronously, so a constructed TonePlayer is ready to play.
        player.prepare();
    }

    public void play() {
        // Rewinding first makes every play call start from the beginning.
        player.seekTo(0);
        player.start();
    }

    public void stop() {
        if (player.isPlaying()) player.stop();
        // Release frees the player, so the instance cannot play again after stop.
        player.release();
    }
}
