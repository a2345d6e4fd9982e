// Stand-in for MMNM's SDisableAbilityPacket: tells the client to show abilities of an entity as disabled (or enabled
// again); time -1 means until told otherwise. Abilities travel by id.
package xyz.pixelatedw.mineminenomi.packets.server.ability.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import xyz.pixelatedw.mineminenomi.api.abilities.Ability;
import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;
import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;
import xyz.pixelatedw.mineminenomi.data.entity.ability.AbilityCapability;
import xyz.pixelatedw.mineminenomi.init.ModAbilities;

public class SDisableAbilityPacket {
    private final int entityId;
    private final List<ResourceLocation> abilities;
    private final int time;
    private final boolean disable;

    public SDisableAbilityPacket(int entityId, Collection<IAbility> abilities, int time, boolean disable) {
        this.entityId = entityId;
        this.abilities = new ArrayList<>();
        for (IAbility ability : abilities) {
            this.abilities.add(ability.getCore().getRegistryKey());
        }
        this.time = time;
        this.disable = disable;
    }

    private SDisableAbilityPacket(int entityId, List<ResourceLocation> abilities, int time, boolean disable) {
        this.entityId = entityId;
        this.abilities = abilities;
        this.time = time;
        this.disable = disable;
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeInt(this.entityId);
        buffer.writeInt(this.abilities.size());
        for (ResourceLocation id : this.abilities) {
            buffer.m_130072_(id.toString(), 256);
        }
        buffer.writeInt(this.time);
        buffer.writeBoolean(this.disable);
    }

    public static SDisableAbilityPacket decode(FriendlyByteBuf buffer) {
        int entityId = buffer.readInt();
        int count = buffer.readInt();
        List<ResourceLocation> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ids.add(new ResourceLocation(buffer.m_130136_(256)));
        }
        return new SDisableAbilityPacket(entityId, ids, buffer.readInt(), buffer.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> this.applyOnClient());
        ctx.get().setPacketHandled(true);
    }

    private void applyOnClient() {
        // Only the local player's own abilities are shown on this client.
        LivingEntity living = Minecraft.m_91087_().f_91074_;
        if (living == null || living.m_19879_() != this.entityId) {
            return;
        }
        // The client copy of the entity's ability data mirrors the abilities named here.
        AbilityCapability.get(living).ifPresent(data -> {
            for (ResourceLocation id : this.abilities) {
                AbilityCore<?> core = ModAbilities.get(id);
                if (core != null && data.equipAbility(core) instanceof Ability ability) {
                    ability.setDisabled(this.disable);
                }
            }
        });
    }
}
