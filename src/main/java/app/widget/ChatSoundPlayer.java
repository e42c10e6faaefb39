/*
 * Plays short chat sounds, named "sent" and "received", from a SoundPool that the activity builds
 * and assigns to pool. soundIdByName maps each name to the pool's sound id and loadedSoundIds is
 * filled by SoundLoadListener as loads succeed, so a sound plays only once both hold it.
 */
package app.widget;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.pelsatec.pelsatec_app.R;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class ChatSoundPlayer {
    public final Context context;
    public final LinkedHashSet loadedSoundIds;
    public SoundPool pool;
    public final LinkedHashMap soundIdByName;
    /**
     * Name-to-raw-resource table that configureFlutterEngine walks to load every sound.
     */
    public static final Map<String, Integer> soundIds = MapsKt.mapOf(new Pair("sent", Integer.valueOf(R.raw.message_send)), new Pair("received", Integer.valueOf(R.raw.message_receive)));

    public ChatSoundPlayer(Context context) {
        this.context = context;
        this.loadedSoundIds = new LinkedHashSet();
        this.soundIdByName = new LinkedHashMap();
    }

    /**
     * Returns true only when the sound actually started; an unknown name, an unloaded sound, a
     * missing pool or a muted device all give false.
     */
    public final boolean playSound(String soundName) {
        Context context = this.context;
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        // Plays only in normal ringer mode and when no do-not-disturb filter is active.
        if (audioManager != null && audioManager.getRingerMode() == 2) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                int currentInterruptionFilter = notificationManager.getCurrentInterruptionFilter();
                // Filter 0 (unknown) is treated like 1 (all interruptions allowed).
                if (currentInterruptionFilter == 1 || currentInterruptionFilter == 0) {
                    SoundPool soundPool = this.pool;
                    if (soundPool != null) {
                        Integer num = (Integer) this.soundIdByName.get(soundName);
                        if (num != null) {
                            int iIntValue = num;
                            // Plays at 0.7 volume on both sides, priority 1, no loop, normal rate;
                            // play returns 0 on failure, which ends in false.
                            if (this.loadedSoundIds.contains(num) && soundPool.play(iIntValue, 0.7f, 0.7f, 1, 0, 1.0f) != 0) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
}
