package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import b.e.h;

public class ExtendableSavedState extends b.i.a.a_2 {

    public final h<String, Bundle> childStates;

    /**
     * Layout: the superclass part, then count n, then n keys, then n bundles. writeToParcel must
     * keep the same order. readStringArray into an array sized n fails if the stored length
     * differs.
     */
    public ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        final int n = source.readInt();
        String[] keys = new String[n];
        source.readStringArray(keys);
        Bundle[] states = new Bundle[n];
        source.readTypedArray(states, Bundle.CREATOR);
        childStates = new h<>(n);
        for (int i = 0; i < n; i++) {
            childStates.put(keys[i], states[i]);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (this value, count, keys, bundles) mirrors the parcel constructor.
        dest.writeParcelable(b_4, flags);
        int n = childStates.d;
        dest.writeInt(n);
        String[] keys = new String[n];
        Bundle[] states = new Bundle[n];
        // Keys and bundles are taken at the same index, so the pairs keep their alignment after
        // reading.
        for (int i = 0; i < n; i++) {
            keys[i] = childStates.c(i);
            states[i] = childStates.e(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(states, 0);
    }

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new ExtendableSavedState(in, loader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
            // Without a loader, null is passed to the constructor.
            return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        childStates = new h<>();
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{" +
                Integer.toHexString(System.identityHashCode(this)) +
                " states=" + childStates + "}";
    }
}
