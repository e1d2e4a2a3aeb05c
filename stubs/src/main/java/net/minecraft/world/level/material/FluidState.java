// Stand-in for Minecraft's FluidState: the flat world holds no water or lava, so every block's fluid is empty.
package net.minecraft.world.level.material;

public class FluidState {
    public static final FluidState EMPTY = new FluidState();

    public boolean isEmpty() {
        return true;
    }
}
