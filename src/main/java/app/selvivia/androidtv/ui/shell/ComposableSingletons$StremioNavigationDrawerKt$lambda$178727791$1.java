/*
 * Draws the settings icon at the navigation drawer's icon size, tinted with the supplied color. It
 * unboxes the tint, the composer and the flag word, records whether the tint changed, and then
 * either emits the icon or skips the group.
 */
package app.selvivia.androidtv.ui.shell;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.GapComposer;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.graphics.Color;
import androidx.tv.material3.IconKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.math.MathKt;

public final class ComposableSingletons$StremioNavigationDrawerKt$lambda$178727791$1 implements Function3 {
   public static final ComposableSingletons$StremioNavigationDrawerKt$lambda$178727791$1 INSTANCE = new ComposableSingletons$StremioNavigationDrawerKt$lambda$178727791$1();

   @Override
   public final Object invoke(Object colorArg, Object composerArg, Object changedArg) {
      long tint = ((Color) colorArg).value;
      GapComposer composer = (GapComposer) composerArg;
      int changed = ((Number) changedArg).intValue();
      if ((changed & 6) == 0) {
         // This runs only when the bits in mask 6 are clear; it sets 4 if the composer sees a new
         // tint, else 2.
         changed |= composer.changed(tint) ? 4 : 2;
      }

      if (composer.shouldExecute(changed & 1, (changed & 19) != 18)) {
         // Those bits shift into the icon's flags: 4 << 9 = 2048, and ORing with 432 gives 2480.
         IconKt.Icon_ww6aTOc(MathKt.getSettings$1(), null, SizeKt.size_3ABfNKs(Modifier$Companion.$$INSTANCE, StremioNavigationDrawerKt.NAV_ICON_SIZE), tint, composer, changed << 9 & 7168 | 432, 0);
      } else {
         composer.skipToGroupEnd();
      }
      return Unit.INSTANCE;
   }
}
