/*
 * Keeps a server-wide, named collection of protection-area settings profiles as saved data, so
 * settings captured from one ProtectedArea can be stored and later applied to another. get always
 * goes through the overworld's data storage when one is found, so every dimension shares one
 * instance. Profiles are keyed by their normalized title in insertion order; load rebuilds them
 * from the "profiles" list, and m_7176_ writes them back in the same order. The container's
 * mutating methods call m_77762_, but a profile's own setters do not, so edits made through a
 * stored profile reach saved data only when something else calls it, such as upsertProfile.
 */
package com.pelnera.mmnmaddon.data;

import com.pelnera.mmnmaddon.compat.MmnmCompatibility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;

public class AbilityProtectionProfilesData extends SavedData {
    /**
     * Name under which the data lives in the level's data storage; changing it would leave
     * profiles already stored under the old name unread.
     */
    private static final String IDENTIFIER = "solsmmnmaddon-ability-profiles";

    /**
     * Keys are always a profile's title, which every factory normalizes, so every lookup by user
     * input must normalize too. Insertion order is kept and m_7176_ saves in that order.
     */
    private final LinkedHashMap<String, AbilityProtectionProfile> profiles = new LinkedHashMap<>();

    /**
     * Private, so instances come only from get (as the fresh-instance factory) or from load.
     */
    private AbilityProtectionProfilesData() {
    }

    public static AbilityProtectionProfilesData get(ServerLevel level) {
        // Every level resolves to the overworld's storage so profiles are shared across
        // dimensions; if that lookup yields null, the given level's own storage is used, which
        // would hold a separate set.
        ServerLevel overworld = level.m_7654_().m_129783_();
        if (overworld == null) {
            overworld = level;
        }

        return overworld.m_8895_()
                .m_164861_(AbilityProtectionProfilesData::load, AbilityProtectionProfilesData::new, IDENTIFIER);
    }

    private static AbilityProtectionProfilesData load(CompoundTag tag) {
        AbilityProtectionProfilesData data = new AbilityProtectionProfilesData();
        // Type id 10 selects compound entries; a missing or differently typed "profiles" entry
        // gives an empty list, so load yields no profiles rather than failing.
        ListTag list = tag.m_128437_("profiles", 10);

        for (int i = 0; i < list.size(); i++) {
            CompoundTag profileTag = list.m_128728_(i);
            AbilityProtectionProfile profile = AbilityProtectionProfile.from(profileTag);
            // The key is the title after from normalizes it, so two saved entries whose titles
            // normalize alike collapse into one, with the later entry winning.
            data.profiles.put(profile.getTitle(), profile);
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();

        for (AbilityProtectionProfile profile : this.profiles.values()) {
            list.add(profile.save());
        }

        tag.m_128365_("profiles", list);
        return tag;
    }

    public Map<String, AbilityProtectionProfile> getAllProfiles() {
        // Read-only view backed by the live map: callers see later additions and removals but
        // cannot change the map through it.
        return Collections.unmodifiableMap(this.profiles);
    }

    /**
     * Normalizes the argument first, so "My Base" and "my_base" find the same profile; null
     * returns null instead of looking anything up.
     */
    public AbilityProtectionProfile getProfile(String titleOrKey) {
        if (titleOrKey == null) {
            return null;
        }

        return this.profiles.get(normalizeTitle(titleOrKey));
    }

    /**
     * Refuses to overwrite: when the title is taken it returns false and changes nothing; the
     * title is used as is, since the factories have already normalized it.
     */
    public boolean addProfile(AbilityProtectionProfile profile) {
        String key = profile.getTitle();
        if (this.profiles.containsKey(key)) {
            return false;
        }

        this.profiles.put(key, profile);
        m_77762_();
        return true;
    }

    /**
     * Replaces any profile with the same title and always calls m_77762_, so a stored profile
     * edited through its setters can be passed here to have the change recorded.
     */
    public void upsertProfile(AbilityProtectionProfile profile) {
        this.profiles.put(profile.getTitle(), profile);
        m_77762_();
    }

    public boolean removeProfile(String titleOrKey) {
        // Normalizes like getProfile; m_77762_ is called and true returned only when a profile was
        // actually removed, so an unknown title changes nothing.
        String key = normalizeTitle(titleOrKey);
        AbilityProtectionProfile removed = this.profiles.remove(key);
        if (removed != null) {
            m_77762_();
            return true;
        }
        return false;
    }

    /**
     * Example: "  My Base #2 " is trimmed and lower-cased to "my base #2", spaces become
     * "my_base_#2", the "#" becomes "_" giving "my_base__2", and runs collapse to "my_base_2".
     * Null gives an empty string, while a blank non-null input becomes "profile".
     */
    public static String normalizeTitle(String rawTitle) {
        if (rawTitle == null) {
            return "";
        }

        String normalized = rawTitle.trim().toLowerCase(Locale.ROOT);
        normalized = normalized.replace(' ', '_');
        normalized = normalized.replaceAll("[^a-z0-9_\\-]", "_");
        normalized = normalized.replaceAll("_+", "_");
        if (normalized.isEmpty()) {
            normalized = "profile";
        }

        return normalized;
    }

    /**
     * Plain copy of a ProtectedArea's settings plus a music list and a shuffle flag. Only applyTo
     * pushes values onto an area, and none of music, musicShuffle and playerBuild is applied to or
     * read from an area here.
     */
    public static class AbilityProtectionProfile {
        /**
         * Normalized by every factory and never reassigned, so it stays equal to the map key once
         * stored.
         */
        private String title;
        private int size;
        private boolean blockDestruction;
        private boolean blockRestoration;
        private boolean minedBlockDrops;
        private boolean playerBuild;
        private boolean entityDamage;
        private boolean playerDamage;
        private boolean abilitiesUse;
        private boolean statLoss;
        private boolean death;
        private boolean mobSpawns;
        private int unconsciousTime;
        private int restorationInterval;
        private int restorationAmount;
        private int restorationDistance;
        /**
         * Holds normalized, distinct sound ids, at most
         * AbilityProtectionAreaPropsData.MAX_MUSIC_TRACKS of them; loadMusic, setMusic and
         * addMusic each enforce this.
         */
        private List<String> music = new ArrayList<>();
        private boolean musicShuffle;

        /**
         * Baseline values for new profiles and, through from, for any key missing from a saved
         * tag.
         */
        public static AbilityProtectionProfile createDefault(String title) {
            AbilityProtectionProfile profile = new AbilityProtectionProfile();
            profile.title = normalizeTitle(title);
            profile.size = 10;
            profile.blockDestruction = false;
            profile.blockRestoration = false;
            profile.minedBlockDrops = true;
            profile.playerBuild = true;
            profile.entityDamage = false;
            profile.playerDamage = false;
            profile.abilitiesUse = false;
            profile.statLoss = true;
            profile.death = true;
            profile.mobSpawns = true;
            profile.unconsciousTime = 40;
            profile.restorationInterval = 20;
            profile.restorationAmount = 15;
            profile.restorationDistance = 10;
            return profile;
        }

        /**
         * Snapshot of the area's current settings; playerBuild is not read from the area and is
         * always set true.
         */
        public static AbilityProtectionProfile fromArea(String title, ProtectedArea area) {
            AbilityProtectionProfile profile = new AbilityProtectionProfile();
            profile.title = normalizeTitle(title);
            profile.size = area.getSize();
            profile.blockDestruction = area.canDestroyBlocks();
            profile.blockRestoration = area.canRestoreBlocks();
            profile.minedBlockDrops = AbilityProtectionAreaProps.isMinedBlockDropsEnabled(area);
            profile.playerBuild = true;
            profile.entityDamage = area.canHurtEntities();
            profile.playerDamage = area.canHurtPlayers();
            profile.abilitiesUse = area.canAbilitiesBeUsed();
            profile.statLoss = area.canLoseStats();
            profile.death = area.canDie();
            profile.mobSpawns = area.canMobsSpawn();
            profile.unconsciousTime = area.getUnconsciousTime();
            profile.restorationInterval = area.getRestoreInterval();
            profile.restorationAmount = area.getRestoreAmount();
            profile.restorationDistance = area.getRestoreDistance();
            return profile;
        }

        public static AbilityProtectionProfile from(CompoundTag tag) {
            // Starting from the defaults means any key absent from the tag keeps its default
            // value.
            AbilityProtectionProfile profile = createDefault(tag.m_128461_("title"));

            if (tag.m_128441_("size")) {
                // Stored numbers are clamped on load, so a hand-edited size of 0 loads as 1 and an
                // unconsciousTime of 5000 as 1200. The setters apply no such limits.
                profile.size = clamp(tag.m_128451_("size"), 1, 59999999);
            }
            if (tag.m_128441_("blockDestruction")) {
                profile.blockDestruction = tag.m_128471_("blockDestruction");
            }
            if (tag.m_128441_("blockRestoration")) {
                profile.blockRestoration = tag.m_128471_("blockRestoration");
            }
            // Absent keys read as true here, the same as the default for these two flags.
            profile.minedBlockDrops = !tag.m_128441_("minedBlockDrops") || tag.m_128471_("minedBlockDrops");
            profile.playerBuild = !tag.m_128441_("playerBuild") || tag.m_128471_("playerBuild");
            if (tag.m_128441_("entityDamage")) {
                profile.entityDamage = tag.m_128471_("entityDamage");
            }
            if (tag.m_128441_("playerDamage")) {
                profile.playerDamage = tag.m_128471_("playerDamage");
            }
            if (tag.m_128441_("abilitiesUse")) {
                profile.abilitiesUse = tag.m_128471_("abilitiesUse");
            }
            if (tag.m_128441_("statLoss")) {
                profile.statLoss = tag.m_128471_("statLoss");
            }
            if (tag.m_128441_("death")) {
                profile.death = tag.m_128471_("death");
            }
            if (tag.m_128441_("mobSpawns")) {
                profile.mobSpawns = tag.m_128471_("mobSpawns");
            }
            if (tag.m_128441_("unconsciousTime")) {
                profile.unconsciousTime = clamp(tag.m_128451_("unconsciousTime"), 0, 1200);
            }
            if (tag.m_128441_("restorationInterval")) {
                profile.restorationInterval = clamp(tag.m_128451_("restorationInterval"), 0, 1200);
            }
            if (tag.m_128441_("restorationAmount")) {
                profile.restorationAmount = clamp(tag.m_128451_("restorationAmount"), 1, 500);
            }
            if (tag.m_128441_("restorationDistance")) {
                profile.restorationDistance = clamp(tag.m_128451_("restorationDistance"), 0, 1000);
            }
            // Type id 8 selects string entries; the ids pass through loadMusic, so they are
            // normalized, de-duplicated and capped again.
            profile.music = loadMusic(tag.m_128437_("music", 8));
            // A missing key reads as false, matching a new profile's unset field.
            profile.musicShuffle = tag.m_128471_("musicShuffle");

            return profile;
        }

        private static int clamp(int value, int min, int max) {
            return Math.max(min, Math.min(max, value));
        }

        /**
         * Writes every field, so a tag saved here round-trips through from, subject to from's
         * clamping.
         */
        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("title", this.title);
            tag.m_128405_("size", this.size);
            tag.m_128379_("blockDestruction", this.blockDestruction);
            tag.m_128379_("blockRestoration", this.blockRestoration);
            tag.m_128379_("minedBlockDrops", this.minedBlockDrops);
            tag.m_128379_("playerBuild", this.playerBuild);
            tag.m_128379_("entityDamage", this.entityDamage);
            tag.m_128379_("playerDamage", this.playerDamage);
            tag.m_128379_("abilitiesUse", this.abilitiesUse);
            tag.m_128379_("statLoss", this.statLoss);
            tag.m_128379_("death", this.death);
            tag.m_128379_("mobSpawns", this.mobSpawns);
            tag.m_128405_("unconsciousTime", this.unconsciousTime);
            tag.m_128405_("restorationInterval", this.restorationInterval);
            tag.m_128405_("restorationAmount", this.restorationAmount);
            tag.m_128405_("restorationDistance", this.restorationDistance);
            ListTag musicTag = new ListTag();
            for (String soundId : this.music) {
                musicTag.add(StringTag.m_129297_(soundId));
            }
            tag.m_128365_("music", musicTag);
            tag.m_128379_("musicShuffle", this.musicShuffle);
            return tag;
        }

        /**
         * Settings go through MmnmCompatibility except size, which is set directly, and the
         * mined-drops flag. That flag goes through AbilityProtectionAreaProps and is silently
         * skipped for areas that don't implement it.
         */
        public void applyTo(ProtectedArea area) {
            area.setSize(this.size);
            MmnmCompatibility.setBlockDestruction(area, this.blockDestruction);
            MmnmCompatibility.setBlockRestoration(area, this.blockRestoration);
            AbilityProtectionAreaProps.setMinedBlockDropsEnabled(area, this.minedBlockDrops);
            MmnmCompatibility.setEntityDamage(area, this.entityDamage);
            MmnmCompatibility.setPlayerDamage(area, this.playerDamage);
            MmnmCompatibility.setAbilitiesUsage(area, this.abilitiesUse);
            MmnmCompatibility.setStatLoss(area, this.statLoss);
            MmnmCompatibility.setDeath(area, this.death);
            MmnmCompatibility.setMobSpawns(area, this.mobSpawns);
            MmnmCompatibility.setUnconsciousTime(area, this.unconsciousTime);
            MmnmCompatibility.setRestoreInterval(area, this.restorationInterval);
            MmnmCompatibility.setRestoreAmount(area, this.restorationAmount);
            MmnmCompatibility.setRestoreDistance(area, this.restorationDistance);
        }

        /**
         * Refreshes this profile in place and keeps title, playerBuild and music, whereas fromArea
         * resets playerBuild to true; the saved data is not marked changed here.
         */
        public void copyFromArea(ProtectedArea area) {
            this.size = area.getSize();
            this.blockDestruction = area.canDestroyBlocks();
            this.blockRestoration = area.canRestoreBlocks();
            this.minedBlockDrops = AbilityProtectionAreaProps.isMinedBlockDropsEnabled(area);
            this.entityDamage = area.canHurtEntities();
            this.playerDamage = area.canHurtPlayers();
            this.abilitiesUse = area.canAbilitiesBeUsed();
            this.statLoss = area.canLoseStats();
            this.death = area.canDie();
            this.mobSpawns = area.canMobsSpawn();
            this.unconsciousTime = area.getUnconsciousTime();
            this.restorationInterval = area.getRestoreInterval();
            this.restorationAmount = area.getRestoreAmount();
            this.restorationDistance = area.getRestoreDistance();
        }

        /**
         * Reading stops once the cap is reached, so extra saved tracks are dropped. Blank ids are
         * skipped, and so are duplicates after normalizing, so "A:b" and "a:b" count once.
         */
        private static List<String> loadMusic(ListTag musicTag) {
            List<String> loaded = new ArrayList<>();
            for (int i = 0; i < musicTag.size() && loaded.size() < AbilityProtectionAreaPropsData.MAX_MUSIC_TRACKS; i++) {
                String soundId = normalizeId(musicTag.m_128778_(i));
                if (!soundId.isEmpty() && !loaded.contains(soundId)) {
                    loaded.add(soundId);
                }
            }
            return loaded;
        }

        public String getTitle() {
            return this.title;
        }

        public int getSize() {
            return this.size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public boolean isBlockDestruction() {
            return this.blockDestruction;
        }

        public void setBlockDestruction(boolean blockDestruction) {
            this.blockDestruction = blockDestruction;
        }

        public boolean isBlockRestoration() {
            return this.blockRestoration;
        }

        public void setBlockRestoration(boolean blockRestoration) {
            this.blockRestoration = blockRestoration;
        }

        public boolean isMinedBlockDrops() {
            return this.minedBlockDrops;
        }

        public void setMinedBlockDrops(boolean minedBlockDrops) {
            this.minedBlockDrops = minedBlockDrops;
        }

        public boolean isPlayerBuild() {
            return this.playerBuild;
        }

        public void setPlayerBuild(boolean playerBuild) {
            this.playerBuild = playerBuild;
        }

        public boolean isEntityDamage() {
            return this.entityDamage;
        }

        public void setEntityDamage(boolean entityDamage) {
            this.entityDamage = entityDamage;
        }

        public boolean isPlayerDamage() {
            return this.playerDamage;
        }

        public void setPlayerDamage(boolean playerDamage) {
            this.playerDamage = playerDamage;
        }

        public boolean isAbilitiesUse() {
            return this.abilitiesUse;
        }

        public void setAbilitiesUse(boolean abilitiesUse) {
            this.abilitiesUse = abilitiesUse;
        }

        public boolean isStatLoss() {
            return this.statLoss;
        }

        public void setStatLoss(boolean statLoss) {
            this.statLoss = statLoss;
        }

        public boolean isDeath() {
            return this.death;
        }

        public void setDeath(boolean death) {
            this.death = death;
        }

        public boolean isMobSpawns() {
            return this.mobSpawns;
        }

        public void setMobSpawns(boolean mobSpawns) {
            this.mobSpawns = mobSpawns;
        }

        public int getUnconsciousTime() {
            return this.unconsciousTime;
        }

        public void setUnconsciousTime(int unconsciousTime) {
            this.unconsciousTime = unconsciousTime;
        }

        public int getRestorationInterval() {
            return this.restorationInterval;
        }

        public void setRestorationInterval(int restorationInterval) {
            this.restorationInterval = restorationInterval;
        }

        public int getRestorationAmount() {
            return this.restorationAmount;
        }

        public void setRestorationAmount(int restorationAmount) {
            this.restorationAmount = restorationAmount;
        }

        public int getRestorationDistance() {
            return this.restorationDistance;
        }

        public void setRestorationDistance(int restorationDistance) {
            this.restorationDistance = restorationDistance;
        }

        /**
         * Returns a copy, so editing the returned list does not change the profile.
         */
        public List<String> getMusic() {
            return new ArrayList<>(this.music);
        }

        /**
         * Replaces rather than merges: null leaves no tracks, null or blank entries are skipped,
         * and only the first distinct ids up to the cap are kept.
         */
        public void setMusic(List<String> music) {
            this.music = new ArrayList<>();
            if (music == null) {
                return;
            }
            for (String raw : music) {
                if (this.music.size() >= AbilityProtectionAreaPropsData.MAX_MUSIC_TRACKS) {
                    break;
                }
                String soundId = normalizeId(raw);
                if (!soundId.isEmpty() && !this.music.contains(soundId)) {
                    this.music.add(soundId);
                }
            }
        }

        /**
         * Returns false without change for a blank id, a duplicate or a full list.
         */
        public boolean addMusic(String soundId) {
            String normalized = normalizeId(soundId);
            if (normalized.isEmpty() || this.music.contains(normalized) || this.music.size() >= AbilityProtectionAreaPropsData.MAX_MUSIC_TRACKS) {
                return false;
            }
            return this.music.add(normalized);
        }

        public boolean removeMusic(String soundId) {
            // Matches by normalized id, so " A:B " removes "a:b".
            return this.music.remove(normalizeId(soundId));
        }

        /**
         * Reports whether anything was removed.
         */
        public boolean clearMusic() {
            boolean changed = !this.music.isEmpty();
            this.music.clear();
            return changed;
        }

        public boolean isMusicShuffle() {
            return this.musicShuffle;
        }

        public void setMusicShuffle(boolean musicShuffle) {
            this.musicShuffle = musicShuffle;
        }
    }

    /**
     * Only trims and lower-cases, so unlike normalizeTitle it keeps separators such as ":"; null
     * becomes empty, which every caller here skips.
     */
    private static String normalizeId(String id) {
        return id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
    }
}
