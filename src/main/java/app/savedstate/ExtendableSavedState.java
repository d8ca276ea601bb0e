/*
 * Saves view state that carries, besides the parent's superstate, a map of named Bundles. The
 * parcel holds the superstate, an int count, the key array, then the Bundle array, paired by
 * index. The Parcel constructor must read exactly what writeToParcel writes, in the same order, or
 * every later field shifts. CREATOR rebuilds instances from a parcel, while the Parcelable
 * constructor starts an empty map for saving.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {

    public final SimpleArrayMap<String, Bundle> childStates;

    public ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // The count comes first so both arrays can be sized before readStringArray and
        // readTypedArray fill them.
        final int n = source.readInt();
        String[] keys = new String[n];
        source.readStringArray(keys);
        Bundle[] states = new Bundle[n];
        source.readTypedArray(states, Bundle.CREATOR);
        childStates = new SimpleArrayMap<>(n);
        for (int i = 0; i < n; i++) {
            // Key i pairs with Bundle i because writeToParcel fills both arrays from the same map
            // index.
            childStates.put(keys[i], states[i]);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(getSuperState(), flags);
        int n = childStates.size();
        dest.writeInt(n);
        String[] keys = new String[n];
        Bundle[] states = new Bundle[n];
        for (int i = 0; i < n; i++) {
            keys[i] = childStates.keyAt(i);
            states[i] = childStates.valueAt(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(states, 0);
    }

    /**
     * The ClassLoader variant is used when a loader is supplied; the plain variant passes null to
     * the constructor.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new ExtendableSavedState(in, loader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
            return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        childStates = new SimpleArrayMap<>();
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{" +
                Integer.toHexString(System.identityHashCode(this)) +
                " states=" + childStates + "}";
    }
}
