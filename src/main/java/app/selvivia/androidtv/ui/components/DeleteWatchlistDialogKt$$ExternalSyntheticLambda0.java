/*
 * Function2 that draws a provider-specific warning title for watchlist dialogs. The $r8$classId
 * field picks the text: 0 selects a delete warning with a literal colour, and any other value
 * selects a rename warning in GlassTokens.BodyText. In both cases the captured provider's ordinal
 * picks the string resource, which is resolved through DpKt.stringResource and handed to
 * QrCodeKt.ProviderAwareTitle_T042LqI with the bodyMedium style from LocalTypography.
 */
package app.selvivia.androidtv.ui.components;

import androidx.compose.runtime.GapComposer;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.unit.DpKt;
import androidx.startup.StartupException;
import androidx.tv.material3.Typography;
import androidx.tv.material3.TypographyKt;

import app.selvivia.androidtv.R;
import app.selvivia.androidtv.domain.model.ListProvider;
import app.selvivia.androidtv.ui.theme.GlassTokens;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import okio.Okio;

public final class DeleteWatchlistDialogKt$$ExternalSyntheticLambda0 implements Function2 {
  public final int $r8$classId;
  public final ListProvider f$0;

  public DeleteWatchlistDialogKt$$ExternalSyntheticLambda0(ListProvider provider, int classId) {
    this.$r8$classId = classId;
    this.f$0 = provider;
  }

  @Override
  public final Object invoke(Object composerArg, Object changedArg) {
    switch (this.$r8$classId) {
      case 0:
        {
          GapComposer composer = (GapComposer) composerArg;
          int intValue = (Integer) changedArg;
          // When the low two bits of changedArg are 2, the second argument is false; when
          // shouldExecute returns false the body is skipped via skipToGroupEnd.
          if (composer.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
            ListProvider provider = this.f$0;
            // Ordinal 0 picks the trakt string, 1 the mdblist string and 2 the simkl string; any
            // other ordinal throws StartupException(0), so a new ListProvider constant needs its
            // own branch here.
            int ordinal = provider.ordinal();
            int messageRes;
            if (ordinal != 0) {
              if (ordinal != 1) {
                if (ordinal != 2) {
                  throw new StartupException(0);
                }
                messageRes = R.string.watchlist_simkl_delete_warning;
              } else {
                messageRes = R.string.watchlist_mdblist_delete_warning;
              }
            } else {
              messageRes = R.string.watchlist_trakt_delete_warning;
            }
            QrCodeKt.ProviderAwareTitle_T042LqI(DpKt.stringResource(messageRes, composer),
                ((Typography) composer.consume(TypographyKt.LocalTypography)).bodyMedium,
                ColorKt.Color(4294929259L), null, Okio.setOf(provider), composer, 384, 8);
          } else {
            composer.skipToGroupEnd();
          }
          return Unit.INSTANCE;
        }
      default:
        {
          GapComposer composer = (GapComposer) composerArg;
          int intValue = (Integer) changedArg;
          if (composer.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
            // This uses the same ordinal mapping as the delete branch, but with rename strings;
            // for example, ordinal 1 yields R.string.watchlist_mdblist_rename_warning.
            ListProvider provider = this.f$0;
            int ordinal = provider.ordinal();
            int messageRes;
            if (ordinal != 0) {
              if (ordinal != 1) {
                if (ordinal != 2) {
                  throw new StartupException(0);
                }
                messageRes = R.string.watchlist_simkl_rename_warning;
              } else {
                messageRes = R.string.watchlist_mdblist_rename_warning;
              }
            } else {
              messageRes = R.string.watchlist_trakt_rename_warning;
            }
            // Unlike the delete branch, this passes 0 rather than 384 and uses
            // GlassTokens.BodyText for the colour.
            QrCodeKt.ProviderAwareTitle_T042LqI(DpKt.stringResource(messageRes, composer),
                ((Typography) composer.consume(TypographyKt.LocalTypography)).bodyMedium,
                GlassTokens.BodyText, null, Okio.setOf(provider), composer, 0, 8);
          } else {
            composer.skipToGroupEnd();
          }
          return Unit.INSTANCE;
        }
    }
  }
}
