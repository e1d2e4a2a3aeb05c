/*
 * Defines the operator-only /airdrop command tree, with branches that spawn an airdrop by hand,
 * switch the automatic system on or off, or reread the config file. Each branch calls into
 * AirdropManager and reports the outcome to the caller. Each returns 1 on success and 0 on
 * failure.
 */
package net.rk.airdrop;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class AirdropCommands {

    /**
     * Called with the server's command dispatcher. The permission check applies to the root
     * literal, so every child branch, including the bare command, needs permission level 2.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Running /airdrop with no argument does the same as /airdrop spawn.
        dispatcher.register(Commands.literal("airdrop")
        .requires(source -> source.hasPermission(2))

        .executes(context -> executeSpawn(context.getSource()))

        .then(Commands.literal("spawn")
        .executes(context -> executeSpawn(context.getSource()))
        )

        .then(Commands.literal("on")
        .executes(context -> {
            // The true flag on sendSuccess also echoes the feedback to other operators.
            AirdropManager.toggleSystem(true);
            context.getSource().sendSuccess(() -> Component.literal("§a[Airdrop] §fСистема аирдропов включена!"), true);
            return 1;
        })
        )
        .then(Commands.literal("off")
        .executes(context -> {
            AirdropManager.toggleSystem(false);
            context.getSource().sendSuccess(() -> Component.literal("§c[Airdrop] §fСистема аирдропов отключена."), true);
            return 1;
        })
        )

        .then(Commands.literal("reload")
        .executes(context -> {
            // loadConfig logs its own read errors and returns false for them, which lands here
            // in the catch as well.
            try {
                // A false result from loadConfig is turned into an exception so that both failure
                // kinds reach the same failure message.
                if (!AirdropManager.getConfig().loadConfig()) throw new IllegalStateException("config not read");
                context.getSource().sendSuccess(() -> Component.literal("§a[Airdrop] §fКонфигурация успешно перечитана из файла!"), true);
            } catch (Exception e) {
                context.getSource().sendFailure(Component.literal("§c[Airdrop] Ошибка при чтении конфига! Проверьте логи сервера."));
                // Returning 0 marks the command as failed, so anything chaining on its result sees
                // a failure.
                return 0;
            }
            return 1;
        })
        )
    );
}

    private static int executeSpawn(CommandSourceStack source) {
        // The manager picks the spot itself; a null result means it found no suitable position.
        BlockPos spawnedPos = AirdropManager.spawnAirdropInLevel(source.getLevel());
        if (spawnedPos != null) {
            source.sendSuccess(() -> Component.literal("§a[Airdrop] §fАирдроп успешно вызван вручную на X=" + spawnedPos.getX() + " Y=" + spawnedPos.getY() + " Z=" + spawnedPos.getZ()), true);
            return 1;
        } else {
            source.sendFailure(Component.literal("§c[Airdrop] Не удалось найти безопасное место для спавна!"));
            return 0;
        }
    }
}
