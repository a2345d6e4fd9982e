/*
 * Exercises the site and profile commands through the abprotect and abilityprotection roots,
 * sometimes with an mmnm prefix, and checks the replies, the blocks a cuboid covers and what
 * survives a restart. Tests that check saving stop the host and start it again on the same world
 * folder, then read the values back. flags turns the flag lines of an info reply into a map in
 * printed order, so a test can flip every flag and compare after the restart. The last test also
 * runs commands as the console to see which ones need a player.
 */
package com.pelnera.mmnmaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.Game;

/**
 * Jobs 1, 2, 3 and 12: zones, inspection, flags and settings, profiles, under the three command roots, kept across a restart.
 */
class ZonesAndProfilesTest {
    /**
     * Matches lines with exactly four leading spaces, a capitalised name, a colon and Enabled or
     * Disabled, one line at a time under MULTILINE; the lookahead leaves out names that begin with
     * Music.
     */
    private static final Pattern FLAG = Pattern.compile("^ {4}(?!Music)([A-Z][A-Za-z ]+): (Enabled|Disabled)$", Pattern.MULTILINE);

    @TempDir
    Path dir;

    private static String run(Game game, String line) {
        return String.join("\n", game.command(line));
    }

    private static void assertHas(String text, String part) {
        assertTrue(text.contains(part), () -> "missing <" + part + "> in:\n" + text);
    }

    private static Map<String, Boolean> flags(String info) {
        // LinkedHashMap keeps the flags in printed order; a name printed twice keeps its last
        // value.
        Map<String, Boolean> flags = new LinkedHashMap<>();
        for (Matcher m = FLAG.matcher(info); m.find(); ) {
            flags.put(m.group(1), m.group(2).equals("Enabled"));
        }
        return flags;
    }

    @Test
    void zonesAreMadeReshapedAndListedUnderEachRootAndKeptAcrossARestart() {
        Path world = this.dir.resolve("world");
        Game game = Game.start(world);
        // bottom and top come from the level, so the full_height check does not fix the world's
        // height in advance.
        int bottom = game.level().m_141937_();
        int top = game.level().m_151558_() - 1;
        // The label is stored in lower case, so "Arena" becomes "arena".
        assertHas(run(game, "abprotect site new Arena 10"), "Successfully created protection zone \"arena\"\n  Location: 0, 64, 0 | Size: 10");
        run(game, "tp 30 70 25");
        assertHas(run(game, "mmnm abprotect site new_cuboid pos1 box"), "Pos1 set to 30, 70, 25");
        run(game, "tp 20 64 20");
        // The corners are given in either order and reported from low to high.
        assertHas(run(game, "abilityprotection site new_cuboid pos2 exact"), "Created exact cuboid protection zone \"box\" from 20, 64, 20 to 30, 70, 25.");
        run(game, "abprotect site new_cuboid pos1 tall");
        run(game, "tp 24 64 -2");
        String tall = run(game, "abprotect site new_cuboid pos2 full_height");
        // full_height takes x and z from the two corners, 20..24 and -2..20, and y from bottom to
        // top: 5 by 23 columns.
        assertHas(tall, "from 20, " + bottom + ", -2 to 24, " + top + ", 20.");
        assertHas(tall, "Size: 5x" + (top - bottom + 1) + "x23 cuboid");
        assertHas(run(game, "abprotect site resize arena 20"), "(10 → 20)");
        // The zone is chosen by its index in the list, 1.
        assertHas(run(game, "mmnm abilityprotection site rename 1 hall"), "renamed protection zone \"arena\" → \"hall\"");
        assertHas(run(game, "abprotect site remove tall"), "Successfully removed protection zone \"tall\"");
        game.stop();

        game = Game.start(world);
        try {
            String list = run(game, "abilityprotection site list");
            // box spans 20..30, 64..70 and 20..25, which gives 11x7x6; its centre is 25, 67, 22,
            // with 22.5 on z rounded down to 22.
            assertHas(list, "1. \"hall\" 0, 64, 0 [Size: 20]\n2. \"box\" 25, 67, 22 [Size: 11x7x6 cuboid]\n");
            assertHas(list, "Total: 2 zone(s)");
            assertHas(run(game, "mmnm abprotect site info 2"), "Bounds: 20, 64, 20 -> 30, 70, 25");
            // The second entry's click runs a teleport to its centre.
            game.server().m_129892_().performPrefixedCommand(game.player().m_20203_(), "abprotect site list");
            // Index 4 of the first reply's parts is the second list entry, as the string check
            // below confirms.
            Component entry = game.player().receivedMessages.get(0).m_7360_().get(4);
            ClickEvent click = entry.m_7383_().m_131182_();
            assertHas(entry.getString(), "2. \"box\"");
            // Running the click's command moves the player to the centre of box.
            game.command(click.m_130623_());
            assertEquals(new BlockPos(25, 67, 22), game.player().m_20183_());
        } finally {
            game.stop();
        }
    }

    @Test
    void everyFlagAndSettingChangesAndIsKeptAcrossARestart() {
        Path world = this.dir.resolve("world");
        Game game = Game.start(world);
        Map<String, Boolean> before = flags(run(game, "abprotect site new arena 10"));
        // The info reply has ten flag lines.
        assertEquals(10, before.size(), before.toString());
        for (Map.Entry<String, Boolean> flag : before.entrySet()) {
            // Each flag name is lower-cased with underscores to get its prop name;
            // "player_building" is the one that is named player_build instead.
            String prop = flag.getKey().toLowerCase().replace(' ', '_').replace("player_building", "player_build");
            // Each flag is set to the opposite of its current value.
            assertHas(run(game, "abprotect props " + prop + " arena " + !flag.getValue()), prop + ": " + !flag.getValue() + " (zone: arena)");
        }
        assertHas(run(game, "abprotect props unconscious_time arena 100"), "Updated Unconscious Time for zone \"arena\": ");
        // This setting picks the zone by its index, 1, instead of by label.
        run(game, "abprotect props restoration_interval 1 5");
        run(game, "abprotect props restoration_amount arena 50");
        run(game, "abprotect props restoration_distance arena 30");
        assertHas(run(game, "abprotect site toggle arena"), "Protection zone \"arena\" disabled.");
        game.stop();

        game = Game.start(world);
        try {
            String info = run(game, "abprotect site info arena");
            Map<String, Boolean> after = flags(info);
            // After the restart every flag still holds its flipped value.
            before.forEach((name, value) -> assertEquals(!value, after.get(name), name));
            assertHas(info, "Status: Disabled");
            assertHas(info, "Unconscious Time: 100 ticks");
            assertHas(info, "Restoration Amount: 50\n    Restoration Interval: 5 ticks\n    Restoration Distance: 30 blocks");
            // props toggle by index turns the disabled zone back on.
            assertHas(run(game, "abprotect props toggle 1"), "Protection zone \"arena\" enabled.");
        } finally {
            game.stop();
        }
    }

    @Test
    void aCuboidZoneCoversItsBoundsAndNotTheSizeAroundItsCentre() {
        Game game = Game.start(this.dir.resolve("world"));
        try {
            run(game, "tp 20 64 20");
            run(game, "abprotect site new_cuboid pos1 box");
            run(game, "tp 30 66 25");
            run(game, "abprotect site new_cuboid pos2");
            run(game, "abprotect props player_build box false");
            // Centre 25, 65, 22, fallback size 6: z = 27 is within the size but outside the bounds.
            assertFalse(game.placeBlock(new BlockPos(25, 64, 23), "stone"));
            assertTrue(game.placeBlock(new BlockPos(25, 64, 27), "stone"));
            // A resize drops the bounds: the zone is the cube around its centre again.
            run(game, "abprotect site resize box 6");
            // After the resize the zone is the cube of size 6 around z 22, and z 28 falls within
            // it.
            assertFalse(game.placeBlock(new BlockPos(25, 64, 28), "stone"));
        } finally {
            game.stop();
        }
    }

    @Test
    void profilesAreMadeAppliedCopiedAndKeptAcrossARestart() {
        Path world = this.dir.resolve("world");
        Game game = Game.start(world);
        run(game, "abprotect site new arena 10");
        // The quoted title is lower-cased and its space becomes an underscore.
        assertHas(run(game, "abprotect profile create \"Pvp Arena\""), "Created profile \"pvp_arena\"");
        run(game, "abprotect profile modify pvp_arena size 33");
        run(game, "abprotect profile modify pvp_arena block_destruction true");
        // The profile is chosen by its index, 1.
        run(game, "abprotect profile modify 1 mined_block_drops false");
        run(game, "abprotect profile modify pvp_arena unconscious_time 77");
        assertHas(run(game, "abprotect profile modify pvp_arena music add minecraft:music.game"), "Added profile music minecraft:music.game");
        run(game, "abprotect profile create copy");
        game.stop();

        game = Game.start(world);
        try {
            assertHas(run(game, "abilityprotection profile list"), "1. \"pvp_arena\"\n2. \"copy\"\n");
            String profile = run(game, "abprotect profile pvp_arena info");
            assertHas(profile, "Size: 33");
            assertHas(profile, "block_destruction: true");
            assertHas(profile, "mined_block_drops: false");
            assertHas(profile, "unconscious_time: 77 ticks");
            // Applying by index copies the size, the flags, the unconscious time and the music
            // onto the zone.
            String zone = run(game, "abprotect profile apply 1 arena");
            assertHas(zone, "Applied profile \"pvp_arena\" to protection zone \"arena\"");
            assertHas(zone, "Size: 33 |");
            assertHas(zone, "Music: minecraft:music.game");
            assertHas(zone, "Block Destruction: Enabled");
            assertHas(zone, "Mined Block Drops: Disabled");
            assertHas(zone, "Unconscious Time: 77 ticks");
            run(game, "abprotect props death arena false");
            // Copy goes the other way: it takes the zone's current settings, including the changed
            // death flag, into the profile.
            assertHas(run(game, "abprotect profile copy arena copy"), "Copied settings from zone \"arena\" into profile \"copy\"");
            String copy = run(game, "abprotect profile info copy");
            assertHas(copy, "Size: 33\n");
            assertHas(copy, "death: false");
            assertHas(copy, "music: minecraft:music.game");
            assertHas(run(game, "abprotect profile remove 1"), "Removed profile \"pvp_arena\"");
            // After removal the title no longer resolves.
            assertHas(run(game, "abprotect profile info pvp_arena"), "No profile found with title \"pvp_arena\"");
        } finally {
            game.stop();
        }
    }

    @Test
    void errorPathsAnswerAsWrittenAndChangeNothing() {
        Game game = Game.start(this.dir.resolve("world"));
        try {
            run(game, "abprotect site new arena 10");
            run(game, "abprotect site new other 5");
            // Labels are compared without regard to case, so ARENA clashes with arena.
            assertHas(run(game, "abprotect site new ARENA 3"), "A protection zone with the label \"arena\" already exists!");
            assertHas(run(game, "abprotect site new_cuboid pos1 other"), "A protection zone with the label \"other\" already exists.");
            assertHas(run(game, "abprotect site new_cuboid pos2"), "No pending cuboid site.");
            assertHas(run(game, "abprotect site rename arena other"), "\"other\" already exists! Rename cancelled.");
            assertHas(run(game, "abprotect site info nope"), "No protection zone found with label \"nope\".");
            assertHas(run(game, "abprotect site remove 3"), "No protection zone at index #3. There are 2 zone(s).");
            // The size argument is bounded at 59999999.
            assertHas(run(game, "abprotect site new big 60000000"), "Integer must not be more than 59999999, found 60000000");
            assertHas(run(game, "abprotect props restoration_amount arena 0"), "Integer must not be less than 1, found 0");
            assertHas(run(game, "abprotect profile create p"), "Created profile");
            assertHas(run(game, "abprotect profile create P"), "A profile named \"p\" already exists.");
            assertHas(run(game, "abprotect profile apply 2 arena"), "No profile at index #2.");
            assertHas(run(game, "abprotect profile apply p nope"),
                    "No protection zone found with label \"nope\". Use /abilityprotection site list to see zones.");
            // The command the hint names lists the zones.
            String list = run(game, "abilityprotection site list");
            // The error commands above changed nothing: both zones keep their sizes.
            assertHas(list, "1. \"arena\" 0, 64, 0 [Size: 10]\n2. \"other\" 0, 64, 0 [Size: 5]\n");
            assertHas(list, "Total: 2 zone(s)");

            // The console: its replies go to the server; player-only paths refuse it, the others run.
            MinecraftServer server = game.server();
            // The console gets a result of 0 on player-only paths; the resize returns 1.
            assertEquals(0, server.m_129892_().performPrefixedCommand(server.m_129893_(), "abprotect site new_cuboid pos1 box"));
            assertEquals(0, server.m_129892_().performPrefixedCommand(server.m_129893_(), "abprotect view protection true"));
            assertEquals(1, server.m_129892_().performPrefixedCommand(server.m_129893_(), "abprotect site resize other 7"));
            String console = String.join("\n", server.consoleMessages.stream().map(Component::getString).toList());
            // Splitting on the refusal text gives one part more than the number of refusals, so
            // this counts exactly two.
            assertEquals(2, console.split("A player is required to run this command here", -1).length - 1, console);
            assertHas(console, "Successfully resized protection zone \"other\" (5 → 7)");
            // The resize run from the console is seen in the player's list.
            assertHas(run(game, "abprotect site list"), "2. \"other\" 0, 64, 0 [Size: 7]\n");
        } finally {
            game.stop();
        }
    }
}
