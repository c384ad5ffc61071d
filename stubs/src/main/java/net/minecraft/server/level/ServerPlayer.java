// Stand-in for Minecraft's ServerPlayer: a player on the server, its connection, permission level and open menu.
package net.minecraft.server.level;

import java.util.OptionalInt;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    private static final double EYE_HEIGHT = 1.62;
    private static final double RAY_STEP = 0.01;

    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;
    private int permissionLevel;
    private int containerCounter;
    @Nullable
    private Player lastHurtByPlayer;
    @Nullable
    private Component containerMenuTitle;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel, getGameProfile().getName());
    }

    public void sendSystemMessage(Component message) {
        // Goes to the server console with the player's name in front; the real method sends it to
        // the player's client.
        server.sendSystemMessage(Component.literal("[" + getGameProfile().getName() + "] ").append(message));
    }

    /** Closes the open menu, then opens the provider's menu with the next container id. */
    public OptionalInt openMenu(@Nullable SimpleMenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        closeContainer();
        containerCounter = containerCounter % 100 + 1;
        // No open-screen packet is sent, unlike the real method.
        containerMenu = provider.createMenu(containerCounter, getInventory(), this);
        containerMenuTitle = provider.title();
        return OptionalInt.of(containerCounter);
    }

    @Nullable
    public Component getContainerMenuTitle() {
        return containerMenu == null ? null : containerMenuTitle;
    }

    public void closeContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
            containerMenu = null;
        }
    }

    public void setLastHurtByPlayer(@Nullable Player player) {
        lastHurtByPlayer = player;
    }

    @Nullable
    public Entity getKillCredit() {
        return lastHurtByPlayer;
    }

    /** The first block that a ray from the eyes along the look direction meets within the reach. */
    public HitResult pick(double reach, float partialTicks, boolean includeFluids) {
        // Ignores partialTicks and includeFluids and keeps the eyes at a fixed height even when
        // crouching; the real method interpolates and can stop at fluids.
        Vec3 look = getLookAngle();
        double eyeY = getY() + EYE_HEIGHT;
        for (double distance = 0; distance <= reach; distance += RAY_STEP) {
            Vec3 point = new Vec3(getX() + look.x * distance, eyeY + look.y * distance, getZ() + look.z * distance);
            BlockPos pos = new BlockPos((int) Math.floor(point.x), (int) Math.floor(point.y), (int) Math.floor(point.z));
            if (!level().getBlockState(pos).isAir()) {
                return new BlockHitResult(point, pos);
            }
        }
        return new HitResult(new Vec3(getX() + look.x * reach, eyeY + look.y * reach, getZ() + look.z * reach));
    }
}
