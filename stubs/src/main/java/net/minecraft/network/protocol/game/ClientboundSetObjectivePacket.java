// Stand-in for Minecraft's ClientboundSetObjectivePacket: adds or removes an objective on a client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.Objective;

public record ClientboundSetObjectivePacket(Objective objective, int method) implements Packet {
    public static final int METHOD_ADD = 0;
    public static final int METHOD_REMOVE = 1;

    @Override
    public String toString() {
        return "objective " + objective.getName() + (method == METHOD_ADD
                ? " added: " + objective.getDisplayName().getString() : " removed");
    }
}
