package unnamed;

import android.widget.NumberPicker;

import m.o.b.n_2;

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
                n_2 target = (n_2)this.owner;
                target.a = newVal;
                return;
            case 1:
                n_2 target2 = (n_2)this.owner;
                target2.a = newVal;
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
