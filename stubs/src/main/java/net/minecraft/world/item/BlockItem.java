// Stand-in for the host class net.minecraft.world.item.BlockItem, not the real one.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    // Places the block on top of the clicked one when that space is free and the block can stay there
    // (ServerLevel.placeBlock posts the place event); the stack shrinks unless the player is in creative.
    @Override
    public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        var pos = context.getClickedPos().above();
        var state = block.defaultBlockState();
        if (!(context.getLevel() instanceof net.minecraft.server.level.ServerLevel level) || !level.getBlockState(pos).isAir()
                || !block.canSurvive(state, level, pos) || !level.placeBlock(context.getPlayer(), pos, state)) {
            return net.minecraft.world.InteractionResult.FAIL;
        }
        if (!context.getPlayer().isCreative()) context.getItemInHand().shrink(1);
        return net.minecraft.world.InteractionResult.CONSUME;
    }
}
