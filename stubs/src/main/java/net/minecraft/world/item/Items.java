// Stand-in for Minecraft's Items: the empty item.
package net.minecraft.world.item;

public class Items {
    public static final Item AIR = new Item();
}
