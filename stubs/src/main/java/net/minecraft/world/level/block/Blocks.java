// Stand-in for Minecraft's Blocks: the blocks of the flat world and the chest.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block("minecraft:air", false);
    public static final Block STONE = new Block("minecraft:stone", true);
    public static final Block CHEST = new Block("minecraft:chest", false);
}
