/*
 * Records each successfully loaded sound id into the player's loadedSoundIds, which playSound
 * requires, while a load with a nonzero status is never recorded, so that sound stays silent.
 */
package app.widget;

import android.media.SoundPool;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    public final ChatSoundPlayer player;

    public SoundLoadListener(ChatSoundPlayer player) {
        this.player = player;
    }

    @Override
    public final void onLoadComplete(SoundPool soundPool, int soundId, int status) {
        if (status == 0) {
            this.player.loadedSoundIds.add(soundId);
        }
    }
}
