// Stand-in for the NeoForge dedicated server: loads the mod, ticks 20 times a second and runs console lines.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.rk.airdrop.AirdropMod;

public class Main {
    public static void main(String[] args) throws Exception {
        String declared = readModId();
        String modId = AirdropMod.class.getAnnotation(Mod.class).value();
        if (!modId.equals(declared)) {
            throw new IllegalStateException("@Mod(\"" + modId + "\") does not match modId \"" + declared + "\" in META-INF/neoforge.mods.toml");
        }
        List<ServerPlayer> players = new ArrayList<>();
        for (String name : args) {
            players.add(new ServerPlayer(name, new BlockPos(0, 64, 0), message -> System.out.println("[to " + name + "] " + message.getString())));
        }
        MinecraftServer server = new MinecraftServer(players);
        new AirdropMod(BusBuilder.builder().build());
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line.trim());
            } catch (Exception ignored) {
            }
            lines.add("stop");
        });
        console.setDaemon(true);
        console.start();
        System.out.println("Server started with " + players.size() + " player(s) online; type stop to stop.");
        while (true) {
            long tickStart = System.currentTimeMillis();
            server.tickServer();
            for (String line; (line = lines.poll()) != null; ) {
                // stop ends the loop at once and saves nothing, unlike Minecraft's stop, which
                // saves the worlds before shutting down.
                if (line.equals("stop")) return;
                if (!line.isEmpty()) runLine(server, dispatcher, line);
            }
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - tickStart)));
        }
    }

    private static String readModId() throws Exception {
        try (InputStream toml = Main.class.getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            Matcher matcher = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(toml.readAllBytes(), StandardCharsets.UTF_8));
            return matcher.find() ? matcher.group(1) : null;
        }
    }

    private static void runLine(MinecraftServer server, CommandDispatcher<CommandSourceStack> dispatcher, String line) {
        ServerLevel level = server.overworld();
        String[] words = line.split(" ");
        try {
            // use X Y Z, look X Y Z and player exist only in this console; Minecraft's console
            // passes each line to the command dispatcher.
            switch (words[0]) {
                case "use" -> NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(level, firstPlayer(server), position(words)));
                case "look" -> look(level, position(words));
                case "player" -> {
                    ServerPlayer player = firstPlayer(server);
                    // player runs the rest of the line at permission level 0 and sends the replies
                    // to the first online player, as an ordinary player would get them.
                    dispatcher.execute(withoutSlash(line.substring(6).trim()), new CommandSourceStack(level, 0, player::sendSystemMessage));
                }
                default -> dispatcher.execute(withoutSlash(line), new CommandSourceStack(level, 4, message -> System.out.println(message.getString())));
            }
        } catch (Exception e) {
            System.out.println("Error: " + e.getMessage());
        }
    }

    private static String withoutSlash(String command) {
        return command.startsWith("/") ? command.substring(1) : command;
    }

    private static ServerPlayer firstPlayer(MinecraftServer server) {
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        if (players.isEmpty()) throw new IllegalStateException("no player is online");
        return players.get(0);
    }

    private static BlockPos position(String[] words) {
        if (words.length != 4) throw new IllegalArgumentException("expected " + words[0] + " X Y Z");
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private static void look(ServerLevel level, BlockPos pos) {
        System.out.println("Block at " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + ": " + level.getBlockState(pos).block());
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            for (int slot = 0; slot < chest.getContainerSize(); slot++) {
                ItemStack stack = chest.getItem(slot);
                if (!stack.isEmpty()) System.out.println("  slot " + slot + ": " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount());
            }
        }
        for (Entity entity : level.getAllEntities()) {
            BlockPos at = entity.blockPosition();
            int dx = at.getX() - pos.getX(), dy = at.getY() - pos.getY(), dz = at.getZ() - pos.getZ();
            // look lists living entities within 8 blocks, as squared distance up to 64, with each
            // effect's amplifier and duration.
            if (entity instanceof LivingEntity mob && dx * dx + dy * dy + dz * dz <= 64) {
                StringBuilder line = new StringBuilder("  mob " + BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()) + " at " + at.getX() + " " + at.getY() + " " + at.getZ());
                for (MobEffectInstance effect : mob.getActiveEffects()) {
                    line.append(", ").append(BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value()))
                            .append(" amplifier ").append(effect.getAmplifier()).append(" duration ").append(effect.getDuration());
                }
                System.out.println(line);
            }
        }
        System.out.println("  particles sent in this column: " + level.getParticleCount(pos.getX(), pos.getZ()));
    }
}
