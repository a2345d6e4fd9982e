/*
 * Checks that the mod comes up in the host: its commands answer under both root names, and its
 * common config file is written at the first start and read again at the next one.
 */
package com.pelnera.mmnmaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnera.mmnmaddon.config.SolsMmnmAddonConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.Game;

/**
 * The start: the mod loaded by the singleplayer host, its commands typed as the player's chat.
 */
class StartTest {
    @TempDir
    Path dir;

    @Test
    void siteListAnswersAndTheMixinReplacedTreeListsANewSite() {
        Game game = Game.start(this.dir.resolve("world"));
        // The finally block stops the host even when an assertion fails.
        try {
            assertTrue(String.join("\n", game.command("abprotect site list")).contains("No protection zones found in this dimension."));

            assertTrue(String.join("\n", game.command("abprotect site new arena 10")).contains("Successfully created protection zone \"arena\""));
            // The list under the other root shows the site that was made under abprotect.
            List<String> list = game.command("abilityprotection site list");
            assertTrue(String.join("\n", list).contains("1. \"arena\""), list.toString());
        } finally {
            game.stop();
        }
    }

    @Test
    void aValueChangedInTheConfigFileIsReadAtTheNextStart() throws Exception {
        Path world = this.dir.resolve("world");
        // One start and stop writes the config file with its default values.
        Game.start(world).stop();
        Path file = Game.configDir(world).resolve("solsmmnmaddon-common.toml");
        String toml = Files.readString(file);
        assertTrue(toml.contains("blocksPerTick = 4096"), toml);
        // Only the file is changed; the new value applies from the next start.
        Files.writeString(file, toml.replace("blocksPerTick = 4096", "blocksPerTick = 512"));

        Game game = Game.start(world);
        try {
            // After the restart the config accessor returns the value from the file.
            assertEquals(512, SolsMmnmAddonConfig.snapshotBlocksPerTick());
        } finally {
            game.stop();
        }
    }
}
