// Stand-in for Minecraft's HitResult: where a look ray ended; a miss when it met nothing.
package net.minecraft.world.phys;

public class HitResult {
    protected final Vec3 location;

    public HitResult(Vec3 location) {
        this.location = location;
    }
}
