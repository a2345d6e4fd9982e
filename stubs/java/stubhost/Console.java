// Stand-in host: the text console of the game. Each line of standard input is a chat command of the player (a leading '/'
// optional); the game then ticks a few times. Host lines (player actions and time, not commands): "wait N" ticks N times,
// "break X Y Z" and "place X Y Z BLOCK" are the player's mouse actions, "explode X Y Z [POWER]" a TNT-like explosion;
// "#..." is a comment, an empty line ticks once; "stop" (or end of input) logs out, stops the server and saves the world.
// Ticks keep real time (20 per second) unless --fast is given.
package stubhost;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;

final class Console {
    private Console() {
    }

    static void run(String[] args) throws Exception {
        Path world = Path.of("run", "world");
        boolean fast = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--world") && i + 1 < args.length) {
                world = Path.of(args[++i]);
            } else if (args[i].equals("--fast")) {
                fast = true;
            } else {
                System.err.println("Usage: stubhost.Main [--world DIR] [--fast]");
                System.exit(2);
            }
        }
        Game game = Game.start(world, System.out::println).realTime(!fast);
        System.out.println("[game] world " + game.worldDir() + ", config " + Game.configDir(game.worldDir())
                + ", player " + Game.PLAYER_NAME + " (op level " + Game.OP_LEVEL + "). Type commands; 'stop' to quit.");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String text = line.strip();
                if (text.startsWith("#")) {
                    continue;
                }
                if (text.equals("stop") || text.equals("/stop")) {
                    break;
                }
                // Piped input is echoed, so that the output reads as a transcript.
                if (!text.isEmpty() && System.console() == null) {
                    System.out.println("> " + text);
                }
                try {
                    run(game, text);
                } catch (RuntimeException e) {
                    System.out.println("[error] " + e);
                    e.printStackTrace();
                }
            }
        } finally {
            game.stop();
            System.out.println("[game] saved " + game.worldDir());
        }
    }

    private static void run(Game game, String text) {
        String[] w = text.split("\\s+");
        if (text.isEmpty()) {
            game.tick(1);
        } else if (w[0].equals("wait") && w.length == 2 && w[1].matches("\\d+")) {
            game.tick(Integer.parseInt(w[1]));
        } else if (w[0].equals("break") && w.length == 4) {
            game.breakBlock(pos(w));
        } else if (w[0].equals("place") && w.length == 5) {
            game.placeBlock(pos(w), w[4]);
        } else if (w[0].equals("explode") && (w.length == 4 || w.length == 5)) {
            game.explode(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), w.length == 5 ? Float.parseFloat(w[4]) : 4.0F);
        } else {
            game.command(text);
        }
    }

    private static BlockPos pos(String[] w) {
        return new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
    }
}
