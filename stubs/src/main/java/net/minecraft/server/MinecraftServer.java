// Stand-in for Minecraft's MinecraftServer: one overworld, the online players and the tick count.
package net.minecraft.server;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);
    private final PlayerList playerList;
    private int tickCount;

    public MinecraftServer(List<ServerPlayer> players) {
        this.playerList = new PlayerList(players);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return overworld.dimension().equals(dimension) ? overworld : null;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void tickServer() {
        tickCount++;
        // Only the Post event fires; Minecraft also fires ServerTickEvent.Pre and ticks each
        // level.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
