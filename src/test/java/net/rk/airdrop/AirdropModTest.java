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
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AirdropModTest {
    private static final Path CONFIG = FMLPaths.CONFIGDIR.get().resolve("airdrop_byauthor.json");
    private static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();
    private static String fileWrittenAtLoad;

    private final List<String> answers = new ArrayList<>();
    private final List<String> told = new ArrayList<>();
    private ServerPlayer steve;
    private MinecraftServer server;

    @BeforeAll
    static void loadMod() throws Exception {
        Files.deleteIfExists(CONFIG);
        new AirdropMod(BusBuilder.builder().build());
        fileWrittenAtLoad = Files.readString(CONFIG);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(DISPATCHER));
    }

    @BeforeEach
    void newWorld() {
        AirdropManager.toggleSystem(false);
        AirdropManager.activeAirdrops.clear();
        steve = new ServerPlayer("Steve", new BlockPos(0, 64, 0), c -> told.add(c.getString()));
        server = new MinecraftServer(new ArrayList<>(List.of(steve)));
    }

    private int console(String line) throws CommandSyntaxException {
        return DISPATCHER.execute(line, new CommandSourceStack(server.overworld(), 4, c -> answers.add(c.getString())));
    }

    private void writeConfig(String json) throws Exception {
        Files.writeString(CONFIG, json);
        console("airdrop reload");
    }

    private static BlockPos answeredPos(String answer) {
        String[] xyz = answer.replaceAll(".*X=(-?\\d+) Y=(-?\\d+) Z=(-?\\d+).*", "$1 $2 $3").split(" ");
        return new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
    }

    @Test
    void modLoadWritesDefaultsThenOnlyReadsAnExistingFile() throws Exception {
        AirdropConfig defaults = new Gson().fromJson(fileWrittenAtLoad, AirdropConfig.class);
        assertEquals(3, defaults.getLootPool().size());
        assertEquals("minecraft:zombie", defaults.getMobPool().get(0).entityId);
        assertEquals(2, defaults.getMobPool().get(0).effects.size());
        assertEquals("minecraft:skeleton", defaults.getMobPool().get(1).entityId);
        assertEquals(List.of(180, 300, false), List.of(defaults.getSpawnInterval(), defaults.getExpiryTime(), defaults.isEnabled()));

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
        writeConfig("{\"lootPool\": [{\"itemId\": \"minecraft:diamond\", \"chance\": 1.0, \"minCount\": 2, \"maxCount\": 2}]}");
        assertEquals(1, console("airdrop spawn"));
        BlockPos pos = answeredPos(answers.get(answers.size() - 1));
        assertTrue(server.overworld().getBlockState(pos).is(Blocks.CHEST));
        ChestBlockEntity chest = (ChestBlockEntity) server.overworld().getBlockEntity(pos);
        int stacks = 0;
        for (int slot = 0; slot < chest.getContainerSize(); slot++) {
            ItemStack stack = chest.getItem(slot);
            if (stack.isEmpty()) continue;
            stacks++;
            assertEquals("minecraft:diamond", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            assertEquals(2, stack.getCount());
        }
        assertTrue(stacks >= 3 && stacks <= 8, "3 to 8 rolls, got " + stacks);
        assertTrue(AirdropManager.activeAirdrops.containsKey(pos));
        assertTrue(told.get(told.size() - 1).contains("X=" + pos.getX() + " Y=" + pos.getY() + " Z=" + pos.getZ()));

        assertEquals(1, console("airdrop"), "a bare /airdrop spawns too");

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
        writeConfig("{\"spawnInterval\": 42, \"expiryTime\": 7}");
        assertTrue(answers.get(answers.size() - 1).contains("перечитана"));
        assertEquals(42, AirdropManager.getConfig().getSpawnInterval());

        writeConfig("{\"spawnInterval\": 99, ");
        writeConfig("");
        assertEquals(42, AirdropManager.getConfig().getSpawnInterval());
        assertEquals(7, AirdropManager.getConfig().getExpiryTime());
    }

    @Test
    void aPlayerBelowLevelTwoIsRefusedEverySubcommand() {
        CommandSourceStack player = new CommandSourceStack(server.overworld(), 0, steve::sendSystemMessage);
        for (String line : List.of("airdrop", "airdrop spawn", "airdrop on", "airdrop off", "airdrop reload")) {
            assertThrows(CommandSyntaxException.class, () -> DISPATCHER.execute(line, player), line);
        }
        assertFalse(AirdropManager.getConfig().isEnabled());
        assertTrue(AirdropManager.activeAirdrops.isEmpty());
    }
}
