// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedData: world data saved as gzip NBT {data: ..., DataVersion}
// when dirty.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import org.apache.logging.log4j.LogManager;

public abstract class SavedData {
    private boolean dirty;

    // save(tag)
    public abstract CompoundTag m_7176_(CompoundTag tag);

    // setDirty / isDirty
    public void m_77762_() { m_77760_(true); }
    public void m_77760_(boolean dirty) { this.dirty = dirty; }
    public boolean m_77764_() { return dirty; }

    // save(file)
    public void m_77757_(File file) {
        if (!dirty) return;
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        // A fixed number is written in this stub, unlike the game, which writes its current data
        // version.
        root.m_128405_("DataVersion", 3465);
        try {
            file.getParentFile().mkdirs();
            NbtIo.m_128944_(root, file);
        } catch (IOException e) {
            LogManager.getLogger("SavedData").error("Could not save data {}", this, e);
        }
        m_77760_(false);
    }
}
