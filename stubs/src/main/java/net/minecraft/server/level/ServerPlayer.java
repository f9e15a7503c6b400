// Stand-in for the host class net.minecraft.server.level.ServerPlayer, not the real one.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    // every message the player is sent: chat (system messages) and the action bar
    public final List<Component> chatMessages = new ArrayList<>();
    public final List<Component> actionBarMessages = new ArrayList<>();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override
    public MinecraftServer getServer() { return server; }

    public void setGameMode(GameType gameMode) { this.gameMode = gameMode; }

    // ---- messages ----

    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) {
        (overlay ? actionBarMessages : chatMessages).add(message);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    // ---- menus ----

    // creates the menu on the server and, for the local player, opens the screen registered for its type
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == this) MenuScreens.open(castType(menu), menu, inventory, provider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }

    @SuppressWarnings("unchecked")
    private static <T extends AbstractContainerMenu> net.minecraft.world.inventory.MenuType<T> castType(T menu) {
        return (net.minecraft.world.inventory.MenuType<T>) menu.getType();
    }

    public void closeContainer() {
        if (containerMenu == inventoryMenu) return;
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    // ---- item use (stand-in hooks for the game's right-click) ----

    // right-click in the air: the main hand, then the off hand when the main hand's use takes no action
    public InteractionResult useItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            if (getItemInHand(hand).isEmpty()) continue;
            InteractionResult result = useItem(hand);
            if (result.consumesAction()) return result;
        }
        return InteractionResult.PASS;
    }

    // one hand: PlayerInteractEvent.RightClickItem (cancellable), then Item.use; a use time starts the
    // use (LivingEntityUseItemEvent.Start) and the player's tick finishes it
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (isSpectator() || stack.isEmpty() || getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(this, hand);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> holder = stack.use(level(), this, hand);
        ItemStack result = holder.getObject();
        if (result == stack && result.getCount() == count && result.getUseDuration(this) <= 0) return holder.getResult();
        if (holder.getResult() == InteractionResult.FAIL && result.getUseDuration(this) > 0 && !isUsingItem()) return holder.getResult();
        if (stack != result) setItemInHand(hand, result);
        if (result.isEmpty()) setItemInHand(hand, ItemStack.EMPTY);
        return holder.getResult();
    }

    // ---- dimensions ----

    // another level: leaves the old one, joins the new one and posts PlayerChangedDimensionEvent
    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) {
        ServerLevel old = serverLevel();
        if (newLevel == old) {
            moveTo(x, y, z, yRot, xRot);
            return;
        }
        ResourceKey<Level> from = old.dimension();
        old.removePlayerImmediately(this);
        setLevel(newLevel);
        moveTo(x, y, z, yRot, xRot);
        newLevel.addNewPlayer(this);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, newLevel.dimension()));
    }

    // ---- respawn ----

    // stand-in for the game's new player object on respawn (PlayerList.respawn): what a fresh player
    // would have, keeping what restoreFrom copies (inventory and XP with keepInventory, attribute base values,
    // the "PlayerPersisted" part of the persistent data; everything when keepAllPlayerData)
    public void respawnReset(boolean keepAllPlayerData) {
        boolean keepInventory = serverLevel().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY);
        unsetRemoved();
        dead = false;
        deathTime = 0;
        hurtTime = 0;
        invulnerableTime = 0;
        lastHurtByPlayer = null;
        lastHurtByPlayerTime = 0;
        setLastHurtByMob(null);
        setRemainingFireTicks(0);
        stopUsingItem();
        closeContainer();
        if (!keepAllPlayerData) {
            clearEffectsSilently();
            for (AttributeInstance inst : getAttributes().getInstances()) {
                double base = inst.getBaseValue();
                inst.removeModifiers();
                inst.setBaseValue(base);
            }
            CompoundTag persisted = getPersistentData().getCompound("PlayerPersisted");
            for (String key : List.copyOf(getPersistentData().getAllKeys())) getPersistentData().remove(key);
            if (!persisted.isEmpty()) getPersistentData().put("PlayerPersisted", persisted);
            clearAttachments();
            foodData = new FoodData();
            cooldowns = new ItemCooldowns();
            if (!keepInventory) {
                inventory.clearContent();
                experienceLevel = 0;
                totalExperience = 0;
                experienceProgress = 0.0F;
            }
            setAbsorptionAmount(0.0F);
            setHealth(getMaxHealth());
        } else if (getHealth() <= 0.0F) {
            setHealth(getMaxHealth());
        }
    }

    // Stand-in hook for the game's right-click on a block (ServerPlayerGameMode.useItemOn): the held item's useOn.
    public InteractionResult useItemOn(InteractionHand hand, net.minecraft.core.BlockPos pos) {
        ItemStack stack = getItemInHand(hand);
        if (isSpectator() || stack.isEmpty() || getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        InteractionResult result = stack.getItem().useOn(new net.minecraft.world.item.context.UseOnContext(this, hand, pos));
        if (stack.isEmpty()) setItemInHand(hand, ItemStack.EMPTY);
        return result;
    }
}
