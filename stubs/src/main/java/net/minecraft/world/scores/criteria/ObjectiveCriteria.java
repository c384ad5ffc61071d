// Stand-in for Minecraft's ObjectiveCriteria: only the dummy criterion.
package net.minecraft.world.scores.criteria;

public final class ObjectiveCriteria {
    public static final ObjectiveCriteria DUMMY = new ObjectiveCriteria();

    private ObjectiveCriteria() {
    }

    public enum RenderType {
        INTEGER
    }
}
