/*
 * Checks that PlayerMusicService plays a looping sound while it runs and lets its player go when
 * destroyed. The test builds, creates and starts the service itself and reads its private
 * mMediaPlayer by reflection. After destroy it expects that field to be null and the old player to
 * be in its END state.
 */
package com.evsatro.services;

import android.media.MediaPlayer;

import com.evsatro.AppTest;
import com.example.runfastpeisong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import static com.evsatro.jpush.PushMessageReceiverTest.listenToSounds;
import static com.evsatro.jpush.PushMessageReceiverTest.sound;
import static com.evsatro.jpush.PushMessageReceiverTest.sounds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerMusicServiceTest extends AppTest {

    @Test
    public void serviceLoopsNoKillUntilDestroyed() {
        // Records every sound played from here on, so sounds.get(0) is the first sound the service
        // started.
        listenToSounds();
        ServiceController<PlayerMusicService> service = Robolectric.buildService(PlayerMusicService.class).create().startCommand(0, 1);
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "mMediaPlayer");
        waitFor(player::isPlaying);
        assertTrue(player.isLooping());
        assertEquals(sound(R.raw.no_kill), sounds.get(0));

        service.destroy();
        assertEquals(null, ReflectionHelpers.getField(service.get(), "mMediaPlayer"));
        // END is the state a MediaPlayer enters after release(), so the player was released and
        // not only stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
