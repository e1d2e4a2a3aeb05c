// Stand-in for Minecraft's BlockEntity: the data a block keeps; nothing is saved to disk here.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
    public void setChanged() {
    }
}
