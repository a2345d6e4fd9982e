// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.config.SystemConfig: MASTER_COMMAND groups MMNM's commands under /mmnm.
package xyz.pixelatedw.mineminenomi.config;

public class SystemConfig {
    public static final ConfigOption<Boolean> MASTER_COMMAND = new ConfigOption<>(true);
}
