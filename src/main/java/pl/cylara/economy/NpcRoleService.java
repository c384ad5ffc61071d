/*
 * On the server, runs the banker and shopkeeper role checks for each villager once every 20 ticks,
 * offset by entity id so villagers are spread across ticks.
 */
package pl.cylara.economy;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;

public final class NpcRoleService {
    private NpcRoleService() {
    }

    public static void handleTick(Entity entity) {
        if (entity instanceof Villager villager && !entity.level().isClientSide
                && Math.floorMod(villager.tickCount + villager.getId(), 20) == 0) {
            BankerService.migrateOrNormalize(villager);
            ShopkeeperService.migrateOrNormalize(villager);
        }
    }
}
