package com.melnotec.lost_journey.library.screen;

import com.melnotec.lost_journey.custogy.custody.PriestSeal.gift.gui.GiftFusionMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * 灌注界面：只用色块和文字绘制，不用贴图。槽位坐标全部来自 GiftFusionMenu
 * (slot 0 equip at the centre, 1-5 around it, then the player inventory from y 106 and the hotbar at y 160).
 */
public class GiftScreen extends AbstractContainerScreen<GiftFusionMenu> {

    private static final int PANEL_COLOR = 0xC0000000;
    private static final int SLOT_BORDER = 0xFF373737;
    private static final int SLOT_INNER = 0xFF8B8B8B;
    // The equip slot gets a gold border so it stands out from the side slots.
    private static final int EQUIP_BORDER = 0xFFFFAA00;

    public GiftScreen(GiftFusionMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The hotbar row starts at y 160, so 16 px of slot plus an 8 px margin gives 184.
        this.imageWidth = 176;
        this.imageHeight = 184;
        this.inventoryLabelX = 7;
        this.inventoryLabelY = 106 - 11;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, PANEL_COLOR);
        for (int i = 0; i < this.menu.slots.size(); i++) {
            Slot slot = this.menu.slots.get(i);
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            // A 1 px border around the 16 px item area, as vanilla slots are drawn.
            guiGraphics.fill(x - 1, y - 1, x + 17, y + 17, i == 0 ? EQUIP_BORDER : SLOT_BORDER);
            guiGraphics.fill(x, y, x + 16, y + 16, SLOT_INNER);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // White text on the dark panel, as in BuildScreen.
        guiGraphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0xFFFFFF, false);
        guiGraphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFFFFFF, false);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Tooltip of the item under the mouse, drawn last so it sits on top.
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }
}
