/*
 * A six-slot container menu that moves divine gifts between weapons and scrolls, and affixes
 * between necromancer staffs and orbs. Slot 0 holds the item being worked on. Placing a gifted
 * weapon or an affixed staff there splits its entries into single-entry scrolls or orbs in the
 * free slots among 1 to 5. Taking the item out, or shift-clicking it, absorbs the scrolls or orbs
 * from those slots back into it, up to five entries. Transfers run only for a ServerPlayer, and on
 * close the server returns whatever is left in the six slots to the player or drops it at their
 * feet.
 */
package com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.gui;

import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.NecromancerSealHandler;
import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.cc.OrbAffixHelper;
import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.cc.StaffAffix;
import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.tool.NecromancerOrbItem;
import com.melnotec.lost_journey.custogy.custody.NecromancerSeal.tool.NecromancerStaffItem;
import com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.DivineGiftHelper;
import com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.divinegiftitem;
import com.melnotec.lost_journey.lost_journey;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.component.CustomModelData;

public class GiftFusionMenu extends AbstractContainerMenu {

    /**
     * On the client this is the fresh empty SimpleContainer from the buffer constructor. Extract
     * and absorb write it directly with setItem, which skips the slots' mayPlace checks.
     */
    private final Container container;
    /**
     * Used to tell server from client: extraction and absorption return at once unless this is a
     * ServerPlayer.
     */
    private final Player player;

    private static final int CONTAINER_SIZE = 6;
    private static final int EQUIP_SLOT = 0;
    private static final int SIDE_SLOTS_COUNT = 5;
    /**
     * Container indices of the side slots, and also the order in which extraction fills them and
     * absorption scans them.
     */
    private static final int[] SIDE_SLOTS = {1, 2, 3, 4, 5};
    /**
     * One cap shared by weapon gifts and staff affixes.
     */
    private static final int MAX_GIFTS = 5;

    public GiftFusionMenu(int containerId, Inventory playerInventory) {
        // Delegates with an empty buffer; the buffer constructor does not read it anyway.
        this(containerId, playerInventory, new FriendlyByteBuf(Unpooled.buffer(0)));
    }

    /**
     * Reached through the menu type factory on the client; extraData is ignored, so the client
     * starts with an empty local container whose contents come from the server's slot sync.
     */
    public GiftFusionMenu(int id, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(id, playerInventory, new SimpleContainer(CONTAINER_SIZE));
    }

    public GiftFusionMenu(int id, Inventory playerInventory, Container container) {
        super(ModMenuTypes.GIFT_FUSION.get(), id);
        this.container = container;
        this.player = playerInventory.player;

        // Paired with the stopOpen call at the end of removed.
        container.startOpen(playerInventory.player);

        int equipX = 80;
        int equipY = 30;
        int radius = 25;
        // Five angles 72 degrees apart place the side slots on a pentagon. Screen y grows
        // downward, so 270 degrees puts the first side slot straight above the equipment slot.
        double[] angles = {270.0, 342.0, 54.0, 126.0, 198.0};

        int[] sideX = new int[SIDE_SLOTS_COUNT];
        int[] sideY = new int[SIDE_SLOTS_COUNT];
        for (int i = 0; i < SIDE_SLOTS_COUNT; i++) {
            double rad = Math.toRadians(angles[i]);
            // Example at 342 degrees: 25 times cos is 23.78, truncated to 23, so x is 103; 25
            // times sin is -7.73, truncated toward zero to -7, so y is 23. At 270 degrees the tiny
            // negative cosine truncates to 0, giving (80, 5).
            sideX[i] = equipX + (int) (radius * Math.cos(rad));
            sideY[i] = equipY + (int) (radius * Math.sin(rad));
        }

        // ===== 装备槽：排斥卷轴，自动提取 =====
        this.addSlot(new Slot(container, EQUIP_SLOT, equipX, equipY) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Keeping scrolls out of the equipment slot means the extract and absorb paths see
                // weapons, staffs or other items there, but never a scroll.
                return !(stack.getItem() == lost_journey.DIVINE_GIFT_SCROLL.get());
            }

            @Override
            public void set(ItemStack stack) {
                // The stack is stored first, so handleAutoExtract edits the very stack that now
                // sits in the slot.
                super.set(stack);
                handleAutoExtract(stack);
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                super.onTake(player, stack);
                // The stack has already left the slot here, so absorption writes the side entries
                // into the stack the player now holds.
                handleAbsorb(stack);
            }
        });

        // ===== 副slot：需要确保不重复 =====
        for (int i = 0; i < SIDE_SLOTS_COUNT; i++) {
            final int slotIndex = SIDE_SLOTS[i];
            this.addSlot(new Slot(container, slotIndex, sideX[i], sideY[i]) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // 支持两种物品：死灵法珠和神赐卷轴
                    if (stack.getItem() instanceof NecromancerOrbItem) {
                        // Orbs with no affix are refused, so absorption never meets an empty orb
                        // that was placed by hand.
                        return OrbAffixHelper.getOrbAffix(stack) != null;
                    }
                    if (stack.getItem() == lost_journey.DIVINE_GIFT_SCROLL.get()) {
                        // 检查卷轴是否有内容
                        if (DivineGiftHelper.getGifts(stack).isEmpty()) {
                            return false;
                        }
                        // 检查是否有重复
                        Set<String> incomingIds = DivineGiftHelper.getGifts(stack).keySet();
                        // Only scrolls in the other side slots are compared. Scrolls put there by
                        // extraction bypass this check, and the weapon's own gifts are not
                        // compared.
                        for (int j = 0; j < SIDE_SLOTS.length; j++) {
                            int otherSlotIndex = SIDE_SLOTS[j];
                            // Skipping its own slot lets a scroll replace one in the same slot
                            // even when they carry the same gift.
                            if (otherSlotIndex == slotIndex) continue; // 跳过自己
                            ItemStack other = container.getItem(otherSlotIndex);
                            if (!other.isEmpty() && other.getItem() == lost_journey.DIVINE_GIFT_SCROLL.get()) {
                                Set<String> existingIds = DivineGiftHelper.getGifts(other).keySet();
                                for (String id : incomingIds) {
                                    if (existingIds.contains(id)) {
                                        // 发现重复，阻止放入
                                        player.displayClientMessage(Component.literal("§c副槽中已有相同神赐的卷轴，无法重复放入！"), true);
                                        return false;
                                    }
                                }
                            }
                        }
                        return true;
                    }
                    // Any item that is neither an orb nor a scroll is refused.
                    return false;
                }
            });
        }

        // 玩家物品栏
        int playerInvStartX = 7;
        int playerInvStartY = 106;
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Player inventory indices 9 to 35, the main grid, become menu slots 6 to 32. The
                // hotbar, indices 0 to 8, becomes menu slots 33 to 41, which is why quickMoveStack
                // uses 42 as its end.
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9,
                        playerInvStartX + col * 18,
                        playerInvStartY + row * 18));
            }
        }
        int hotbarStartY = 160;
        for (int col = 0; col < 9; ++col) {
            this.addSlot(new Slot(playerInventory, col, playerInvStartX + col * 18, hotbarStartY));
        }
    }

    // 判断是否为可注入神赐的武器
    private boolean isWeapon(ItemStack stack) {
        return stack.getItem() instanceof SwordItem
                || stack.getItem() instanceof PickaxeItem
                || stack.getItem() instanceof AxeItem
                || stack.getItem() instanceof HoeItem
                || stack.getItem() instanceof ShovelItem;
    }

    // 自动提取：放入装备槽后立即执行
    private void handleAutoExtract(ItemStack current) {
        if (!(player instanceof ServerPlayer)) return;

        // 如果装备槽里是卷轴，什么都不处理（保留卷轴）
        if (current.getItem() == lost_journey.DIVINE_GIFT_SCROLL.get()) {
            return;
        }

        // === 死灵法杖提取 ===
        if (current.getItem() instanceof NecromancerStaffItem) {
            // The affix list must support removal, since matched affixes are taken out of it while
            // the loop walks a copy.
            List<StaffAffix> affixes = OrbAffixHelper.getSlottedAffixes(current);
            if (affixes.isEmpty()) return;
            for (StaffAffix affix : List.copyOf(affixes)) {
                for (int idx : SIDE_SLOTS) {
                    ItemStack sideStack = container.getItem(idx);
                    if (sideStack.isEmpty()) {
                        ItemStack orb = new ItemStack(lost_journey.NECROMANCER_ORB.get());
                        OrbAffixHelper.setOrbAffix(orb, affix);
                        container.setItem(idx, orb);
                        // Removal by value drops a single equal entry, so duplicate affixes each
                        // get their own orb.
                        affixes.remove(affix);
                        break;
                    }
                }
            }
            // The staff is cleared and only the leftovers are put back, so each affix ends up
            // either in an orb or on the staff.
            OrbAffixHelper.removeAllAffixes(current);
            // Affixes that found no empty side slot stay on the staff.
            affixes.forEach(affix -> OrbAffixHelper.addAffixToStaff(current, affix));
            container.setChanged();
            return;
        }

        // === 武器提取：创建卷轴 ===
        Map<String, DivineGiftHelper.GiftData> gifts = DivineGiftHelper.getGifts(current);
        if (gifts.isEmpty()) return;

        // The loop walks a copy because it removes entries from gifts. Example: a weapon with four
        // gifts and two side slots already full yields three scrolls, and one gift goes back on
        // the weapon.
        for (Map.Entry<String, DivineGiftHelper.GiftData> entry : List.copyOf(gifts.entrySet())) {
            // 每个神赐放入一个副slot，找到第一个空位
            for (int idx : SIDE_SLOTS) {
                ItemStack sideStack = container.getItem(idx);
                if (sideStack.isEmpty()) {
                    ItemStack scroll = createScrollFromGift(entry.getKey(), entry.getValue());
                    container.setItem(idx, scroll);
                    gifts.remove(entry.getKey());
                    break;
                }
            }
        }
        // Gifts are removed from the weapon only after their scrolls are placed; those that found
        // no empty side slot are put back.
        DivineGiftHelper.removeAllGifts(current);
        // Leftovers are restored by id and type.
        gifts.forEach((id, data) -> DivineGiftHelper.setGift(current, id, data.type));
        container.setChanged();
    }

    // 吸收入口（由装备槽的 onTake 调用）
    private void handleAbsorb(ItemStack stack) {
        // An empty stack, such as the remainder passed by quickMoveStack after a full move, is
        // ignored.
        if (!(player instanceof ServerPlayer sp)) return;
        if (stack.isEmpty()) return;

        if (stack.getItem() instanceof NecromancerStaffItem) {
            handleNecromancerAbsorb(sp, stack);
            return;
        }
        // 如果是武器，吸收副slot里的神赐
        if (isWeapon(stack)) {
            handleWeaponAbsorb(sp, stack);
        }
    }

    // 武器吸收副slot里的卷轴
    private void handleWeaponAbsorb(ServerPlayer sp, ItemStack weaponStack) {
        // Counts every scroll entry as new, even if the weapon already holds that id.
        int currentCount = DivineGiftHelper.getGifts(weaponStack).size();
        for (int idx : SIDE_SLOTS) {
            ItemStack sideStack = container.getItem(idx);
            if (sideStack.isEmpty() || sideStack.getItem() != lost_journey.DIVINE_GIFT_SCROLL.get()) continue;
            Map<String, DivineGiftHelper.GiftData> sideGifts = DivineGiftHelper.getGifts(sideStack);
            if (sideGifts.isEmpty()) continue;
            // A scroll that would push the total past five is skipped, but later and smaller
            // scrolls are still tried. Example: with 3 gifts, a 2-gift scroll fits for 5, and a
            // following 1-gift scroll is refused at 6.
            if (currentCount + sideGifts.size() > MAX_GIFTS) {
                player.displayClientMessage(Component.literal("§c你的武器最多只能拥有5个神赐！"), true);
                continue;
            }
            for (var entry : sideGifts.entrySet()) {
                DivineGiftHelper.setGift(weaponStack, entry.getKey(), entry.getValue().type);
            }
            currentCount += sideGifts.size();
            // 消耗卷轴
            if (sideStack.getCount() > 1) {
                sideStack.shrink(1);
                container.setItem(idx, sideStack);
            } else {
                container.setItem(idx, ItemStack.EMPTY);
            }
        }
        container.setChanged();
    }

    private void handleNecromancerAbsorb(ServerPlayer sp, ItemStack staffStack) {
        int currentCount = OrbAffixHelper.getSlottedAffixes(staffStack).size();
        for (int idx : SIDE_SLOTS) {
            ItemStack sideStack = container.getItem(idx);
            // The pattern also binds orbItem, which supplies the tier for proficiency.
            if (!(sideStack.getItem() instanceof NecromancerOrbItem orbItem)) continue;
            StaffAffix affix = OrbAffixHelper.getOrbAffix(sideStack);
            if (affix == null) continue;
            // Each orb adds exactly one affix, so the check is on the current count alone.
            if (currentCount >= MAX_GIFTS) {
                sp.displayClientMessage(Component.literal("§c你的手杖最多只能拥有5个词条！"), true);
                continue;
            }
            OrbAffixHelper.addAffixToStaff(staffStack, affix);
            currentCount++;
            if (sideStack.getCount() > 1) {
                sideStack.shrink(1);
                container.setItem(idx, sideStack);
            } else {
                container.setItem(idx, ItemStack.EMPTY);
            }
            // Proficiency is granted once per orb actually consumed, never for skipped ones.
            grantOrbProficiency(sp, orbItem.getOrbTier());
        }
        container.setChanged();
    }

    private void grantOrbProficiency(ServerPlayer sp, int orbTier) {
        NecromancerSealHandler.consumeOrbForProficiency(sp, orbTier);
    }

    // 创建带有内容的卷轴（赋上对应的CMD）
    private ItemStack createScrollFromGift(String giftId, DivineGiftHelper.GiftData data) {
        ItemStack scroll = new ItemStack(lost_journey.DIVINE_GIFT_SCROLL.get());
        DivineGiftHelper.setGift(scroll, giftId, data.type);
        String faction = divinegiftitem.getGiftFaction(giftId);
        int modelData = 0;
        // These numbers match FACTION_MODEL_DATA in divinegiftitem; an unknown faction leaves the
        // scroll without a custom model data component.
        if ("holy".equals(faction)) {
            modelData = 1;
        } else if ("blaze".equals(faction)) {
            modelData = 6;
        }
        if (modelData != 0) {
            scroll.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(modelData));
        }
        return scroll;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Absorption runs while the stack still sits in slot 0, because the onTake call below gets
        // only what could not be moved, usually an empty stack, which handleAbsorb ignores.
        if (index == EQUIP_SLOT && player instanceof ServerPlayer sp) {
            Slot slot = this.slots.get(EQUIP_SLOT);
            if (slot.hasItem()) {
                ItemStack equipStack = slot.getItem();
                if (equipStack.getItem() instanceof NecromancerStaffItem) {
                    handleNecromancerAbsorb(sp, equipStack);
                } else if (isWeapon(equipStack)) {
                    handleWeaponAbsorb(sp, equipStack);
                }
            }
        }

        ItemStack itemstack = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            itemstack = stack.copy();
            if (index < CONTAINER_SIZE) {
                // Container slots go to menu slots 6 to 41 (end exclusive), filled in reverse, so
                // the hotbar is tried first.
                if (!this.moveItemStackTo(stack, CONTAINER_SIZE, 42, true)) {
                    return ItemStack.EMPTY;
                }
            } else {
                // Player items can enter only slots 0 to 5 that accept them through mayPlace.
                if (!this.moveItemStackTo(stack, EQUIP_SLOT, CONTAINER_SIZE, false)) {
                    return ItemStack.EMPTY;
                }
            }
            if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
            else slot.setChanged();
            // Returning EMPTY when nothing moved ends the caller's repeated quick-move loop.
            if (stack.getCount() == itemstack.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, stack);
        }
        return itemstack;
    }

    @Override
    public boolean stillValid(Player player) {
        // With the SimpleContainer built by this class, this is always true.
        return this.container.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        // 将容器中的剩余物品返还玩家
        if (!player.level().isClientSide) {
            for (int i = 0; i < container.getContainerSize(); i++) {
                ItemStack stack = container.getItem(i);
                if (!stack.isEmpty()) {
                    // Inventory.add shrinks the stack by what it stored, so whatever is left in
                    // the stack is the part that gets dropped as a copy.
                    boolean added = player.getInventory().add(stack);
                    if (!added || !stack.isEmpty()) {
                        ItemEntity itemEntity = new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stack.copy());
                        player.level().addFreshEntity(itemEntity);
                    }
                    // 清空容器，避免复制
                    container.setItem(i, ItemStack.EMPTY);
                }
            }
        }
        // Runs on both sides after the server has emptied the container, and stopOpen closes the
        // startOpen from the constructor.
        super.removed(player);
        container.stopOpen(player);
    }
}
