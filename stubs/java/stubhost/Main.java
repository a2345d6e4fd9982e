// Stand-in host: the start. Applies the mixins first, then plays a singleplayer game on a world folder, running each line of
// standard input as the player's chat command. Usage: stubhost.Main [--world DIR] [--fast] (default run/world).
package stubhost;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        // Nothing of Minecraft, Forge or the mods may load before this (a mixin target loaded earlier stays unmixed).
        MixinLauncher.boot();
        Console.run(args);
    }
}
