/*
 * Restart callback that calls SettingRowKt.OptionPickerRow again with the arguments captured at
 * construction, adding the composer supplied at call time. The constructor stores thirteen values,
 * and the last three are integer flag words. invoke adjusts the first two flag words, forwards
 * everything in the order it was captured, and returns Unit.
 */
package app.selvivia.androidtv.ui.screens.settings;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Stack;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class OptionPickerRowKt$$ExternalSyntheticLambda4 implements Function2 {
	public final /* synthetic */ String f$0;
	public final /* synthetic */ boolean f$1;
	public final /* synthetic */ Function0 f$2;
	public final /* synthetic */ Modifier f$3;
	public final /* synthetic */ String f$5;
	public final /* synthetic */ FocusRequester f$6;
	public final /* synthetic */ boolean f$7;
	public final /* synthetic */ boolean f$8;
	public final /* synthetic */ Function0 f$9;
	public final /* synthetic */ boolean f$10;
	public final /* synthetic */ int f$11;
	public final /* synthetic */ int f$12;
	public final /* synthetic */ int f$13;

	public /* synthetic */ OptionPickerRowKt$$ExternalSyntheticLambda4(String str, boolean z, Function0 function0, Modifier modifier, String str2, FocusRequester focusRequester, boolean z2, boolean z3, Function0 function02, boolean z4, int i, int i2, int i3) {
		this.f$0 = str;
		this.f$1 = z;
		this.f$2 = function0;
		this.f$3 = modifier;
		this.f$5 = str2;
		this.f$6 = focusRequester;
		this.f$7 = z2;
		this.f$8 = z3;
		this.f$9 = function02;
		this.f$10 = z4;
		this.f$11 = i;
		this.f$12 = i2;
		this.f$13 = i3;
	}

	@Override // kotlin.jvm.functions.Function2
	public final Object invoke(Object obj, Object obj2) {
		// The first flag word gets bit 0 set before Stack.updateChangedFlags, so a captured 6 is
		// passed in as 7.
		int updateChangedFlags = Stack.updateChangedFlags(this.f$11 | 1);
		int updateChangedFlags2 = Stack.updateChangedFlags(this.f$12);
		int i = this.f$13;
		// The first invoke argument is cast to GapComposer and the second is ignored; f$13 goes
		// through unchanged.
		SettingRowKt.OptionPickerRow(this.f$0, this.f$1, this.f$2, this.f$3, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, (GapComposer) obj, updateChangedFlags, updateChangedFlags2, i);
		return Unit.INSTANCE;
	}
}
