// Stand-in for Minecraft's ServerLevel: a flat world (stone up to y 63, air above, height -64 to 319)
// whose chunks are loaded within 16 chunks of an online player.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ServerLevel extends Level {
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;
    private static final int GROUND_Y = 63;
    private static final int LOADED_CHUNK_RADIUS = 16;

    private final MinecraftServer server;
    private final Map<BlockPos, BlockState> placedBlocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, Integer> particlesByColumn = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers();
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        for (ServerPlayer player : players()) {
            if (Math.abs((player.getBlockX() >> 4) - chunkX) <= LOADED_CHUNK_RADIUS
                    && Math.abs((player.getBlockZ() >> 4) - chunkZ) <= LOADED_CHUNK_RADIUS) {
                return true;
            }
        }
        return false;
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= MIN_Y && pos.getY() < MAX_Y;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState placed = placedBlocks.get(pos);
        if (placed != null) return placed;
        boolean ground = isInWorldBounds(pos) && pos.getY() <= GROUND_Y;
        return (ground ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored: this returns one above the highest non-air block, 64 on
        // untouched ground.
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            if (!getBlockState(new BlockPos(x, y, z)).isAir()) return y + 1;
        }
        return MIN_Y;
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored and true is returned even when nothing changes, where Minecraft
        // returns false; a chest always gets a new, empty entity.
        placedBlocks.put(pos, state);
        if (state.is(Blocks.CHEST)) {
            blockEntities.put(pos, new ChestBlockEntity());
        } else {
            blockEntities.remove(pos);
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    public List<Entity> getAllEntities() {
        return entities;
    }

    public int sendParticles(ParticleOptions type, double x, double y, double z, int count,
                             double xDist, double yDist, double zDist, double speed) {
        // Particles are only tallied per column and count is echoed back; Minecraft returns how
        // many players received them.
        particlesByColumn.merge(new BlockPos((int) Math.floor(x), 0, (int) Math.floor(z)), count, Integer::sum);
        return count;
    }

    public int getParticleCount(int x, int z) {
        return particlesByColumn.getOrDefault(new BlockPos(x, 0, z), 0);
    }
}
