/*
 * Static view lookup behind the Kotlin accessors of the journal home layout.
 */
package kotlinx.android.synthetic.main.jou_fragment_main;

import android.view.View;
import androidx.fragment.app.Fragment;

/** The views of jou_fragment_main as the synthetic properties gave them: null while the fragment has no view. */
final class SyntheticViews {
    private SyntheticViews() {
    }

    static <T extends View> T find(Fragment fragment, int id) {
        View root = fragment.getView();
        // T is unchecked, so a view of another type fails with ClassCastException at the caller.
        return root == null ? null : root.<T>findViewById(id);
    }
}
