// Stand-in for Minecraft's Packet: what the server sends a client; toString says what it carries.
package net.minecraft.network.protocol;

public interface Packet {
}
