// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, keeping what it is sent.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private final List<Packet> sentPackets = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet packet) {
        // Packets are kept and echoed to the console, never sent over a network.
        sentPackets.add(packet);
        player.server.sendSystemMessage(Component.literal("[" + player.getGameProfile().getName() + "] packet " + packet));
    }

    public List<Packet> getSentPackets() {
        return sentPackets;
    }
}
