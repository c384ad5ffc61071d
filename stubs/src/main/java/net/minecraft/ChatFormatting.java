// Stand-in for Minecraft's ChatFormatting: the colours and formats the mod names.
package net.minecraft;

public enum ChatFormatting {
    DARK_GREEN,
    DARK_GRAY,
    GRAY,
    GREEN,
    AQUA,
    RED,
    GOLD,
    YELLOW,
    WHITE,
    BOLD;

    public boolean isColor() {
        return this != BOLD;
    }
}
