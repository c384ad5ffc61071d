// Stand-in for Minecraft's ClientboundSetDisplayObjectivePacket: which objective a display slot shows.
package net.minecraft.network.protocol.game;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;

/**
 * This stub keeps the whole objective, while Minecraft's packet keeps only the objective's name.
 */
public record ClientboundSetDisplayObjectivePacket(DisplaySlot slot, @Nullable Objective objective) implements Packet {
    @Override
    public String toString() {
        return "display " + slot.name().toLowerCase() + ": " + (objective == null ? "none" : objective.getName());
    }
}
