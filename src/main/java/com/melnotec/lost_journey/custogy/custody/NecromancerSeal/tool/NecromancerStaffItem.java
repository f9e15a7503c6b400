/*
 * Staff item animated with GeckoLib, with one triggerable summon animation. The constructor
 * registers it for synced animation, initializeClient supplies a renderer, and registerControllers
 * declares a controller named summon that holds the trigger. playSummonAnimation gets the stack's
 * animation id, assigning one on the server if needed, and fires the trigger through that
 * controller. The tooltip also seeds a staff_charged flag in custom data.
 */
package com.melnotec.lost_journey.custogy.custody.NecromancerSeal.tool;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 亡者的法杖
 */
public class NecromancerStaffItem extends Item implements GeoItem {

    /**
     * Holds the per-instance animation state that GeckoLib reads through
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 召唤动画名称（来自 necromancer_staff.animation.json）
    private static final RawAnimation SUMMON_ANIM = RawAnimation.begin().thenPlay("召唤");

    public NecromancerStaffItem(Properties properties) {
        // Limited to one per stack, so a stack's animation id belongs to a single staff.
        super(properties.stacksTo(1));
        // 注册为可同步动画物品（让动画在客户端与服务端同步）
        GeoItem.registerSyncedAnimatable(this);
    }
    /**
     * 初始化客户端 - 注册自定义渲染器
     */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Built on first request and reused afterwards.
            private NecromancerStaffRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new NecromancerStaffRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 注册动画控制器
        controllers.add(new AnimationController<>(this, "summon", 0, state -> PlayState.STOP)
            .triggerableAnim("召唤", SUMMON_ANIM));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * 播放召唤动作（服务端调用）
     */
    public void playSummonAnimation(Entity relatedEntity, ItemStack stack) {
        if (relatedEntity == null) return;

        // 读取物品已分配的动画 ID
        long id = GeoItem.getId(stack);
        // Long.MAX_VALUE is what getId returns for a stack that has no id yet.
        if (id == Long.MAX_VALUE) {
            // 尚未分配 id，则尝试使用 getOrAssignId（只在服务器端分配）
            if (relatedEntity.level().isClientSide() || !(relatedEntity.level() instanceof ServerLevel serverLevel)) {
                return; // 客户端不应分配 id，等待服务器分配
            }
            id = GeoItem.getOrAssignId(stack, serverLevel);
        }

        // 触发动画（提供正确的 id）
        triggerAnim(relatedEntity, id, "summon", "召唤");
    }

    /**
     * 初始化充能状态（给新物品）
     */
    public static void initializeChargeState(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Only an absent key is filled, so the default is true and a stored false is kept.
        if (!tag.contains("staff_charged")) {
            tag.putBoolean("staff_charged", true);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltips, TooltipFlag flag) {
        // Building the tooltip writes the flag into the stack's data the first time it is shown.
        initializeChargeState(stack);
        tooltips.add(Component.literal("§a亡者复苏：右佩戴亡灵术士，右键召唤亡灵大军"));
        super.appendHoverText(stack, context, tooltips, flag);
    }
}
