/* Stand-in for the Bukkit API's org.bukkit.persistence.PersistentDataType: only the types the plug-in uses. */
package org.bukkit.persistence;

/** The type of a value kept in a {@link PersistentDataContainer}. */
public interface PersistentDataType<P, C> {

    PersistentDataType<String, String> STRING = of(String.class);
    PersistentDataType<Long, Long> LONG = of(Long.class);

    Class<C> getComplexType();

    private static <T> PersistentDataType<T, T> of(Class<T> type) {
        return () -> type;
    }
}
