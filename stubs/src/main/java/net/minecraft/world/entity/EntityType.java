// Stand-in for Minecraft's EntityType: makes a mob of this type and puts it in the level.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class EntityType<T extends Entity> {
    private final BiFunction<EntityType<T>, BlockPos, T> factory;

    public EntityType(BiFunction<EntityType<T>, BlockPos, T> factory) {
        this.factory = factory;
    }

    public T spawn(ServerLevel level, ItemStack stack, ServerPlayer player, BlockPos pos,
                   MobSpawnType reason, boolean alignPosition, boolean invertY) {
        T entity = factory.apply(this, pos);
        level.addFreshEntity(entity);
        return entity;
    }
}
