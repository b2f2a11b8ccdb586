package unnamed;

import android.widget.NumberPicker;

import kotlin.jvm.internal.Ref;

/**
 * One listener class serves the calendar's year picker (mode 0) and month picker (mode 1); both
 * modes store the new value into the owner, which must be a Ref.IntRef.
 */
public final class PickerValueListener implements NumberPicker.OnValueChangeListener {
    public final int mode;
    public final Object owner;

    @Override
    public final void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        switch (this.mode) {
            case 0:
                Ref.IntRef newYear = (Ref.IntRef)this.owner;
                newYear.element = newVal;
                return;
            case 1:
                Ref.IntRef newMonth = (Ref.IntRef)this.owner;
                newMonth.element = newVal;
                return;
            default:
                throw null;
        }
    }

    public PickerValueListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }
}
