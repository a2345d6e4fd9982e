// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.protection.BlockProtectionRule: which block states an ability
// may replace; plain own code.
package xyz.pixelatedw.mineminenomi.api.protection;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public class BlockProtectionRule {
    public static final BlockProtectionRule DEFAULT = new BlockProtectionRule(state -> true);
    public static final BlockProtectionRule AIR_ONLY = new BlockProtectionRule(BlockState::m_60795_);

    private final Predicate<BlockState> canReplace;

    public BlockProtectionRule(Predicate<BlockState> canReplace) {
        this.canReplace = canReplace;
    }

    public boolean canReplace(BlockState current) {
        return this.canReplace.test(current);
    }
}
