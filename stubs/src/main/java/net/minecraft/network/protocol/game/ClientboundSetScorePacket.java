// Stand-in for Minecraft's ClientboundSetScorePacket: one score line of an objective.
package net.minecraft.network.protocol.game;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.FixedFormat;
import net.minecraft.network.protocol.Packet;

/**
 * The last field takes only a FixedFormat in this stub, where Minecraft's packet accepts any
 * NumberFormat.
 */
public record ClientboundSetScorePacket(String owner, String objectiveName, int score, Optional<Component> display,
                                        Optional<FixedFormat> numberFormat) implements Packet {
    @Override
    public String toString() {
        return "score " + owner + " in " + objectiveName + " = " + score
                + display.map(label -> ", label " + label.getString()).orElse("")
                + numberFormat.map(format -> ", shown as " + format.value().getString()).orElse("");
    }
}
