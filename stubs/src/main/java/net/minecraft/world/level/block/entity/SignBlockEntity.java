// Stand-in for Minecraft's SignBlockEntity: a sign's front and back text.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();

    public SignBlockEntity(BlockPos pos) {
        super(pos);
    }

    /** The front faces the sign's facing; a player on that side of the sign sees the front. */
    public boolean isFacingFrontText(Player player) {
        Direction facing = getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
        double dx = player.getX() - (getBlockPos().getX() + 0.5);
        double dz = player.getZ() - (getBlockPos().getZ() + 0.5);
        return dx * facing.getStepX() + dz * facing.getStepZ() > 0;
    }

    public SignText getText(boolean front) {
        return front ? frontText : backText;
    }

    public boolean setText(SignText text, boolean front) {
        if (front) {
            frontText = text;
        } else {
            backText = text;
        }
        return true;
    }
}
