// Stand-in for Minecraft's Villager: villager data, trade xp, AI and persistence flags.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends Entity {
    private VillagerData villagerData = new VillagerData(VillagerProfession.NONE, 1);
    private int villagerXp;
    private boolean noAi;
    private boolean persistenceRequired;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    /**
     * Only stores the data, unlike Minecraft's villager, which also drops its trade offers when
     * the profession changes.
     */
    public void setVillagerData(VillagerData villagerData) {
        this.villagerData = villagerData;
    }

    public int getVillagerXp() {
        return villagerXp;
    }

    public void setVillagerXp(int villagerXp) {
        this.villagerXp = villagerXp;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    @Override
    public String toString() {
        return super.toString() + ", " + villagerData.profession().name() + " xp " + villagerXp
                + (noAi ? ", no AI" : "") + (persistenceRequired ? ", persistent" : "");
    }
}
