// Stand-in for Minecraft's ServerPlayer: an online player with a name, a place, and where the messages it is sent go.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class ServerPlayer extends Entity {
    private final String name;
    private final Consumer<Component> output;

    public ServerPlayer(String name, BlockPos pos, Consumer<Component> output) {
        super(pos);
        this.name = name;
        this.output = output;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public void sendSystemMessage(Component message) {
        output.accept(message);
    }
}
