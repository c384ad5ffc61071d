/*
 * Turns villagers into bankers by giving them an entity tag, persistent-data flags, a visible name
 * and the librarian profession, and undoes this through the same markers. isBanker needs the tag
 * and the command flag together, while hasAnyRoleMarker accepts any single marker or a full old
 * anchor. This lets migrateOrNormalize refresh real bankers and strip leftovers from the rest.
 * Right-clicking a banker cancels the normal villager interaction and opens BankerMenu.
 */
package pl.cylara.economy;

import java.util.List;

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
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Tworzy, usuwa i otwiera jawnie komendą przypisane role bankierów. */
public final class BankerService {
  private static final String BANKER_TAG = "economy.banker";
  private static final String BANKER_MARKER = "economyBanker";
  /**
   * Only this flag, together with the tag, makes a villager count as a banker; BANKER_MARKER alone
   * is not enough.
   */
  private static final String COMMAND_MARKER = "economyCommandBanker";
  /**
   * Old anchor keys are now only read to detect stale state and are then deleted.
   */
  private static final String ANCHOR_X = "economyBankerX";
  private static final String ANCHOR_Y = "economyBankerY";
  private static final String ANCHOR_Z = "economyBankerZ";
  private static final String ANCHOR_Y_ROT = "economyBankerYRot";

  private BankerService() {}

  /**
   * Spawns a fresh villager, marks it as a banker and returns whether the level accepted it. It
   * returns false if the entity could not be created.
   */
  public static boolean addBanker(ServerPlayer player) {
    ServerLevel level = player.serverLevel();
    Villager banker = EntityType.VILLAGER.create(level);
    if (banker == null) {
      return false;
    }
    Vec3 look = player.getLookAngle();
    // The look vector is flattened and normalised so the villager lands 2 blocks away horizontally
    // whatever the pitch. For example, x=0.3 and z=0.4 give length 0.5 and an offset of (1.2,
    // 1.6). Looking straight up or down gives length 0, so it spawns at the player's position.
    double horizontalLength = Math.sqrt(look.x * look.x + look.z * look.z);
    double offsetX = horizontalLength == 0.0D ? 0.0D : (look.x / horizontalLength) * 2.0D;
    double offsetZ = horizontalLength == 0.0D ? 0.0D : (look.z / horizontalLength) * 2.0D;
    banker.moveTo(
        player.getX() + offsetX,
        player.getY(),
        player.getZ() + offsetZ,
        player.getYRot() + 180.0F,
        0.0F);
    assignRole(banker);
    return level.addFreshEntity(banker);
  }

  public static int removeNearbyBankers(ServerPlayer player) {
    int radius = EconomyConfig.npcRemovalRadius();
    // The inflated bounding box is a cube. The squared-distance check in the filter narrows it to
    // a sphere of the configured radius.
    double radiusSquared = (double) radius * radius;
    List<Villager> bankers =
        player.serverLevel()
            .getEntitiesOfClass(
                Villager.class,
                player.getBoundingBox().inflate(radius),
                banker -> isBanker(banker) && banker.distanceToSqr(player) <= radiusSquared);
    // The matches are collected into a list before discarding, and the returned count is the
    // number removed.
    bankers.forEach(Entity::discard);
    return bankers.size();
  }

  public static boolean isBanker(Entity entity) {
    return entity instanceof Villager
        && entity.getTags().contains(BANKER_TAG)
        && entity.getPersistentData().getBoolean(COMMAND_MARKER);
  }

  static boolean hasAnyRoleMarker(Entity entity) {
    if (!(entity instanceof Villager)) {
      return false;
    }
    CompoundTag data = entity.getPersistentData();
    return entity.getTags().contains(BANKER_TAG)
        || data.getBoolean(BANKER_MARKER)
        || data.getBoolean(COMMAND_MARKER)
        || (data.contains(ANCHOR_X) && data.contains(ANCHOR_Y) && data.contains(ANCHOR_Z));
  }

  /**
   * Villagers with no marker are left untouched. Full bankers are rebuilt in place, and partial
   * ones lose every marker.
   */
  static void migrateOrNormalize(Villager villager) {
    if (!hasAnyRoleMarker(villager)) {
      return;
    }
    if (isBanker(villager)) {
      // Usuwa starą kotwicę i przywraca naturalny stan (AI, grawitacja, podatność na obrażenia).
      normalizeRole(villager);
    } else {
      clearRole(villager);
    }
  }

  private static void assignRole(Villager villager) {
    villager.addTag(BANKER_TAG);
    CompoundTag data = villager.getPersistentData();
    data.putBoolean(BANKER_MARKER, true);
    data.putBoolean(COMMAND_MARKER, true);
    normalizeRole(villager);
  }

  static void clearRole(Villager villager) {
    villager.removeTag(BANKER_TAG);
    CompoundTag data = villager.getPersistentData();
    data.remove(BANKER_MARKER);
    data.remove(COMMAND_MARKER);
    removeLegacyAnchor(data);
    Component customName = villager.getCustomName();
    // Only the banker name, in any letter case, is cleared, so a custom name given by a player
    // survives.
    if (customName != null && "Bankier".equalsIgnoreCase(customName.getString())) {
      villager.setCustomName(null);
      villager.setCustomNameVisible(false);
    }
    restoreNaturalState(villager);
  }

  private static void normalizeRole(Villager villager) {
    villager.addTag(BANKER_TAG);
    villager.getPersistentData().putBoolean(BANKER_MARKER, true);
    villager.setCustomName(
        Component.literal("Bankier")
            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
    villager.setCustomNameVisible(true);
    villager.setVillagerData(
        villager.getVillagerData().setProfession(VillagerProfession.LIBRARIAN));
    // In vanilla, a villager with zero XP and no job site can lose its profession, so at least 1
    // XP keeps it a librarian.
    if (villager.getVillagerXp() == 0) {
      villager.setVillagerXp(1);
    }
    restoreNaturalState(villager);
    // Marking it persistent stops the banker from despawning naturally.
    villager.setPersistenceRequired();
    removeLegacyAnchor(villager.getPersistentData());
  }

  private static void restoreNaturalState(Villager villager) {
    villager.setNoAi(false);
    villager.setNoGravity(false);
    villager.setInvulnerable(false);
  }

  public static void handleInteraction(PlayerInteractEvent.EntityInteract event) {
    if (!(event.getEntity() instanceof ServerPlayer player) || !BankerService.isBanker(event.getTarget())) {
      return;
    }
    // Both interact events are cancelled with SUCCESS so the vanilla trading screen never opens.
    // The menu opens only for the main hand, because the event also fires for the off hand and the
    // menu would otherwise open twice.
    event.setCancellationResult(InteractionResult.SUCCESS);
    event.setCanceled(true);
    if (event.getHand() == InteractionHand.MAIN_HAND) {
      openMenu(player);
    }
  }

  public static void handleInteraction(PlayerInteractEvent.EntityInteractSpecific event) {
    if (!(event.getEntity() instanceof ServerPlayer player) || !BankerService.isBanker(event.getTarget())) {
      return;
    }
    event.setCancellationResult(InteractionResult.SUCCESS);
    event.setCanceled(true);
    if (event.getHand() == InteractionHand.MAIN_HAND) {
      openMenu(player);
    }
  }

  private static void removeLegacyAnchor(CompoundTag data) {
    data.remove(ANCHOR_X);
    data.remove(ANCHOR_Y);
    data.remove(ANCHOR_Z);
    data.remove(ANCHOR_Y_ROT);
  }

  /**
   * An empty result from openMenu means the screen did not open. A RuntimeException from building
   * the menu is also caught, so the player gets a message instead of the interaction failing.
   */
  private static void openMenu(ServerPlayer player) {
    try {
      if (player.openMenu(
              new SimpleMenuProvider(
                  (containerId, inventory, menuPlayer) -> new BankerMenu(containerId, inventory),
                  Component.literal("Bankier")
                      .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD)))
          .isEmpty()) {
        player.sendSystemMessage(EconomyCommands.error("Nie udało się otworzyć okna Bankiera."));
      }
    } catch (RuntimeException exception) {
      player.sendSystemMessage(
          EconomyCommands.error(
              "Wystąpił błąd podczas otwierania Bankiera. Sprawdź konfigurację banker.amounts."));
    }
  }
}
