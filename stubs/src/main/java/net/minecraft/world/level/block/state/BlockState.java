// Stand-in for Minecraft's BlockState: the block standing at a position.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public record BlockState(Block block) {
    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean isSolidRender(Level level, BlockPos pos) {
        return block.isSolidRender();
    }

    /**
     * Always empty here; Minecraft returns each block's own fluid.
     */
    public FluidState getFluidState() {
        return FluidState.EMPTY;
    }
}
