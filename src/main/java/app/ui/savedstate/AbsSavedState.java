/*
 * Base Parcelable holding a parent's saved state, using EMPTY_STATE as a marker for "no parent
 * state". The public constructor stores the marker as null, and the Parcel constructor turns a
 * null read back into the marker. So a freshly built instance with no parent holds null, while one
 * restored from a parcel holds EMPTY_STATE.
 */
package app.ui.savedstate;

import app.parcel.ParcelCreator;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbsSavedState implements Parcelable {
    public static final EmptySavedState EMPTY_STATE = new EmptySavedState();
    public static final Creator<AbsSavedState> CREATOR = new ParcelCreator(
            1
    );
    public final Parcelable superState;

    public AbsSavedState() {
        this.superState = null;
    }

    /**
     * Passing null throws IllegalArgumentException, and callers with no parent state pass
     * EMPTY_STATE instead.
     */
    public AbsSavedState(Parcelable parcelable) {
        if (parcelable != null) {
            if (parcelable == EMPTY_STATE) {
                parcelable = null;
            }
            this.superState = parcelable;
            return;
        }
        throw new IllegalArgumentException("superState must not be null");
    }

    public AbsSavedState(Parcel parcel, ClassLoader classLoader) {
        Parcelable parcelable = parcel.readParcelable(classLoader);
        if (parcelable == null) {
            parcelable = EMPTY_STATE;
        }

        this.superState = parcelable;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the held state with the caller's flags. A null superState is written as a null
        // parcelable, which the Parcel constructor reads back as EMPTY_STATE.
        parcel.writeParcelable(this.superState, i);
    }
}
