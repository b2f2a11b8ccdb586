/*
 * Routes a button press from the diary editor's dialogs to the owning EditorFragment. The press
 * either leaves through the static skipStateChange or saves through changeState. The mode is fixed
 * at construction and checked on every click, and the owner is cast to EditorFragment each time.
 */
package unnamed;

import android.content.DialogInterface;

import app.diary.model.Diary;

import kotlin.jvm.internal.Intrinsics;

import xxx.imrock.wq.app.diary.EditorFragment;

/**
 * The mode picks the action, and the owner must be an EditorFragment. Modes 0 and 2 leave without
 * saving, 1 saves the diary as PUBLIC and 3 as UN_PUBLIC.
 */
public final class EditorDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object owner;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                // Kotlin null check: a null dialog throws here before the owner is touched.
                Intrinsics.checkNotNullParameter(dialogInterface, "<anonymous parameter 0>");
                EditorFragment.skipStateChange((EditorFragment)this.owner);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(dialogInterface, "<anonymous parameter 0>");
                ((EditorFragment)this.owner).changeState(Diary.DiaryState.PUBLIC);
                return;
            case 2:
                Intrinsics.checkNotNullParameter(dialogInterface, "<anonymous parameter 0>");
                EditorFragment.skipStateChange((EditorFragment)this.owner);
                return;
            case 3:
                Intrinsics.checkNotNullParameter(dialogInterface, "<anonymous parameter 0>");
                ((EditorFragment)this.owner).changeState(Diary.DiaryState.UN_PUBLIC);
                return;
            default:
                // Unknown modes end here, and throw null raises a NullPointerException.
                throw null;
        }
    }

    public EditorDialogClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }
}
