// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.init.ModNetwork: MMNM's Forge SimpleChannel and its packets.
package xyz.pixelatedw.mineminenomi.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import xyz.pixelatedw.mineminenomi.packets.server.SViewProtectionPacket;
import xyz.pixelatedw.mineminenomi.packets.server.ability.component.SDisableAbilityPacket;

public class ModNetwork {
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("mineminenomi", "main"), () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
    private static boolean initialized;

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        INSTANCE.messageBuilder(SViewProtectionPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SViewProtectionPacket::encode)
                .decoder(SViewProtectionPacket::decode)
                .consumerMainThread(SViewProtectionPacket::handle)
                .add();
        INSTANCE.messageBuilder(SDisableAbilityPacket.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SDisableAbilityPacket::encode)
                .decoder(SDisableAbilityPacket::decode)
                .consumerMainThread(SDisableAbilityPacket::handle)
                .add();
    }

    public static <MSG> void sendTo(MSG message, ServerPlayer player) {
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), message);
    }
}
