/*
 * Client-side city-building screen that lists every template in BuildingRegistry.TEMPLATE_TREE as
 * scrollable rows and sends a CityUpgradePacket to the server when an upgrade is confirmed. init
 * flattens the tree into renderRows, and render, rebuildButtons and mouseClicked all walk those
 * rows with the same row arithmetic, so their pixel positions must stay in step. Arrow colours,
 * tooltips and affordability come from the shared static CLIENT_LEVELS and clientProsperity.
 * Upgrade clicks are detected in mouseClicked by geometry, because the widget callbacks do
 * nothing. The first click arms a 40-tick confirmation in confirmTimers, a second click within
 * that window sends the packet, and tick counts the window down.
 */
package com.melnotec.lost_journey.library.screen;

import com.melnotec.lost_journey.home.city.BuildingRegistry;
import com.melnotec.lost_journey.home.city.CityUpgradePacket;
import com.melnotec.lost_journey.lost_journey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class BuildScreen extends Screen {

    // ---- Client-side data ----
    public static final Map<String, Integer> CLIENT_LEVELS = new HashMap<>();
    /**
     * Prosperity points compared against each upgrade's cost; both the top-left counter and the
     * green/red cost colours read it.
     */
    public static int clientProsperity = 0;
    /**
     * Shown centred above the panel while STATUS_TICKS is positive; tick clears it once the
     * counter reaches zero.
     */
    public static String STATUS_MESSAGE = "";
    public static int STATUS_TICKS = 0;

    // ---- Scroll state ----
    private int scrollOffset = 0;
    /**
     * Largest allowed scrollOffset, recomputed in init; mouseScrolled clamps into 0..maxScroll.
     */
    private int maxScroll = 0;
    /**
     * Height in pixels of the scroll window; content taller than this becomes scrollable.
     */
    private static final int VISIBLE_HEIGHT = 96;
    private static final int ROW_HEIGHT = 24;
    private static final int PANEL_WIDTH = 248;
    private static final int FULL_NAME_WIDTH = 180;
    private static final int UPGRADE_WIDTH = 40;
    private static final int ICON_BTN_SIZE = 20;
    /**
     * Horizontal gap between one sub-item's upgrade button and the next icon, giving a per-item
     * stride of 20 + 1 + 40 + 10 = 71 pixels.
     */
    private static final int SUB_GAP = 10;
    private static final int MAX_SUB_PER_ROW = 3;

    // ---- Two-click confirmation ----
    private final Map<String, Integer> confirmTimers = new HashMap<>();

    // ================================================================
    //  Render row model
    // ================================================================

    private sealed interface RenderRow permits RowCore, RowParent, RowSubs {}

    private record RowCore(String displayName, String buildingId) implements RenderRow {}
    private record RowParent(String displayName, String buildingId) implements RenderRow {}
    private record RowSubs(List<SubItem> items) implements RenderRow {}
    private record SubItem(String displayName, String buildingId) {}

    /**
     * Stays null until init runs; render and mouseClicked iterate it directly, so they rely on
     * init having been called first.
     */
    private List<RenderRow> renderRows = null;

    // ================================================================
    //  IconButton — button with ItemStack icon rendered at centre
    // ================================================================

    private static class IconButton extends Button {
        /**
         * Drawn over the button each frame; an EMPTY stack from iconFor leaves the button blank.
         */
        private final ItemStack icon;

        public IconButton(int x, int y, int size, ItemStack icon, OnPress onPress) {
            // Square button with no label; the caller's OnPress is kept, but every caller in this
            // screen passes a no-op.
            super(x, y, size, size, Component.empty(), onPress, Button.DEFAULT_NARRATION);
            this.icon = icon;
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // The vanilla button background is drawn first so the item appears on top; the 2px
            // offset centres a standard 16px item in a 20px button.
            super.renderWidget(guiGraphics, mouseX, mouseY, partialTick);
            // Render the item icon centered (2px inset from button edge)
            guiGraphics.renderItem(icon, getX() + 2, getY() + 2);
        }
    }

    // ================================================================
    //  Item icons for sub-template buttons
    // ================================================================

    private static ItemStack iconFor(String buildingId) {
        // Maps known sub-template ids to display items; any other id falls through to
        // ItemStack.EMPTY rather than failing.
        return switch (buildingId) {
            case "emerald_guild" -> new ItemStack(Items.EMERALD);
            case "clay_guild" -> new ItemStack(Items.CLAY_BALL);
            case "wealth_supply" -> new ItemStack(Items.GOLD_NUGGET);
            case "gunpowder_supply" -> new ItemStack(Items.GUNPOWDER);
            case "steel_supply" -> new ItemStack(Blocks.IRON_BLOCK);
            case "food_supply" -> new ItemStack(Items.BREAD);
            case "golem_factory" -> new ItemStack(Items.IRON_INGOT);
            case "seal_amplification" -> new ItemStack(Items.ENDER_EYE);
            case "joint_operations" -> new ItemStack(Items.BELL);
            case "war_sustenance" -> new ItemStack(Items.DIAMOND_SWORD);
            case "gift_supply" -> new ItemStack(lost_journey.DIVINE_GIFT_SCROLL.get());
            case "necromancer_orb_supply" -> new ItemStack(lost_journey.NECROMANCER_ORB.get());
            default -> ItemStack.EMPTY;
        };
    }

    public BuildScreen() {
        super(Component.literal("模板改装"));
    }

    /** Build the render model: (coreTemplate) + for each parent: parent + grouped subItems */
    private List<RenderRow> buildRenderRows() {
        // One logical row per node: the root gives a core row only if it has an id, each child
        // gives a parent row, and a non-empty grandchild list gives a single RowSubs that is split
        // visually later.
        List<RenderRow> rows = new ArrayList<>();
        for (var root : BuildingRegistry.TEMPLATE_TREE) {
            // Core template
            if (root.buildingId() != null) {
                rows.add(new RowCore(root.displayName(), root.buildingId()));
            }
            // Parent templates
            for (var child : root.children()) {
                rows.add(new RowParent(child.displayName(), child.buildingId()));
                // Sub-items — collected here, split into rows of MAX_SUB_PER_ROW at layout time
                if (!child.children().isEmpty()) {
                    List<SubItem> subs = new ArrayList<>();
                    for (var sub : child.children()) {
                        subs.add(new SubItem(sub.displayName(), sub.buildingId()));
                    }
                    rows.add(new RowSubs(subs));
                }
            }
        }
        return rows;
    }

    /** Count total rows including split sub-groups */
    private int physicalRowCount(List<RenderRow> rows) {
        // Counts rows as drawn on screen, using ceiling division for sub groups, e.g. 5 sub-items
        // give (5 + 2) / 3 = 2 physical rows; RowSubs is never built empty, so each counts at
        // least 1.
        int count = 0;
        for (var r : rows) {
            count += switch (r) {
                case RowCore c -> 1;
                case RowParent p -> 1;
                case RowSubs s -> (s.items().size() + MAX_SUB_PER_ROW - 1) / MAX_SUB_PER_ROW;
            };
        }
        return count;
    }

    @Override
    protected void init() {
        super.init();
        renderRows = buildRenderRows();
        // Example: 7 physical rows give 168 pixels, so maxScroll = 168 - 96 = 72; content of 4
        // rows or fewer gives 0 and disables scrolling.
        int totalHeight = physicalRowCount(renderRows) * ROW_HEIGHT;
        maxScroll = Math.max(0, totalHeight - VISIBLE_HEIGHT);
        // Keeps the old offset across re-inits, such as a window resize, but clamps it if the
        // content got shorter.
        scrollOffset = Math.min(scrollOffset, maxScroll);
    }

    /** Clear and recreate ALL buttons from the current renderRows + confirmTimers state. */
    private void rebuildButtons() {
        // Called every frame from render, so all widgets are discarded and recreated; the confirm
        // text and colours therefore follow confirmTimers and CLIENT_LEVELS without any explicit
        // refresh.
        clearWidgets();

        int leftPos = (this.width - PANEL_WIDTH) / 2;
        // Panel top is a quarter of the height minus 83, then moved 10 down. Example: height 240
        // gives 60 - 83 + 10 = -13, so the first row sits at y = 7. The same formula is repeated
        // in render and mouseClicked.
        int panelTop = this.height / 4 - 83;
        panelTop += 10; // YOffset

        int physRow = 0;
        for (var r : renderRows) {
            // Rows are 24 pixels apart and shifted up by scrollOffset; rows scrolled outside the
            // window are still added, with no clipping here.
            int y = panelTop + 20 + physRow * ROW_HEIGHT - scrollOffset;

            switch (r) {
                case RowCore c -> {
                    addTextUpPair(c.displayName(), c.buildingId(), leftPos + 8, y, FULL_NAME_WIDTH, UPGRADE_WIDTH);
                    physRow++;
                }
                case RowParent p -> {
                    addTextUpPair(p.displayName(), p.buildingId(), leftPos + 8, y, FULL_NAME_WIDTH, UPGRADE_WIDTH);
                    physRow++;
                }
                case RowSubs s -> {
                    // Split into groups of MAX_SUB_PER_ROW, each on its own physical row
                    int chunkCount = (s.items().size() + MAX_SUB_PER_ROW - 1) / MAX_SUB_PER_ROW;
                    for (int chunk = 0; chunk < chunkCount; chunk++) {
                        int ry = panelTop + 20 + physRow * ROW_HEIGHT - scrollOffset;
                        int start = chunk * MAX_SUB_PER_ROW;
                        int end = Math.min(start + MAX_SUB_PER_ROW, s.items().size());
                        for (int i = start; i < end; i++) {
                            SubItem item = s.items().get(i);
                            // Column offset within the chunk times the 71-pixel stride; e.g. the
                            // third item in a row starts 142 pixels right of leftPos + 8.
                            int sx = leftPos + 8 + (i - start) * (ICON_BTN_SIZE + 1 + UPGRADE_WIDTH + SUB_GAP);

                            // Icon button with item
                            IconButton iconBtn = new IconButton(sx, ry, ICON_BTN_SIZE, iconFor(item.buildingId()),
                                    btn -> {});
                            this.addRenderableWidget(iconBtn);

                            // ↑ upgrade button
                            int currentLevel = CLIENT_LEVELS.getOrDefault(item.buildingId(), 0);
                            boolean canUpgrade = canAffordUpgrade(item.buildingId(), currentLevel);

                            // Blue at the effective cap, green if prerequisites and prosperity
                            // allow an upgrade, red otherwise.
                            String arrowColor = isAtMax(item.buildingId(), currentLevel) ? "§9" : canUpgrade ? "§a" : "§c";
                            int timer = confirmTimers.getOrDefault(item.buildingId(), 0);
                            // An armed confirmation replaces the arrow with a yellow prompt until
                            // its timer runs out.
                            String btnText = timer > 0 ? "§e确认?" : arrowColor + "↑";

                            // The upgrade button also has an empty callback; the actual upgrade is
                            // triggered by checkUpClick, which matches this button's bounds.
                            Button upBtn = Button.builder(
                                    Component.literal(btnText),
                                    btn -> {}
                            ).pos(sx + ICON_BTN_SIZE + 1, ry)
                                    .size(UPGRADE_WIDTH, 20).build();

                            this.addRenderableWidget(upBtn);
                        }
                        physRow++;
                    }
                }
            }
        }
    }

    /**
     * Builds the name button and its upgrade button for core and parent rows, placed side by side
     * with a 1-pixel gap.
     */
    private void addTextUpPair(String displayName, String buildingId, int x, int y, int nameW, int upW) {
        Button nameBtn = Button.builder(
                Component.literal(displayName),
                btn -> {}
        ).pos(x, y).size(nameW, 20).build();
        this.addRenderableWidget(nameBtn);

        int currentLevel = CLIENT_LEVELS.getOrDefault(buildingId, 0);
        boolean atMax = isAtMax(buildingId, currentLevel);
        // Short-circuits so canAffordUpgrade is only consulted below the cap.
        boolean canUpgrade = !atMax && canAffordUpgrade(buildingId, currentLevel);

        String arrowColor = atMax ? "§9" : canUpgrade ? "§a" : "§c";
        int timer = confirmTimers.getOrDefault(buildingId, 0);
        String btnText = timer > 0 ? "§e确认?" : arrowColor + "↑";

        Button upBtn = Button.builder(
                Component.literal(btnText),
                btn -> {}
        ).pos(x + nameW + 1, y).size(upW, 20).build();
        this.addRenderableWidget(upBtn);
    }

    // ---- helpers ----

    private static boolean isAtMax(String buildingId, int currentLevel) {
        // The town_center level is passed as the core level, so a building's effective cap can
        // depend on the core and on other levels in CLIENT_LEVELS.
        int coreLevel = CLIENT_LEVELS.getOrDefault("town_center", 0);
        int effectiveMax = BuildingRegistry.getEffectiveMaxLevel(buildingId, coreLevel, CLIENT_LEVELS);
        return currentLevel >= effectiveMax;
    }

    private static boolean canAffordUpgrade(String buildingId, int currentLevel) {
        // Checks run in order: cap, known definition, every prerequisite level, then a non-null
        // cost within current prosperity; any failure returns false.
        if (isAtMax(buildingId, currentLevel)) return false;
        var def = BuildingRegistry.get(buildingId);
        if (def == null) return false;
        for (var e : def.prerequisites().entrySet()) {
            if (CLIENT_LEVELS.getOrDefault(e.getKey(), 0) < e.getValue()) return false;
        }
        var cost = BuildingRegistry.getUpgradeCost(buildingId, currentLevel);
        // A null upgrade cost also counts as unaffordable.
        return cost != null && clientProsperity >= BuildingRegistry.calcProsperityCost(cost);
    }

    // ================================================================
    //  Render
    // ================================================================

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        // Widgets are rebuilt before super.render draws them, so the buttons shown always match
        // the current state.
        this.rebuildButtons();
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        int leftPos = (this.width - PANEL_WIDTH) / 2;
        int panelTop = this.height / 4 - 83;
        panelTop += 10;

        // Prosperity
        String prosperityText = "§6繁荣度: §e" + clientProsperity;
        int pw = this.font.width(prosperityText);
        // Translucent black box behind the prosperity text, sized from the measured text width
        // plus padding.
        guiGraphics.fill(6, 6, 8 + pw + 4, 8 + this.font.lineHeight + 2, 0x80000000);
        guiGraphics.drawString(this.font, prosperityText, 8, 8, 0xFFFFFF);

        // Status message
        if (!STATUS_MESSAGE.isEmpty()) {
            // Fades over the last 60 ticks: STATUS_TICKS 30 gives 30 / 60 * 255 = 127, and
            // anything from 60 up is clamped to fully opaque.
            int alpha = Math.min(255, (int) (STATUS_TICKS / 60.0f * 255));
            if (alpha > 0) {
                int msgX = this.width / 2;
                int msgY = panelTop - 8;
                guiGraphics.pose().pushPose();
                int bgColor = (alpha << 24) & 0xFF000000;
                // The fade alpha is ORed with a fixed 0x60 alpha, so the background never drops
                // below that base opacity while it is shown.
                guiGraphics.fill(msgX - 110, msgY - 2, msgX + 110, msgY + 14, bgColor | 0x60000000);
                guiGraphics.drawString(this.font, STATUS_MESSAGE,
                        msgX - this.font.width(STATUS_MESSAGE) / 2, msgY, 0xFFFFFF | (alpha << 24));
                guiGraphics.pose().popPose();
            }
        }

        // Tooltips
        int physRow = 0;
        // Only the first hovered element gets a tooltip; the flag stops further checks for the
        // rest of the frame.
        boolean tooltipShown = false;

        for (var r : renderRows) {
            int y = panelTop + 20 + physRow * ROW_HEIGHT - scrollOffset;

            switch (r) {
                case RowCore c -> {
                    if (!tooltipShown)
                        tooltipShown = renderTooltip(guiGraphics, mouseX, mouseY, c.displayName(), c.buildingId(),
                                leftPos + 8, y, FULL_NAME_WIDTH, UPGRADE_WIDTH);
                    physRow++;
                }
                case RowParent p -> {
                    if (!tooltipShown)
                        tooltipShown = renderTooltip(guiGraphics, mouseX, mouseY, p.displayName(), p.buildingId(),
                                leftPos + 8, y, FULL_NAME_WIDTH, UPGRADE_WIDTH);
                    physRow++;
                }
                case RowSubs s -> {
                    int chunkCount = (s.items().size() + MAX_SUB_PER_ROW - 1) / MAX_SUB_PER_ROW;
                    for (int chunk = 0; chunk < chunkCount && !tooltipShown; chunk++) {
                        int ry = panelTop + 20 + physRow * ROW_HEIGHT - scrollOffset;
                        int start = chunk * MAX_SUB_PER_ROW;
                        int end = Math.min(start + MAX_SUB_PER_ROW, s.items().size());
                        for (int i = start; i < end && !tooltipShown; i++) {
                            SubItem item = s.items().get(i);
                            // Sub-items pass the 20-pixel icon width as the name width, so the
                            // hover area covers the icon plus its upgrade button.
                            int sx = leftPos + 8 + (i - start) * (ICON_BTN_SIZE + 1 + UPGRADE_WIDTH + SUB_GAP);
                            tooltipShown = renderTooltip(guiGraphics, mouseX, mouseY, item.displayName(), item.buildingId(),
                                    sx, ry, ICON_BTN_SIZE, UPGRADE_WIDTH);
                        }
                        physRow++;
                    }
                }
            }
        }
    }

    /**
     * Returns true only if a tooltip was drawn; a hover over an id without a registry definition
     * returns false, so later rows can still claim the hover.
     */
    private boolean renderTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY,
                                   String displayName, String buildingId, int x, int y, int nameW, int upW) {
        // Bounds are inclusive on both ends, matching the checks in checkUpClick.
        boolean hoverName = mouseX >= x && mouseX <= x + nameW && mouseY >= y && mouseY <= y + 20;
        boolean hoverUp = mouseX >= x + nameW + 1 && mouseX <= x + nameW + 1 + upW
                && mouseY >= y && mouseY <= y + 20;
        if (!hoverName && !hoverUp) return false;

        var def = BuildingRegistry.get(buildingId);
        if (def == null) return false;

        int currentLevel = CLIENT_LEVELS.getOrDefault(buildingId, 0);
        int coreLevel = CLIENT_LEVELS.getOrDefault("town_center", 0);
        int effectiveMax = BuildingRegistry.getEffectiveMaxLevel(buildingId, coreLevel, CLIENT_LEVELS);

        var cost = BuildingRegistry.getUpgradeCost(buildingId, currentLevel);
        // A null cost is shown as the max-level text.
        String costText = "§e已满级";
        if (cost != null) {
            int pc = BuildingRegistry.calcProsperityCost(cost);
            String costColor = clientProsperity >= pc ? "§a" : "§c";
            costText = costColor + pc + " §f繁荣度";
        }

        String tipText = displayName + "\n"
                + def.getDescription(currentLevel) + "\n"
                + "等级: " + currentLevel + "/" + effectiveMax + "\n"
                + "§f改装需要: " + costText;

        // Adds a red note when the effective cap is below the definition's own maximum: parent
        // templates are limited by the core, and others by their parent template, using a fallback
        // label if the parent has no tree name.
        if (effectiveMax < def.maxLevel()) {
            if (BuildingRegistry.isParentTemplate(buildingId)) {
                tipText += "\n§c上限受核心模板等级限制";
            } else {
                String parent = BuildingRegistry.findParentTemplate(buildingId);
                if (parent != null) {
                    String parentName = findTemplateName(parent);
                    tipText += "\n§c上限受" + (parentName != null ? parentName : "母模板") + "等级限制";
                }
            }
        }

        if (!def.prerequisites().isEmpty()) {
            tipText += "\n§f前置: ";
            for (var e : def.prerequisites().entrySet()) {
                int reqLevel = CLIENT_LEVELS.getOrDefault(e.getKey(), 0);
                String prereqColor = reqLevel >= e.getValue() ? "§a" : "§c";
                String prereqName = findTemplateName(e.getKey());
                if (prereqName == null) {
                    // Prerequisites missing from the tree fall back to the registry name, then to
                    // the raw id.
                    var reqDef = BuildingRegistry.get(e.getKey());
                    prereqName = reqDef != null ? reqDef.name() : e.getKey();
                }
                tipText += prereqColor + prereqName + " Lv." + e.getValue() + "§r ";
            }
        }

        // Wraps the combined text at 180 pixels; the embedded newlines and § colour codes are kept
        // in the literal.
        List<FormattedCharSequence> tooltip = this.font.split(
                Component.literal(tipText), 180);
        guiGraphics.renderTooltip(this.font, tooltip, mouseX, mouseY);
        return true;
    }

    private static String findTemplateName(String buildingId) {
        return findInTree(BuildingRegistry.TEMPLATE_TREE, buildingId);
    }

    /**
     * Depth-first search in tree order that returns the first node whose id matches, or null.
     * buildingId must be non-null, because node ids may be null.
     */
    private static String findInTree(List<BuildingRegistry.TemplateNode> nodes, String buildingId) {
        for (var node : nodes) {
            if (buildingId.equals(node.buildingId())) return node.displayName();
            String found = findInTree(node.children(), buildingId);
            if (found != null) return found;
        }
        return null;
    }

    // ================================================================
    //  Mouse
    // ================================================================

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled. The walk mirrors rebuildButtons, and the first upgrade
        // button under the cursor consumes the click, so super, and with it the no-op widgets,
        // never sees it.
        if (button == 0) {
            int leftPos = (this.width - PANEL_WIDTH) / 2;
            int panelTop = this.height / 4 - 83;
            panelTop += 10;

            int physRow = 0;
            for (var r : renderRows) {
                int y = panelTop + 20 + physRow * ROW_HEIGHT - scrollOffset;

                switch (r) {
                    case RowCore c -> {
                        // Core and parent upgrade buttons start after the 180-pixel name button
                        // and its 1-pixel gap.
                        if (checkUpClick(mouseX, mouseY, c.buildingId(), leftPos + 8 + FULL_NAME_WIDTH + 1, y, UPGRADE_WIDTH))
                            return true;
                        physRow++;
                    }
                    case RowParent p -> {
                        if (checkUpClick(mouseX, mouseY, p.buildingId(), leftPos + 8 + FULL_NAME_WIDTH + 1, y, UPGRADE_WIDTH))
                            return true;
                        physRow++;
                    }
                    case RowSubs s -> {
                        int chunkCount = (s.items().size() + MAX_SUB_PER_ROW - 1) / MAX_SUB_PER_ROW;
                        for (int chunk = 0; chunk < chunkCount; chunk++) {
                            int ry = panelTop + 20 + physRow * ROW_HEIGHT - scrollOffset;
                            int start = chunk * MAX_SUB_PER_ROW;
                            int end = Math.min(start + MAX_SUB_PER_ROW, s.items().size());
                            for (int i = start; i < end; i++) {
                                SubItem item = s.items().get(i);
                                int sx = leftPos + 8 + (i - start) * (ICON_BTN_SIZE + 1 + UPGRADE_WIDTH + SUB_GAP);
                                if (checkUpClick(mouseX, mouseY, item.buildingId(), sx + ICON_BTN_SIZE + 1, ry, UPGRADE_WIDTH))
                                    return true;
                            }
                            physRow++;
                        }
                    }
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private boolean checkUpClick(double mx, double my, String buildingId, int upX, int y, int upW) {
        // Upgrade buttons are assumed to be 20 pixels tall, the same as their built height.
        if (mx >= upX && mx <= upX + upW && my >= y && my <= y + 20) {
            handleUpgradeClick(buildingId);
            return true;
        }
        return false;
    }

    private void handleUpgradeClick(String buildingId) {
        // The click sound plays for both the arming click and the confirming click.
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
        int timer = confirmTimers.getOrDefault(buildingId, 0);
        // A live timer means this is the second click, so the entry is removed and the packet goes
        // out; otherwise the id is armed for 40 ticks, about two seconds at 20 ticks per second.
        if (timer > 0) {
            confirmTimers.remove(buildingId);
            PacketDistributor.sendToServer(new CityUpgradePacket(buildingId));
        } else {
            confirmTimers.put(buildingId, 40);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The cast applies to scrollY before multiplying, so each whole wheel step moves 10 pixels
        // and any fraction below one step moves nothing; scrolling up lowers the offset.
        scrollOffset -= (int) scrollY * 10;
        // Clamps into 0..maxScroll, so scrolling past either end has no effect.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // The iterator allows expired entries to be removed during the loop without a
        // concurrent-modification error.
        Iterator<Map.Entry<String, Integer>> it = confirmTimers.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            int newTimer = entry.getValue() - 1;
            // An entry armed at 40 is removed on its 40th tick, after which a click arms it again
            // instead of confirming.
            if (newTimer <= 0) {
                it.remove();
            } else {
                entry.setValue(newTimer);
            }
        }
        // Counts down only while positive, and the message is cleared once it reaches zero.
        if (STATUS_TICKS > 0) {
            STATUS_TICKS--;
            if (STATUS_TICKS <= 0) STATUS_MESSAGE = "";
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The R key closes the screen as well as the usual escape handling in super.
        if (keyCode == GLFW.GLFW_KEY_R) {
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Returning false means opening this screen does not pause a single-player game.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
