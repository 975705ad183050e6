/*
 * Key action Pass, used through the shared INSTANCE; equals compares by type and hashCode is a
 * fixed constant, so every Pass equals every other and they hash alike.
 */
package app.selvivia.androidtv.ui.screens.details.v2;


public final class ExpandedKeyAction$Pass extends ExpandedKeyAction {
   public static final ExpandedKeyAction$Pass INSTANCE = new ExpandedKeyAction$Pass();

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         // A different Pass object still counts as equal, because only the type is checked.
         if (other instanceof ExpandedKeyAction$Pass) {
            return true;
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      return -1797492556;
   }

   @Override
   public final String toString() {
      return "Pass";
   }
}
