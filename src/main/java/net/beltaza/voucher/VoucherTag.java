package net.beltaza.voucher;

import java.util.Locale;

/**
 * The identity a voucher item carries.
 */
public record VoucherTag(String id, String serial, long issued, long expires) {

    /** Whether this voucher expires; an expiry of 0 means never. */
    public boolean timed() {
        return expires > 0;
    }

    public boolean expired(long now) {
        return expires > 0 && now >= expires;
    }

    /**
     * -1 for untimed. It is clamped to 0 once past expiry and truncated to whole seconds, so 1999
     * ms left gives 1.
     */
    public long secondsLeft(long now) {
        if (expires <= 0) {
            return -1;
        }
        return Math.max(0, (expires - now) / 1000L);
    }

    /** A short serial for display; enough to tell two vouchers apart. */
    public String shortSerial() {
        // Hyphens are dropped before cutting, so "1a2b3c4d-..." gives "1A2B3C4D".
        String s = serial.replace("-", "");
        return s.length() <= 8 ? s.toUpperCase(Locale.ROOT) : s.substring(0, 8).toUpperCase(Locale.ROOT);
    }
}
