/*
 * Immutable value holding a string value plus two int resource ids, with equality, hashing and a
 * string form over all three fields.
 */
package app.selvivia.androidtv.ui.components;


public final class LayoutOption {
    public final int labelRes;
    public final int thumbRes;
    public final String value;

    public LayoutOption(int labelRes, int thumbRes, String value) {
        this.value = value;
        this.labelRes = labelRes;
        this.thumbRes = thumbRes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // value is dereferenced directly, so a null value throws NullPointerException here and
            // in hashCode.
            return (obj instanceof LayoutOption) && this.value.equals(((LayoutOption) obj).value) && this.labelRes == ((LayoutOption) obj).labelRes && this.thumbRes == ((LayoutOption) obj).thumbRes;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes (value.hashCode() * 31 + labelRes) * 31 + thumbRes, so options that are equal
        // under equals always hash alike.
        return Integer.hashCode(this.thumbRes) + (Integer.hashCode(this.labelRes) + this.value.hashCode() * 31) * 31;
    }

    @Override
    public final String toString() {
        return "LayoutOption(value=" + this.value + ", labelRes=" + this.labelRes + ", thumbRes=" + this.thumbRes + ")";
    }
}
