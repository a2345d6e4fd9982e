/*
 * Drives a running game host through commands typed as the player and checks what each site
 * feature visibly does: HUD titles and text, logged sound events, weather packets and the level's
 * rain check, and the drawn outline. Each test builds its own world in a temporary folder. Most
 * tests begin with arena(), so a size-10 site already surrounds the player at the origin. The
 * helpers join reply or HUD lines into one newline-separated string for contains checks. Some
 * tests stop and restart the host on the same world folder to check what a new login applies
 * again.
 */
package com.pelnera.mmnmaddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.Game;

/**
 * Entering titles, music, weather and views (jobs 7-10): commands typed as the player, effects read from the client's HUD,
 * sounds and outline, and from the packets and rain checks of the server.
 */
class SiteClientTest {
    /**
     * JUnit makes a fresh folder for each test; the world lives in its "world" child, so a restart
     * within one test reuses the saved data.
     */
    @TempDir
    Path dir;
    /**
     * Null until a test starts the host, and replaced on each restart, so the AfterEach stops
     * whichever instance is current.
     */
    private Game game;

    @AfterEach
    void stop() {
        // The null check covers a test that fails before Game.start returns.
        if (this.game != null) {
            this.game.stop();
        }
    }

    /**
     * Joins every reply line of the command, so one check can match text that spans lines.
     */
    private String run(String command) {
        return String.join("\n", this.game.command(command));
    }

    private String hud() {
        return String.join("\n", this.game.hud());
    }

    // The arena (size 10 around 0, 64, 0) is made with the player inside it, and its site check has run.
    private void arena() {
        this.game = Game.start(this.dir.resolve("world"));
        // The assertion stops the test right here if the site command itself is refused, instead
        // of failing in a later, less clear check.
        assertTrue(run("abprotect site new arena 10").contains("Successfully created"));
        this.game.tick(10);
    }

    @Test
    void crossingTheBorderDrawsTheLeavingAndTheEnteringTitle() {
        arena();
        // The text after " | " becomes the subtitle, which the reply echoes back; the HUD checks
        // below look for both parts.
        assertTrue(run("abprotect props entering_message set arena Harbor Gate | Mind the tide").contains("Subtitle: Mind the tide"));
        // 100, 64, 100 lies far outside the size-10 cube around the origin, so this teleport
        // crosses the border outward.
        run("tp 100 64 100");
        this.game.realTime(true).tick(10);
        assertTrue(hud().contains("Leaving Harbor Gate.") && hud().contains("Mind the tide"), hud());

        // A title stays up 3.2 s of wall clock; a new login starts the client's HUD afresh (the player logs in where he left).
        this.game.stop();
        this.game = Game.start(this.dir.resolve("world"));
        // The restarted player is back at the spot he was sent to, so the teleport below is a real
        // crossing into the site.
        assertEquals(new BlockPos(100, 64, 100), this.game.player().m_20183_());
        this.game.tick(10);
        // Going back to the origin enters the site, which must draw the entering title on the new
        // HUD.
        run("tp 0 64 0");
        this.game.realTime(true).tick(10);
        assertTrue(hud().contains("Entering Harbor Gate") && hud().contains("Mind the tide"), hud());
    }

    @Test
    void messageCommandsKeepTitleAndSubtitleApartAndPreviewShowsItToTheSender() {
        arena();
        // A subtitle on its own is refused while the site has no title.
        assertTrue(run("abprotect props entering_message subtitle arena Calm").contains("Set a title first"));
        // An empty title before the bar is refused even when a subtitle follows it.
        assertTrue(run("abprotect props entering_message set arena | only a subtitle").contains("title cannot be empty"));
        // Preview before any message is set answers with a notice and does not show an empty
        // title.
        assertTrue(run("abprotect props entering_message preview arena entering").contains("No entering_message is set"));
        run("abprotect props entering_message title arena Old Port");
        run("abprotect props entering_message subtitle arena Calm waters");
        // Changing only the title keeps the earlier subtitle, as the info returned by this command
        // shows.
        String info = run("abprotect props entering_message title arena New Port");
        assertTrue(info.contains("Title: New Port") && info.contains("Subtitle: Calm waters"), info);

        // Preview shows the leaving form to the sender; two ticks with real time running are
        // enough for it to reach the HUD.
        assertTrue(run("abprotect props entering_message preview arena leaving").contains("Previewing leaving message"));
        this.game.realTime(true).tick(2);
        assertTrue(hud().contains("Leaving New Port.") && hud().contains("Calm waters"), hud());

        assertTrue(run("abprotect props entering_message clear arena").contains("Cleared message"));
        // After a clear, the info line ends with "none".
        assertTrue(run("abprotect props entering_message info arena").endsWith("none"));
        // A second clear is answered with its own notice.
        assertTrue(run("abprotect props entering_message clear arena").contains("No message was set"));
    }

    @Test
    void sitePlaylistPlaysInsideStopsOutsideAndClientSoundIdsAreSuggested() throws Exception {
        arena();
        // The dispatcher is taken from the server so completions can be asked for directly on a
        // partial line, the way tab completion would.
        CommandDispatcher<CommandSourceStack> dispatcher = this.game.server().m_129892_().m_82094_();
        CommandSourceStack source = this.game.player().m_20203_();
        // The trailing space asks for candidates for the sound argument; get() waits for the
        // completion future before the texts are collected.
        List<String> suggested = dispatcher.getCompletionSuggestions(dispatcher.parse("abprotect props music add arena ", source))
                .get().getList().stream().map(Suggestion::getText).toList();
        // sitepack:* is known only to the client's resource pack: it reaches the server in CClientSoundIdsPacket at login.
        assertTrue(suggested.contains("sitepack:music.harbor_theme") && suggested.contains("minecraft:music_disc.cat"), suggested.toString());

        // The playlist is filled while the player stands outside, so adding tracks must not start
        // any playback.
        run("tp 100 64 100");
        run("abprotect props music add arena sitepack:music.harbor_theme");
        assertTrue(run("abprotect props music add arena minecraft:music_disc.cat").contains("Added music"));
        // Adding the same id twice is refused, so each id appears in the list once.
        assertTrue(run("abprotect props music add arena minecraft:music_disc.cat").contains("already exists"));
        assertTrue(run("abprotect props music list arena").contains("sitepack:music.harbor_theme -> minecraft:music_disc.cat"));
        this.game.tick(10);
        // Ten ticks outside log no play event at all.
        assertFalse(this.game.sounds().stream().anyMatch(s -> s.startsWith("play")), this.game.sounds().toString());

        run("tp 0 64 0");
        this.game.tick(10);
        // Entering plays only the first track, so the sound log holds exactly this one line.
        assertEquals(List.of("play sitepack:music.harbor_theme (sitepack:music.harbor_theme, music)"), this.game.sounds());
        run("tp 100 64 100");
        this.game.tick(10);
        // Leaving logs a stop for the playing track; index 1 is the event right after the single
        // play line.
        assertEquals("stop sitepack:music.harbor_theme", this.game.sounds().get(1));
    }

    @Test
    void playlistWaitsBetweenTracksAndFollowsRemoveShuffleAndClear() {
        arena();
        // Ids no sound event names play as one streamed file each (10 s in the stand-in sound engine).
        run("abprotect props music add arena test:one");
        run("abprotect props music add arena test:two");
        this.game.tick(10);
        // lastIndexOf finds where the first track started, so later checks only look at events
        // after it.
        int start = this.game.sounds().lastIndexOf("play test:one (test:one, music)");
        assertTrue(start >= 0, this.game.sounds().toString());
        // After 280 more ticks the first track has ended and nothing else has started, which shows
        // the playlist waits before the next track.
        this.game.tick(280);
        assertEquals(List.of("end test:one"), this.game.sounds().subList(start + 1, this.game.sounds().size()));
        this.game.tick(30);
        // Thirty more ticks end the wait, and the second track is the last logged sound.
        assertEquals("play test:two (test:two, music)", this.game.sounds().get(this.game.sounds().size() - 1));

        // mark holds the log length, so the first event after shuffle is turned on is read at that
        // index.
        int mark = this.game.sounds().size();
        assertTrue(run("abprotect props music shuffle arena true").contains("to true"));
        this.game.tick(10);
        // Turning shuffle on stops the track that is playing.
        assertEquals("stop test:two", this.game.sounds().get(mark), this.game.sounds().toString());
        assertTrue(run("abprotect props music list arena").contains("Shuffle: Enabled"));

        run("abprotect props music remove arena test:two");
        // A second remove of the same id is refused.
        assertTrue(run("abprotect props music remove arena test:two").contains("was not configured"));
        this.game.tick(10);
        // With test:two gone, test:one is the only track left for the next play.
        assertTrue(this.game.sounds().get(this.game.sounds().size() - 1).startsWith("play test:one"), this.game.sounds().toString());
        run("abprotect props music clear arena");
        this.game.tick(10);
        // Clearing the playlist stops the remaining track.
        assertEquals("stop test:one", this.game.sounds().get(this.game.sounds().size() - 1));
        assertTrue(run("abprotect props music clear arena").contains("No music was configured"));
    }

    /**
     * Takes the player's sent packets, keeps those whose text starts with
     * ClientboundGameEventPacket, cuts that name off so only text such as "{start_raining, 0.0}"
     * remains, and clears the list, so each call returns only the packets sent since the last
     * call.
     */
    private List<String> weatherPackets() {
        List<Packet<?>> sent = this.game.player().f_8906_.sentPackets;
        String name = "ClientboundGameEventPacket";
        List<String> texts = sent.stream().map(String::valueOf).filter(s -> s.startsWith(name)).map(s -> s.substring(name.length())).toList();
        sent.clear();
        return texts;
    }

    @Test
    void rainModeSendsRainInsideAndLeavingRestoresTheLevelsWeather() {
        arena();
        BlockPos inside = new BlockPos(3, 64, 3);
        BlockPos outside = new BlockPos(40, 64, 40);
        // The first call throws away the packets sent at login and while the site was created.
        weatherPackets();
        assertTrue(run("abprotect props weather_cycle arena rain").contains("set to rain"));
        // Rain mode sends start, rain level 1 and thunder level 0 straight away; only the first
        // three packets are compared.
        assertEquals(List.of("{start_raining, 0.0}", "{rain_level_change, 1.0}", "{thunder_level_change, 0.0}"),
                weatherPackets().subList(0, 3));
        // The level's check answers true for a point inside the site and false for 40, 64, 40
        // outside it, so the mode only acts within the site.
        assertTrue(this.game.level().m_46758_(inside));
        assertFalse(this.game.level().m_46758_(outside));

        run("tp 100 64 100");
        this.game.tick(10);
        // Leaving sends the reverse triple, which puts the level's clear weather back for the
        // player.
        assertEquals(List.of("{stop_raining, 0.0}", "{rain_level_change, 0.0}", "{thunder_level_change, 0.0}"), weatherPackets());
        this.game.tick(20);
        // Twenty more ticks send nothing, so the restore is sent once and not on every tick.
        assertEquals(List.of(), weatherPackets());
    }

    @Test
    void weatherModesDecideRainChecksInsideOnlyAndUnknownModesAreRefused() {
        arena();
        BlockPos inside = new BlockPos(3, 64, 3);
        BlockPos roofed = new BlockPos(-3, 64, -3);
        // Stone at y 70 covers -3, 64, -3, a point inside the site used below for the covered
        // case.
        run("setblock -3 70 -3 stone");
        run("weather rain");
        // An unknown mode is refused, and the inside point keeps following the level's rain.
        assertTrue(run("abprotect props weather_cycle arena hail").contains("Unknown weather mode \"hail\""));
        assertTrue(this.game.level().m_46758_(inside));

        run("abprotect props weather_cycle arena no_weather");
        // no_weather makes the check false inside while the point outside still answers true.
        assertFalse(this.game.level().m_46758_(inside));
        assertTrue(this.game.level().m_46758_(new BlockPos(40, 64, 40)));
        weatherPackets();
        this.game.tick(10);
        // Once ticks run, the player inside is sent stop_raining even though the level is raining.
        assertTrue(weatherPackets().contains("{stop_raining, 0.0}"));

        run("weather clear");
        run("abprotect props weather_cycle arena thunderstorm");
        // With the level clear, thunderstorm mode sends thunder level 1 at once, without any
        // ticks.
        assertTrue(weatherPackets().contains("{thunder_level_change, 1.0}"));
        assertTrue(this.game.level().m_46758_(inside));
        // The covered point stays false under the stone, even though the open point inside is
        // true.
        assertFalse(this.game.level().m_46758_(roofed));
        assertFalse(this.game.level().m_46470_());
    }

    // What one frame drew (the host resets the record at the start of each client tick).
    private BufferBuilder outline() {
        // The builder read back after the tick holds only that frame's outline.
        this.game.tick(1);
        return Tesselator.m_85913_().m_85915_();
    }

    @Test
    void protectionViewDrawsCuboidBoundsAndIsAppliedAgainAtLogin() {
        this.game = Game.start(this.dir.resolve("world"));
        run("tp 20 60 20");
        // pos1 is taken at 20, 60, 20, and the second teleport puts pos2 at 25, 70, 28.
        run("abprotect site new_cuboid pos1 box");
        run("tp 25 70 28");
        assertTrue(run("abprotect site new_cuboid pos2").contains("box"));
        assertTrue(run("abprotect view protection true").contains("visualization: Enabled"));
        BufferBuilder drawn = outline();
        // Inclusive block bounds 20..25, 60..70, 20..28 give an outline from the low corner to the far block faces.
        assertEquals("24 vertices in 1 batches within 20.0,60.0,20.0..26.0,71.0,29.0 in colour 255,255,255,255", drawn.toString());

        this.game.stop();
        this.game = Game.start(this.dir.resolve("world"));
        // After the restart the same outline is drawn without the view command being typed again.
        assertEquals("24 vertices in 1 batches within 20.0,60.0,20.0..26.0,71.0,29.0 in colour 255,255,255,255", outline().toString());
        assertTrue(run("abprotect view protection false").contains("visualization: Disabled"));
        // Turning the view off draws zero vertices on the next frame.
        assertEquals(0, outline().vertexCount);
        this.game.stop();
        this.game = Game.start(this.dir.resolve("world"));
        // The off setting is kept as well: a restart still draws nothing.
        assertEquals(0, outline().vertexCount);
    }

    @Test
    void hudTextShowsTheSitesNumberAndLabelToOpsWhileInside() {
        this.game = Game.start(this.dir.resolve("world"));
        run("tp 100 64 100");
        // dock is made first, so it gets number 1 and arena, made next at the origin, gets number
        // 2.
        run("abprotect site new dock 5");
        run("tp 0 64 0");
        run("abprotect site new arena 10");
        // With hud_text off the HUD is empty even inside a site.
        assertEquals("", hud());
        assertTrue(run("abprotect view hud_text true").contains("HUD text: Enabled"));
        // Turning it on shows the current site at once, before any ticks.
        assertEquals("Protected Site: #2: arena", hud());
        run("tp 100 64 100");
        this.game.tick(10);
        assertEquals("Protected Site: #1: dock", hud());
        run("tp 50 64 50");
        this.game.tick(10);
        // 50, 64, 50 is in neither site: arena reaches 10 and dock, size 5 around 100, reaches
        // down to 95.
        assertEquals("", hud());
        run("tp 0 64 0");
        run("abprotect view hud_text false");
        this.game.tick(10);
        // Turning it off clears the text even while standing inside arena.
        assertEquals("", hud());
    }
}
