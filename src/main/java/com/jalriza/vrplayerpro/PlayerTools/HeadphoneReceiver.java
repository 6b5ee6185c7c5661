/*
 * Drives a MediaPlayer from headset plug and media button broadcasts and keeps a play/pause icon
 * in step with it. setPlayer must be called first; until then the player is null and both actions
 * are ignored.
 */
package com.jalriza.vrplayerpro.PlayerTools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.jalriza.vrplayerpro.R;

public class HeadphoneReceiver extends BroadcastReceiver {

    ImageView playButton;
    MediaPlayer player;

    public void setPlayer(MediaPlayer player, ImageView play) {
        this.playButton = play;
        this.player = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            if(player == null)
                return;
            // Plugging in (state 1) resumes a paused player and leaves a playing one. Any other
            // state pauses a playing player and then reaches the play icon at the end.
            if(intent.getExtras().getInt("state") == 1 && !player.isPlaying()) {
                player.start();
                playButton.setImageResource(R.drawable.ic_pause_circle);
                return;
            }
            if(!player.isPlaying() || intent.getExtras().getInt("state") == 1)
                return;
            player.pause();
        }

        else if(intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            if(player == null)
                return;
            // A media button press toggles playback: a playing player pauses and falls through to
            // the play icon below, while a paused one starts and shows the pause icon.
            if(player.isPlaying()) {
                player.pause();
            } else {
                player.start();
                playButton.setImageResource(R.drawable.ic_pause_circle);
                return;
            }
        }
        else return;

        // Reached only after a pause in either branch, so the icon then offers play.
        playButton.setImageResource(R.drawable.ic_play_circle);
    }
}
