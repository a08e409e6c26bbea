/*
 * Plays the default notification tone when the reported GPS state changes: once for state 1, twice
 * for any other state. Repeated states and the sound option are checked before any player is
 * built. Each call releases the previous player before creating a new one, so at most one
 * MediaPlayer is held.
 */
package de.lordetor.common;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import de.lordetor.util.Common;

/**
 * Plays the notification tone when the GPS fix comes (once) or goes (twice), if sounds are on.
 */
public class GPSStatusSoundPlayer {
    public static GPSStatusSoundPlayer instance;

    public MediaPlayer myMediaPlayer;
    /**
     * Starting at 0 lets a first report of 1 or 3 pass the repeat check.
     */
    public int lastPlayedStatus = 0;

    public static synchronized GPSStatusSoundPlayer getInstance() {
        if (instance == null) {
            instance = new GPSStatusSoundPlayer();
        }
        return instance;
    }

    public synchronized void playGPSStatusChange(int gpsStatus, Context context) {
        // The same state twice in a row makes no sound.
        if (gpsStatus == lastPlayedStatus) {
            return;
        }
        // The state is recorded before the sound option is checked, so a change made while sounds
        // are off is not replayed later.
        lastPlayedStatus = gpsStatus;
        if (!OptionsHolder.getInstance().playSounds) {
            return;
        }
        // A one-element array lets the completion listener count down; state 3 gives 2, so after
        // the first play it drops to 1 and restarts, and after the second it drops to 0 and stops.
        final int[] timesToPlay = {gpsStatus == 1 ? 1 : 2};
        try {
            releasePlayer();
            Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            myMediaPlayer = new MediaPlayer();
            myMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            myMediaPlayer.setDataSource(context, tone);
            myMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    timesToPlay[0]--;
                    if (timesToPlay[0] > 0) {
                        mp.seekTo(0);
                        mp.start();
                    }
                }
            });
            myMediaPlayer.prepare();
            myMediaPlayer.start();
        } catch (Exception e) {
            Common.e("Cannot play the GPS status sound", e);
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if (myMediaPlayer != null) {
            try {
                myMediaPlayer.release();
            } catch (Exception ignored) {
            }
            myMediaPlayer = null;
        }
    }
}
