// Stand-in for Minecraft's Scoreboard: its objectives and what each display slot shows.
package net.minecraft.world.scores;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.FixedFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<DisplaySlot, Objective> displayObjectives = new EnumMap<>(DisplaySlot.class);

    public Objective addObjective(String name, ObjectiveCriteria criteria, Component displayName,
                                  ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate,
                                  @Nullable FixedFormat numberFormat) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        }
        // Criteria, render type, auto-update and number format are dropped; only the name and
        // display name are kept.
        Objective objective = new Objective(name, displayName);
        objectives.put(name, objective);
        return objective;
    }

    @Nullable
    public Objective getDisplayObjective(DisplaySlot slot) {
        return displayObjectives.get(slot);
    }
}
