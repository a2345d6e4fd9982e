// Stand-in for MMNM's xyz.pixelatedw.mineminenomi.api.abilities.components.AltModeComponent: the current mode of an
// ability with several modes.
package xyz.pixelatedw.mineminenomi.api.abilities.components;

import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public class AltModeComponent<T extends Enum<T>> {
    private final IAbility ability;
    private final T[] modes;
    private T currentMode;

    public AltModeComponent(IAbility ability, Class<T> modeClass, T defaultMode) {
        this.ability = ability;
        this.modes = modeClass.getEnumConstants();
        this.currentMode = defaultMode;
    }

    public T getCurrentMode() {
        return this.currentMode;
    }

    public void setMode(T mode) {
        this.currentMode = mode;
    }

    // Moves to the next mode, wrapping around.
    public T nextMode() {
        this.currentMode = this.modes[(this.currentMode.ordinal() + 1) % this.modes.length];
        return this.currentMode;
    }
}
