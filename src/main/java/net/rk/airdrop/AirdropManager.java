/*
 * Runs timed loot-chest airdrops in the overworld, tracks each chest until it is opened or
 * expires, and sets off a mob ambush when one is opened. The server-tick handler keeps the timing:
 * once the spawn interval passes, it places a chest at a random surface spot, fills it by a
 * weighted roll over the config loot pool and records it in the shared activeAirdrops map. The
 * same handler then prunes opened or expired entries and draws a particle column over each
 * unopened one. The right-click handler marks a tracked chest as opened, spawns mobs from the
 * weighted mob pool and announces the finder.
 */
package net.rk.airdrop;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

public class AirdropManager {
    /**
     * Holds the settings for the whole class; AirdropMod loads it once during mod construction.
     */
    private static final AirdropConfig config = new AirdropConfig();
    private static final Random RANDOM = new Random();
    /**
     * Milliseconds since the epoch; 0 means nothing has spawned yet, so the first enabled tick
     * spawns at once unless toggleSystem has set it.
     */
    private static long lastSpawnTime = 0;
    private static boolean isRunning = false;
    /**
     * Keyed by position only, so the dimension is kept in each value and checked again on
     * interaction.
     */
    public static final Map<BlockPos, ActiveAirdrop> activeAirdrops = new ConcurrentHashMap<>();
    /**
     * Red dust (RGB 1, 0.1, 0.1) at scale 2.5, shown alongside the end-rod particles in the marker
     * column.
     */
    private static final DustParticleOptions RED_DUST = new DustParticleOptions(new Vector3f(1.0f, 0.1f, 0.1f), 2.5f);

    /**
     * The interact handler sets opened, and the tick handler then removes the entry.
     */
    public static class ActiveAirdrop {
        public final BlockPos pos;
        /**
         * Wall-clock milliseconds, compared against the expiry time on every tick.
         */
        public final long spawnTime; 
        public final ResourceKey<Level> dimension;
        public boolean opened = false;

        public ActiveAirdrop(BlockPos pos, ResourceKey<Level> dimension) {
            this.pos = pos;
            this.spawnTime = System.currentTimeMillis();
            this.dimension = dimension;
        }
    }

    public static AirdropConfig getConfig() {
        return config;
    }

    /**
     * Starting resets the timer, so the first drop comes one full interval later instead of on the
     * next tick.
     */
    public static void toggleSystem(boolean start) {
        config.setEnabled(start);
        isRunning = start;
        if (start) {
            lastSpawnTime = System.currentTimeMillis();
        }
    }

    public static void registerActiveAirdrop(BlockPos pos, ServerLevel level) {
        activeAirdrops.put(pos, new ActiveAirdrop(pos, level.dimension()));
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        // Returns only when both flags are off; either one alone keeps spawning and pruning
        // active.
        if (!config.isEnabled() && !isRunning) return;

        long currentTime = System.currentTimeMillis();
        ServerLevel overworld = event.getServer().overworld();
        
        if (overworld != null) {
            // The interval is multiplied by 1000 as seconds, so 300 waits 300000 ms. The timer is
            // reset even when the spawn returns null, so a failed attempt also waits a full
            // interval.
            if (lastSpawnTime == 0 || (currentTime - lastSpawnTime) >= config.getSpawnInterval() * 1000L) {
                spawnAirdropInLevel(overworld);
                lastSpawnTime = currentTime;
            }
        }

        // ConcurrentHashMap iterators allow remove during traversal, so entries can be dropped in
        // place.
        Iterator<Map.Entry<BlockPos, ActiveAirdrop>> iterator = activeAirdrops.entrySet().iterator();
        while (iterator.hasNext()) {
            ActiveAirdrop airdrop = iterator.next().getValue();
            
            // Opened entries leave the map on the tick after opening; the chest and its remaining
            // loot stay in the world.
            if (airdrop.opened) {
                iterator.remove(); 
                continue;
            }

            if (currentTime - airdrop.spawnTime >= config.getExpiryTime() * 1000L) {
                ServerLevel airdropLevel = event.getServer().getLevel(airdrop.dimension);
                if (airdropLevel != null) {
                    // Shifting by 4 turns block coordinates into chunk coordinates (for example,
                    // -17 becomes -2), and hasChunk skips chunks that are not loaded.
                    int chunkX = airdrop.pos.getX() >> 4;
                    int chunkZ = airdrop.pos.getZ() >> 4;
                    if (airdropLevel.hasChunk(chunkX, chunkZ)) {
                        if (airdropLevel.getBlockState(airdrop.pos).is(Blocks.CHEST)) {
                            if (airdropLevel.getBlockEntity(airdrop.pos) instanceof ChestBlockEntity chestBE) {
                                // The inventory is emptied first so that nothing is left to spill
                                // out when the block is removed.
                                chestBE.clearContent(); 
                            }
                            airdropLevel.removeBlock(airdrop.pos, false); 
                        }
                    }
                }
                
                // The message is sent and the entry dropped even if the chunk was unloaded or the
                // block is no longer a chest, and in that case the block stays where it is.
                event.getServer().getPlayerList().broadcastSystemMessage(
                    Component.literal("§c[Airdrop] §fАирдроп на X=" + airdrop.pos.getX() + " Z=" + airdrop.pos.getZ() + " исчез!"), false
                );
                
                iterator.remove();
            }
        }

        updateParticles(event);
    }

    public static void onBlockInteract(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) return;
        BlockPos clickedPos = event.getPos();
        ActiveAirdrop airdrop = activeAirdrops.get(clickedPos);
        
        // The dimension check stops a click at the same coordinates in another dimension from
        // matching. The event is not cancelled, so the chest still opens normally.
        if (airdrop != null && !airdrop.opened && airdrop.dimension.equals(event.getLevel().dimension())) {
            airdrop.opened = true;
            if (event.getLevel() instanceof ServerLevel serverLevel) {
                spawnMobsAround(serverLevel, clickedPos.getX(), clickedPos.getY(), clickedPos.getZ());
                event.getEntity().sendSystemMessage(Component.literal("§c[!] Вы активировали засаду аирдропа!"));
                
                String playerName = event.getEntity().getName().getString();
                serverLevel.getServer().getPlayerList().broadcastSystemMessage(
                    Component.literal("§e[Airdrop] §fИгрок §b" + playerName + " §fнашёл и открыл аирдроп на X=" + clickedPos.getX() + " Z=" + clickedPos.getZ() + "!"), false
                );
            }
        }
    }

    /**
     * Makes 50 tries at X and Z in [-2000, 1999], using only loaded chunks. The heightmap gives
     * the first free block above the top non-leaf motion-blocking block, so spawnPos is the cell
     * where the chest goes. Returns null if every try fails.
     */
    public static BlockPos spawnAirdropInLevel(ServerLevel level) {
        for (int attempt = 0; attempt < 50; attempt++) {
            int targetX = RANDOM.nextInt(-2000, 2000);
            int targetZ = RANDOM.nextInt(-2000, 2000);
            
            if (level.hasChunk(targetX >> 4, targetZ >> 4)) {
                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, targetX, targetZ);
                BlockPos spawnPos = new BlockPos(targetX, surfaceY, targetZ);
                
                if (level.isInWorldBounds(spawnPos)) {
                    BlockPos groundPos = spawnPos.below();
                    BlockState groundState = level.getBlockState(groundPos);
                    BlockState surfaceState = level.getBlockState(spawnPos);
                    
                    // A site needs a solid, dry block beneath it and an empty, dry cell for the
                    // chest itself.
                    if (groundState.isSolidRender(level, groundPos) && groundState.getFluidState().isEmpty() &&
                        surfaceState.isAir() && surfaceState.getFluidState().isEmpty()) {
                        return executeAirdropSpawn(level, spawnPos, targetX, targetZ);
                    }
                }
            }
        }
        
        // Fallback: try once near a random player in the level
        List<ServerPlayer> players = level.players();
        // The fallback picks a random player in this level and makes one try within ±200 blocks
        // (inclusive). It checks only for solid ground beneath, not for air or fluid.
        if (!players.isEmpty()) {
            ServerPlayer player = players.get(RANDOM.nextInt(players.size()));
            int targetX = player.getBlockX() + RANDOM.nextInt(-200, 201);
            int targetZ = player.getBlockZ() + RANDOM.nextInt(-200, 201);
            
            if (level.hasChunk(targetX >> 4, targetZ >> 4)) {
                int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, targetX, targetZ);
                BlockPos spawnPos = new BlockPos(targetX, surfaceY, targetZ);
                
                if (level.isInWorldBounds(spawnPos) && level.getBlockState(spawnPos.below()).isSolidRender(level, spawnPos.below())) {
                    return executeAirdropSpawn(level, spawnPos, targetX, targetZ);
                }
            }
        }
        return null;
    }

    private static BlockPos executeAirdropSpawn(ServerLevel level, BlockPos spawnPos, int x, int z) {
        // Flag 3 updates neighbouring blocks and sends the change to clients.
        level.setBlock(spawnPos, Blocks.CHEST.defaultBlockState(), 3);
        // Only a chest that has its block entity gets filled and tracked, but the announcement
        // goes out either way.
        if (level.getBlockEntity(spawnPos) instanceof ChestBlockEntity chestBE) {
            fillChestWithLoot(chestBE);
            registerActiveAirdrop(spawnPos, level);
        }
        level.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                "§a[Airdrop] §fАирдроп упал на координаты: X=" + x + 
                " Y=" + spawnPos.getY() + " Z=" + z), false);
        return spawnPos;
    }

    private static void fillChestWithLoot(ChestBlockEntity chest) {
        List<AirdropConfig.LootItem> pool = config.getLootPool();
        if (pool.isEmpty()) return;

        chest.clearContent();
        
        // Cumulative chance -> item, for weighted random selection
        NavigableMap<Double, AirdropConfig.LootItem> weightedPool = new TreeMap<>();
        double totalChance = 0.0;
        
        for (AirdropConfig.LootItem item : pool) {
            if (item.chance > 0.0) {
                totalChance += item.chance;
                // Keys are running totals: chances 0.5, 0.3 and 0.2 give keys 0.5, 0.8 and 1.0.
                weightedPool.put(totalChance, item);
            }
        }

        if (totalChance <= 0.0 || weightedPool.isEmpty()) return;

        // Makes 3 to 8 picks. Each pick takes the next empty slot, so drawing the same item twice
        // produces two separate stacks.
        int itemsToSpawn = RANDOM.nextInt(3, 9);
        for (int i = 0; i < itemsToSpawn; i++) {
            double r = RANDOM.nextDouble() * totalChance;
            // higherEntry is strictly greater, so r = 0.65 maps to key 0.8, the second item.
            // Because r stays below the total, a match is expected.
            Map.Entry<Double, AirdropConfig.LootItem> entry = weightedPool.higherEntry(r);
            if (entry != null) {
                AirdropConfig.LootItem selectedItem = entry.getValue();
                ResourceLocation rl = ResourceLocation.parse(selectedItem.itemId);
                Optional<Item> itemOpt = BuiltInRegistries.ITEM.getOptional(rl);
                
                if (!itemOpt.isEmpty() && itemOpt.get() != Items.AIR) {
                    // The range is inclusive of maxCount. A minCount above maxCount makes nextInt
                    // throw, and a count of 0 places nothing.
                    int count = RANDOM.nextInt(selectedItem.minCount, selectedItem.maxCount + 1);
                    if (count > 0) {
                        int slot = getEmptySlot(chest);
                        if (slot != -1) {
                            chest.setItem(slot, new ItemStack(itemOpt.get(), count));
                        }
                    }
                }
            }
        }
        chest.setChanged();
    }

    /**
     * Linear scan that returns -1 when the chest is full, in which case the caller discards the
     * pick.
     */
    private static int getEmptySlot(ChestBlockEntity chest) {
        for (int i = 0; i < chest.getContainerSize(); i++) {
            if (chest.getItem(i).isEmpty()) return i;
        }
        return -1;
    }

    /**
     * One weighted roll per opening chooses a single mob entry, which spawns count mobs around the
     * chest.
     */
    private static void spawnMobsAround(ServerLevel level, int x, int y, int z) {
        List<AirdropConfig.MobEntry> pool = config.getMobPool();
        if (pool.isEmpty()) return;

        NavigableMap<Double, AirdropConfig.MobEntry> weightedPool = new TreeMap<>();
        double totalChance = 0.0;

        for (AirdropConfig.MobEntry entry : pool) {
            if (entry.chance > 0.0) {
                totalChance += entry.chance;
                weightedPool.put(totalChance, entry);
            }
        }

        if (totalChance <= 0.0 || weightedPool.isEmpty()) return;

        AirdropConfig.MobEntry selectedEntry = weightedPool.higherEntry(RANDOM.nextDouble() * totalChance).getValue();
        ResourceLocation entityRl = ResourceLocation.parse(selectedEntry.entityId);
        
        Optional<EntityType<?>> entityTypeOpt = BuiltInRegistries.ENTITY_TYPE.getOptional(entityRl);
        if (entityTypeOpt.isEmpty()) return;

        EntityType<?> entityType = entityTypeOpt.get();

        BlockPos chestPos = new BlockPos(x, y, z);
        
        for (int j = 0; j < selectedEntry.count; j++) {
            // Each mob looks for its own spot, and a null result skips that mob, so fewer than
            // count may appear.
            BlockPos spawnPos = findLocalSpawnPos(level, chestPos);
            if (spawnPos != null) {
                Entity entity = entityType.spawn(level, null, null, spawnPos, MobSpawnType.EVENT, true, false);
                
                if (entity instanceof LivingEntity livingEntity && selectedEntry.effects != null) {
                    for (AirdropConfig.EffectEntry effectEntry : selectedEntry.effects) {
                        // Each effect is rolled on its own, and a chance of 1 or more always
                        // applies.
                        if (RANDOM.nextDouble() <= effectEntry.chance) {
                            ResourceLocation effectRl = ResourceLocation.parse(effectEntry.effectId);
                            
                            Optional<MobEffect> effectOpt = BuiltInRegistries.MOB_EFFECT.getOptional(effectRl);
                            
                            if (effectOpt.isPresent()) {
                                // Duration -1 makes the effect infinite
                                MobEffectInstance effectInstance = new MobEffectInstance(
                                        BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effectOpt.get()), 
                                        -1, 
                                        effectEntry.amplifier, 
                                        false, 
                                        true); 
                                livingEntity.addEffect(effectInstance);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Tries up to 12 random columns in the 7×7 square around the chest, scanning heights from 2
     * below to 2 above, bottom first. A spot needs a solid floor and two air blocks for a
     * two-block-tall mob. The chest cell is not air, so it is never chosen.
     */
    private static BlockPos findLocalSpawnPos(ServerLevel level, BlockPos center) {
        for (int attempt = 0; attempt < 12; attempt++) {
            int targetX = center.getX() + RANDOM.nextInt(-3, 4);
            int targetZ = center.getZ() + RANDOM.nextInt(-3, 4);

            for (int yOffset = -2; yOffset <= 2; yOffset++) {
                BlockPos candidate = new BlockPos(targetX, center.getY() + yOffset, targetZ);
                BlockPos ground = candidate.below();

                if (level.isInWorldBounds(candidate)
                        && level.getBlockState(ground).isSolidRender(level, ground)
                        && level.getBlockState(candidate).isAir()
                        && level.getBlockState(candidate.above()).isAir()) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private static void updateParticles(ServerTickEvent.Post event) {
        if (activeAirdrops.isEmpty()) return;
        // Runs on one tick in 20, which is once per second at the normal 20 ticks per second.
        if (event.getServer().getTickCount() % 20 != 0) return;
        
        for (ActiveAirdrop airdrop : activeAirdrops.values()) {
            if (airdrop.opened) continue; 
            
            ServerLevel airdropLevel = event.getServer().getLevel(airdrop.dimension);
            if (airdropLevel == null) continue;
            
            int chunkX = airdrop.pos.getX() >> 4;
            int chunkZ = airdrop.pos.getZ() >> 4;
            if (!airdropLevel.hasChunk(chunkX, chunkZ)) continue;

            double x = airdrop.pos.getX() + 0.5;
            double startY = airdrop.pos.getY() + 1.0;
            double z = airdrop.pos.getZ() + 0.5;
            
            // yOffset takes the values 0, 6, …, 78, giving 14 heights with two particles at each.
            for (double yOffset = 0.0; yOffset < 80.0; yOffset += 6.0) {
                airdropLevel.sendParticles(ParticleTypes.END_ROD, x, startY + yOffset, z, 1, 0.05, 0.5, 0.05, 0.01);
                airdropLevel.sendParticles(RED_DUST, x, startY + yOffset, z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }
}
