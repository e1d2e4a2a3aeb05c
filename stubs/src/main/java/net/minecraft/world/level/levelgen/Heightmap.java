// Stand-in for Minecraft's Heightmap: which blocks a height counts; every block of the flat world blocks motion.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        MOTION_BLOCKING_NO_LEAVES
    }
}
