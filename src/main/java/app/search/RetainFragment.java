/*
 * Loads its preference hierarchy from R.xml.preferences; the rootKey passed to onCreatePreferences
 * picks which screen in that hierarchy becomes the root, or the top one when it is null.
 */
package app.search;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import it.claudio.chimera.viaggiintrenofast.R;

/**
 * The settings screen. It has no fields and retains its instance.
 */
public class RetainFragment extends PreferenceFragmentCompat {

    public RetainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
