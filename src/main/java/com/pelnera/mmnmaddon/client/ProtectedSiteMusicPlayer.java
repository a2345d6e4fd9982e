/*
 * Plays a list of sound ids as background music on the client, one track at a time with silence
 * after each. setPlaylist replaces the list. On each client tick, the next track starts once none
 * is playing and the silence countdown has run out. After the last track the order is rebuilt, and
 * reshuffled in shuffle mode. On login it reports to the server the sound ids the client knows
 * that are missing from the sound event registry. On logout, or while there is no player, it
 * clears the playlist, and on logout it also clears the HUD. Ids with no matching sound event are
 * played directly as files.
 */
package com.pelnera.mmnmaddon.client;

import com.pelnera.mmnmaddon.SolsMmnmAddon;
import com.pelnera.mmnmaddon.network.CClientSoundIdsPacket;
import com.pelnera.mmnmaddon.network.SolsMmnmAddonNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantFloat;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = SolsMmnmAddon.MOD_ID, value = Dist.CLIENT)
public final class ProtectedSiteMusicPlayer
{
    // 5 seconds of silence between tracks.
    private static final int SILENCE_TICKS = 100;

    /**
     * PLAYLIST keeps the normalized ids. PLAY_ORDER is the current pass over them, read from
     * index.
     */
    private static final List<String> PLAYLIST = new ArrayList<>();
    private static final List<String> PLAY_ORDER = new ArrayList<>();

    private static boolean shuffle;
    private static int index;
    private static int silenceTicks;
    private static SoundInstance currentSound;

    private ProtectedSiteMusicPlayer()
    {
    }

    public static void setPlaylist(List<String> tracks, boolean shuffleMode)
    {
        // Stopping first keeps the old track from playing on under the new list.
        stopCurrent();
        PLAYLIST.clear();
        PLAY_ORDER.clear();
        shuffle = shuffleMode;
        if (tracks != null)
            for (String track : tracks)
                if (track != null && !track.trim().isEmpty())
                    PLAYLIST.add(track.trim().toLowerCase());
        rebuildPlayOrder();
        // Zero silence lets the first track of a new list start on the next tick.
        silenceTicks = 0;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event)
    {
        if (event.phase != TickEvent.Phase.END)
            return;

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null)
        {
            // With no player the client is not in a world, so playback is cleared on every tick
            // until a player exists.
            setPlaylist(null, false);
            return;
        }

        if (PLAYLIST.isEmpty())
            return;

        // Nothing else runs while a track is active, so the silence countdown only begins after
        // the track ends.
        if (currentSound != null && minecraft.m_91106_().m_120403_(currentSound))
            return;

        currentSound = null;

        if (silenceTicks > 0)
        {
            silenceTicks--;
            return;
        }

        // Rebuilding after the last track makes the list loop, and with shuffle on each pass gets
        // a new order.
        if (index >= PLAY_ORDER.size())
            rebuildPlayOrder();

        playNext(minecraft);
    }

    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn event)
    {
        Minecraft minecraft = Minecraft.m_91087_();
        // Collects ids known to the client's sound manager that have no registered sound event,
        // sorted so the order is stable.
        List<String> clientOnlySounds = minecraft.m_91106_().m_120354_().stream()
                .filter(id -> !ForgeRegistries.SOUND_EVENTS.containsKey(id))
                .map(ResourceLocation::toString)
                .sorted()
                .collect(Collectors.toList());
        SolsMmnmAddonNetwork.CHANNEL.sendToServer(new CClientSoundIdsPacket(clientOnlySounds));
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event)
    {
        setPlaylist(null, false);
        ProtectedSiteHudOverlay.reset();
    }

    private static void playNext(Minecraft minecraft)
    {
        if (PLAY_ORDER.isEmpty())
            return;

        String id = PLAY_ORDER.get(index++);
        currentSound = new ResourcePackMusicSound(
                new ResourceLocation(id),
                SoundSource.MUSIC,
                1.0f,
                1.0f,
                RandomSource.m_216327_(),
                false,
                0,
                SoundInstance.Attenuation.NONE,
                0.0D,
                0.0D,
                0.0D,
                true);
        minecraft.m_91106_().m_120367_(currentSound);
        // The countdown is set when a track starts but only ticks down once it ends, which gives
        // the gap between tracks.
        silenceTicks = SILENCE_TICKS;
    }

    private static void rebuildPlayOrder()
    {
        PLAY_ORDER.clear();
        PLAY_ORDER.addAll(PLAYLIST);
        // Lists of 0 or 1 items are not shuffled.
        if (shuffle && PLAY_ORDER.size() > 1)
            Collections.shuffle(PLAY_ORDER);
        index = 0;
    }

    private static void stopCurrent()
    {
        Minecraft minecraft = Minecraft.m_91087_();
        if (currentSound != null && minecraft.m_91106_() != null)
            minecraft.m_91106_().m_120399_(currentSound);
        currentSound = null;
        silenceTicks = 0;
    }

    private static final class ResourcePackMusicSound extends SimpleSoundInstance
    {
        private ResourcePackMusicSound(ResourceLocation id, SoundSource source, float volume, float pitch, RandomSource random, boolean looping, int delay, Attenuation attenuation, double x, double y, double z, boolean relative)
        {
            super(id, source, volume, pitch, random, looping, delay, attenuation, x, y, z, relative);
        }

        /**
         * When the id resolves to no sound event, builds a one-sound event that streams the id as
         * a file, so ids missing from sound definitions still play. It also records that Sound on
         * the instance to match the fallback.
         */
        @Override
        public WeighedSoundEvents m_6775_(SoundManager manager)
        {
            WeighedSoundEvents event = super.m_6775_(manager);
            if (event != null)
                return event;

            Sound direct = new Sound(this.f_119572_.toString(), ConstantFloat.m_146458_(1.0F), ConstantFloat.m_146458_(1.0F), 1, Sound.Type.FILE, true, false, 16);
            WeighedSoundEvents fallback = new WeighedSoundEvents(this.f_119572_, null);
            fallback.m_120451_(direct);
            this.f_119570_ = direct;
            return fallback;
        }
    }

}
