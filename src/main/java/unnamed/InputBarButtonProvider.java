/*
 * A Kotlin no-argument function that looks up one button of a CloseableInputView on every call;
 * the mode given at construction chooses the id.
 */
package unnamed;

import android.widget.Button;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import xxx.imrock.wq.com.base.CloseableInputView;
import xxx.imrock.wq.com.base.R;

/**
 * Supplies a button from the owning CloseableInputView: mode 0 gives the closing button, mode 1
 * the submit button.
 */
public final class InputBarButtonProvider extends Lambda implements Function0 {
    public final int mode;
    /**
     * Held as Object and cast in invoke, so an owner of any other type throws ClassCastException.
     */
    public final Object owner;

    public InputBarButtonProvider(int mode, Object owner) {
        // Lambda takes the arity, which is zero as Function0 needs.
        super(0);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // The view with each id must be a Button, or the cast throws ClassCastException.
        switch (this.mode) {
            case 0:
                return (Button)((CloseableInputView)this.owner).findViewById(R.id.ab_closing_input_btn);
            case 1:
                return (Button)((CloseableInputView)this.owner).findViewById(R.id.ab_confirm_submit_btn);
            default:
                // Throwing null raises NullPointerException, so modes other than 0 and 1 fail.
                throw null;
        }
    }
}
