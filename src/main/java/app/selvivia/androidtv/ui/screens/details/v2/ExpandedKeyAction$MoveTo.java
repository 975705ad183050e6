/*
 * Key action carrying a target row and index, with value equality: two MoveTo objects are equal
 * only when both fields match.
 */
package app.selvivia.androidtv.ui.screens.details.v2;


public final class ExpandedKeyAction$MoveTo extends ExpandedKeyAction {
   public final int row;
   public final int index;

   public ExpandedKeyAction$MoveTo(int row, int index) {
      this.row = row;
      this.index = index;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof ExpandedKeyAction$MoveTo) {
            ExpandedKeyAction$MoveTo that = (ExpandedKeyAction$MoveTo) other;
            // Row is compared first, and index decides only when the rows agree.
            if (this.row != that.row) {
               return false;
            } else {
               return this.index == that.index;
            }
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // Integer.hashCode returns the value itself, so row 2 and index 3 give 3 + 2*31 = 65; equal
      // objects always share this value.
      return Integer.hashCode(this.index) + Integer.hashCode(this.row) * 31;
   }

   @Override
   public final String toString() {
      // Example output: MoveTo(row=2, index=3).
      return "MoveTo(row=" + this.row + ", index=" + this.index + ")";
   }
}
