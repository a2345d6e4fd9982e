// Stand-in for net.minecraftforge.fml.ModList: the set of loaded mod ids, filled by the host.
package net.minecraftforge.fml;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new CopyOnWriteArraySet<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return this.loaded.contains(modId);
    }

    // Stand-in only: called by the host with the mod ids it loads.
    public void setLoadedMods(Collection<String> modIds) {
        this.loaded.clear();
        this.loaded.addAll(modIds);
    }
}
