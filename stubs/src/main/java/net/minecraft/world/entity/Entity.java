// Stand-in for Minecraft's Entity: something standing at a block position.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;

public abstract class Entity {
    private final BlockPos pos;

    protected Entity(BlockPos pos) {
        this.pos = pos;
    }

    public BlockPos blockPosition() {
        return pos;
    }

    public int getBlockX() {
        return pos.getX();
    }

    public int getBlockZ() {
        return pos.getZ();
    }
}
