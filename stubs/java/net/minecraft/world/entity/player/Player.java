// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a named living entity (the server side is ServerPlayer).
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * isCreative always gives false in this stub, whereas in the game each player type reports its own
 * game mode.
 */
public abstract class Player extends LivingEntity {
    private final String name;

    protected Player(Level level, String name, UUID uuid) {
        super(EntityType.f_20532_, level);
        this.name = name;
        this.f_19820_ = uuid;
    }

    // getScoreboardName / getName
    public String m_6302_() { return name; }

    @Override
    public Component m_7755_() { return Component.m_237113_(name); }

    // isCreative
    public boolean m_7500_() { return false; }

    @Override
    public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0F; }
}
