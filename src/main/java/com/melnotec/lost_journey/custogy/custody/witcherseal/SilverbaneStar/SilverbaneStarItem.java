package com.melnotec.lost_journey.custogy.custody.witcherseal.SilverbaneStar;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 银灾之星：右键发射一枚银弹星弹射物。戴着猎魔人封印时，子弹命中触发的追击伤害翻倍（PursuitDamageHandler）。
 */
public class SilverbaneStarItem extends Item implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Blocks per tick given to the bullet, which sets no velocity itself. Over its 40-tick life it
     * flies about 120 blocks.
     */
    private static final double BULLET_SPEED = 3.0D;

    public SilverbaneStarItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private SilverbaneStarRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new SilverbaneStarRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The bullet is only spawned on the server; it starts 0.3 below the eyes and flies where
        // the player looks.
        if (!level.isClientSide()) {
            SilverbaneStarBulletEntity bullet = new SilverbaneStarBulletEntity(level, player);
            bullet.setDeltaMovement(player.getLookAngle().scale(BULLET_SPEED));
            level.addFreshEntity(bullet);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animation of the star is named anywhere, so it has no controller.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
