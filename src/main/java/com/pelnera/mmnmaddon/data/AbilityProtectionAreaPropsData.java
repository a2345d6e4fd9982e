/*
 * Keeps per-zone settings for protected areas, each keyed by a zone label that is trimmed and
 * lower-cased: mined-block drops, player building, ability and entity lists, transition messages,
 * spawn rules, music, weather and a display order of zones. load rebuilds every map from NBT
 * lists, and m_7176_ writes them back under the same keys. Callers reach one instance through get.
 * Most setters normalize the label, ignore blank labels, add the zone to zoneOrder through
 * trackZoneCreation and then call m_77762_. getOrderedAreas matches zoneOrder against the areas in
 * ProtectedAreasData, dropping labels that no longer exist and appending new ones.
 */
package com.pelnera.mmnmaddon.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;
import xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData;

/**
 * Every key stored in these collections is a non-blank normalized label, so the empty-string key
 * never matches. A missing key stands for the default value of that setting.
 */
public class AbilityProtectionAreaPropsData extends SavedData
{
    /**
     * The same cap applies in loadMusic, addMusic and setMusic. Tracks past the 64th are dropped
     * on load and on set, and refused on add.
     */
    public static final int MAX_MUSIC_TRACKS = 64;
    /**
     * Name passed to m_164861_ in get, under which this data is stored and looked up.
     */
    private static final String IDENTIFIER = "solsmmnmaddon-ability-props";

    /**
     * A label with no entry reads as true in isMinedBlockDropsEnabled, so only explicit settings
     * need to be stored.
     */
    private final Map<String, Boolean> minedBlockDropsByLabel = new HashMap<>();
    /**
     * Filled on load from both "playerBuildingAllowed" and the inverted "playerMiningBlocked"
     * list, but written back only as "playerBuildingAllowed". A missing label reads as allowed.
     */
    private final Map<String, Boolean> playerBuildingByLabel = new HashMap<>();
    /**
     * Each set holds normalized ability ids. removeRule drops the label once its set is empty, and
     * saveRules skips empty sets.
     */
    private final Map<String, Set<String>> noGriefAbilitiesByLabel = new HashMap<>();
    private final Map<String, Set<String>> blacklistedAbilitiesByLabel = new HashMap<>();
    /**
     * Holds only messages with a non-blank title. Both setTransitionMessage and
     * loadTransitionMessages refuse blank titles.
     */
    private final Map<String, TransitionMessage> transitionMessagesByLabel = new HashMap<>();
    private final Map<String, Set<String>> entityBlacklistByLabel = new HashMap<>();
    private final Map<String, Set<String>> entityWhitelistByLabel = new HashMap<>();
    /**
     * Labels where every entity is refused unless it is on that label's whitelist (see
     * isEntityAllowed).
     */
    private final Set<String> entityBlacklistAllByLabel = new HashSet<>();
    /**
     * Label, then entity id, then a mutable SpawnRule. getSpawnRule and ensureSpawnRule return the
     * stored objects themselves. Edits made through SpawnRule setters do not call m_77762_, so
     * markChanged exists for that.
     */
    private final Map<String, Map<String, SpawnRule>> spawnRulesByLabel = new HashMap<>();
    /**
     * Each list is ordered, free of duplicates and no longer than MAX_MUSIC_TRACKS.
     */
    private final Map<String, List<String>> musicByLabel = new HashMap<>();
    private final Set<String> musicShuffleByLabel = new HashSet<>();
    /**
     * DEFAULT is never stored. load skips it and setWeatherMode removes the key instead, and
     * getWeatherMode returns DEFAULT for absent labels.
     */
    private final Map<String, WeatherMode> weatherModeByLabel = new HashMap<>();
    /**
     * Normalized labels with no duplicates, in the order zones were first seen. getOrderedAreas
     * both reads and rewrites this list.
     */
    private final List<String> zoneOrder = new ArrayList<>();

    /**
     * Private, so instances come only from get, through the factories handed to m_164861_, or from
     * load.
     */
    private AbilityProtectionAreaPropsData()
    {
    }

    /**
     * Resolves a ServerLevel through m_7654_().m_129783_(), falling back to the given level when
     * that is null. It then asks that level's m_8895_() for the data under IDENTIFIER, passing
     * load and the no-argument constructor as the two factories.
     */
    public static AbilityProtectionAreaPropsData get(ServerLevel level)
    {
        ServerLevel overworld = level.m_7654_().m_129783_();
        if (overworld == null)
        {
            overworld = level;
        }
        return overworld.m_8895_().m_164861_(AbilityProtectionAreaPropsData::load,
                AbilityProtectionAreaPropsData::new, IDENTIFIER);
    }

    /**
     * Builds a new instance from a saved compound. Every list reader skips entries whose label
     * normalizes to blank. When two entries share a normalized label, the later one replaces the
     * earlier one, except where noted.
     */
    private static AbilityProtectionAreaPropsData load(CompoundTag nbt)
    {
        AbilityProtectionAreaPropsData data = new AbilityProtectionAreaPropsData();
        // Same logic as loadBooleanRules, written out inline for this key.
        ListTag drops = nbt.m_128437_("minedBlockDrops", 10);
        for (int i = 0; i < drops.size(); i++)
        {
            CompoundTag entry = drops.m_128728_(i);
            String label = normalizeLabel(entry.m_128461_("label"));
            if (!label.isEmpty())
            {
                data.minedBlockDropsByLabel.put(label, entry.m_128471_("value"));
            }
        }
        // Order matters: the direct list is read first, so the inverted one only fills labels it
        // left unset. For example, "playerMiningBlocked" with label "Spawn" and value true, and no
        // direct entry, yields spawn=false.
        loadBooleanRules(nbt.m_128437_("playerBuildingAllowed", 10), data.playerBuildingByLabel);
        loadInvertedBooleanRules(nbt.m_128437_("playerMiningBlocked", 10), data.playerBuildingByLabel);
        loadRules(nbt.m_128437_("noGriefAbilities", 10), "abilities", data.noGriefAbilitiesByLabel);
        loadRules(nbt.m_128437_("blacklistedAbilities", 10), "abilities", data.blacklistedAbilitiesByLabel);
        loadTransitionMessages(nbt.m_128437_("transitionMessages", 10), data.transitionMessagesByLabel);
        loadRules(nbt.m_128437_("entityBlacklist", 10), "entities", data.entityBlacklistByLabel);
        loadRules(nbt.m_128437_("entityWhitelist", 10), "entities", data.entityWhitelistByLabel);
        // These two label sets are stored as plain string lists, not compounds, which is why they
        // are read with m_128778_ through loadLabelSet.
        loadLabelSet(nbt.m_128437_("entityBlacklistAll", 8), data.entityBlacklistAllByLabel);
        loadSpawnRules(nbt.m_128437_("entitySpawnRules", 10), data.spawnRulesByLabel);
        loadMusic(nbt.m_128437_("siteMusic", 10), data.musicByLabel);
        loadLabelSet(nbt.m_128437_("siteMusicShuffle", 8), data.musicShuffleByLabel);
        // Entries whose mode is unknown, null or "default" are skipped, so the label keeps reading
        // as DEFAULT.
        ListTag weatherModes = nbt.m_128437_("siteWeatherModes", 10);
        for (int i = 0; i < weatherModes.size(); i++)
        {
            CompoundTag entry = weatherModes.m_128728_(i);
            String label = normalizeLabel(entry.m_128461_("label"));
            WeatherMode mode = WeatherMode.fromCommand(entry.m_128461_("mode"));
            if (!label.isEmpty() && mode != null && mode != WeatherMode.DEFAULT)
            {
                data.weatherModeByLabel.put(label, mode);
            }
        }
        // The first occurrence wins. Labels "Spawn" and " spawn " collapse into one "spawn" entry
        // at the first position.
        ListTag orderList = nbt.m_128437_("zoneOrder", 8);
        for (int i = 0; i < orderList.size(); i++)
        {
            String label = normalizeLabel(orderList.m_128778_(i));
            if (!label.isEmpty() && !data.zoneOrder.contains(label))
            {
                data.zoneOrder.add(label);
            }
        }
        return data;
    }

    /**
     * Each value is read as it is stored. A later entry for the same normalized label overwrites
     * an earlier one.
     */
    private static void loadBooleanRules(ListTag list, Map<String, Boolean> target)
    {
        for (int i = 0; i < list.size(); i++)
        {
            CompoundTag entry = list.m_128728_(i);
            String label = normalizeLabel(entry.m_128461_("label"));
            if (!label.isEmpty())
            {
                target.put(label, entry.m_128471_("value"));
            }
        }
    }

    // Reads negated values, without overriding labels that already have an entry.
    private static void loadInvertedBooleanRules(ListTag list, Map<String, Boolean> target)
    {
        for (int i = 0; i < list.size(); i++)
        {
            CompoundTag entry = list.m_128728_(i);
            String label = normalizeLabel(entry.m_128461_("label"));
            if (!label.isEmpty() && !target.containsKey(label))
            {
                target.put(label, !entry.m_128471_("value"));
            }
        }
    }

    /**
     * Writes each collection under the key load reads it from. List order follows HashMap
     * iteration for everything except zoneOrder, which keeps its list order. The
     * "playerMiningBlocked" key is never written, so after one save its data lives only in
     * "playerBuildingAllowed".
     */
    @Override
    public CompoundTag m_7176_(CompoundTag nbt)
    {
        ListTag drops = new ListTag();
        for (Map.Entry<String, Boolean> entry : minedBlockDropsByLabel.entrySet())
        {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("label", entry.getKey());
            tag.m_128379_("value", entry.getValue());
            drops.add(tag);
        }
        nbt.m_128365_("minedBlockDrops", drops);
        ListTag playerBuilding = new ListTag();
        for (Map.Entry<String, Boolean> entry : playerBuildingByLabel.entrySet())
        {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("label", entry.getKey());
            tag.m_128379_("value", entry.getValue());
            playerBuilding.add(tag);
        }
        nbt.m_128365_("playerBuildingAllowed", playerBuilding);
        nbt.m_128365_("noGriefAbilities", saveRules(noGriefAbilitiesByLabel, "abilities"));
        nbt.m_128365_("blacklistedAbilities", saveRules(blacklistedAbilitiesByLabel, "abilities"));
        nbt.m_128365_("transitionMessages", saveTransitionMessages(transitionMessagesByLabel));
        nbt.m_128365_("entityBlacklist", saveRules(entityBlacklistByLabel, "entities"));
        nbt.m_128365_("entityWhitelist", saveRules(entityWhitelistByLabel, "entities"));
        nbt.m_128365_("entityBlacklistAll", saveLabelSet(entityBlacklistAllByLabel));
        nbt.m_128365_("entitySpawnRules", saveSpawnRules(spawnRulesByLabel));
        nbt.m_128365_("siteMusic", saveMusic(musicByLabel));
        nbt.m_128365_("siteMusicShuffle", saveLabelSet(musicShuffleByLabel));
        ListTag weatherModes = new ListTag();
        for (Map.Entry<String, WeatherMode> entry : weatherModeByLabel.entrySet())
        {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("label", entry.getKey());
            tag.m_128359_("mode", entry.getValue().commandValue());
            weatherModes.add(tag);
        }
        nbt.m_128365_("siteWeatherModes", weatherModes);
        ListTag orderList = new ListTag();
        for (String label : zoneOrder)
        {
            orderList.add(StringTag.m_129297_(label));
        }
        nbt.m_128365_("zoneOrder", orderList);
        return nbt;
    }

    /**
     * Normalizes each id and drops blank ones, and the HashSet removes duplicates. A label with no
     * usable ids gets no entry. A repeated label replaces the earlier set rather than merging with
     * it.
     */
    private static void loadRules(ListTag list, String listKey, Map<String, Set<String>> target)
    {
        for (int i = 0; i < list.size(); i++)
        {
            CompoundTag entry = list.m_128728_(i);
            String label = normalizeLabel(entry.m_128461_("label"));
            if (label.isEmpty())
            {
                continue;
            }
            ListTag values = entry.m_128437_(listKey, 8);
            Set<String> ids = new HashSet<>();
            for (int valueIndex = 0; valueIndex < values.size(); valueIndex++)
            {
                String id = normalizeId(values.m_128778_(valueIndex));
                if (!id.isEmpty())
                {
                    ids.add(id);
                }
            }
            if (!ids.isEmpty())
            {
                target.put(label, ids);
            }
        }
    }

    /**
     * Sets that have become empty are left out, so reloading never produces an empty entry.
     */
    private static ListTag saveRules(Map<String, Set<String>> source, String listKey)
    {
        ListTag list = new ListTag();
        for (Map.Entry<String, Set<String>> entry : source.entrySet())
        {
            if (entry.getValue().isEmpty())
            {
                continue;
            }
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("label", entry.getKey());
            ListTag values = new ListTag();
            for (String id : entry.getValue())
            {
                values.add(StringTag.m_129297_(id));
            }
            tag.m_128365_(listKey, values);
            list.add(tag);
        }
        return list;
    }

    /**
     * The title is trimmed, and a blank title skips the entry. The subtitle is trimmed and may be
     * empty. The constructor then cuts both to their maximum lengths.
     */
    private static void loadTransitionMessages(ListTag list, Map<String, TransitionMessage> target)
    {
        for (int i = 0; i < list.size(); i++)
        {
            CompoundTag entry = list.m_128728_(i);
            String label = normalizeLabel(entry.m_128461_("label"));
            String title = entry.m_128461_("title").trim();
            if (!label.isEmpty() && !title.isEmpty())
            {
                target.put(label, new TransitionMessage(title, entry.m_128461_("subtitle").trim()));
            }
        }
    }

    /**
     * Unconfigured messages (blank title) are skipped, matching what load would refuse anyway.
     */
    private static ListTag saveTransitionMessages(Map<String, TransitionMessage> source)
    {
        ListTag list = new ListTag();
        for (Map.Entry<String, TransitionMessage> entry : source.entrySet())
        {
            if (!entry.getValue().isConfigured())
            {
                continue;
            }
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("label", entry.getKey());
            tag.m_128359_("title", entry.getValue().getTitle());
            tag.m_128359_("subtitle", entry.getValue().getSubtitle());
            list.add(tag);
        }
        return list;
    }

    /**
     * Adds each normalized, non-blank label; duplicates merge in the set.
     */
    private static void loadLabelSet(ListTag list, Set<String> target)
    {
        for (int i = 0; i < list.size(); i++)
        {
            String label = normalizeLabel(list.m_128778_(i));
            if (!label.isEmpty())
            {
                target.add(label);
            }
        }
    }

    private static ListTag saveLabelSet(Set<String> source)
    {
        ListTag list = new ListTag();
        for (String label : source)
        {
            list.add(StringTag.m_129297_(label));
        }
        return list;
    }

    /**
     * One compound per label and entity pair, holding the rule's own fields next to "label" and
     * "entity". SpawnRule.load reads its fields from that same compound. A repeated pair replaces
     * the earlier rule.
     */
    private static void loadSpawnRules(ListTag list, Map<String, Map<String, SpawnRule>> target)
    {
        for (int i = 0; i < list.size(); i++)
        {
            CompoundTag entry = list.m_128728_(i);
            String label = normalizeLabel(entry.m_128461_("label"));
            String entityId = normalizeId(entry.m_128461_("entity"));
            if (!label.isEmpty() && !entityId.isEmpty())
            {
                target.computeIfAbsent(label, ignored -> new HashMap<>()).put(entityId, SpawnRule.load(entry));
            }
        }
    }

    /**
     * Flattens the nested map into one compound per rule. "label" and "entity" are added to the
     * compound that SpawnRule.save returns, so the rule's fields and its keys sit side by side.
     */
    private static ListTag saveSpawnRules(Map<String, Map<String, SpawnRule>> source)
    {
        ListTag list = new ListTag();
        for (Map.Entry<String, Map<String, SpawnRule>> siteEntry : source.entrySet())
        {
            for (Map.Entry<String, SpawnRule> ruleEntry : siteEntry.getValue().entrySet())
            {
                CompoundTag tag = ruleEntry.getValue().save();
                tag.m_128359_("label", siteEntry.getKey());
                tag.m_128359_("entity", ruleEntry.getKey());
                list.add(tag);
            }
        }
        return list;
    }

    /**
     * Keeps the first MAX_MUSIC_TRACKS distinct normalized ids. Duplicates and blanks are skipped
     * without counting toward the cap. Tracks "a", " A ", "b" become [a, b].
     */
    private static void loadMusic(ListTag list, Map<String, List<String>> target)
    {
        for (int i = 0; i < list.size(); i++)
        {
            CompoundTag entry = list.m_128728_(i);
            String label = normalizeLabel(entry.m_128461_("label"));
            if (label.isEmpty())
            {
                continue;
            }
            ListTag tracks = entry.m_128437_("tracks", 8);
            List<String> ids = new ArrayList<>();
            for (int t = 0; t < tracks.size() && ids.size() < MAX_MUSIC_TRACKS; t++)
            {
                String id = normalizeId(tracks.m_128778_(t));
                if (!id.isEmpty() && !ids.contains(id))
                {
                    ids.add(id);
                }
            }
            if (!ids.isEmpty())
            {
                target.put(label, ids);
            }
        }
    }

    /**
     * Empty lists are skipped. Track order is kept, because the list is written in sequence.
     */
    private static ListTag saveMusic(Map<String, List<String>> source)
    {
        ListTag list = new ListTag();
        for (Map.Entry<String, List<String>> entry : source.entrySet())
        {
            if (entry.getValue().isEmpty())
            {
                continue;
            }
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("label", entry.getKey());
            ListTag tracks = new ListTag();
            for (String id : entry.getValue())
            {
                tracks.add(StringTag.m_129297_(id));
            }
            tag.m_128365_("tracks", tracks);
            list.add(tag);
        }
        return list;
    }

    /**
     * Returns the areas listed in zoneOrder first, then the rest in the order worldData yields
     * them. It also rewrites zoneOrder to match. If two areas normalize to the same label, the
     * later area is kept, at the position of the first. Example: zoneOrder [b, x] with areas a and
     * b gives [b, a], and zoneOrder becomes [b, a]. m_77762_ is called only if zoneOrder changed.
     */
    public List<ProtectedArea> getOrderedAreas(ProtectedAreasData worldData)
    {
        Map<String, ProtectedArea> remainingAreas = new LinkedHashMap<>();
        for (ProtectedArea area : worldData.getAllRestrictions().values())
        {
            String key = normalizeLabel(area.getLabel());
            if (!key.isEmpty())
            {
                remainingAreas.put(key, area);
            }
        }
        List<ProtectedArea> orderedAreas = new ArrayList<>(remainingAreas.size());
        boolean changed = false;
        // Loops over a copy, because stale labels are removed from zoneOrder inside the loop.
        for (String key : new ArrayList<>(zoneOrder))
        {
            ProtectedArea area = remainingAreas.remove(key);
            if (area != null)
            {
                orderedAreas.add(area);
            }
            else
            {
                zoneOrder.remove(key);
                changed = true;
            }
        }
        // Labels left in remainingAreas were not found in zoneOrder. The set still guards against
        // adding a label twice.
        Set<String> existingKeys = new HashSet<>(zoneOrder);
        for (Map.Entry<String, ProtectedArea> entry : remainingAreas.entrySet())
        {
            orderedAreas.add(entry.getValue());
            if (existingKeys.add(entry.getKey()))
            {
                zoneOrder.add(entry.getKey());
                changed = true;
            }
        }
        if (changed)
        {
            m_77762_();
        }
        return orderedAreas;
    }

    /**
     * A blank label or one with no entry counts as enabled.
     */
    public boolean isMinedBlockDropsEnabled(String label)
    {
        String key = normalizeLabel(label);
        return key.isEmpty() || minedBlockDropsByLabel.getOrDefault(key, true);
    }

    /**
     * Blank labels are ignored. Any other label is stored, registered in zoneOrder, and m_77762_
     * is called even when the value did not change.
     */
    public void setMinedBlockDropsEnabled(String label, boolean enabled)
    {
        String key = normalizeLabel(label);
        if (key.isEmpty())
        {
            return;
        }
        minedBlockDropsByLabel.put(key, enabled);
        trackZoneCreation(key);
        m_77762_();
    }

    /**
     * Same default as drops: blank or unknown labels allow building.
     */
    public boolean isPlayerBuildingAllowed(String label)
    {
        String key = normalizeLabel(label);
        return key.isEmpty() || playerBuildingByLabel.getOrDefault(key, true);
    }

    public void setPlayerBuildingAllowed(String label, boolean allowed)
    {
        String key = normalizeLabel(label);
        if (key.isEmpty())
        {
            return;
        }
        playerBuildingByLabel.put(key, allowed);
        trackZoneCreation(key);
        m_77762_();
    }

    /**
     * Passes false, so "all" is stored as an ordinary ability id here, unlike the entity lists.
     */
    public boolean addNoGriefAbility(String label, String abilityId)
    {
        return addRule(label, abilityId, noGriefAbilitiesByLabel, false);
    }

    public boolean removeNoGriefAbility(String label, String abilityId)
    {
        return removeRule(label, abilityId, noGriefAbilitiesByLabel);
    }

    public boolean clearNoGriefAbilities(String label)
    {
        return clearRules(label, noGriefAbilitiesByLabel);
    }

    public Set<String> getNoGriefAbilities(String label)
    {
        return getRules(label, noGriefAbilitiesByLabel);
    }

    /**
     * Both the label and the id are normalized, so " Spawn " and "MOD:Fire" match stored "spawn"
     * and "mod:fire".
     */
    public boolean isNoGriefAbility(String label, String abilityId)
    {
        Set<String> rules = noGriefAbilitiesByLabel.get(normalizeLabel(label));
        return rules != null && rules.contains(normalizeId(abilityId));
    }

    public boolean addBlacklistedAbility(String label, String abilityId)
    {
        return addRule(label, abilityId, blacklistedAbilitiesByLabel, false);
    }

    public boolean removeBlacklistedAbility(String label, String abilityId)
    {
        return removeRule(label, abilityId, blacklistedAbilitiesByLabel);
    }

    public boolean clearBlacklistedAbilities(String label)
    {
        return clearRules(label, blacklistedAbilitiesByLabel);
    }

    public Set<String> getBlacklistedAbilities(String label)
    {
        return getRules(label, blacklistedAbilitiesByLabel);
    }

    public boolean isBlacklistedAbility(String label, String abilityId)
    {
        Set<String> rules = blacklistedAbilitiesByLabel.get(normalizeLabel(label));
        return rules != null && rules.contains(normalizeId(abilityId));
    }

    /**
     * Returns the shared EMPTY message when none is set. Its isConfigured() is false.
     */
    public TransitionMessage getTransitionMessage(String label)
    {
        return transitionMessagesByLabel.getOrDefault(normalizeLabel(label), TransitionMessage.EMPTY);
    }

    /**
     * A null title or subtitle counts as empty. A blank title leaves any existing message
     * untouched rather than clearing it; clearTransitionMessage does that.
     */
    public void setTransitionMessage(String label, String title, String subtitle)
    {
        String key = normalizeLabel(label);
        String cleanTitle = title == null ? "" : title.trim();
        if (key.isEmpty() || cleanTitle.isEmpty())
        {
            return;
        }
        transitionMessagesByLabel.put(key, new TransitionMessage(cleanTitle, subtitle == null ? "" : subtitle.trim()));
        trackZoneCreation(key);
        m_77762_();
    }

    /**
     * Removes only the message; the label stays in zoneOrder.
     */
    public boolean clearTransitionMessage(String label)
    {
        boolean changed = transitionMessagesByLabel.remove(normalizeLabel(label)) != null;
        if (changed)
        {
            m_77762_();
        }
        return changed;
    }

    /**
     * Returns a copy, so changing the result does not affect the stored list.
     */
    public List<String> getMusic(String label)
    {
        List<String> tracks = musicByLabel.get(normalizeLabel(label));
        return tracks == null ? new ArrayList<>() : new ArrayList<>(tracks);
    }

    /**
     * Rejects blank labels or ids. trackZoneCreation runs even when the track is refused as a
     * duplicate or past the cap, so zoneOrder can change while this returns false.
     */
    public boolean addMusic(String label, String soundId)
    {
        String key = normalizeLabel(label);
        String id = normalizeId(soundId);
        if (key.isEmpty() || id.isEmpty())
        {
            return false;
        }
        List<String> tracks = musicByLabel.computeIfAbsent(key, ignored -> new ArrayList<>());
        // The && chain runs add only after both checks pass. A list just created by
        // computeIfAbsent always takes the first id, so no empty list is left behind.
        boolean changed = !tracks.contains(id) && tracks.size() < MAX_MUSIC_TRACKS && tracks.add(id);
        trackZoneCreation(key);
        if (changed)
        {
            m_77762_();
        }
        return changed;
    }

    /**
     * Drops the label's entry once its last track is removed. A label that has no list returns
     * false without calling m_77762_.
     */
    public boolean removeMusic(String label, String soundId)
    {
        String key = normalizeLabel(label);
        List<String> tracks = musicByLabel.get(key);
        if (tracks == null)
        {
            return false;
        }
        boolean changed = tracks.remove(normalizeId(soundId));
        if (tracks.isEmpty())
        {
            musicByLabel.remove(key);
        }
        if (changed)
        {
            m_77762_();
        }
        return changed;
    }

    /**
     * Removes the whole track list for the label; m_77762_ is called only if one existed.
     */
    public boolean clearMusic(String label)
    {
        boolean changed = musicByLabel.remove(normalizeLabel(label)) != null;
        if (changed)
        {
            m_77762_();
        }
        return changed;
    }

    /**
     * Replaces the list using the same cleaning as loadMusic: normalize, skip blanks and
     * duplicates, stop at MAX_MUSIC_TRACKS. An empty result removes the entry. Only a non-empty
     * list registers the zone. m_77762_ is called in both cases.
     */
    public void setMusic(String label, List<String> tracks)
    {
        String key = normalizeLabel(label);
        if (key.isEmpty())
        {
            return;
        }
        List<String> cleaned = new ArrayList<>();
        if (tracks != null)
        {
            for (String track : tracks)
            {
                if (cleaned.size() >= MAX_MUSIC_TRACKS)
                {
                    break;
                }
                String id = normalizeId(track);
                if (!id.isEmpty() && !cleaned.contains(id))
                {
                    cleaned.add(id);
                }
            }
        }
        if (cleaned.isEmpty())
        {
            musicByLabel.remove(key);
        }
        else
        {
            musicByLabel.put(key, cleaned);
            trackZoneCreation(key);
        }
        m_77762_();
    }

    public boolean isMusicShuffle(String label)
    {
        return musicShuffleByLabel.contains(normalizeLabel(label));
    }

    /**
     * changed is true only when the set was actually altered, such as turning shuffle on for a
     * label that already had it off.
     */
    public boolean setMusicShuffle(String label, boolean shuffle)
    {
        String key = normalizeLabel(label);
        if (key.isEmpty())
        {
            return false;
        }
        boolean changed = shuffle ? musicShuffleByLabel.add(key) : musicShuffleByLabel.remove(key);
        trackZoneCreation(key);
        if (changed)
        {
            m_77762_();
        }
        return changed;
    }

    /**
     * Each constant's commandValue is the string saved in "siteWeatherModes" and matched by
     * fromCommand.
     */
    public enum WeatherMode
    {
        DEFAULT("default"),
        RAIN("rain"),
        THUNDERSTORM("thunderstorm"),
        NO_WEATHER("no_weather");

        private final String commandValue;

        WeatherMode(String commandValue)
        {
            this.commandValue = commandValue;
        }

        public String commandValue()
        {
            return this.commandValue;
        }

        /**
         * Builds a new array each call. It is written out apart from the constants, so a new
         * constant needs its string added here as well.
         */
        public static String[] commandValues()
        {
            return new String[]{"default", "rain", "thunderstorm", "no_weather"};
        }

        /**
         * Trims and lower-cases before matching, so " RAIN " gives RAIN. Null or unknown text
         * gives null. "default" returns DEFAULT, which load and setWeatherMode treat as having no
         * setting.
         */
        public static WeatherMode fromCommand(String value)
        {
            if (value == null)
            {
                return null;
            }
            String normalized = value.trim().toLowerCase(Locale.ROOT);
            for (WeatherMode mode : values())
            {
                if (mode.commandValue.equals(normalized))
                {
                    return mode;
                }
            }
            return null;
        }
    }

    /**
     * An immutable title and subtitle pair. The constructor cuts the title to 160 characters and
     * the subtitle to 220.
     */
    public static final class TransitionMessage
    {
        /**
         * Returned for labels with no message. Its blank title makes isConfigured() false.
         */
        public static final TransitionMessage EMPTY = new TransitionMessage("", "");
        private static final int MAX_TITLE_LENGTH = 160;
        private static final int MAX_SUBTITLE_LENGTH = 220;
        private final String title;
        private final String subtitle;

        public TransitionMessage(String title, String subtitle)
        {
            this.title = limit(title, MAX_TITLE_LENGTH);
            this.subtitle = limit(subtitle, MAX_SUBTITLE_LENGTH);
        }

        /**
         * Trims here because the constructor keeps whatever spacing it is given.
         */
        public boolean isConfigured()
        {
            return !this.title.trim().isEmpty();
        }

        public String getTitle()
        {
            return this.title;
        }

        public String getSubtitle()
        {
            return this.subtitle;
        }

        /**
         * Null becomes "". Longer text keeps its first maximum characters, so a 200-character
         * title is stored as its first 160.
         */
        private static String limit(String value, int maximum)
        {
            String text = value == null ? "" : value;
            return text.length() <= maximum ? text : text.substring(0, maximum);
        }
    }

    /**
     * Blank ids are allowed, and a whitelist entry overrides both blacklists. With blacklist-all
     * and whitelist {minecraft:cow} on "arena", cow is allowed and pig is refused. Without
     * blacklist-all, only listed ids are refused.
     */
    public boolean isEntityAllowed(String label, String entityId)
    {
        String id = normalizeId(entityId);
        if (id.isEmpty())
        {
            return true;
        }
        if (getEntityWhitelist(label).contains(id))
        {
            return true;
        }
        return !isEntityBlacklistAll(label) && !getEntityBlacklist(label).contains(id);
    }

    /**
     * The exact word "all" in any case, untrimmed, switches on blacklist-all instead. addRule's
     * own "all" check, made after normalization, refuses " all ", so the keyword is never stored
     * as an id.
     */
    public boolean addEntityBlacklist(String label, String entityId)
    {
        if ("all".equalsIgnoreCase(entityId))
        {
            return setEntityBlacklistAll(label, true);
        }
        return addRule(label, entityId, entityBlacklistByLabel, true);
    }

    /**
     * "all" switches blacklist-all off, mirroring addEntityBlacklist.
     */
    public boolean removeEntityBlacklist(String label, String entityId)
    {
        if ("all".equalsIgnoreCase(entityId))
        {
            return setEntityBlacklistAll(label, false);
        }
        return removeRule(label, entityId, entityBlacklistByLabel);
    }

    /**
     * Clears the id list and the blacklist-all flag together. Returns true if either existed.
     */
    public boolean clearEntityBlacklist(String label)
    {
        String key = normalizeLabel(label);
        boolean changed = clearRules(label, entityBlacklistByLabel);
        changed |= entityBlacklistAllByLabel.remove(key);
        if (changed)
        {
            m_77762_();
        }
        return changed;
    }

    /**
     * Returns a copy, so callers cannot change the stored set through it.
     */
    public Set<String> getEntityBlacklist(String label)
    {
        return getRules(label, entityBlacklistByLabel);
    }

    public boolean isEntityBlacklistAll(String label)
    {
        return entityBlacklistAllByLabel.contains(normalizeLabel(label));
    }

    /**
     * Passes true, so "all" is refused here too; there is no whitelist-all flag.
     */
    public boolean addEntityWhitelist(String label, String entityId)
    {
        return addRule(label, entityId, entityWhitelistByLabel, true);
    }

    public boolean removeEntityWhitelist(String label, String entityId)
    {
        return removeRule(label, entityId, entityWhitelistByLabel);
    }

    public boolean clearEntityWhitelist(String label)
    {
        return clearRules(label, entityWhitelistByLabel);
    }

    public Set<String> getEntityWhitelist(String label)
    {
        return getRules(label, entityWhitelistByLabel);
    }

    /**
     * Returns the stored, mutable rule or null. Changes made through its setters need markChanged
     * to reach m_77762_.
     */
    public SpawnRule getSpawnRule(String label, String entityId)
    {
        Map<String, SpawnRule> rules = spawnRulesByLabel.get(normalizeLabel(label));
        return rules == null ? null : rules.get(normalizeId(entityId));
    }

    /**
     * The map is a copy, but the SpawnRule values in it are the stored objects.
     */
    public Map<String, SpawnRule> getSpawnRules(String label)
    {
        Map<String, SpawnRule> rules = spawnRulesByLabel.get(normalizeLabel(label));
        return rules == null ? new HashMap<>() : new HashMap<>(rules);
    }

    /**
     * Returns null for a blank label or id. Otherwise it returns the existing rule, or a new rule
     * with default values, and calls m_77762_ either way.
     */
    public SpawnRule ensureSpawnRule(String label, String entityId)
    {
        String key = normalizeLabel(label);
        String id = normalizeId(entityId);
        if (key.isEmpty() || id.isEmpty())
        {
            return null;
        }
        trackZoneCreation(key);
        SpawnRule rule = spawnRulesByLabel.computeIfAbsent(key, ignored -> new HashMap<>())
                .computeIfAbsent(id, ignored -> SpawnRule.defaults());
        m_77762_();
        return rule;
    }

    /**
     * Removes the label's map once its last rule goes; m_77762_ is called only when a rule was
     * removed.
     */
    public boolean removeSpawnRule(String label, String entityId)
    {
        String key = normalizeLabel(label);
        Map<String, SpawnRule> rules = spawnRulesByLabel.get(key);
        if (rules == null)
        {
            return false;
        }
        boolean changed = rules.remove(normalizeId(entityId)) != null;
        if (rules.isEmpty())
        {
            spawnRulesByLabel.remove(key);
        }
        if (changed)
        {
            m_77762_();
        }
        return changed;
    }

    public boolean clearSpawnRules(String label)
    {
        boolean changed = spawnRulesByLabel.remove(normalizeLabel(label)) != null;
        if (changed)
        {
            m_77762_();
        }
        return changed;
    }

    public WeatherMode getWeatherMode(String label)
    {
        return weatherModeByLabel.getOrDefault(normalizeLabel(label), WeatherMode.DEFAULT);
    }

    /**
     * Null or DEFAULT removes the entry, so storage never holds DEFAULT. The zone is still
     * registered and m_77762_ is called.
     */
    public void setWeatherMode(String label, WeatherMode mode)
    {
        String key = normalizeLabel(label);
        if (key.isEmpty())
        {
            return;
        }
        if (mode == null || mode == WeatherMode.DEFAULT)
        {
            weatherModeByLabel.remove(key);
        }
        else
        {
            weatherModeByLabel.put(key, mode);
        }
        trackZoneCreation(key);
        m_77762_();
    }

    /**
     * Lets callers call m_77762_ after changing a SpawnRule obtained by reference.
     */
    public void markChanged()
    {
        m_77762_();
    }

    /**
     * Appends a normalized label to the end of zoneOrder only the first time it is seen. m_77762_
     * is called only on that first append.
     */
    public void trackZoneCreation(String label)
    {
        String key = normalizeLabel(label);
        if (key.isEmpty() || zoneOrder.contains(key))
        {
            return;
        }
        zoneOrder.add(key);
        m_77762_();
    }

    /**
     * Removes the label from every collection, including zoneOrder. Non-short-circuit |= makes
     * every remove run, and m_77762_ is called only if at least one removed something.
     */
    public void removeZone(String label)
    {
        String key = normalizeLabel(label);
        if (key.isEmpty())
        {
            return;
        }
        boolean removed = minedBlockDropsByLabel.remove(key) != null;
        removed |= playerBuildingByLabel.remove(key) != null;
        removed |= noGriefAbilitiesByLabel.remove(key) != null;
        removed |= blacklistedAbilitiesByLabel.remove(key) != null;
        removed |= transitionMessagesByLabel.remove(key) != null;
        removed |= entityBlacklistByLabel.remove(key) != null;
        removed |= entityWhitelistByLabel.remove(key) != null;
        removed |= entityBlacklistAllByLabel.remove(key);
        removed |= spawnRulesByLabel.remove(key) != null;
        removed |= musicByLabel.remove(key) != null;
        removed |= musicShuffleByLabel.remove(key);
        removed |= weatherModeByLabel.remove(key) != null;
        removed |= zoneOrder.remove(key);
        if (removed)
        {
            m_77762_();
        }
    }

    /**
     * Moves every setting from oldKey to newKey. Drops and building are always written to newKey,
     * as the old value or true, so they overwrite newKey's own values. The other settings move
     * only when oldKey had one, leaving newKey's existing value in place otherwise. Example: old
     * has no weather and new has RAIN, so RAIN stays.
     */
    public void renameZone(String oldLabel, String newLabel)
    {
        String oldKey = normalizeLabel(oldLabel);
        String newKey = normalizeLabel(newLabel);
        if (oldKey.isEmpty() || newKey.isEmpty() || oldKey.equals(newKey))
        {
            return;
        }
        boolean dropsEnabled = minedBlockDropsByLabel.getOrDefault(oldKey, true);
        minedBlockDropsByLabel.remove(oldKey);
        minedBlockDropsByLabel.put(newKey, dropsEnabled);
        boolean buildingAllowed = playerBuildingByLabel.getOrDefault(oldKey, true);
        playerBuildingByLabel.remove(oldKey);
        playerBuildingByLabel.put(newKey, buildingAllowed);
        moveRules(oldKey, newKey, noGriefAbilitiesByLabel);
        moveRules(oldKey, newKey, blacklistedAbilitiesByLabel);
        moveValue(oldKey, newKey, transitionMessagesByLabel);
        moveRules(oldKey, newKey, entityBlacklistByLabel);
        moveRules(oldKey, newKey, entityWhitelistByLabel);
        if (entityBlacklistAllByLabel.remove(oldKey))
        {
            entityBlacklistAllByLabel.add(newKey);
        }
        moveValue(oldKey, newKey, spawnRulesByLabel);
        moveValue(oldKey, newKey, musicByLabel);
        if (musicShuffleByLabel.remove(oldKey))
        {
            musicShuffleByLabel.add(newKey);
        }
        moveValue(oldKey, newKey, weatherModeByLabel);
        // A renamed zone keeps its position in the order, and an older entry of newKey goes.
        int orderIndex = zoneOrder.indexOf(oldKey);
        if (orderIndex >= 0)
        {
            // Removing newKey first can shift oldKey's position. With [new, old], removing new
            // leaves old at index 0, not 1, so the index is looked up again instead of using
            // orderIndex.
            zoneOrder.remove(newKey);
            zoneOrder.set(zoneOrder.indexOf(oldKey), newKey);
        }
        else if (!zoneOrder.contains(newKey))
        {
            // When oldKey was not tracked, newKey is appended unless it is already listed.
            zoneOrder.add(newKey);
        }
        m_77762_();
    }

    /**
     * Only enabling registers the zone in zoneOrder. Disabling never adds a label to it.
     */
    private boolean setEntityBlacklistAll(String label, boolean enabled)
    {
        String key = normalizeLabel(label);
        if (key.isEmpty())
        {
            return false;
        }
        boolean changed = enabled ? entityBlacklistAllByLabel.add(key) : entityBlacklistAllByLabel.remove(key);
        if (enabled)
        {
            trackZoneCreation(key);
        }
        if (changed)
        {
            m_77762_();
        }
        return changed;
    }

    /**
     * Normalizes the label and id and refuses blank values. It also refuses "all" when
     * rejectAllKeyword is set. Registering a new zone counts as a change, so adding an id that is
     * already present still returns true when the label was missing from zoneOrder.
     */
    private boolean addRule(String label, String id, Map<String, Set<String>> target, boolean rejectAllKeyword)
    {
        String key = normalizeLabel(label);
        String normalizedId = normalizeId(id);
        if (key.isEmpty() || normalizedId.isEmpty() || (rejectAllKeyword && "all".equals(normalizedId)))
        {
            return false;
        }
        Set<String> values = target.computeIfAbsent(key, ignored -> new HashSet<>());
        boolean changed = values.add(normalizedId);
        if (!zoneOrder.contains(key))
        {
            zoneOrder.add(key);
            changed = true;
        }
        if (changed)
        {
            m_77762_();
        }
        return changed;
    }

    /**
     * Removes one normalized id and drops the label's set once it is empty, so no empty sets stay
     * stored.
     */
    private boolean removeRule(String label, String id, Map<String, Set<String>> target)
    {
        String key = normalizeLabel(label);
        Set<String> values = target.get(key);
        if (values == null)
        {
            return false;
        }
        boolean changed = values.remove(normalizeId(id));
        if (values.isEmpty())
        {
            target.remove(key);
        }
        if (changed)
        {
            m_77762_();
        }
        return changed;
    }

    /**
     * Drops the label's whole set. Returns whether one existed.
     */
    private boolean clearRules(String label, Map<String, Set<String>> target)
    {
        boolean changed = target.remove(normalizeLabel(label)) != null;
        if (changed)
        {
            m_77762_();
        }
        return changed;
    }

    /**
     * Returns a new set each call, empty when the label has none.
     */
    private static Set<String> getRules(String label, Map<String, Set<String>> target)
    {
        Set<String> values = target.get(normalizeLabel(label));
        return values == null ? new HashSet<>() : new HashSet<>(values);
    }

    /**
     * An empty or missing set is not carried over, and newKey keeps its own set in that case.
     */
    private static void moveRules(String oldKey, String newKey, Map<String, Set<String>> target)
    {
        Set<String> moved = target.remove(oldKey);
        if (moved != null && !moved.isEmpty())
        {
            target.put(newKey, moved);
        }
    }

    /**
     * Moves any non-null value. When oldKey has no value, newKey keeps what it had.
     */
    private static <T> void moveValue(String oldKey, String newKey, Map<String, T> target)
    {
        T moved = target.remove(oldKey);
        if (moved != null)
        {
            target.put(newKey, moved);
        }
    }

    /**
     * Null becomes "". " Spawn " becomes "spawn". Locale.ROOT keeps the lower-casing independent
     * of the default locale.
     */
    private static String normalizeLabel(String label)
    {
        return label == null ? "" : label.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The same rule as labels, so ids match regardless of case and surrounding spaces.
     */
    private static String normalizeId(String id)
    {
        return id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Mutable spawn settings for one entity in one zone, starting from the field defaults below.
     * The numeric setters and load clamp values to the same ranges.
     */
    public static final class SpawnRule
    {
        private boolean enabled = true;
        private int intervalTicks = 600;
        private int chancePercent = 35;
        private int minPack = 1;
        private int maxPack = 3;
        private int cap = 8;
        private String placement = "natural";
        private boolean persistent = true;
        private int despawnTicks = 0;
        /**
         * Stored and saved as given, with no range check, unlike the other numbers.
         */
        private long nextAttemptTick = 0L;

        public static SpawnRule defaults()
        {
            return new SpawnRule();
        }

        /**
         * Starts from defaults and overwrites only the keys present. Missing "enabled" or
         * "persistent" reads as true, and an unknown placement falls back to "natural".
         */
        public static SpawnRule load(CompoundTag tag)
        {
            SpawnRule rule = defaults();
            rule.enabled = !tag.m_128441_("enabled") || tag.m_128471_("enabled");
            if (tag.m_128441_("intervalTicks"))
            {
                rule.intervalTicks = clamp(tag.m_128451_("intervalTicks"), 20, 72000);
            }
            if (tag.m_128441_("chancePercent"))
            {
                rule.chancePercent = clamp(tag.m_128451_("chancePercent"), 0, 100);
            }
            if (tag.m_128441_("minPack"))
            {
                rule.minPack = clamp(tag.m_128451_("minPack"), 1, 64);
            }
            if (tag.m_128441_("maxPack"))
            {
                // minPack is read first so maxPack can be clamped to at least it: minPack 5 with
                // maxPack 2 loads as 5-5.
                rule.maxPack = clamp(tag.m_128451_("maxPack"), rule.minPack, 64);
            }
            if (tag.m_128441_("cap"))
            {
                rule.cap = clamp(tag.m_128451_("cap"), 0, 512);
            }
            String placement = tag.m_128461_("placement").trim().toLowerCase(Locale.ROOT);
            rule.placement = isPlacement(placement) ? placement : "natural";
            rule.persistent = !tag.m_128441_("persistent") || tag.m_128471_("persistent");
            if (tag.m_128441_("despawnTicks"))
            {
                rule.despawnTicks = clamp(tag.m_128451_("despawnTicks"), 0, 1728000);
            }
            if (tag.m_128441_("nextAttemptTick"))
            {
                rule.nextAttemptTick = tag.m_128454_("nextAttemptTick");
            }
            return rule;
        }

        /**
         * Writes every field, including nextAttemptTick, under the names load reads.
         */
        public CompoundTag save()
        {
            CompoundTag tag = new CompoundTag();
            tag.m_128379_("enabled", enabled);
            tag.m_128405_("intervalTicks", intervalTicks);
            tag.m_128405_("chancePercent", chancePercent);
            tag.m_128405_("minPack", minPack);
            tag.m_128405_("maxPack", maxPack);
            tag.m_128405_("cap", cap);
            tag.m_128359_("placement", placement);
            tag.m_128379_("persistent", persistent);
            tag.m_128405_("despawnTicks", despawnTicks);
            tag.m_128356_("nextAttemptTick", nextAttemptTick);
            return tag;
        }

        public boolean isEnabled()
        {
            return this.enabled;
        }

        public void setEnabled(boolean enabled)
        {
            this.enabled = enabled;
        }

        public int getIntervalTicks()
        {
            return this.intervalTicks;
        }

        /**
         * Clamped to 20 through 72000, the same range load applies.
         */
        public void setIntervalTicks(int intervalTicks)
        {
            this.intervalTicks = clamp(intervalTicks, 20, 72000);
        }

        public int getChancePercent()
        {
            return this.chancePercent;
        }

        public void setChancePercent(int chancePercent)
        {
            this.chancePercent = clamp(chancePercent, 0, 100);
        }

        public int getMinPack()
        {
            return this.minPack;
        }

        public int getMaxPack()
        {
            return this.maxPack;
        }

        /**
         * minPack is clamped to 1 through 64, then maxPack is raised to at least minPack and
         * capped at 64. setPack(10, 4) gives 10-10, and setPack(0, 100) gives 1-64.
         */
        public void setPack(int minPack, int maxPack)
        {
            this.minPack = clamp(minPack, 1, 64);
            this.maxPack = clamp(Math.max(maxPack, this.minPack), this.minPack, 64);
        }

        public int getCap()
        {
            return this.cap;
        }

        /**
         * Clamped to 0 through 512, so setCap(5000) stores 512.
         */
        public void setCap(int cap)
        {
            this.cap = clamp(cap, 0, 512);
        }

        public String getPlacement()
        {
            return this.placement;
        }

        /**
         * Normalizes, then accepts only the four names in isPlacement. Anything else returns false
         * and leaves the placement unchanged.
         */
        public boolean setPlacement(String placement)
        {
            String normalized = placement == null ? "" : placement.trim().toLowerCase(Locale.ROOT);
            if (!isPlacement(normalized))
            {
                return false;
            }
            this.placement = normalized;
            return true;
        }

        public boolean isPersistent()
        {
            return this.persistent;
        }

        public void setPersistent(boolean persistent)
        {
            this.persistent = persistent;
        }

        public int getDespawnTicks()
        {
            return this.despawnTicks;
        }

        /**
         * Clamped to 0 through 1728000, the same range load applies.
         */
        public void setDespawnTicks(int despawnTicks)
        {
            this.despawnTicks = clamp(despawnTicks, 0, 1728000);
        }

        public long getNextAttemptTick()
        {
            return this.nextAttemptTick;
        }

        public void setNextAttemptTick(long nextAttemptTick)
        {
            this.nextAttemptTick = nextAttemptTick;
        }

        /**
         * Builds a one-line summary. nextAttemptTick is not included.
         */
        public String describe()
        {
            return "enabled=" + this.enabled
                    + ", interval=" + this.intervalTicks
                    + ", chance=" + this.chancePercent + '%'
                    + ", pack=" + this.minPack + '-' + this.maxPack
                    + ", cap=" + this.cap
                    + ", placement=" + this.placement
                    + ", persistent=" + this.persistent
                    + ", despawn_after=" + this.despawnTicks;
        }

        /**
         * An exact, case-sensitive match, so callers must trim and lower-case first, as load and
         * setPlacement do.
         */
        public static boolean isPlacement(String placement)
        {
            return "natural".equals(placement) || "surface".equals(placement) || "water".equals(placement) || "air".equals(placement);
        }

        /**
         * Caps at max, then raises to min, so min wins if it exceeds max. clamp(-5, 0, 100) gives
         * 0.
         */
        private static int clamp(int value, int min, int max)
        {
            return Math.max(min, Math.min(max, value));
        }
    }
}
