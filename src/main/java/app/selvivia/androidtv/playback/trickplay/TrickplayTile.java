/*
 * Immutable value naming one frame: its index, the sheet that holds it, and its x and y within
 * that sheet. equals compares all four ints and hashCode folds them with the multiplier 31, so
 * equal tiles hash alike and tiles can act as map keys or be deduplicated in sets.
 */
package app.selvivia.androidtv.playback.trickplay;

// A single frame inside a sprite-sheet.
public final class TrickplayTile {
    public final int index;
    public final int sheet;
    public final int x;
    public final int y;

    public TrickplayTile(int index, int sheet, int x, int y) {
        this.index = index;
        this.sheet = sheet;
        this.x = x;
        this.y = y;
    }

    @Override
    public final int hashCode() {
        // Worked example: index 1, sheet 2, x 3, y 4 gives 31, then 1023, then 31806, and returns
        // 31810.
        int result = Integer.hashCode(index) * 31;
        int withSheet = (Integer.hashCode(sheet) + result) * 31;
        int withX = (Integer.hashCode(x) + withSheet) * 31;
        return Integer.hashCode(y) + withX;
    }

    @Override
    public final String toString() {
        return new StringBuilder("TrickplayTile(index=").append(index).append(", sheet=").append(sheet).append(", x=").append(x)
                .append(", y=").append(y).append(")").toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TrickplayTile)) {
            return false;
        }
        TrickplayTile tile = (TrickplayTile) o;
        if (index != tile.index) {
            return false;
        }
        if (sheet != tile.sheet) {
            return false;
        }
        if (x != tile.x) {
            return false;
        }
        return y == tile.y;
    }
}
