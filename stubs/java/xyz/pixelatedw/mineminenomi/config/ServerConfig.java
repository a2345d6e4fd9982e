// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.config.ServerConfig: the server values the add-on reads.
package xyz.pixelatedw.mineminenomi.config;

public class ServerConfig {
    // Ticks a destroyed block stays gone before protected-area restoration may put it back.
    public static final ConfigOption<Integer> GLOBAL_PROTECTION_GRACE_TIME = new ConfigOption<>(100);

    public static long getGlobalProtectionGraceTime() {
        return GLOBAL_PROTECTION_GRACE_TIME.get();
    }
}
