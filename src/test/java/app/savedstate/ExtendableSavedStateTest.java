/*
 * Checks that ExtendableSavedState survives a Parcel round trip. A super state Bundle and two
 * keyed child Bundles are written, read back through CREATOR, and compared key by key.
 */
package app.savedstate;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtendableSavedStateTest {

    @Test
    public void parcelRoundTripKeepsSuperAndChildStates() {
        Bundle superState = new Bundle();
        superState.putInt("scroll", 7);
        ExtendableSavedState state = new ExtendableSavedState(superState);
        for (String key : new String[]{"sheet", "fab"}) {
            Bundle child = new Bundle();
            child.putString("of", key);
            state.childStates.put(key, child);
        }

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds to the start of the written data; without this, createFromParcel would begin
        // reading at the end.
        parcel.setDataPosition(0);
        ExtendableSavedState back = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(7, ((Bundle) back.getSuperState()).getInt("scroll"));
        assertEquals(2, back.childStates.size());
        assertEquals("sheet", back.childStates.get("sheet").getString("of"));
        assertEquals("fab", back.childStates.get("fab").getString("of"));
    }
}
