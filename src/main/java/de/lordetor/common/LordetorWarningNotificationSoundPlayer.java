package de.lordetor.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import de.lordetor.activity.MainScreenReceiver;
import de.lordetor.application.LordetorApplication;
import de.lordetor.location.Lordetor;
import de.lordetor.util.Common;

import io.valnetra.WarningNotification;

import java.io.File;

/**
 * Warns about the nearest camera at the configured distances: the sound files/danger.sound, a
 * vibration and the notification in the bar, each once per distance step and camera. The steps
 * (metres, largest first) are the special first warning (only at or above the needed speed), the
 * first, the second and the third warning. The screen is woken while a warning lasts (wl).
 */
public class LordetorWarningNotificationSoundPlayer {
    public static LordetorWarningNotificationSoundPlayer instance;
    public static PowerManager.WakeLock wl;
    /**
     * The cameras the last vibration and notification were for; another camera starts over.
     */
    private static int lastVibrationLordetorId = 0;
    private static int lastNotificationLordetorId = 0;

    public MediaPlayer myMediaPlayer;
    public AudioManager audioManager;
    private MainScreenReceiver scoReceiver;

    public static synchronized LordetorWarningNotificationSoundPlayer getInstance() {
        if (instance == null) {
            instance = new LordetorWarningNotificationSoundPlayer();
        }
        return instance;
    }

    /**
     * The warning step the distance has reached: the smallest threshold that is >= distance, or 0
     * when the camera is farther than every threshold.
     */
    public static int reachedStep(double distance, int first, int second, int third, int special, boolean withSpecial) {
        int[] steps = withSpecial ? new int[]{third, second, first, special} : new int[]{third, second, first};
        for (int step : steps) {
            if (step > 0 && distance <= step) {
                return step;
            }
        }
        return 0;
    }

    private static boolean isNewStep(int step, int lastReported) {
        return step > 0 && (lastReported == 0 || step < lastReported);
    }

    public void playNotification(Lordetor lordetor, int first, int second, int third, int special, int speedKmh,
            int neededSpeed) {
        Double distance = lordetor.getRoundedDistanceAsMetres();
        if (distance == null) {
            return;
        }
        OptionsHolder options = OptionsHolder.getInstance();
        int step = reachedStep(distance, first, second, third, special, speedKmh >= neededSpeed);
        if (!isNewStep(step, options.getLastDistancePerSoundReported(lordetor.id))) {
            return;
        }
        options.setLastDistancePerSoundReported(lordetor.id, step);
        wakeScreen();
        if (!options.playSounds) {
            return;
        }
        playWarningSound();
    }

    /**
     * Plays the warning through a connected Bluetooth headset (its SCO channel, once that is up:
     * MainScreenReceiver calls requestAudioFocusPlaySound(STREAM_BLUETOOTH_SCO)), else at once on
     * the music stream.
     */
    public synchronized void playWarningSound() {
        LordetorApplication app = LordetorApplication.getInstance();
        if (app == null) {
            return;
        }
        audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && isBluetoothHeadsetConnected() && !isInPhoneCall()) {
            if (scoReceiver == null) {
                scoReceiver = new MainScreenReceiver(1, this);
                Common.registerReceiver(app, scoReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
            }
            try {
                audioManager.startBluetoothSco();
                return;
            } catch (Exception e) {
                Common.e("Cannot start the Bluetooth audio", e);
            }
        }
        requestAudioFocusPlaySound(AudioManager.STREAM_MUSIC);
    }

    private static boolean isBluetoothHeadsetConnected() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled()
                    && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (Exception e) {
            // No Bluetooth permission: the loudspeaker is used.
            return false;
        }
    }

    /**
     * Takes the audio focus (other apps duck) and plays files/danger.sound on the stream; the
     * focus, and a Bluetooth audio channel, are given back when the sound ends.
     */
    public synchronized void requestAudioFocusPlaySound(final int streamType) {
        LordetorApplication app = LordetorApplication.getInstance();
        if (app == null) {
            return;
        }
        if (audioManager == null) {
            audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            audioManager.requestAudioFocus(null, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        }
        File sound = new File(app.getFilesDir(), "danger.sound");
        try {
            if (myMediaPlayer != null) {
                myMediaPlayer.release();
            }
            myMediaPlayer = new MediaPlayer();
            myMediaPlayer.setAudioStreamType(streamType);
            myMediaPlayer.setDataSource(sound.getAbsolutePath());
            myMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (audioManager != null) {
                        audioManager.abandonAudioFocus(null);
                        if (streamType == AudioManager.STREAM_BLUETOOTH_SCO) {
                            audioManager.stopBluetoothSco();
                            releaseScoReceiver();
                        }
                    }
                }
            });
            myMediaPlayer.prepare();
            myMediaPlayer.start();
        } catch (Exception e) {
            Common.e("Cannot play the warning sound " + sound, e);
            if (audioManager != null) {
                audioManager.abandonAudioFocus(null);
            }
        }
    }

    /**
     * True while a phone call (or VoIP call) holds the audio; outside a call a Bluetooth audio
     * channel that was opened for a warning is closed again.
     */
    public static boolean isInPhoneCall() {
        LordetorApplication app = LordetorApplication.getInstance();
        if (app == null) {
            return false;
        }
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return false;
        }
        int mode = am.getMode();
        boolean inCall = mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
        if (!inCall && am.isBluetoothScoOn()) {
            am.stopBluetoothSco();
        }
        return inCall;
    }

    private synchronized void releaseScoReceiver() {
        LordetorApplication app = LordetorApplication.getInstance();
        if (scoReceiver != null && app != null) {
            try {
                app.unregisterReceiver(scoReceiver);
            } catch (Exception ignored) {
            }
        }
        scoReceiver = null;
    }

    /**
     * Leaves the audio as the app found it: no Bluetooth channel, no focus, no SCO receiver.
     */
    public synchronized void unprepareAudioManager() {
        releaseScoReceiver();
        if (audioManager != null) {
            try {
                if (audioManager.isBluetoothScoOn()) {
                    audioManager.stopBluetoothSco();
                }
                audioManager.abandonAudioFocus(null);
            } catch (Exception e) {
                Common.e("Cannot reset the audio", e);
            }
            audioManager = null;
        }
    }

    public static void vibrate(Lordetor lordetor, int first, int second, int third, int special) {
        Double distance = lordetor.getRoundedDistanceAsMetres();
        LordetorApplication app = LordetorApplication.getInstance();
        if (distance == null || app == null
                || !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("vibration", true)) {
            return;
        }
        OptionsHolder options = OptionsHolder.getInstance();
        if (lordetor.id != lastVibrationLordetorId) {
            lastVibrationLordetorId = lordetor.id;
            options.lastDistancePerVibrationReported = 0;
        }
        int step = reachedStep(distance, first, second, third, special, true);
        if (!isNewStep(step, options.lastDistancePerVibrationReported)) {
            return;
        }
        options.lastDistancePerVibrationReported = step;
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // One pulse at the first warning, two at the second, three at the third.
            int pulses = step == third ? 3 : step == second ? 2 : 1;
            long[] pattern = new long[pulses * 2];
            for (int i = 0; i < pulses; i++) {
                pattern[i * 2] = i == 0 ? 0 : 200;
                pattern[i * 2 + 1] = 400;
            }
            vibrator.vibrate(pattern, -1);
        }
    }

    public static void warnOnNotificationBar(Lordetor lordetor, int first, int second, int third, int special) {
        Double distance = lordetor.getRoundedDistanceAsMetres();
        if (distance == null) {
            return;
        }
        OptionsHolder options = OptionsHolder.getInstance();
        if (lordetor.id != lastNotificationLordetorId) {
            lastNotificationLordetorId = lordetor.id;
            options.lastDistancePerNotificationReported = 0;
        }
        int step = reachedStep(distance, first, second, third, special, true);
        if (!isNewStep(step, options.lastDistancePerNotificationReported)) {
            return;
        }
        options.lastDistancePerNotificationReported = step;
        WarningNotification.showNotification(lordetor);
    }

    /**
     * Wakes the screen for the warning; MainScreen releases the lock when the warning ends.
     */
    public static synchronized void wakeScreen() {
        LordetorApplication app = LordetorApplication.getInstance();
        if (app == null) {
            return;
        }
        try {
            if (wl == null) {
                PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
                wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                        "lordetor:warning");
                wl.setReferenceCounted(false);
            }
            if (!wl.isHeld()) {
                wl.acquire(10 * 60 * 1000L);
            }
        } catch (Exception e) {
            Common.e("Cannot wake the screen", e);
        }
    }
}
