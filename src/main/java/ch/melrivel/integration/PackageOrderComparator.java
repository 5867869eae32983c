/*
 * Orders resolved activities by the position of their package names in a given list.
 */
package ch.melrivel.integration;

import android.content.pm.ResolveInfo;

import java.util.Comparator;
import java.util.List;

final class PackageOrderComparator implements Comparator {
    final List packageOrder;

    PackageOrderComparator(final List packageOrder) {
        this.packageOrder = packageOrder;
    }

    @Override
    public final int compare(final Object o, final Object o2) {
        final ResolveInfo resolveInfo = (ResolveInfo) o;
        final ResolveInfo resolveInfo2 = (ResolveInfo) o2;
        // Later positions sort first, and a missing package (index -1) sorts last. For example,
        // with list [a, b], compare(a, b) gives 1 - 0 = 1, so b comes before a.
        return (int) Math.signum(this.packageOrder.indexOf(resolveInfo2.activityInfo.packageName) - this.packageOrder.indexOf(resolveInfo.activityInfo.packageName));
    }
}
