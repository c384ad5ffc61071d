// Stand-in for Minecraft's MinecraftServer: the overworld, the players, the scoreboard and the commands.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public class MinecraftServer {
    private final HolderLookup.Provider registryAccess = new HolderLookup.Provider() {
    };
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final Scoreboard scoreboard = new Scoreboard();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();
    private final Consumer<String> output;

    /** A server whose world lives in {@code worldFolder}; what it says goes to {@code output}. */
    public MinecraftServer(Path worldFolder, Consumer<String> output) {
        this.output = output;
        this.overworld = new ServerLevel(this, Level.OVERWORLD, worldFolder.resolve("data"));
    }

    public ServerLevel overworld() {
        return overworld;
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        // Only the overworld exists, so any other dimension gives null; the real server keeps a
        // level for each dimension.
        return overworld.dimension().equals(dimension) ? overworld : null;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public Commands getCommands() {
        return commands;
    }

    public HolderLookup.Provider registryAccess() {
        return registryAccess;
    }

    /** Writes a line to the server console. */
    public void sendSystemMessage(Component message) {
        output.accept(message.getString());
    }

    public void saveAllChunks() {
        // Writes only the overworld's saved data and no chunks.
        overworld.getDataStorage().save();
    }
}
