/*
 * Plays one click sound at a time: play releases any current player before creating a new one, and
 * the player releases itself once playback completes.
 */
package lorvabex.common.calculator.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.iw.manishaggarwal.R;

public class AudioPlayer {

    private MediaPlayer mMediaPlayer;

    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void play(Context c) {
        // Releasing first keeps only one player alive when taps arrive faster than the sound ends.
        stop();

        mMediaPlayer = MediaPlayer.create(c, R.raw.click_sound2);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });

        mMediaPlayer.start();
    }
}
