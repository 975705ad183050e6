/*
 * Function2 that re-runs HubRowKt.AddonActionResultDialog with the captured state and callback
 * whenever it is invoked with a composer, returning Unit.
 */
package app.selvivia.androidtv.ui.components;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Stack;

import app.selvivia.androidtv.playback.AddonActionState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class AddonActionResultDialogKt$$ExternalSyntheticLambda1 implements Function2 {
  public final int $r8$classId;
  public final AddonActionState f$0;
  public final Function0 f$1;

  public AddonActionResultDialogKt$$ExternalSyntheticLambda1(AddonActionState state, Function0 function, int changed, int classId) {
    this.$r8$classId = classId;
    this.f$0 = state;
    this.f$1 = function;
  }

  @Override
  public final Object invoke(Object composerArg, Object changedArg) {
    int classId = this.$r8$classId;
    GapComposer composer = (GapComposer) composerArg;
    // Both branches make the same call with the same arguments, so $r8$classId does not change the
    // outcome.
    switch (classId) {
      case 0:
        {
          // Flags come from Stack.updateChangedFlags(1) and are passed after the composer as the
          // dialog's final argument.
          int updateChangedFlags = Stack.updateChangedFlags(1);
          HubRowKt.AddonActionResultDialog(this.f$0, this.f$1, composer, updateChangedFlags);
          break;
        }
      default:
        {
          int updateChangedFlags = Stack.updateChangedFlags(1);
          HubRowKt.AddonActionResultDialog(this.f$0, this.f$1, composer, updateChangedFlags);
          break;
        }
    }
    // Unit.INSTANCE is returned to satisfy the Function2 contract.
    return Unit.INSTANCE;
  }
}
