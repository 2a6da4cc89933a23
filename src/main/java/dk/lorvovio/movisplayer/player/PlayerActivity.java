/*
 * Plays the video URI from the launching intent in a VideoView and lets the user switch audio and
 * subtitle tracks through a settings dialog. Once the player is prepared, its tracks are split
 * into audio and subtitle index lists with parallel language lists, which the controller's
 * settings button hands to SettingsDialogFragment. A local "CHANGE_SETTINGS" broadcast carries the
 * chosen positions back, and selectTrack maps each position to a player track index.
 */
package dk.lorvovio.movisplayer.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.AdapterView;
import android.widget.VideoView;

import dk.lorvovio.movisplayer.dialogs.SettingsDialogFragment;

import java.util.ArrayList;

/**
 * Plays the video it is opened with.
 */
public class PlayerActivity extends Activity
{
    /**
     * Set only in the prepared listener; selectTrack calls through it.
     */
    private MediaPlayer mediaPlayer;

    // In the dialog's order.
    private final ArrayList<Integer> audioTracks = new ArrayList<>();
    private final ArrayList<Integer> subtitleTracks = new ArrayList<>();
    private final ArrayList<String> audioLanguages = new ArrayList<>();
    private final ArrayList<String> subtitleLanguages = new ArrayList<>();
    /**
     * Positions in the dialog's lists, not player track indices.
     */
    private int currentAudioTrack;
    private int currentSubtitleTrack;

    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Positions arrive as long extras; a missing extra defaults to INVALID_POSITION, so
            // that kind of track stays as it is.
            currentAudioTrack = selectTrack(audioTracks, intent.getLongExtra("audio_language", AdapterView.INVALID_POSITION), currentAudioTrack);
            currentSubtitleTrack = selectTrack(subtitleTracks, intent.getLongExtra("subtitle_language", AdapterView.INVALID_POSITION), currentSubtitleTrack);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        VideoView videoView = new VideoView(this);
        setContentView(videoView);

        LorvovioMediaController mediaController = new LorvovioMediaController(this);
        mediaController.setMediaPlayer(videoView);
        mediaController.setAnchorView(videoView);
        // Returning false leaves the touch unconsumed after the controller is shown.
        videoView.setOnTouchListener((view, event) -> {
            mediaController.show();
            return false;
        });
        mediaController.setSettingsButtonListener(view -> {
            SettingsDialogFragment dialog = new SettingsDialogFragment();
            // The dialog gets references to the same lists the prepared listener fills.
            dialog.audioLanguages = audioLanguages;
            dialog.subtitleLanguages = subtitleLanguages;
            dialog.currentAudioTrack = currentAudioTrack;
            dialog.currentSubtitleTrack = currentSubtitleTrack;
            dialog.show(getFragmentManager(), "settings");
        });

        videoView.setOnPreparedListener(player -> {
            mediaPlayer = player;
            // Example: tracks [audio en, timed text en, audio da, subtitle da] give audioTracks
            // [0, 2] and subtitleTracks [1, 3], both with languages [en, da]; other track types
            // are skipped.
            TrackInfo[] tracks = player.getTrackInfo();
            for (int i = 0; i < tracks.length; i++) {
                int type = tracks[i].getTrackType();
                if (type == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    audioTracks.add(i);
                    audioLanguages.add(tracks[i].getLanguage());
                } else if (type == TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT || type == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                    subtitleTracks.add(i);
                    subtitleLanguages.add(tracks[i].getLanguage());
                }
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(settingsReceiver, new IntentFilter("CHANGE_SETTINGS"));

        videoView.setVideoURI(getIntent().getData());
        videoView.start();
    }

    @Override
    protected void onDestroy()
    {
        // Without this, the broadcast manager would keep referring to the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsReceiver);
        super.onDestroy();
    }

    // A spinner with no items reports INVALID_POSITION, which keeps the current track.
    private int selectTrack(ArrayList<Integer> tracks, long position, int current)
    {
        if (position < 0) {
            return current;
        }
        // With audioTracks [0, 2], position 1 selects player track 2 and returns 1, the position
        // the dialog shows when reopened.
        mediaPlayer.selectTrack(tracks.get((int) position));
        return (int) position;
    }
}
