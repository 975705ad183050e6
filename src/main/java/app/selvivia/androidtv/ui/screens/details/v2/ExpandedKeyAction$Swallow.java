/*
 * Key action Swallow, used through the shared INSTANCE; equals compares by type and hashCode is a
 * fixed constant, so every Swallow equals every other and they hash alike.
 */
package app.selvivia.androidtv.ui.screens.details.v2;


public final class ExpandedKeyAction$Swallow extends ExpandedKeyAction {
   public static final ExpandedKeyAction$Swallow INSTANCE = new ExpandedKeyAction$Swallow();

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         // A different Swallow object still counts as equal, because only the type is checked.
         if (other instanceof ExpandedKeyAction$Swallow) {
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
      return -467828766;
   }

   @Override
   public final String toString() {
      return "Swallow";
   }
}
