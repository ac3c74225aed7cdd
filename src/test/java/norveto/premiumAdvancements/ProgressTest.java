/*
 * Follows advancement progress and money rewards for joined players. tab() picks a player's line
 * for a title from the advancement API's description. last() and said() read action bars and chat
 * with § codes stripped, holding the list's lock while reading. paid() seeds a single JOIN
 * advancement carrying a 250 money reward before starting the server.
 */
package norveto.premiumAdvancements;

import static norveto.premiumAdvancements.TestServer.advancement;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fren_gor.ultimateAdvancementAPI.AdvancementPlugin;

import standin.server.StandInPlayer;

class ProgressTest {

    @TempDir
    File dir;

    static String tab(StandInPlayer p, String title) {
        // Returns an empty string when no line quotes the title, so endsWith fails and the message
        // shows the text that was found.
        return AdvancementPlugin.describe(p).stream().filter(l -> l.contains("\"" + title + "\"")).findFirst().orElse("");
    }

    static String last(List<String> lines) {
        synchronized (lines) {
            return lines.isEmpty() ? "" : lines.get(lines.size() - 1).replaceAll("§.", "");
        }
    }

    static boolean said(StandInPlayer p, String text) {
        synchronized (p.getMessages()) {
            return p.getMessages().stream().anyMatch(m -> m.replaceAll("§.", "").contains(text));
        }
    }

    static TestServer paid(TestServer t) throws IOException {
        t.write("advancements.yml", "advancements:\n" + advancement("paid", "JOIN", "money:\n  enabled: true\n  amount: 250"));
        return t.start();
    }

    @Test
    void progressKeptOverQuitRejoinAndRestart() {
        try (TestServer t = new TestServer(dir).start()) {
            StandInPlayer p = t.join("PgKeeper");
            // Three breaks, a quit and a rejoin, then a fourth break must show 4/10, so progress
            // outlives the session.
            t.run("break PgKeeper STONE", "break PgKeeper STONE", "break PgKeeper STONE", "quit PgKeeper",
                    "join PgKeeper", "break PgKeeper STONE");
            assertTrue(last(p.getActionBars()).equals("Stone Breaker: 4/10"), last(p.getActionBars()));
            t.restart();
            p = t.join("PgKeeper");
            assertTrue(tab(p, "Stone Breaker").endsWith("4/10 not granted"), tab(p, "Stone Breaker"));
            assertTrue(tab(p, "Welcome").endsWith("1/1 granted"), tab(p, "Welcome"));
            assertTrue(t.logged("Restored progress for PgKeeper on 'Stone Breaker': 4/10"));
            t.run("break PgKeeper STONE");
            assertTrue(last(p.getActionBars()).equals("Stone Breaker: 5/10"), last(p.getActionBars()));
            t.run("quit PgKeeper");
            // Calls runLine without the ticks that run adds, so the next break comes straight
            // after the join and must still count on from 5.
            t.server.runLine("join PgKeeper");
            t.run("break PgKeeper STONE");
            assertEquals("Stone Breaker: 6/10", last(p.getActionBars()));
            t.run("break PgKeeper STONE");
            assertEquals("Stone Breaker: 7/10", last(p.getActionBars()));
        }
    }

    @Test
    void moneyRewardThroughVault() throws IOException {
        try (TestServer t = paid(new TestServer(dir))) {
            StandInPlayer p = t.join("PgRich");
            // The logged balance of $250.00 matches the single JOIN reward.
            t.run("balance PgRich");
            assertTrue(t.logged("PgRich balance: $250.00"));
            assertTrue(said(p, "[PA] You received $250.00 for paid!"), p.getMessages()::toString);
        }
    }

    @Test
    void withoutVaultMoneyIsUnavailable() throws IOException {
        try (TestServer t = paid(new TestServer(dir).withoutVault())) {
            // Without Vault the advancement is still granted, but no money message is sent and the
            // create form marks the money item as unavailable.
            StandInPlayer p = t.op("PgPoor");
            assertTrue(tab(p, "paid").endsWith("1/1 granted"), tab(p, "paid"));
            assertFalse(said(p, "You received"));
            t.run("chat PgPoor /padv gui", "click PgPoor 49");
            // The name is read before slot 53 closes the form, since the open inventory changes
            // after that click.
            String money = p.getOpenInventory().getTopInventory().getItem(39).getItemMeta().getDisplayName();
            t.run("click PgPoor 53");
            assertTrue(money.contains("Money Reward: UNAVAILABLE"), money);
        }
    }
}
