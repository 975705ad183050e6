/*
 * Key action Exit, used through the shared INSTANCE; equals compares by type and hashCode is a
 * fixed constant, so every Exit equals every other and they hash alike.
 */
package app.selvivia.androidtv.ui.screens.details.v2;


public final class ExpandedKeyAction$Exit extends ExpandedKeyAction {
   public static final ExpandedKeyAction$Exit INSTANCE = new ExpandedKeyAction$Exit();

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         // A different Exit object still counts as equal, because only the type is checked.
         if (other instanceof ExpandedKeyAction$Exit) {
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
      return -1797798463;
   }

   @Override
   public final String toString() {
      return "Exit";
   }
}
