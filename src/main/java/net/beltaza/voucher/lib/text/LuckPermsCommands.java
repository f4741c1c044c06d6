package net.beltaza.voucher.lib.text;

import java.util.Locale;
import java.util.Set;

/** LuckPerms commands name players by UUID, so a renamed player still gets the reward. */
public final class LuckPermsCommands {

    private static final Set<String> LABELS = Set.of("lp", "luckperms", "perm", "perms", "permission", "permissions");

    private LuckPermsCommands() { }

    /** A LuckPerms command gets {@code %uuid%} where it had {@code %player%}; others come back unchanged. */
    public static String useUuid(String command) {
        String first = command.trim().split("\\s+", 2)[0];
        if (first.startsWith("/")) first = first.substring(1);
        return LABELS.contains(first.toLowerCase(Locale.ROOT)) ? command.replace("%player%", "%uuid%") : command;
    }
}
