/*
 * Handles a button of the agreement dialog shown by a UselessFragment. Mode 0 closes the host
 * activity, and mode 1 records consent by storing isAgreed = true in the private "dangerous"
 * preferences. The owner is cast to UselessFragment on each click, so any other owner fails with a
 * ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import xxx.imrock.wq.app.sign.UselessFragment;

public final class AgreementClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object owner;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(dialogInterface, "<anonymous parameter 0>");
                ((UselessFragment)this.owner).requireActivity().finish();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(dialogInterface, "<anonymous parameter 0>");
                UselessFragment fragment = (UselessFragment)this.owner;
                SharedPreferences sharedPreferences = fragment.requireContext().getSharedPreferences("dangerous", Context.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    Intrinsics.checkNotNullExpressionValue(editor, "editor");
                    editor.putBoolean("isAgreed", true);
                    // apply saves to disk in the background, while readers of these preferences
                    // see the new value at once.
                    editor.apply();
                    return;
                }
                return;
            default:
                // Any mode other than 0 or 1 reaches this line and throws a NullPointerException.
                throw null;
        }
    }

    public AgreementClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }
}
