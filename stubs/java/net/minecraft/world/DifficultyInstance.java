// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance: the local difficulty at a place and time.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effective;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effective = base == Difficulty.PEACEFUL ? 0.0F : 0.75F + base.m_19028_() * 0.5F
                + Math.min(1.0F, Math.max(0.0F, (levelTime - 72000.0F) / 1440000.0F)) * 0.25F;
    }

    // getDifficulty / getEffectiveDifficulty / isHard
    public Difficulty m_19048_() { return base; }
    public float m_19056_() { return effective; }
    public boolean m_19049_(float threshold) { return effective > threshold; }
}
