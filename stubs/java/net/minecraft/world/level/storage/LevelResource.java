// Stand-in for Minecraft's net.minecraft.world.level.storage.LevelResource: a named folder/file inside the world folder.
package net.minecraft.world.level.storage;

public class LevelResource {
    // PLAYER_DATA_DIR / LEVEL_DATA_FILE / ROOT
    public static final LevelResource f_78175_ = new LevelResource("playerdata");
    public static final LevelResource f_78176_ = new LevelResource("level.dat");
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    // getId
    public String m_78187_() { return id; }

    @Override
    public String toString() { return "/" + id; }
}
