/*
 * Checks a site's entity rules end to end: the spawn blacklist and whitelist, the effect of the
 * entity damage flag on mobs, and managed spawning from per-entity spawn rules. Each test starts a
 * Game in a fresh world with a size 10 site "arena" at the origin and configures it through
 * commands. The tests then tick the game and inspect mobs by the persistent data tags that managed
 * spawning writes. Several checks depend on where the player stands, since spawning and expiry
 * react to player distance.
 */
package com.pelnera.mmnmaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.Game;

/**
 * Jobs 5 and 6: the site's entity lists with their effect, and managed spawning.
 */
class EntityRulesTest {
    /**
     * Each spawn rule command starts with this prefix, followed by the rule, the site label, the
     * entity id and the value.
     */
    private static final String RULES = "abprotect props entity spawnrules ";

    @TempDir
    Path dir;

    private Game game;

    @AfterEach
    void stop() {
        // Tests that failed before start() leave game null.
        if (this.game != null) {
            this.game.stop();
        }
    }

    private String run(String line) {
        return String.join("\n", this.game.command(line));
    }

    private Game start() {
        this.game = Game.start(this.dir.resolve("world"));
        // Every test relies on this site, so a failed creation stops the test here.
        assertTrue(run("abprotect site new arena 10").contains("Successfully created"));
        return this.game;
    }

    /**
     * Collects the mobs carrying the managed spawn flag whose entity tag equals id. It also
     * asserts that each of them records "arena" as its site, so a mob tagged for another site
     * fails the test.
     */
    private List<Mob> managed(String id) {
        List<Mob> out = new ArrayList<>();
        for (Entity entity : this.game.level().m_8583_()) {
            CompoundTag data = entity.getPersistentData();
            if (entity instanceof Mob mob && !entity.m_213877_() && data.m_128471_("solsmmnmaddonManagedSpawn")
                    && id.equals(data.m_128461_("solsmmnmaddonManagedEntity"))) {
                assertEquals("arena", data.m_128461_("solsmmnmaddonManagedSite"));
                out.add(mob);
            }
        }
        return out;
    }

    private boolean inSite(Entity entity) {
        BlockPos pos = entity.m_20183_();
        // Only X and Z are compared with the site's radius of 10 around the origin; Y is left to
        // other checks.
        return Math.abs(pos.m_123341_()) <= 10 && Math.abs(pos.m_123343_()) <= 10;
    }

    private void rule(String id, String... settings) {
        for (String setting : settings) {
            // Example: "cap _ 3" becomes "cap _ 3 ", then "cap arena minecraft:cow 3 ", and is
            // trimmed. The added space lets " _ " match even when the placeholder ends the
            // setting. Each setting must answer "[Success]".
            assertTrue(run(RULES + (setting + " ").replace(" _ ", " arena " + id + " ").trim()).contains("[Success]"), setting);
        }
    }

    @Test
    void entityListsDecideWhichMobsJoinInsideTheSite() {
        start();
        // A bare id is stored in the minecraft namespace, as the reply shows.
        assertTrue(run("abprotect props entity blacklist add arena zombie").contains("minecraft:zombie added to"));
        assertTrue(run("abprotect props entity whitelist add arena minecraft:unicorn").contains("Unknown entity id \"minecraft:unicorn\""));
        assertTrue(run("summon zombie 3 64 3").contains("Unable to summon"));
        assertTrue(run("summon zombie 30 64 30").contains("Summoned"), "outside the site nothing is refused");
        assertTrue(run("summon cow 3 64 3").contains("Summoned"));

        // "all" blocks every entity type, so the pig below is refused too.
        run("abprotect props entity blacklist add arena all");
        assertTrue(run("abprotect props entity blacklist list arena").contains("all, minecraft:zombie"));
        assertTrue(run("summon pig 3 64 3").contains("Unable to summon"));
        run("abprotect props entity whitelist add arena zombie");
        assertTrue(run("abprotect props entity whitelist list arena").contains("minecraft:zombie"));
        // The zombie matches both "all" and its own blacklist entry, yet the whitelist lets it in.
        assertTrue(run("summon zombie 3 64 3").contains("Summoned"), "the whitelist wins over both blacklists");

        assertTrue(run("abprotect props entity blacklist remove arena all").contains("all removed from"));
        assertTrue(run("summon pig 3 64 3").contains("Summoned"));
        assertTrue(run("abprotect props entity whitelist remove arena zombie").contains("minecraft:zombie removed from"));
        // With the whitelist entry gone, the zombie blacklist entry applies again.
        assertTrue(run("summon zombie 3 64 3").contains("Unable to summon"));
        assertTrue(run("abprotect props entity blacklist clear arena").contains("Entity blacklist for \"arena\" cleared."));
        assertTrue(run("summon zombie 3 64 3").contains("Summoned"));
    }

    @Test
    void whereEntityDamageIsOffMobsCannotHurtOrKeepTargets() {
        start();
        Game g = this.game;
        run("abprotect props entity_damage arena true");
        Mob zombie = EntityType.f_20501_.m_20615_(g.level());
        zombie.m_6034_(2.5, 64, 0.5);
        assertTrue(g.level().m_7967_(zombie));
        // Forty ticks give the zombie, two blocks from the player, time to pick a target.
        g.tick(40);
        assertTrue(zombie.m_5448_() == g.player(), "a zombie near the player targets it while damage is allowed");
        assertTrue(zombie.m_6469_(g.level().m_269111_().m_269075_(g.player()), 1.0F));

        run("abprotect props entity_damage arena false");
        // Within 20 ticks of switching damage off, the existing target must already be gone.
        g.tick(20);
        assertNull(zombie.m_5448_(), "the target is cleared within 20 ticks");
        g.tick(40);
        assertNull(zombie.m_5448_(), "a new target is refused");
        float health = g.player().m_21223_();
        assertFalse(g.player().m_6469_(g.level().m_269111_().m_269333_(zombie), 3.0F));
        assertFalse(zombie.m_6469_(g.level().m_269111_().m_269075_(g.player()), 1.0F));
        // Neither hit went through, so the player's health is exactly what it was before.
        assertEquals(health, g.player().m_21223_());
    }

    @Test
    void managedSpawningPutsPacksOnTheSurfaceUpToTheCap() {
        start();
        assertTrue(run(RULES + "defaults arena unicorn").contains("Unknown entity id"));
        // The rule stays disabled while it is configured, so no spawning happens between the
        // steps.
        rule("minecraft:cow", "enabled _ false", "interval _ 20", "pack _ 2 2", "cap _ 3", "placement _ surface", "chance _ 100");
        assertTrue(run(RULES + "list arena").contains("minecraft:cow [enabled=false, interval=20, chance=100%, pack=2-2, cap=3, placement=surface"));
        // The rejected value leaves the earlier "surface" placement in place.
        assertTrue(run(RULES + "placement arena cow sky").contains("Placement must be natural, surface, water, or air."));
        assertTrue(run(RULES + "list arena").contains("placement=surface"));
        this.game.tick(40);
        assertEquals(0, managed("minecraft:cow").size());
        // The rule is enabled while the player is 300 blocks away, to show that spawning needs a
        // player nearby.
        run("tp 300 64 0");
        rule("minecraft:cow", "enabled _ true");
        this.game.tick(40);
        assertEquals(0, managed("minecraft:cow").size(), "no player in range, no spawning");
        run("tp 0 64 0");
        this.game.tick(5);
        // Five ticks after returning, exactly one pack of two has spawned.
        assertEquals(2, managed("minecraft:cow").size(), "one pack of two in the first interval");
        this.game.tick(20);
        // With 2 cows present and a cap of 3, only 1 of the next pack of 2 spawns.
        assertEquals(3, managed("minecraft:cow").size(), "the next pack is cut at the cap");
        this.game.tick(100);
        List<Mob> cows = managed("minecraft:cow");
        assertEquals(3, cows.size(), "the cap stops spawning");
        for (Mob cow : cows) {
            assertTrue(inSite(cow), cow.toString());
            BlockPos pos = cow.m_20183_();
            // Surface placement puts each cow's Y at the heightmap's top for its column.
            assertEquals(this.game.level().m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos).m_123342_(), pos.m_123342_());
            assertTrue(cow.m_21532_(), "a persistent rule's mobs are kept");
        }

        assertTrue(run(RULES + "defaults arena sheep").contains("Created default spawn rule for minecraft:sheep"));
        assertTrue(run(RULES + "remove arena cow").contains("removed from"));
        assertTrue(run(RULES + "clear arena").contains("Cleared spawn rules"));
        assertFalse(run(RULES + "list arena").contains("minecraft:sheep"));
        // Removing and clearing the rules leaves the cows that already spawned.
        assertEquals(3, managed("minecraft:cow").size());
    }

    @Test
    void waterPlacementAndExpiry() {
        Game g = start();
        // Fills a pool from -6 to 6 on X and Z and 60 to 63 on Y, inside the site, for the water
        // placement rule.
        run("fill -6 60 -6 6 63 6 water");
        rule("minecraft:pig", "enabled _ false", "interval _ 20", "pack _ 3 3", "cap _ 3", "placement _ water", "persistent _ false",
                "despawn_after _ 100", "chance _ 100");
        // The cow rule sets no placement, so it uses the default, and it is persistent so that it
        // survives the expiry checks.
        rule("minecraft:cow", "enabled _ false", "interval _ 20", "pack _ 1 1", "cap _ 1", "persistent _ true", "chance _ 100");
        rule("minecraft:pig", "enabled _ true");
        rule("minecraft:cow", "enabled _ true");
        g.tick(30);
        List<Mob> pigs = managed("minecraft:pig");
        assertEquals(3, pigs.size());
        for (Mob pig : pigs) {
            assertTrue(inSite(pig) && g.level().m_6425_(pig.m_20183_()).m_192917_(Fluids.f_76193_), pig.toString());
        }
        assertEquals(1, managed("minecraft:cow").size());

        rule("minecraft:pig", "enabled _ false");
        rule("minecraft:cow", "enabled _ false");
        // With both rules disabled, no new mobs spawn, so later counts measure expiry only.
        run("tp 200 64 0");
        g.tick(20);
        // The pigs are at most about 50 ticks old here, under their 100 tick limit.
        assertEquals(3, managed("minecraft:pig").size(), "not expired yet");
        run("tp 0 64 0");
        g.tick(100);
        // They are past 100 ticks now, but a player in range keeps them.
        assertEquals(3, managed("minecraft:pig").size(), "expired mobs stay while a player is near");
        run("tp 200 64 0");
        g.tick(20);
        assertEquals(0, managed("minecraft:pig").size(), "expired mobs are removed");
        assertEquals(1, managed("minecraft:cow").size(), "persistent ones stay");

        // The cow is removed as if its chunk were unloaded. The count of 0 after re-enabling shows
        // the rule spawns no replacement.
        managed("minecraft:cow").get(0).m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        run("tp 0 64 0");
        rule("minecraft:cow", "enabled _ true");
        g.tick(40);
        assertEquals(0, managed("minecraft:cow").size(), "a persistent mob in an unloaded chunk still counts toward the cap");
    }
}
