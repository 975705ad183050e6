/*
 * Function2 that stores the inputs of an empty-state poster card, including its changed and
 * defaults ints, and on invoke calls HubRowKt.EmptyStatePosterCard_AFY4PWA with them and the given
 * composer.
 */
package app.selvivia.androidtv.ui.components;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Stack;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class EmptyStatePosterCardKt$$ExternalSyntheticLambda2 implements Function2 {
  public final String f$0;
  public final Modifier f$1;
  /**
   * Width and height are raw floats, passed on in that order.
   */
  public final float f$2;
  public final float f$3;
  public final FocusRequester f$4;
  public final Function0 f$5;
  public final boolean f$6;
  public final int f$7;
  public final int f$8;

  public EmptyStatePosterCardKt$$ExternalSyntheticLambda2(String label, Modifier modifier, float width, float height,
      FocusRequester focusRequester, Function0 onClick, boolean enabled, int changed, int defaults) {
    this.f$0 = label;
    this.f$1 = modifier;
    this.f$2 = width;
    this.f$3 = height;
    this.f$4 = focusRequester;
    this.f$5 = onClick;
    this.f$6 = enabled;
    this.f$7 = changed;
    this.f$8 = defaults;
  }

  @Override
  public final Object invoke(Object composerArg, Object changedArg) {
    GapComposer composer = (GapComposer) composerArg;
    // f$7 is ORed with 1 before Stack.updateChangedFlags, so bit 0 is always set; for example, a
    // captured 4 becomes 5.
    int updateChangedFlags = Stack.updateChangedFlags(this.f$7 | 1);
    // f$8 goes through untouched as the final argument, after the flags.
    HubRowKt.EmptyStatePosterCard_AFY4PWA(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6,
        composer, updateChangedFlags, this.f$8);
    return Unit.INSTANCE;
  }
}
