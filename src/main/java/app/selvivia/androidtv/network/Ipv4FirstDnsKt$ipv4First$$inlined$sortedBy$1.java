/*
 * A comparator whose ordering is chosen by the kind passed to the constructor. Kind 0 puts IPv4
 * addresses ahead of other addresses. Kinds 1 and 2 order SyncLayoutRow values by ascending
 * position. Kind 3 orders files newest first, and every other kind orders files oldest first.
 */
package app.selvivia.androidtv.network;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Comparator;

import kotlin.text.UStringsKt;

public final class Ipv4FirstDnsKt$ipv4First$$inlined$sortedBy$1 implements Comparator {
    // Selects which ordering this comparator applies.
    public final int comparatorKind;

    public Ipv4FirstDnsKt$ipv4First$$inlined$sortedBy$1(int i) {
        this.comparatorKind = i;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (this.comparatorKind) {
            case 0:
                // The key is "is not IPv4", and false sorts before true, so Inet4Address entries
                // come first.
                return UStringsKt.compareValues(!(((InetAddress) left) instanceof Inet4Address), !(((InetAddress) right) instanceof Inet4Address));
            case 1:
                return UStringsKt.compareValues(((SyncLayoutRow) left).position, ((SyncLayoutRow) right).position);
            case 2:
                return UStringsKt.compareValues(((SyncLayoutRow) left).position, ((SyncLayoutRow) right).position);
            case 3:
                // The right and left arguments are swapped here to reverse the order, so the
                // latest lastModified comes first.
                return UStringsKt.compareValues(((File) right).lastModified(), ((File) left).lastModified());
            default:
                return UStringsKt.compareValues(((File) left).lastModified(), ((File) right).lastModified());
        }
    }
}
