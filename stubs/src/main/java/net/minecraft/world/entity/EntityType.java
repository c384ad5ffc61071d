// Stand-in for Minecraft's EntityType: a kind of entity and how to create one.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import javax.annotation.Nullable;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Villager> VILLAGER = new EntityType<>("villager", Villager::new);
    public static final EntityType<Entity> PLAYER = new EntityType<>("player", null);

    private final String name;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(String name, BiFunction<EntityType<T>, Level, T> factory) {
        this.name = name;
        this.factory = factory;
    }

    /**
     * This stub skips Minecraft's feature-flag check, which gives null for types not enabled in
     * the level.
     */
    @Nullable
    public T create(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
