// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.data.world.ProtectedAreasData: the protected areas of one level,
// kept as SavedData in that level's data storage; plain own code.
package xyz.pixelatedw.mineminenomi.data.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import xyz.pixelatedw.mineminenomi.api.protection.ProtectedArea;

public class ProtectedAreasData extends SavedData {
    private static final String IDENTIFIER = "mineminenomi-protected-areas";

    // By label, in insertion order.
    private final Map<String, ProtectedArea> areas = new LinkedHashMap<>();
    private Level level;

    public static ProtectedAreasData get(ServerLevel level) {
        ProtectedAreasData data = level.m_8895_().m_164861_(ProtectedAreasData::load, ProtectedAreasData::new, IDENTIFIER);
        data.level = level;
        return data;
    }

    public static ProtectedAreasData load(CompoundTag nbt) {
        ProtectedAreasData data = new ProtectedAreasData();
        ListTag list = nbt.m_128437_("areas", 10);
        for (int i = 0; i < list.size(); i++) {
            ProtectedArea area = new ProtectedArea();
            area.load(list.m_128728_(i));
            data.areas.put(area.getLabel(), area);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        ListTag list = new ListTag();
        for (ProtectedArea area : this.areas.values()) {
            list.add(area.save());
        }
        nbt.m_128365_("areas", list);
        return nbt;
    }

    public void addRestrictedArea(ProtectedArea area) {
        this.areas.put(area.getLabel(), area);
        this.m_77762_();
    }

    public void removeRestrictedArea(String label) {
        if (this.areas.remove(ProtectedArea.normalizeLabel(label)) != null) {
            this.m_77762_();
        }
    }

    // The area with this label (case does not matter), or null.
    public ProtectedArea getProtectedArea(String label) {
        return this.areas.get(ProtectedArea.normalizeLabel(label));
    }

    // The smallest area containing the position.
    public Optional<ProtectedArea> getProtectedArea(int x, int y, int z) {
        ProtectedArea best = null;
        for (ProtectedArea area : this.areas.values()) {
            if (area.isInside(this.level, x, y, z) && (best == null || area.getVolume() < best.getVolume())) {
                best = area;
            }
        }
        return Optional.ofNullable(best);
    }

    public Map<String, ProtectedArea> getAllRestrictions() {
        return Collections.unmodifiableMap(this.areas);
    }

    // MMNM's per-tick restoration: every area of this level gets a restoreBlocks call.
    public void restoreAll(Level level) {
        for (ProtectedArea area : new ArrayList<>(this.areas.values())) {
            area.restoreBlocks(level);
        }
    }
}
