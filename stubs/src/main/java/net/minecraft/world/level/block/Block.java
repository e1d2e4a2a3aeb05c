// Stand-in for Minecraft's Block: a kind of block, named, solid to render or not.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String id;
    private final boolean solidRender;
    private final BlockState defaultState = new BlockState(this);

    public Block(String id, boolean solidRender) {
        this.id = id;
        this.solidRender = solidRender;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean isSolidRender() {
        return solidRender;
    }

    @Override
    public String toString() {
        return id;
    }
}
