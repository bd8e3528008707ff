/*
 * Saved state that carries a map from string keys to Bundles on top of a parent super state.
 * writeToParcel writes the super state, then a count, a key array and a typed Bundle array. The
 * private constructor reads these back in the same order and pairs keys with Bundles by index.
 * CREATOR routes both createFromParcel overloads to that constructor.
 */
package savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

/**
 * A {@link AbsSavedState} that holds a {@code Bundle} per string key.
 */
public class ExtendableSavedState extends AbsSavedState {

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {

        @Override
        public ExtendableSavedState createFromParcel(Parcel source) {
            // The overload without a loader passes null on to the super state.
            return new ExtendableSavedState(source, null);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel source, ClassLoader loader) {
            return new ExtendableSavedState(source, loader);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }

    };
    /**
     * Public and mutable: callers put entries in before saving, and whatever is here gets written
     * by writeToParcel.
     */
    public final SimpleArrayMap<String, Bundle> savedStates;

    /**
     * Restores {@link ExtendableSavedState} previously saved by calling
     * {@link #writeToParcel(Parcel, int)}.
     *
     * @param in     the parcel to restore from.
     * @param loader the class loader passed on to the super state.
     */
    private ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        // Reads must follow the write order in writeToParcel: count, keys, then Bundles.
        // readStringArray fills an array whose length must equal the written count.
        int n = in.readInt();
        String[] keys = new String[n];
        in.readStringArray(keys);
        Bundle[] states = new Bundle[n];
        in.readTypedArray(states, Bundle.CREATOR);
        savedStates = new SimpleArrayMap<>(n);
        for (int i = 0; i < n; i++) {
            // Key i is paired with Bundle i, which relies on both arrays having been written in
            // the same map order.
            savedStates.put(keys[i], states[i]);
        }
    }

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        // Starts with an empty map and no entries.
        this.savedStates = new SimpleArrayMap<>();
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + savedStates
                + "}";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        // Keys and values are copied by the same index. For example, a map holding "a" to b1 and
        // "b" to b2 gives keys ["a","b"] and states [b1,b2], which the reader pairs up again.
        int n = savedStates.size();
        out.writeInt(n);
        String[] keys = new String[n];
        Bundle[] states = new Bundle[n];
        for (int i = 0; i < n; i++) {
            keys[i] = savedStates.keyAt(i);
            states[i] = savedStates.valueAt(i);
        }
        out.writeStringArray(keys);
        out.writeTypedArray(states, 0);
    }
}
