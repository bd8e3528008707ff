package sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one raw sound resource from its start.
 */
public class TonePlayer {
    private final MediaPlayer player = new MediaPlayer();

    public TonePlayer(Context context, int rawRes) throws IOException {
        try (AssetFileDescriptor afd = context.getResources().openRawResourceFd(rawRes)) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        }
        player.prepare();
    }

    public void play() {
        player.seekTo(0);
        player.start();
    }

    public void stop() {
        if (player.isPlaying()) player.stop();
        player.release();
    }
}
