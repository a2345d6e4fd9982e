// Stand-in for Minecraft's net.minecraft.world.entity.decoration.Painting: a hanging painting with a variant name.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Painting extends HangingEntity {
    private String variant = "minecraft:kebab";

    public Painting(EntityType<? extends Painting> type, Level level) {
        super(type, level);
    }

    public Painting(Level level, BlockPos pos, Direction facing) {
        super(EntityType.f_20506_, level, pos, facing);
    }

    @Override
    protected ItemStack dropItem() { return new ItemStack(Items.f_42398_); }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // This stub keeps an unknown variant name as it is, whereas the game falls back to its
        // default variant.
        if (tag.m_128441_("variant")) variant = tag.m_128461_("variant");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("variant", variant);
    }
}
