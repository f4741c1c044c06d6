package net.beltaza.voucher.lib.storage;

import java.util.Map;

/** Rows of text fields, by namespace and key. */
public interface Storage {

    /** Every row of the namespace: key to its fields. */
    Map<String, Map<String, String>> readAll(String namespace);

    /** Replaces the row. */
    void write(String namespace, String key, Map<String, String> fields);

    void delete(String namespace, String key);

    /** Makes the changes so far durable. */
    void flush();

    /** Flushes and lets go of the storage. */
    void close();
}
