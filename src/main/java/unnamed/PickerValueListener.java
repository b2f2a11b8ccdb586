package unnamed;

import android.widget.NumberPicker;

import kotlin.jvm.internal.Ref;

/**
 * One listener class serves several pickers, chosen by mode; both modes store the new value into a
 * of the owner, which must be an n_2.
 */
public final class PickerValueListener implements NumberPicker.OnValueChangeListener {
    public final int mode;
    public final Object owner;

    @Override
    public final void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        switch (this.mode) {
            case 0:
                Ref.IntRef target = (Ref.IntRef)this.owner;
                target.element = newVal;
                return;
            case 1:
                Ref.IntRef target2 = (Ref.IntRef)this.owner;
                target2.element = newVal;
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
