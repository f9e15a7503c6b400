// Stand-in for the host class net.minecraft.world.entity.player.Player, not the real one.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import top.theillusivec4.curios.api.CuriosApi;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    protected Inventory inventory = new Inventory(this);
    protected FoodData foodData = new FoodData();
    protected ItemCooldowns cooldowns = new ItemCooldowns();
    protected GameType gameMode = GameType.SURVIVAL;
    // the player's own inventory menu: the open menu whenever no container is open, as in the game
    public final AbstractContainerMenu inventoryMenu = new AbstractContainerMenu(null, 0) {
        @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
        @Override public boolean stillValid(Player player) { return true; }
    };
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    // offline-mode UUID from the name, as the game gives it
    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.gameProfile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        setUUID(gameProfile.getId());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.ATTACK_KNOCKBACK);
    }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    // ---- tick: PlayerTickEvent.Pre, the living tick, food and cooldowns, curios, PlayerTickEvent.Post ----

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        if (!level().isClientSide()) foodData.tick(this);
        cooldowns.tick();
        CuriosApi.tickCurios(this);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    // players stay in the level while dead, until respawned
    @Override
    protected void tickDeath() { deathTime++; }

    // ---- equipment lives in the inventory ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case BODY -> ItemStack.EMPTY;
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // No equip sounds or equipment-change handling here, unlike the game, which runs its equip
        // hook on each set.
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case BODY -> {}
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    // ---- damage and death ----

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // The game keys this on the abilities' invulnerable flag, lets damage tagged to bypass
        // invulnerability through, and also honours the drowning, fall, fire and freeze damage
        // game rules; this stub checks only the game mode and the generic kill type.
        return super.isInvulnerableTo(source) || (isCreative() || isSpectator()) && !source.is(DamageTypes.GENERIC_KILL);
    }

    @Override
    protected void onDamageTaken(DamageSource source, float amount) {
        causeFoodExhaustion(source.type().exhaustion());
    }

    @Override
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        super.dropAllDeathLoot(level, source);
        // Items with curse of vanishing drop here; the game destroys them first and throws each
        // stack out in a random direction.
        if (!level.getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                ItemStack stack = inventory.getItem(i);
                if (!stack.isEmpty()) {
                    spawnAtLocation(stack);
                    inventory.setItem(i, ItemStack.EMPTY);
                }
            }
        }
    }

    @Override
    protected boolean isAlwaysExperienceDropper() { return true; }

    @Override
    protected int getBaseExperienceReward() {
        boolean keep = level() instanceof ServerLevel sl && sl.getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY);
        return keep || isSpectator() ? 0 : Math.min(experienceLevel * 7, 100);
    }

    // ---- food ----

    public void causeFoodExhaustion(float exhaustion) {
        if (!isCreative() && !level().isClientSide()) foodData.addExhaustion(exhaustion);
    }

    public boolean canEat(boolean canAlwaysEat) { return isCreative() || canAlwaysEat || foodData.needsFood(); }

    @Override
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        foodData.eat(food);
        if (!isCreative()) stack.shrink(1);
        return stack;
    }

    // ---- experience ----

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    public void giveExperiencePoints(int points) {
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Math.max(0, Math.min(Integer.MAX_VALUE, totalExperience + points));
        while (experienceProgress < 0.0F) {
            float lost = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                giveExperienceLevels(-1);
                experienceProgress = 1.0F + lost / getXpNeededForNextLevel();
            } else {
                giveExperienceLevels(-1);
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    /**
     * No level-up sound here; the game plays one on reaching a multiple of 5 levels.
     */
    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    // ---- messages (kept by ServerPlayer) ----

    public void sendSystemMessage(Component message) {}

    public void displayClientMessage(Component message, boolean actionBar) {}

    public boolean canInteractWithEntity(Entity entity, double extraRange) {
        // Fixed 3-block reach; the game takes the player's entity interaction range attribute, 3
        // by default, so changes to that attribute have no effect here.
        double range = 3.0 + extraRange;
        Vec3 eye = getEyePosition();
        var box = entity.getBoundingBox();
        double dx = Math.max(Math.max(box.minX - eye.x, 0.0), eye.x - box.maxX);
        double dy = Math.max(Math.max(box.minY - eye.y, 0.0), eye.y - box.maxY);
        double dz = Math.max(Math.max(box.minZ - eye.z, 0.0), eye.z - box.maxZ);
        return dx * dx + dy * dy + dz * dz < range * range;
    }
}
