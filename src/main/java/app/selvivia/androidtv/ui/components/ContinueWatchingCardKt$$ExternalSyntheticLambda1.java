/*
 * Function2 that holds every argument of a continue-watching card and, when invoked with a
 * composer, calls HubRowKt.ContinueWatchingCard with them, so the card can be re-run with the same
 * inputs. Fields keep the same positional order as the call's parameters, and the result is Unit.
 */
package app.selvivia.androidtv.ui.components;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Stack;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;

import app.selvivia.androidtv.domain.model.LibraryItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ContinueWatchingCardKt$$ExternalSyntheticLambda1 implements Function2 {
  public final LibraryItem f$0;
  public final Function1 f$1;
  public final Modifier f$2;
  public final String f$3;
  public final String f$4;
  public final boolean f$5;
  public final Long f$6;
  public final boolean f$7;
  public final boolean f$8;
  public final int f$9;
  public final FocusRequester f$10;
  public final FocusRequester f$11;
  public final boolean f$12;
  /**
   * Numbering skips f$13; f$14 and f$15 still sit right after f$12 in the call, so a new field
   * must be placed by call position, not by name.
   */
  public final String f$14;
  public final String f$15;

  /**
   * position is a nullable Long and is handed on as is, null included.
   */
  public ContinueWatchingCardKt$$ExternalSyntheticLambda1(LibraryItem item, Function1 onClick, Modifier modifier,
      String title, String subtitle, boolean showTitle, Long position, boolean showProgress, boolean selected,
      int index, FocusRequester focusRequester, FocusRequester nextFocusRequester, boolean isFirst, String badgeText,
      String contentDescription, int changed) {
    this.f$0 = item;
    this.f$1 = onClick;
    this.f$2 = modifier;
    this.f$3 = title;
    this.f$4 = subtitle;
    this.f$5 = showTitle;
    this.f$6 = position;
    this.f$7 = showProgress;
    this.f$8 = selected;
    this.f$9 = index;
    this.f$10 = focusRequester;
    this.f$11 = nextFocusRequester;
    this.f$12 = isFirst;
    this.f$14 = badgeText;
    this.f$15 = contentDescription;
  }

  @Override
  public final Object invoke(Object composerArg, Object changedArg) {
    GapComposer composer = (GapComposer) composerArg;
    // Flags are always Stack.updateChangedFlags(1), whatever changedArg holds; the captured values
    // pass through unchanged.
    int updateChangedFlags = Stack.updateChangedFlags(1);
    HubRowKt.ContinueWatchingCard(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7,
        this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$14, this.f$15, composer, updateChangedFlags);
    return Unit.INSTANCE;
  }
}
