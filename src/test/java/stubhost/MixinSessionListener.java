// Stand-in host: boots the mixins when a JUnit session opens, before any test class (and so any mixin target) loads.
package stubhost;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public class MixinSessionListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        MixinLauncher.boot();
    }
}
