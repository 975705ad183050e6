/*
 * An immutable value describing which outer borders of the review grid a cell touches, as four
 * independent flags. Equality, hashing and the text form all cover the same four fields in the
 * same order, so two instances with matching flags compare equal and hash alike. Nothing ties the
 * flags together: a cell in a one-row, one-column grid can carry all four as true.
 */
package app.selvivia.androidtv.ui.takeover;

/** A review-grid cell's edges in the adaptive grid: which grid borders the cell sits on. */
public final class ReviewCellEdges {
    public final boolean isTopRow;
    public final boolean isBottomRow;
    public final boolean isStartColumn;
    public final boolean isEndColumn;

    public ReviewCellEdges(boolean isTopRow, boolean isBottomRow, boolean isStartColumn, boolean isEndColumn) {
        this.isTopRow = isTopRow;
        this.isBottomRow = isBottomRow;
        this.isStartColumn = isStartColumn;
        this.isEndColumn = isEndColumn;
    }

    @Override
    public final int hashCode() {
        // Folds each flag in with the multiplier 31, so order matters. Boolean.hashCode gives 1231
        // for true and 1237 for false, which makes an all-false instance hash to 38079808.
        int result = Boolean.hashCode(isTopRow);
        result = result * 31 + Boolean.hashCode(isBottomRow);
        result = result * 31 + Boolean.hashCode(isStartColumn);
        return result * 31 + Boolean.hashCode(isEndColumn);
    }

    @Override
    public final boolean equals(Object o) {
        // Equal only when the other object is also a ReviewCellEdges and all four flags match. A
        // null or any other type returns false.
        if (this == o) {
            return true;
        }
        if (!(o instanceof ReviewCellEdges)) {
            return false;
        }
        ReviewCellEdges edges = (ReviewCellEdges) o;
        if (isTopRow != edges.isTopRow) {
            return false;
        }
        if (isBottomRow != edges.isBottomRow) {
            return false;
        }
        if (isStartColumn != edges.isStartColumn) {
            return false;
        }
        return isEndColumn == edges.isEndColumn;
    }

    @Override
    public final String toString() {
        return "ReviewCellEdges(isTopRow=" + isTopRow + ", isBottomRow=" + isBottomRow + ", isStartColumn="
                + isStartColumn + ", isEndColumn=" + isEndColumn + ")";
    }
}
