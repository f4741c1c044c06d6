package net.beltaza.voucher;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.beltaza.voucher.lib.platform.Scheduler;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

/**
 * Freitext-Eingabe: wartet bis der Spieler etwas in den Chat tippt.
 *
 * Die Chat-Nachricht wird abgebrochen, damit sie nicht im Chat erscheint, und an den wartenden Handler geliefert.
 * Ein Abbruch-Wort (Standard {@code cancel}) verwirft die Eingabe.
 */
public final class ChatPrompt implements Listener {

    private record Pending(Consumer<String> handler, long expiresAt) { }

    private final Plugin plugin;
    /**
     * One pending prompt per player. A new ask() replaces the previous handler, which is then
     * never called.
     */
    private final Map<UUID, Pending> waiting = new ConcurrentHashMap<>();

    private List<String> cancelWords = List.of("cancel");
    private long timeoutMillis = 60_000L;

    public ChatPrompt(Plugin plugin) {
        this.plugin = plugin;
    }

    public void configure(List<String> cancelWords, int timeoutSeconds) {
        // A null or empty list keeps the current words. Words are lowercased to match the
        // lowercased answer.
        if (cancelWords != null && !cancelWords.isEmpty()) {
            this.cancelWords = cancelWords.stream().map(word -> word.toLowerCase(Locale.ROOT)).toList();
        }
        // The timeout is never below 5 seconds. For example, 0 or -3 becomes 5000 ms.
        this.timeoutMillis = Math.max(5, timeoutSeconds) * 1000L;
    }

    public String cancelWord() {
        // The first configured word is the one named in prompt messages.
        return cancelWords.get(0);
    }

    /** Wartet auf die naechste Chat-Zeile. {@code null} als Eingabe bedeutet: abgebrochen. */
    public void ask(Player player, Consumer<String> handler) {
        waiting.put(player.getUniqueId(), new Pending(handler, System.currentTimeMillis() + timeoutMillis));
    }

    public void forget(UUID player) {
        waiting.remove(player);
    }

    /**
     * LOWEST lets this listener see and cancel the message before other listeners at higher
     * priorities do.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        Pending pending = waiting.get(id);
        if (pending == null) return;
        // Removed before the expiry check. An expired prompt is dropped silently, its handler
        // never runs and the chat line is sent normally.
        waiting.remove(id);

        if (System.currentTimeMillis() > pending.expiresAt()) return;

        event.setCancelled(true);
        String answer = event.getMessage().trim();
        // The comparison is case-insensitive and ignores surrounding spaces.
        boolean cancelled = cancelWords.contains(answer.toLowerCase(Locale.ROOT));

        // Das Event kommt auf dem asynchronen Chat-Thread; der Handler laeuft auf dem Thread des Spielers weiter.
        Player player = event.getPlayer();
        Scheduler.atEntity(plugin, player, () -> pending.handler().accept(cancelled ? null : answer));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Leaving the server drops the prompt without calling the handler.
        waiting.remove(event.getPlayer().getUniqueId());
    }
}
