// Stand-in for Minecraft's BuiltInRegistries: the items, entity types and effects this world knows.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>();

    static {
        // Only these ids exist, so minecraft:emerald, creeper or glowing are unknown here, unlike
        // in Minecraft.
        ITEM.register("air", Items.AIR);
        ITEM.register("apple", new Item());
        ITEM.register("iron_ingot", new Item());
        ITEM.register("diamond", new Item());
        ENTITY_TYPE.register("zombie", new EntityType<>(LivingEntity::new));
        ENTITY_TYPE.register("skeleton", new EntityType<>(LivingEntity::new));
        MOB_EFFECT.register("strength", new MobEffect());
        MOB_EFFECT.register("speed", new MobEffect());
    }
}
