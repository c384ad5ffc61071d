/*
 * Spawns, recognises, migrates and removes shopkeeper villagers, and sends players who interact
 * with them to the shopkeeper menu. A villager is a shopkeeper only when it has both the
 * scoreboard tag and the persistent boolean marker. assignRole sets both and then calls
 * normalizeRole, which applies the name, persistence and normal AI, gravity and vulnerability.
 * migrateOrNormalize handles existing villagers: those with any role marker are either normalised
 * (both markers present) or turned back into plain villagers by clearRole.
 */
package pl.cylara.economy;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Command-spawned shopkeeper NPCs implemented as ordinary Villagers carrying a
 * tag and a persistent-data marker.  Vanilla interaction with them is replaced
 * by the shopkeeper menu.
 */
public final class ShopkeeperService {
    /**
     * Scoreboard tag; it is only half of the identity check, since isShopkeeper also needs
     * COMMAND_MARKER set to true.
     */
    private static final String SHOPKEEPER_TAG = "economy.shopkeeper";
    private static final String COMMAND_MARKER = "economyCommandShopkeeper";

    // Legacy anchor keys: still recognised as a role marker, then removed on normalisation.
    private static final String ANCHOR_X = "economyShopkeeperX";
    private static final String ANCHOR_Y = "economyShopkeeperY";
    private static final String ANCHOR_Z = "economyShopkeeperZ";
    /**
     * The rotation key plays no part in the legacy-marker test in hasAnyRoleMarker; it is only
     * removed along with the coordinates.
     */
    private static final String ANCHOR_Y_ROT = "economyShopkeeperYRot";

    private ShopkeeperService() {
    }

    public static boolean addShopkeeper(final ServerPlayer player) {
        final ServerLevel level = player.serverLevel();
        // The factory can return null, in which case nothing is spawned and the command reports
        // failure.
        final Villager shopkeeper = EntityType.VILLAGER.create(level);
        if (shopkeeper == null) {
            return false;
        }

        // Spawn two blocks ahead of the player on the horizontal plane, facing the player.
        final Vec3 look = player.getLookAngle();
        // Scales the horizontal look vector to length 2. For example, look (0.6, -0.8, 0) gives a
        // length of 0.6, so offsetX = 0.6/0.6*2 = 2.0 and offsetZ = 0. Looking straight up or down
        // gives a length of 0, and the villager spawns at the player's own position.
        final double horizontalLength = Math.sqrt(look.x * look.x + look.z * look.z);
        final double offsetX = horizontalLength == 0.0 ? 0.0 : look.x / horizontalLength * 2.0;
        final double offsetZ = horizontalLength == 0.0 ? 0.0 : look.z / horizontalLength * 2.0;
        // Adding 180 degrees to the player's yaw turns the villager back toward the player; pitch
        // is kept level.
        shopkeeper.moveTo(player.getX() + offsetX, player.getY(), player.getZ() + offsetZ,
                player.getYRot() + 180.0F, 0.0F);
        // The role is set before the entity is added, so it enters the world already marked and
        // named.
        assignRole(shopkeeper);
        return level.addFreshEntity(shopkeeper);
    }

    public static int removeNearbyShopkeepers(final ServerPlayer player) {
        final int radius = EconomyConfig.npcRemovalRadius();
        // The radius is cast to double before squaring so that large configured radii cannot
        // overflow an int.
        final double radiusSquared = (double) radius * radius;
        // The inflated box catches a cube, and the predicate trims it to a sphere. With radius 8,
        // a villager at offset (8,8,8) is in the box but its squared distance is 192 > 64, so it
        // is skipped.
        final var shopkeepers = player.serverLevel().getEntitiesOfClass(Villager.class, player.getBoundingBox().inflate(radius),
                entity -> isShopkeeper(entity) && entity.distanceToSqr(player) <= radiusSquared);
        shopkeepers.forEach(Entity::discard);
        // The count covers only villagers that passed both the marker check and the distance
        // check.
        return shopkeepers.size();
    }

    public static boolean isShopkeeper(final Entity entity) {
        // Both the tag and the persistent marker are required; the custom name is
        // not trusted, since any villager can be renamed to the same text.
        return entity instanceof Villager
                && entity.getTags().contains(SHOPKEEPER_TAG)
                && entity.getPersistentData().getBoolean(COMMAND_MARKER);
    }

    /**
     * Looser than isShopkeeper: any one of the tag, the marker, or all three legacy coordinates
     * counts.
     */
    static boolean hasAnyRoleMarker(final Entity entity) {
        if (!(entity instanceof Villager)) {
            return false;
        }
        final CompoundTag data = entity.getPersistentData();
        return entity.getTags().contains(SHOPKEEPER_TAG)
                || data.getBoolean(COMMAND_MARKER)
                || data.contains(ANCHOR_X) && data.contains(ANCHOR_Y) && data.contains(ANCHOR_Z);
    }

    static void migrateOrNormalize(final Villager villager) {
        if (!hasAnyRoleMarker(villager)) {
            return;
        }
        if (isShopkeeper(villager)) {
            normalizeRole(villager);
        } else {
            // A tag or legacy anchor without the full marker is not trusted; strip the role.
            clearRole(villager);
        }
    }

    private static void assignRole(final Villager villager) {
        villager.addTag(SHOPKEEPER_TAG);
        villager.getPersistentData().putBoolean(COMMAND_MARKER, true);
        normalizeRole(villager);
    }

    /**
     * Used for villagers that carry some marker without the full pair.
     */
    static void clearRole(final Villager villager) {
        villager.removeTag(SHOPKEEPER_TAG);
        final CompoundTag data = villager.getPersistentData();
        data.remove(COMMAND_MARKER);
        removeLegacyAnchor(data);
        final Component customName = villager.getCustomName();
        // The name is cleared only if it matches the shopkeeper text, ignoring case, so other
        // custom names stay.
        if (customName != null && "Sklepikarz".equalsIgnoreCase(customName.getString())) {
            villager.setCustomName(null);
            villager.setCustomNameVisible(false);
        }
        restoreNaturalState(villager);
    }

    private static void normalizeRole(final Villager villager) {
        villager.addTag(SHOPKEEPER_TAG);
        villager.setCustomName(Component.literal("Sklepikarz")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        villager.setCustomNameVisible(true);
        restoreNaturalState(villager);
        // Marks the villager so it is not despawned by distance.
        villager.setPersistenceRequired();
        removeLegacyAnchor(villager.getPersistentData());
    }

    private static void restoreNaturalState(final Villager villager) {
        villager.setNoAi(false);
        villager.setNoGravity(false);
        villager.setInvulnerable(false);
    }

    public static void handleInteraction(final PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isShopkeeper(event.getTarget())) {
            return;
        }
        // Keep vanilla trading away from command shopkeepers.  Off-hand result is
        // also consumed so it cannot open a competing villager interface.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
        // Off-hand events are still cancelled but open nothing, so one click opens only one menu.
        if (event.getHand() == InteractionHand.MAIN_HAND) {
            openMenu(player);
        }
    }

    /**
     * Mirrors the EntityInteract handler for the position-specific interaction event, with the
     * same cancel and main-hand rules.
     */
    public static void handleInteraction(final PlayerInteractEvent.EntityInteractSpecific event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isShopkeeper(event.getTarget())) {
            return;
        }
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
        if (event.getHand() == InteractionHand.MAIN_HAND) {
            openMenu(player);
        }
    }

    public static void openMenu(final ServerPlayer player) {
        // The menu factory ignores its player argument; the title uses dark green, while the name
        // tag uses green.
        player.openMenu(new SimpleMenuProvider((id, inventory, ignored) -> new ShopkeeperMenu(id, inventory),
                Component.literal("Sklepikarz").withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD)));
    }

    /**
     * Removing keys that are absent changes nothing, so repeated normalisation leaves the data as
     * it is.
     */
    private static void removeLegacyAnchor(final CompoundTag data) {
        data.remove(ANCHOR_X);
        data.remove(ANCHOR_Y);
        data.remove(ANCHOR_Z);
        data.remove(ANCHOR_Y_ROT);
    }
}
