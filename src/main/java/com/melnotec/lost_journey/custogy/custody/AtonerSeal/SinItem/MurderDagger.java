/*
 * Defines a single-stack curio item whose only effect is in a damage event handler. When a server
 * player wearing one hits another living entity, a hit that would leave the target alive but under
 * 12% of its maximum health is raised so that it kills. Equipping and ticking change nothing, and
 * the handler uses findDagger to check that a dagger is worn. getAbsorbedCurse reads one string
 * from the stack's custom data.
 */
package com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem;

import com.melnotec.lost_journey.custogy.descriptions.SinItemDescriptions;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class MurderDagger extends Item implements ICurioItem {

    /**
     * Key for a single string in the stack's custom data.
     */
    private static final String KEY_ABSORBED_CURSE = "absorbed_curse";
    /**
     * A fraction of the target's maximum health, not of its current health.
     */
    private static final float EXECUTE_THRESHOLD = 0.12f; // 12% 血量

    public MurderDagger() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    }

    // ===== NBT 工具 =====

    private static CompoundTag getTag(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /**
     * Returns null when the key is absent, and an empty string when it holds a tag that is not a
     * string.
     */
    public static String getAbsorbedCurse(ItemStack stack) {
        CompoundTag tag = getTag(stack);
        return tag.contains(KEY_ABSORBED_CURSE) ? tag.getString(KEY_ABSORBED_CURSE) : null;
    }

    /**
     * Searches all of the player's Curios slots and returns the first matching stack, or an empty
     * Optional when the player has no Curios inventory or wears no dagger.
     */
    private static Optional<ItemStack> findDagger(ServerPlayer player) {
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof MurderDagger)
                        .map(SlotResult::stack));
    }

    // ===== 饰品接口 =====

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        return true;
    }

    /**
     * Changes no attributes; the effect comes only from the handler below.
     */
    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {}

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {}

    // ===== 悬浮文本 =====

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltips, TooltipFlag flag) {
        SinItemDescriptions.appendMurderDagger(stack, tooltips);
        super.appendHoverText(stack, context, tooltips, flag);
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.literal("§4谋杀匕首");
    }

    // ===== 事件处理器 =====

    @EventBusSubscriber(modid = "lost_journey")
    public static class MurderDaggerHandler {

        /**
         * The EventBusSubscriber annotation on the enclosing class registers this as a static
         * listener, so no instance is made; it runs for each hit before the damage is applied.
         */
        @SubscribeEvent
        public static void onLivingDamage(LivingDamageEvent.Pre event) {
            // getEntity is the entity that caused the damage, so a projectile fired by a player
            // also counts, not only melee hits.
            if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
            if (!(event.getEntity() instanceof LivingEntity target)) return;
            // A player's own damage to themselves is never raised.
            if (target == player) return;
            if (!target.isAlive()) return;

            // 检查玩家是否佩戴谋杀匕首
            Optional<ItemStack> optDagger = findDagger(player);
            // Without a worn dagger the event is left unchanged.
            if (optDagger.isEmpty()) return;

            float currentHp = target.getHealth();
            float maxHp = target.getMaxHealth();
            // The damage after armour, so the raised hit below is not cut again.
            float damage = event.getNewDamage();
            // Absorption takes the hit after this event, before health does.
            float absorption = target.getAbsorptionAmount();
            // Example: with maximum 40, health 10 and no absorption, damage 6 predicts 4, which is
            // below 40 × 0.12 = 4.8 and above 0, so the hit becomes 10 and kills; damage 12
            // predicts -2 and the hit stays as it is; with 4 absorption and damage 6 the
            // prediction is 8, so nothing changes.
            float predictedHp = currentHp - Math.max(0, damage - absorption);

            // 如果伤害后血量低于12%但高于0，判定为致死一击
            if (predictedHp < maxHp * EXECUTE_THRESHOLD && predictedHp > 0) {
                // 将伤害修改为目标当前生命值 (plus its absorption, which is used up first)
                event.setNewDamage(currentHp + absorption);
            }
        }
    }
}
