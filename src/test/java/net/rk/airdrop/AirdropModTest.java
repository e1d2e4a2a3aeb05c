/*
 * Exercises the airdrop mod end to end: loadMod builds the mod once with no config file, keeps the
 * text it wrote and posts the command event into one shared dispatcher. Before each test newWorld
 * switches the manager off, drops its tracked airdrops and builds a fresh server whose only
 * player, Steve, stands at 0 64 0. Tests act through operator console lines, config rewrites with
 * a reload, right-click events and server ticks, then check blocks, chest contents, mobs and the
 * replies and player messages gathered. The file and the loaded config carry over, so a test that
 * depends on settings writes its own.
 */
package net.rk.airdrop;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AirdropModTest {
    /**
     * Tests overwrite this file in place, and nothing deletes it between them.
     */
    private static final Path CONFIG = FMLPaths.CONFIGDIR.get().resolve("airdrop_byauthor.json");
    private static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();
    /**
     * Captured before any test can overwrite the file, for the defaults check.
     */
    private static String fileWrittenAtLoad;

    /**
     * Replies to console lines in order; lastSpawn reads the newest.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Steve's incoming messages in order; asserts mostly read the newest.
     */
    private final List<String> told = new ArrayList<>();
    private ServerPlayer steve;
    private MinecraftServer server;

    @BeforeAll
    static void loadMod() throws Exception {
        // Without a file the mod has to write its defaults, which is the path being checked.
        Files.deleteIfExists(CONFIG);
        new AirdropMod(BusBuilder.builder().build());
        fileWrittenAtLoad = Files.readString(CONFIG);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(DISPATCHER));
    }

    @BeforeEach
    void newWorld() {
        // The manager's flag and drop map are static, so without this reset a drop or an on switch
        // from one test would carry into the next.
        AirdropManager.toggleSystem(false);
        AirdropManager.activeAirdrops.clear();
        // Standing on the flat ground, he keeps the chunks round the origin loaded, which the
        // spawn search needs.
        steve = new ServerPlayer("Steve", new BlockPos(0, 64, 0), c -> told.add(c.getString()));
        // A mutable list, so a test can take Steve offline by clearing it.
        server = new MinecraftServer(new ArrayList<>(List.of(steve)));
    }

    private int console(String line) throws CommandSyntaxException {
        // Level 4 passes every permission check; the command's result is returned, such as 1 after
        // a placed drop.
        return DISPATCHER.execute(line, new CommandSourceStack(server.overworld(), 4, c -> answers.add(c.getString())));
    }

    private void writeConfig(String json) throws Exception {
        // Quotes are swapped so JSON fits in Java strings: {'spawnInterval': 0} is written as
        // {"spawnInterval": 0}; the reload reply lands in answers.
        Files.writeString(CONFIG, json.replace('\'', '"'));
        console("airdrop reload");
    }

    private BlockPos lastSpawn() {
        // The greedy .* picks the last X= Y= Z= triple of the newest answer: one ending in X=12
        // Y=64 Z=-5 gives 12, 64 and -5; with no triple the text stays whole and parsing throws.
        String[] xyz = answers.get(answers.size() - 1).replaceAll(".*X=(-?\\d+) Y=(-?\\d+) Z=(-?\\d+).*", "$1 $2 $3").split(" ");
        return new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
    }

    private List<String> chestItems(BlockPos pos) {
        // A missing block entity fails on null and any other kind on the cast, either way failing
        // the test.
        ChestBlockEntity chest = (ChestBlockEntity) server.overworld().getBlockEntity(pos);
        List<String> stacks = new ArrayList<>();
        for (int slot = 0; slot < chest.getContainerSize(); slot++) {
            ItemStack stack = chest.getItem(slot);
            // Each non-empty slot becomes id x count, such as minecraft:diamond x2, so asserts
            // compare plain strings.
            if (!stack.isEmpty()) stacks.add(BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount());
        }
        return stacks;
    }

    private void click(BlockPos pos) {
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(server.overworld(), steve, pos));
    }

    private List<LivingEntity> mobs() {
        // The cast assumes the level holds only living entities.
        return server.overworld().getAllEntities().stream().map(entity -> (LivingEntity) entity).toList();
    }

    private static String id(LivingEntity mob) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString();
    }

    @Test
    void modLoadWritesDefaultsThenOnlyReadsAnExistingFile() throws Exception {
        // Read back with Gson so the defaults are checked as values, not as text.
        AirdropConfig defaults = new Gson().fromJson(fileWrittenAtLoad, AirdropConfig.class);
        assertEquals(3, defaults.getLootPool().size());
        assertEquals("minecraft:zombie", defaults.getMobPool().get(0).entityId);
        assertEquals(2, defaults.getMobPool().get(0).effects.size());
        assertEquals("minecraft:skeleton", defaults.getMobPool().get(1).entityId);
        assertEquals(List.of(180, 300, false), List.of(defaults.getSpawnInterval(), defaults.getExpiryTime(), defaults.isEnabled()));

        // Null pools must load as empty lists with the other defaults kept, and loading an
        // existing file must leave its text as it was.
        String json = "{\"lootPool\": null, \"mobPool\": null}";
        Files.writeString(CONFIG, json);
        AirdropConfig config = new AirdropConfig();
        config.loadConfig();
        assertTrue(config.getLootPool().isEmpty());
        assertTrue(config.getMobPool().isEmpty());
        assertEquals(List.of(180, 300, false), List.of(config.getSpawnInterval(), config.getExpiryTime(), config.isEnabled()));
        assertEquals(json, Files.readString(CONFIG));
    }

    @Test
    void spawnPlacesAFilledTrackedChestAndAnswersItsSpot() throws Exception {
        // A single diamond entry at chance 1 with min and max 2 makes every stack two diamonds, so
        // only the number of stacks varies.
        writeConfig("{'lootPool': [{'itemId': 'minecraft:diamond', 'chance': 1.0, 'minCount': 2, 'maxCount': 2}]}");
        assertEquals(1, console("airdrop spawn"));
        BlockPos pos = lastSpawn();
        assertTrue(server.overworld().getBlockState(pos).is(Blocks.CHEST));
        List<String> stacks = chestItems(pos);
        assertTrue(stacks.size() >= 3 && stacks.size() <= 8, "3 to 8 rolls, got " + stacks);
        assertTrue(stacks.stream().allMatch("minecraft:diamond x2"::equals), stacks.toString());
        assertTrue(AirdropManager.activeAirdrops.containsKey(pos));
        // Steve is told the same coordinates the console got.
        assertTrue(told.get(told.size() - 1).contains("X=" + pos.getX() + " Y=" + pos.getY() + " Z=" + pos.getZ()));

        assertEquals(1, console("airdrop"), "a bare /airdrop spawns too");

        // With the player list empty no chunk counts as loaded, so no spot is found and the
        // command returns 0.
        server.getPlayerList().getPlayers().clear();
        answers.clear();
        assertEquals(0, console("airdrop spawn"), "with nobody online no chunk is loaded");
        assertTrue(answers.get(0).contains("Не удалось найти безопасное место"));
    }

    @Test
    void onAndOffAnswerAndSetTheFlag() throws Exception {
        console("airdrop on");
        assertTrue(AirdropManager.getConfig().isEnabled());
        assertTrue(answers.get(0).contains("включена"));
        console("airdrop off");
        assertFalse(AirdropManager.getConfig().isEnabled());
        assertTrue(answers.get(1).contains("отключена"));
    }

    @Test
    void reloadRereadsTheFileAndABrokenFileChangesNothing() throws Exception {
        // Two non-default values, so the failed reloads below can be seen to keep them.
        writeConfig("{'spawnInterval': 42, 'expiryTime': 7}");
        assertTrue(answers.get(answers.size() - 1).contains("перечитана"));
        assertEquals(42, AirdropManager.getConfig().getSpawnInterval());

        // Truncated JSON: the reply reports an error and the old settings stay.
        writeConfig("{'spawnInterval': 99, ");
        assertTrue(answers.get(answers.size() - 1).contains("Ошибка"));
        writeConfig("");
        assertEquals(42, AirdropManager.getConfig().getSpawnInterval());
        assertEquals(7, AirdropManager.getConfig().getExpiryTime());
    }

    @Test
    void aPlayerBelowLevelTwoIsRefusedEverySubcommand() {
        // Level 0 with replies going to Steve, as for an ordinary player.
        CommandSourceStack player = new CommandSourceStack(server.overworld(), 0, steve::sendSystemMessage);
        for (String line : List.of("airdrop", "airdrop spawn", "airdrop on", "airdrop off", "airdrop reload")) {
            // At level 0 no airdrop node is visible to the source, so each line throws before any
            // command body runs.
            assertThrows(CommandSyntaxException.class, () -> DISPATCHER.execute(line, player), line);
        }
        assertFalse(AirdropManager.getConfig().isEnabled());
        assertTrue(AirdropManager.activeAirdrops.isEmpty());
    }

    @Test
    void timedDropsFallWhileOnAndStopWhenOff() throws Exception {
        // With interval 0 one tick while on is enough for a drop to fall.
        writeConfig("{'spawnInterval': 0}");
        console("airdrop on");
        server.tickServer();
        assertEquals(1, AirdropManager.activeAirdrops.size());
        console("airdrop off");
        // Ticks while off add no drop, and the one placed earlier stays tracked.
        server.tickServer();
        server.tickServer();
        assertEquals(1, AirdropManager.activeAirdrops.size());
    }

    @Test
    void unopenedDropsExpireAndOpenedOnesOnlyLeaveTracking() throws Exception {
        // Interval 1000 keeps timed drops out of the way, and expiry 0 lets the next tick expire
        // an unopened drop.
        writeConfig("{'spawnInterval': 1000, 'expiryTime': 0, 'lootPool': "
                + "[{'itemId': 'minecraft:apple', 'chance': 1.0, 'minCount': 1, 'maxCount': 1}]}");
        console("airdrop on");
        console("airdrop spawn");
        BlockPos unopened = lastSpawn();
        server.tickServer();
        // Block and chest entity both go, and Steve is told the vanished drop's X and Z.
        assertTrue(server.overworld().getBlockState(unopened).isAir());
        assertNull(server.overworld().getBlockEntity(unopened));
        assertTrue(told.get(told.size() - 1).contains("X=" + unopened.getX() + " Z=" + unopened.getZ() + " исчез"));

        console("airdrop spawn");
        BlockPos opened = lastSpawn();
        // The click marks the drop opened; the tick then stops tracking it but leaves the chest
        // and its apples.
        click(opened);
        server.tickServer();
        assertTrue(server.overworld().getBlockState(opened).is(Blocks.CHEST));
        assertFalse(chestItems(opened).isEmpty());
        assertTrue(AirdropManager.activeAirdrops.isEmpty());
    }

    @Test
    void theBeamRisesEveryTwentyTicks() throws Exception {
        writeConfig("{'spawnInterval': 1000}");
        console("airdrop on");
        console("airdrop spawn");
        BlockPos pos = lastSpawn();
        // Ticks 1 to 19 send nothing into the drop's column; the twentieth sends 28, counted by x
        // and z whatever their height.
        for (int tick = 1; tick < 20; tick++) server.tickServer();
        assertEquals(0, server.overworld().getParticleCount(pos.getX(), pos.getZ()));
        server.tickServer();
        assertEquals(28, server.overworld().getParticleCount(pos.getX(), pos.getZ()));
    }

    @Test
    void theFirstClickOnADropSpringsTheAmbushOnce() throws Exception {
        // Three zombies, each given strength at chance 1 with amplifier 1.
        writeConfig("{'mobPool': [{'entityId': 'minecraft:zombie', 'chance': 1.0, 'count': 3, "
                + "'effects': [{'effectId': 'minecraft:strength', 'chance': 1.0, 'amplifier': 1}]}]}");
        console("airdrop spawn");
        BlockPos pos = lastSpawn();
        // The block below the chest is not a drop, so this click spawns nothing.
        click(pos.below());
        assertTrue(mobs().isEmpty(), "plain ground");
        click(pos);
        assertEquals(3, mobs().size());
        for (LivingEntity mob : mobs()) {
            assertEquals("minecraft:zombie", id(mob));
            assertTrue(Math.abs(mob.getBlockX() - pos.getX()) <= 3 && Math.abs(mob.getBlockZ() - pos.getZ()) <= 3);
            MobEffectInstance effect = mob.getActiveEffects().iterator().next();
            assertEquals("minecraft:strength", BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value()).toString());
            // Duration -1 is Minecraft's infinite effect duration.
            assertEquals(List.of(-1, 1), List.of(effect.getDuration(), effect.getAmplifier()));
        }
        assertTrue(told.contains("§c[!] Вы активировали засаду аирдропа!"));
        assertTrue(told.get(told.size() - 1).contains("§b" + "Steve §fнашёл и открыл аирдроп на X=" + pos.getX()));
        click(pos);
        assertEquals(3, mobs().size());
    }

    @Test
    void zeroChanceEntriesAreNeverPicked() throws Exception {
        // Chance 0.0 entries sit beside chance 1.0 ones, so a single pick of apple or zombie would
        // show up below.
        writeConfig("{'lootPool': [{'itemId': 'minecraft:diamond', 'chance': 1.0, 'minCount': 1, 'maxCount': 1}, "
                + "{'itemId': 'minecraft:apple', 'chance': 0.0, 'minCount': 1, 'maxCount': 1}], "
                + "'mobPool': [{'entityId': 'minecraft:skeleton', 'chance': 1.0, 'count': 2}, "
                + "{'entityId': 'minecraft:zombie', 'chance': 0.0, 'count': 2}]}");
        console("airdrop spawn");
        BlockPos pos = lastSpawn();
        assertTrue(chestItems(pos).stream().allMatch("minecraft:diamond x1"::equals), chestItems(pos).toString());
        click(pos);
        assertEquals(List.of("minecraft:skeleton", "minecraft:skeleton"), mobs().stream().map(AirdropModTest::id).toList());
    }

    @Test
    void idsNoRegistryHoldsAreSkipped() throws Exception {
        // Emerald, creeper and glowing are in no registry here and air fills no slot, so the spawn
        // still succeeds but with an empty chest and no ambush.
        writeConfig("{'lootPool': [{'itemId': 'minecraft:emerald', 'chance': 1.0, 'minCount': 1, 'maxCount': 1}, "
                + "{'itemId': 'minecraft:air', 'chance': 1.0, 'minCount': 1, 'maxCount': 1}], "
                + "'mobPool': [{'entityId': 'minecraft:creeper', 'chance': 1.0, 'count': 2}]}");
        assertEquals(1, console("airdrop spawn"));
        BlockPos pos = lastSpawn();
        assertTrue(chestItems(pos).isEmpty());
        click(pos);
        assertTrue(mobs().isEmpty());

        // Of glowing and speed only speed is registered, so the zombie gets one effect.
        writeConfig("{'mobPool': [{'entityId': 'minecraft:zombie', 'chance': 1.0, 'count': 1, 'effects': "
                + "[{'effectId': 'minecraft:glowing', 'chance': 1.0}, {'effectId': 'minecraft:speed', 'chance': 1.0}]}]}");
        console("airdrop spawn");
        click(lastSpawn());
        assertEquals(1, mobs().get(0).getActiveEffects().size());
    }
}
