/*
 * Function2 that captures one provider row's label, selected and enabled flags, click callback,
 * focus requester and changed int, then on invoke calls HubRowKt.ProviderRow with them and the
 * composer.
 */
package app.selvivia.androidtv.ui.components;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Stack;
import androidx.compose.ui.focus.FocusRequester;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class EpisodeProviderDrawerKt$$ExternalSyntheticLambda6 implements Function2 {
  public final String f$0;
  public final boolean f$1;
  public final boolean f$2;
  public final Function0 f$3;
  public final FocusRequester f$4;
  public final int f$5;

  public EpisodeProviderDrawerKt$$ExternalSyntheticLambda6(String label, boolean selected, boolean enabled,
      Function0 onClick, FocusRequester focusRequester, int changed) {
    this.f$0 = label;
    this.f$1 = selected;
    this.f$2 = enabled;
    this.f$3 = onClick;
    this.f$4 = focusRequester;
    this.f$5 = changed;
  }

  @Override
  public final Object invoke(Object composerArg, Object changedArg) {
    GapComposer composer = (GapComposer) composerArg;
    // Bit 0 is forced on by ORing f$5 with 1 before Stack.updateChangedFlags; for example, 0
    // becomes 1 and 6 becomes 7.
    int updateChangedFlags = Stack.updateChangedFlags(this.f$5 | 1);
    HubRowKt.ProviderRow(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, composer, updateChangedFlags);
    // Unit is returned; the row call has its effects through the composer.
    return Unit.INSTANCE;
  }
}
