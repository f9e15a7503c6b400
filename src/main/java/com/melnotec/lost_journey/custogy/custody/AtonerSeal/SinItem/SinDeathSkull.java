/*
 * A Curios accessory gives a server-side wearer 5 armor and gains charge on its stack whenever
 * that player takes incoming damage from a living source. The nested handler finds the first worn
 * skull and adds layers derived from the player's damage-taken multiplier. At 30 it releases an
 * aura that deals magic damage, scaled by spirit power, to living entities nearby, draws rings of
 * soul particles and resets the charge to zero. Charge is kept in the stack's custom data, read
 * from a copied tag and written back whole. Armor is added on equip and removed on unequip once no
 * skull is found.
 */
package com.melnotec.lost_journey.custogy.custody.AtonerSeal.SinItem;

import com.melnotec.lost_journey.custogy.descriptions.SinItemDescriptions;
import com.melnotec.lost_journey.library.attribute.ModAttributes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class SinDeathSkull extends Item implements ICurioItem {

    /**
     * Key for the curse list, which this class only reads.
     */
    private static final String KEY_ABSORBED_CURSES = "absorbed_curses";
    /**
     * Key for the charge; a stack without it reads as 0 through getInt.
     */
    private static final String KEY_CHARGE = "skull_charge";
    private static final ResourceLocation MOD_ARMOR =
            ResourceLocation.fromNamespaceAndPath("lost_journey", "sin_skull_armor");

    /**
     * Threshold at which the aura fires and the charge goes back to 0.
     */
    private static final int MAX_CHARGE = 30;
    /**
     * Used both to grow the search box and as the spherical distance cutoff.
     */
    private static final float AURA_RADIUS = 6.0F;
    /**
     * Aura damage is spirit power times this ratio. For example, spirit power 20 gives 10 damage
     * normally and 30 with Wither.
     */
    private static final double NORMAL_DMG_RATIO = 0.5;
    private static final double WITHER_DMG_RATIO = 1.5;

    public SinDeathSkull() {
        super(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    }

    private static CompoundTag getTag(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static void saveTag(ItemStack stack, CompoundTag tag) {
        // The stored component is replaced with one built from this tag, so the tag must hold
        // every field that should survive.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static List<String> getAbsorbedCurses(ItemStack stack) {
        List<String> list = new ArrayList<>();
        CompoundTag tag = getTag(stack);
        // A missing or differently typed entry yields an empty list.
        if (tag.contains(KEY_ABSORBED_CURSES, Tag.TAG_LIST)) {
            // Elements are read as strings, in their stored order.
            ListTag listTag = tag.getList(KEY_ABSORBED_CURSES, Tag.TAG_STRING);
            for (int i = 0; i < listTag.size(); i++) {
                list.add(listTag.getString(i));
            }
        }
        return list;
    }

    public static int getCharge(ItemStack stack) {
        return getTag(stack).getInt(KEY_CHARGE);
    }

    private static void setCharge(ItemStack stack, int charge) {
        // Changing a copy read from the stack and saving the whole copy updates the charge and
        // keeps the curse list and any other keys.
        CompoundTag tag = getTag(stack);
        tag.putInt(KEY_CHARGE, charge);
        saveTag(stack, tag);
    }

    private static Optional<ItemStack> findSkull(ServerPlayer player) {
        // Only the first matching curio is returned, so when several skulls are worn just one
        // gains charge.
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(s -> s.getItem() instanceof SinDeathSkull)
                        .map(SlotResult::stack));
    }

    private static void applyArmor(ServerPlayer player) {
        AttributeInstance attr = player.getAttribute(Attributes.ARMOR);
        if (attr == null) return;
        // Removing before adding makes a second equip replace the armor instead of doubling it.
        attr.removeModifier(MOD_ARMOR);
        attr.addPermanentModifier(new AttributeModifier(
                MOD_ARMOR, 5.0, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void removeArmor(ServerPlayer player) {
        AttributeInstance attr = player.getAttribute(Attributes.ARMOR);
        if (attr == null) return;
        attr.removeModifier(MOD_ARMOR);
    }

    private static void triggerDeathAura(ServerPlayer player) {
        double spiritPower = player.getAttributeValue(ModAttributes.SPIRIT_POWER);
        boolean hasWither = player.hasEffect(MobEffects.WITHER);
        // Wither on the wearer raises the ratio from 0.5 to 1.5.
        double damageRatio = hasWither ? WITHER_DMG_RATIO : NORMAL_DMG_RATIO;
        float damage = (float) (spiritPower * damageRatio);

        // The box grows 6 blocks on every side; the predicate then trims its corners with a
        // squared distance between positions of at most 36.
        AABB aabb = player.getBoundingBox().inflate(AURA_RADIUS);
        // The wearer and dead entities are left out; every other living entity in range is hit,
        // other players included.
        player.level().getEntitiesOfClass(LivingEntity.class, aabb,
                e -> e != player && e.isAlive() && e.distanceToSqr(player) <= AURA_RADIUS * AURA_RADIUS)
                .forEach(e -> e.hurt(player.damageSources().magic(), damage));

        // Particles are sent through a ServerLevel so clients receive them.
        if (player.level() instanceof ServerLevel serverLevel) {
            Vec3 center = player.position().add(0, 0.5, 0);
            // Three rings at radii 2, 4 and 6 have 16, 24 and 32 points, 72 points in all, with
            // two particles at each.
            double[] radii = {2.0, 4.0, 6.0};
            int[] counts = {16, 24, 32};
            for (int ring = 0; ring < radii.length; ring++) {
                double r = radii[ring];
                int n = counts[ring];
                for (int i = 0; i < n; i++) {
                    // Points are evenly spaced. For example, ring 0 with i = 4 gives angle 2π·4/16
                    // = π/2, a point r blocks along +z from the center.
                    double angle = 2 * Math.PI * i / n;
                    double px = center.x + r * Math.cos(angle);
                    double pz = center.z + r * Math.sin(angle);
                    // Height swings up to 0.4 above and below the center, twice around each ring.
                    double py = center.y + Math.sin(angle * 2) * 0.4;
                    serverLevel.sendParticles(ParticleTypes.SOUL,
                            px, py, pz, 1, 0, 0, 0, 0.03);
                    serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                            px, py + 0.3, pz, 1, 0, 0, 0, 0.01);
                }
            }
        }
    }

    @EventBusSubscriber(modid = "lost_journey")
    public static class SinDeathSkullHandler {

        @SubscribeEvent
        public static void onHurt(LivingIncomingDamageEvent event) {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            if (player.level().isClientSide) return;

            // Damage whose source entity is not living, such as falling or fire with no attacker,
            // adds no charge.
            if (!(event.getSource().getEntity() instanceof LivingEntity)) return;

            Optional<ItemStack> optSkull = findSkull(player);
            if (optSkull.isEmpty()) return;
            ItemStack skull = optSkull.get();

            double takenMultiplier = player.getAttributeValue(ModAttributes.DAMAGE_TAKEN_MULTIPLIER);
            // The multiplier is rounded with a floor of 1. For example, 1.0 gives 1, 2.6 gives 3,
            // and 0.3 rounds to 0 and is raised to 1.
            int layers = Math.max(1, (int) Math.round(takenMultiplier));

            int currentCharge = getCharge(skull);
            int newCharge = currentCharge + layers;

            // Charge past the threshold is dropped. At 29 charge with 3 layers the aura fires and
            // the charge becomes 0, not 2. The damage event itself is left to continue.
            if (newCharge >= MAX_CHARGE) {
                triggerDeathAura(player);
                setCharge(skull, 0);
            } else {
                setCharge(skull, newCharge);
            }
        }

    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Accepts any entity and any slot that Curios offers.
        return true;
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Non-players and client-side wearers gain no armor, matching the check in onUnequip.
        if (!(slotContext.entity() instanceof ServerPlayer player)) return;
        applyArmor(player);
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (!(slotContext.entity() instanceof ServerPlayer player)) return;
        // The armor is shared under one id, so another skull still worn keeps it.
        if (findSkull(player).isEmpty()) removeArmor(player);
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {}

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltips, TooltipFlag flag) {
        SinItemDescriptions.appendSinDeathSkull(stack, tooltips);
        // The item's own lines go before the base tooltip lines.
        super.appendHoverText(stack, context, tooltips, flag);
    }

    @Override
    public Component getName(ItemStack stack) {
        return Component.literal("§8死亡颅骨");
    }
}
