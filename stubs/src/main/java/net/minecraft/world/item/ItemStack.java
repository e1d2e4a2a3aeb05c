// Stand-in for Minecraft's ItemStack: a count of one item.
package net.minecraft.world.item;

/**
 * Count is final in this stub, unlike Minecraft's stacks, whose count changes through shrink and
 * grow.
 */
public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private final int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }
}
