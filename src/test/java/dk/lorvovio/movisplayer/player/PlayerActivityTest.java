/*
 * Robolectric tests that follow PlayerActivity from prepared tracks through its settings dialog to
 * the tracks picked on the player. A MediaPlayer subclass supplies a fixed track list and records
 * each selectTrack index instead of switching tracks. play prepares the activity, touches the
 * video and opens settings; ok confirms a dialog and runs pending main-looper work, after which
 * player.selected holds the picks.
 */
package dk.lorvovio.movisplayer.player;

import static android.media.MediaPlayer.TrackInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.media.*;
import android.media.MediaPlayer.TrackInfo;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import dk.lorvovio.movisplayer.R;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest
{
    static class Player extends MediaPlayer
    {
        TrackInfo[] tracks;
        /**
         * Player track indices in call order, across every confirmation.
         */
        List<Integer> selected = new ArrayList<>();

        @Override
        public TrackInfo[] getTrackInfo() { return tracks; }

        @Override
        public void selectTrack(int index) { selected.add(index); }
    }

    Player player = new Player();
    ActivityController<PlayerActivity> controller;

    @After
    public void close()
    {
        // Runs onDestroy, which unregisters the activity's settings receiver.
        controller.destroy();
    }

    static TrackInfo track(int type, String language) throws Exception
    {
        // The constructor is not accessible, so reflection opens it; the format's language becomes
        // the track's language.
        var constructor = TrackInfo.class.getDeclaredConstructor(int.class, MediaFormat.class);
        constructor.setAccessible(true);
        return constructor.newInstance(type, MediaFormat.createSubtitleFormat("", language));
    }

    AlertDialog play(TrackInfo... tracks)
    {
        player.tracks = tracks;
        controller = Robolectric.buildActivity(PlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("file:///a.mp4"))).setup();
        VideoView videoView = (VideoView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // Fires the activity's prepared listener with the fake player, filling its track lists
        // without decoding the file.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        // The touch reaches the VideoView, whose listener shows the controller and its Settings
        // button.
        controller.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(48, ((ViewGroup.MarginLayoutParams) videoView.getLayoutParams()).bottomMargin);
        return settings();
    }

    AlertDialog settings()
    {
        ArrayList<View> buttons = new ArrayList<>();
        WindowManagerGlobal.getInstance().getWindowViews().get(1).findViewsWithText(buttons, "Settings", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void ok(AlertDialog dialog)
    {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsSwitchTheTracks() throws Exception
    {
        // Audio tracks sit at player indices 0 and 2, subtitles at 1 and 3, so position 1 in
        // either spinner means da.
        AlertDialog dialog = play(track(MEDIA_TRACK_TYPE_AUDIO, "en"), track(MEDIA_TRACK_TYPE_TIMEDTEXT, "en"),
                track(MEDIA_TRACK_TYPE_AUDIO, "da"), track(MEDIA_TRACK_TYPE_SUBTITLE, "da"));
        for (int id : new int[] {R.id.audioLanguageSpinner, R.id.subtitleLanguageSpinner}) {
            Spinner spinner = dialog.findViewById(id);
            assertEquals(List.of(2, "da"), List.of(spinner.getCount(), spinner.getItemAtPosition(1)));
            spinner.setSelection(1);
        }
        ok(dialog);
        // Reopened, it keeps the picks.
        ok(settings());
        // The first OK selects 2 and 3; confirming the reopened dialog unchanged sends the same
        // positions again.
        assertEquals(List.of(2, 3, 2, 3), player.selected);
        // So does a rotation.
        settings();
        // After recreation with the dialog open, the restored dialog must still show da for audio.
        controller.recreate();
        assertEquals("da", ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.audioLanguageSpinner)).getSelectedItem());
    }

    @Test
    public void withoutSubtitlesOkSelectsTheAudioTrack() throws Exception
    {
        ok(play(track(MEDIA_TRACK_TYPE_AUDIO, "en")));
        // The subtitle spinner is empty, so only audio position 0, player track 0, is selected.
        assertEquals(List.of(0), player.selected);
    }
}
