// Stand-in for NeoForge's PlayerInteractEvent: a player right-clicking a block.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class PlayerInteractEvent extends Event {
    private final Level level;
    private final ServerPlayer player;
    private final BlockPos pos;

    protected PlayerInteractEvent(Level level, ServerPlayer player, BlockPos pos) {
        this.level = level;
        this.player = player;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public ServerPlayer getEntity() {
        return player;
    }

    public BlockPos getPos() {
        return pos;
    }

    /**
     * Not cancellable and without hand or hit result, unlike NeoForge's RightClickBlock.
     */
    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Level level, ServerPlayer player, BlockPos pos) {
            super(level, player, pos);
        }
    }
}
