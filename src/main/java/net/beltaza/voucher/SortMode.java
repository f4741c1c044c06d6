/*
 * Sorts voucher definitions by plain name, ignoring case, ascending or descending; next() cycles
 * through the modes in declaration order and key() gives the lowercase constant name.
 */
package net.beltaza.voucher;

import java.util.Comparator;
import java.util.Locale;

public enum SortMode {

    NAME_AZ(Comparator.comparing(VoucherDef::plainName, String.CASE_INSENSITIVE_ORDER)),
    NAME_ZA(Comparator.comparing(VoucherDef::plainName, String.CASE_INSENSITIVE_ORDER).reversed());

    private final Comparator<VoucherDef> comparator;

    SortMode(Comparator<VoucherDef> comparator) {
        this.comparator = comparator;
    }

    public Comparator<VoucherDef> comparator() {
        return comparator;
    }

    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    public SortMode next() {
        SortMode[] alle = values();
        // This wraps around at the end: NAME_ZA (ordinal 1) gives (1 + 1) % 2 = 0, so NAME_AZ.
        return alle[(ordinal() + 1) % alle.length];
    }
}
