/*
 * Builds a screen that lists the player's equalizer presets in a spinner and applies the one
 * picked. onCreate sets up the toolbar, takes the shared Equalizer from PlayerManager, copies
 * every preset name into an array indexed by preset number, and gives it to a PresetNameAdapter
 * with this activity as listener. A pick comes back through onPresetSelected, which writes the
 * preset to that same Equalizer object, so the change reaches the audio that is playing.
 */
package com.fennemex.musicfree.musicplayer;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.Spinner;
import android.widget.TextView;

import unnamed.PlayerManager;
import unnamed.PresetNameAdapter;

/**
 * Lets the user pick one of the equalizer presets for the player's audio session.
 */
public class EqualizerActivity extends DBFragmentActivity implements PresetNameAdapter.PresetListener {

    /**
     * Shared with PlayerManager and set only in onCreate, so onPresetSelected relies on onCreate
     * having run.
     */
    private Equalizer equalizer;
    private Spinner presetSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        setupToolbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setActionBarTitle(R.string.title_equalizer);
        ((TextView) findViewById(R.id.tv_preset_label)).setTypeface(typefaceRegular);

        equalizer = PlayerManager.getInstance().getEqualizer();
        String[] presetNames = new String[equalizer.getNumberOfPresets()];
        // Array position equals preset number, from 0 to getNumberOfPresets() - 1, so a spinner
        // position casts straight back to a short preset.
        for (short i = 0; i < presetNames.length; i++) {
            presetNames[i] = equalizer.getPresetName(i);
        }
        PresetNameAdapter adapter = new PresetNameAdapter(this, R.layout.item_preset_name, presetNames, typefaceRegular);
        adapter.setListener(this);
        presetSpinner = (Spinner) findViewById(R.id.spinner_preset);
        presetSpinner.setAdapter(adapter);
        // While the equalizer is off, the spinner keeps its default first item instead of showing
        // a preset that is not in use.
        if (equalizer.getEnabled()) {
            presetSpinner.setSelection(equalizer.getCurrentPreset());
        }
    }

    /**
     * Applies the chosen preset, turns the equalizer on and shows the preset in the spinner.
     */
    @Override
    public void onPresetSelected(int position) {
        equalizer.usePreset((short) position);
        equalizer.setEnabled(true);
        presetSpinner.setSelection(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, just as back would.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
