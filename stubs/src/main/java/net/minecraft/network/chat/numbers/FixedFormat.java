// Stand-in for Minecraft's FixedFormat: a score shown as a fixed text instead of its number.
package net.minecraft.network.chat.numbers;

import net.minecraft.network.chat.Component;

public record FixedFormat(Component value) {
}
