// Stand-in for net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber: registers a @Mod.EventBusSubscriber class's
// static listeners on its bus when the current dist is among the annotation's values.
package net.minecraftforge.fml.javafmlmod;

import java.util.Arrays;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class AutomaticEventSubscriber {
    private AutomaticEventSubscriber() {
    }

    // Returns true when the class was registered.
    public static boolean inject(Class<?> subscriber) {
        Mod.EventBusSubscriber info = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
        if (info == null || !Arrays.asList(info.value()).contains(FMLEnvironment.dist)) {
            return false;
        }
        if (info.bus() == Mod.EventBusSubscriber.Bus.MOD) {
            FMLJavaModLoadingContext.get().getModEventBus().register(subscriber);
        } else {
            MinecraftForge.EVENT_BUS.register(subscriber);
        }
        return true;
    }
}
