/*
 * Shows a dialog with two spinners for picking audio and subtitle tracks by language name, and
 * sends the chosen list positions as a local broadcast when OK is pressed. The caller fills
 * audioLanguages, subtitleLanguages and the two current track indexes before the dialog is
 * created. Only the two lists are written to the saved state, and onCreateDialog reads them back
 * when the fragment is recreated.
 */
package dk.lorvovio.movisplayer.dialogs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import dk.lorvovio.movisplayer.R;

import java.util.ArrayList;

public class SettingsDialogFragment extends DialogFragment
{
    private Spinner subtitleLanguageSpinner;
    private Spinner audioLanguageSpinner;

    /**
     * Names shown in the spinners; the broadcast carries only a position in these lists, never the
     * name itself.
     */
    public ArrayList<String> subtitleLanguages;
    public ArrayList<String> audioLanguages;

    /**
     * Index preselected in the audio spinner when the dialog is built; for example, 2 selects the
     * third entry of audioLanguages.
     */
    public int currentAudioTrack = 0;
    public int currentSubtitleTrack = 0;

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("audioLanguages", audioLanguages);
        outState.putStringArrayList("subtitleLanguages", subtitleLanguages);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On recreation the lists come back from the bundle written in onSaveInstanceState and
        // replace whatever the fields held.
        if (savedInstanceState != null) {
            audioLanguages = savedInstanceState.getStringArrayList("audioLanguages");
            subtitleLanguages = savedInstanceState.getStringArrayList("subtitleLanguages");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.settings, null);

        builder.setView(view)
                .setTitle("Settings")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Receivers listen for the action CHANGE_SETTINGS; both positions are
                        // stored as longs, so they must be read back with getLong.
                        Intent intent = new Intent("CHANGE_SETTINGS");
                        Bundle bundle = new Bundle();
                        bundle.putLong("audio_language", audioLanguageSpinner.getSelectedItemPosition());
                        bundle.putLong("subtitle_language", subtitleLanguageSpinner.getSelectedItemPosition());

                        intent.putExtras(bundle);

                        // LocalBroadcastManager delivers the intent only to receivers registered
                        // in this app process.
                        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(SettingsDialogFragment.this.getActivity());
                        broadcastManager.sendBroadcast(intent);
                    }
                })
        ;

        Dialog dialog = builder.create();

        // The spinner fields are assigned after the OK listener is attached; this works because
        // the listener reads them only when clicked, by which time they are set.
        audioLanguageSpinner = view.findViewById(R.id.audioLanguageSpinner);
        // The adapter is backed by audioLanguages, so a spinner position equals an index in that
        // list.
        ArrayAdapter<String> audioLanguageAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, audioLanguages);
        audioLanguageSpinner.setAdapter(audioLanguageAdapter);
        audioLanguageSpinner.setSelection(currentAudioTrack);

        subtitleLanguageSpinner = view.findViewById(R.id.subtitleLanguageSpinner);
        ArrayAdapter<String> subtitleLanguageAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, subtitleLanguages);
        subtitleLanguageSpinner.setAdapter(subtitleLanguageAdapter);
        subtitleLanguageSpinner.setSelection(currentSubtitleTrack);

        return dialog;
    }
}
