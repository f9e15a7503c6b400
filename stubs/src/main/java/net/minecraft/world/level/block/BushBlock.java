// Stand-in for the host class net.minecraft.world.level.block.BushBlock, not the real one.
package net.minecraft.world.level.block;

public class BushBlock extends Block {
    public BushBlock(Properties properties) {
        super(properties);
    }
}
