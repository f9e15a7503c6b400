// Stand-in for the host class net.minecraft.world.entity.LivingEntity, not the real one.
package net.minecraft.world.entity;

import java.util.*;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.*;

public abstract class LivingEntity extends Entity {
    // damage types that armor does not reduce (the game's bypasses_armor tag, for the types the stand-in has)
    private static final Set<ResourceKey<DamageType>> BYPASSES_ARMOR = Set.of(DamageTypes.ON_FIRE, DamageTypes.FALL,
            DamageTypes.STARVE, DamageTypes.GENERIC, DamageTypes.MAGIC, DamageTypes.WITHER, DamageTypes.FREEZE, DamageTypes.GENERIC_KILL);

    private static final TagKey<EntityType<?>> UNDEAD = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace("undead"));

    private final AttributeMap attributes;
    private final Set<AttributeInstance> dirtyAttributes = new LinkedHashSet<>(); // changed since the last tick
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private float health;
    private float absorptionAmount;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public int invulnerableTime;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    protected float lastHurt;
    private float originalDamage; // the amount hurt() was called with (LivingDamageEvent's original damage)
    protected boolean dead;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    @Nullable private InteractionHand usedItemHand;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        if (supplier == null) throw new IllegalStateException("No attribute supplier for entity type " + type);
        this.attributes = new AttributeMap(supplier, dirtyAttributes::add);
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.MAX_ABSORPTION).add(Attributes.BURNING_TIME)
                .add(net.neoforged.neoforge.common.NeoForgeMod.SWIM_SPEED);
    }

    // ---- attributes ----

    public AttributeMap getAttributes() { return attributes; }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    // as the game (1.20.5+): attributes changed since the last tick are looked at once a tick, so a modifier removed and
    // added again within a tick clamps nothing
    protected void refreshDirtyAttributes() {
        for (AttributeInstance instance : List.copyOf(dirtyAttributes)) onAttributeUpdated(instance);
        dirtyAttributes.clear();
    }

    protected void onAttributeUpdated(AttributeInstance instance) {
        if (attributes == null) return;
        Attribute attr = instance.getAttribute().value();
        if (attr == Attributes.MAX_HEALTH.value() && health > getMaxHealth()) setHealth(getMaxHealth());
        else if (attr == Attributes.MAX_ABSORPTION.value() && absorptionAmount > getMaxAbsorption()) setAbsorptionAmount(getMaxAbsorption());
    }

    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }

    // ---- health ----

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(getMaxHealth(), health)); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getAbsorptionAmount() { return absorptionAmount; }
    public float getMaxAbsorption() { return (float) getAttributeValue(Attributes.MAX_ABSORPTION); }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Math.max(0.0F, Math.min(getMaxAbsorption(), amount));
    }

    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    // posts LivingHealEvent; a cancelled event or an amount <= 0 heals nothing
    public void heal(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        amount = event.getAmount();
        if (amount <= 0.0F) return;
        if (health > 0.0F) setHealth(health + amount);
    }

    public boolean isInvertedHealAndHarm() { return getType().is(UNDEAD); }

    // ---- damage ----

    // LivingIncomingDamageEvent, cooldown, then actuallyHurt (armor, resistance, LivingDamageEvent.Pre,
    // absorption, health, LivingDamageEvent.Post); death when health reaches 0
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // In this stub no shield blocking, hurt sound or helmet damage happens on this path,
        // unlike the game's hurt.
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) return false;
        float outerOriginal = originalDamage; // hurt may be re-entered from a handler
        originalDamage = amount;
        try {
            return hurtWithOriginal(source, amount);
        } finally {
            originalDamage = outerOriginal;
        }
    }

    private boolean hurtWithOriginal(DamageSource source, float amount) {
        if (source.is(DamageTypes.ON_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        LivingIncomingDamageEvent incoming = new LivingIncomingDamageEvent(this, source, amount);
        if (NeoForge.EVENT_BUS.post(incoming).isCanceled()) return false;
        amount = Math.max(0.0F, incoming.getAmount());
        boolean fresh = true;
        if (invulnerableTime > 10.0F) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) setLastHurtByMob(living);
        if (attacker instanceof Player player) {
            lastHurtByPlayerTime = 100;
            lastHurtByPlayer = player;
        }
        if (fresh && source.getDirectEntity() != null && !source.is(DamageTypes.MAGIC)) {
            Entity direct = source.getDirectEntity();
            knockback(0.4, direct.getX() - getX(), direct.getZ() - getZ());
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        float reduced = getDamageAfterMagicAbsorb(source, getDamageAfterArmorAbsorb(source, amount));
        LivingDamageEvent.Pre pre = new LivingDamageEvent.Pre(this, source, originalDamage, reduced);
        NeoForge.EVENT_BUS.post(pre);
        float damage = Math.max(0.0F, pre.getNewDamage());
        float afterAbsorb = Math.max(damage - absorptionAmount, 0.0F);
        setAbsorptionAmount(absorptionAmount - (damage - afterAbsorb));
        if (afterAbsorb != 0.0F) setHealth(health - afterAbsorb);
        onDamageTaken(source, damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, originalDamage, damage));
    }

    protected void onDamageTaken(DamageSource source, float amount) {}

    /**
     * Armor pieces take no durability damage in this stub, while the game's version also calls
     * hurtArmor before reducing the amount.
     */
    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (BYPASSES_ARMOR.stream().anyMatch(source::is)) return amount;
        float armor = getArmorValue();
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float f = 2.0F + toughness / 4.0F;
        float effective = Math.max(armor * 0.2F, Math.min(20.0F, armor - amount / f));
        return amount * (1.0F - effective / 25.0F);
    }

    /**
     * This stub applies only the resistance effect, and only generic_kill skips it; the game also
     * subtracts enchantment protection and skips resistance for the bypasses_resistance tag.
     */
    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(DamageTypes.GENERIC_KILL)) {
            int reduction = (resistance.getAmplifier() + 1) * 5;
            amount = Math.max(amount * (25 - reduction) / 25.0F, 0.0F);
        }
        return amount;
    }

    /**
     * This stub posts no LivingKnockBackEvent, so handlers cannot change or cancel knockback as
     * they can in the game.
     */
    public void knockback(double strength, double dx, double dz) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1.0E-4) return;
        double mx = dx / len * strength, mz = dz / len * strength;
        setDeltaMovement(getDeltaMovement().x / 2.0 - mx, onGround() ? Math.min(0.4, getDeltaMovement().y / 2.0 + strength) : getDeltaMovement().y,
                getDeltaMovement().z / 2.0 - mz);
    }

    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    // LivingDeathEvent (cancellable), then the drops: XP through LivingExperienceDropEvent
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        dead = true;
        if (level() instanceof ServerLevel serverLevel) dropAllDeathLoot(serverLevel, source);
        level().broadcastEntityEvent(this, (byte) 3);
    }

    /**
     * Only experience drops in this stub, while the game's version also rolls the loot table and
     * drops equipment, passing the drops through LivingDropsEvent.
     */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        dropExperience(level, source.getEntity());
    }

    protected void dropExperience(ServerLevel level, @Nullable Entity killer) {
        boolean byPlayer = lastHurtByPlayerTime > 0 && shouldDropExperience() && level.getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT);
        if (!isAlwaysExperienceDropper() && !byPlayer) return;
        LivingExperienceDropEvent event = new LivingExperienceDropEvent(this, lastHurtByPlayer, getExperienceReward(level, killer));
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        int xp = event.getDroppedExperience();
        if (xp > 0) level.addFreshEntity(new ExperienceOrb(level, getX(), getY(), getZ(), xp));
    }

    public int getExperienceReward(ServerLevel level, @Nullable Entity killer) { return getBaseExperienceReward(); }
    protected int getBaseExperienceReward() { return 0; }
    protected boolean shouldDropExperience() { return true; }
    protected boolean isAlwaysExperienceDropper() { return false; }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    /**
     * Both sounds are null in this stub, while the game's LivingEntity gives the generic hurt and
     * death sounds.
     */
    @Nullable protected SoundEvent getHurtSound(DamageSource source) { return null; }
    @Nullable protected SoundEvent getDeathSound() { return null; }

    /**
     * Swinging does nothing in this stub, while the game starts the arm swing and sends it to
     * nearby clients.
     */
    public void swing(InteractionHand hand) {}

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        updatingUsingItem();
        if (!level().isClientSide()) detectEquipmentUpdates();
        refreshDirtyAttributes();
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying()) tickDeath();
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        else lastHurtByPlayer = null;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        tickEffects();
    }

    // ---- effects ----

    protected void tickEffects() {
        if (level().isClientSide()) return;
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            MobEffect effect = inst.getEffect().value();
            if (activeEffects.get(effect) != inst) continue; // changed by a handler meanwhile
            if (!inst.tick(this)) {
                if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, inst)).isCanceled()) continue;
                if (activeEffects.get(effect) == inst) {
                    activeEffects.remove(effect);
                    onEffectRemoved(inst);
                }
            }
        }
    }

    public Collection<MobEffectInstance> getActiveEffects() { return List.copyOf(activeEffects.values()); }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }

    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    // reads the old instance, posts MobEffectEvent.Added, then stores the new one or merges it into the old
    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance old = activeEffects.get(effect);
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, instance, source));
        if (old == null) {
            MobEffectInstance replaced = activeEffects.put(effect, instance);
            if (replaced != null && replaced != instance) effect.removeAttributeModifiers(attributes);
            onEffectAdded(instance);
            return true;
        }
        if (old.update(instance)) {
            effect.removeAttributeModifiers(attributes);
            effect.addAttributeModifiers(attributes, old.getAmplifier());
            return true;
        }
        return false;
    }

    protected void onEffectAdded(MobEffectInstance instance) {
        if (!level().isClientSide()) instance.getEffect().value().addAttributeModifiers(attributes, instance.getAmplifier());
    }

    protected void onEffectRemoved(MobEffectInstance instance) {
        if (!level().isClientSide()) instance.getEffect().value().removeAttributeModifiers(attributes);
    }

    // posts MobEffectEvent.Remove (cancellable), then takes the effect and its modifiers off
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance inst = activeEffects.get(effect.value());
        if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect, inst)).isCanceled()) return false;
        inst = activeEffects.remove(effect.value());
        if (inst == null) return false;
        onEffectRemoved(inst);
        return true;
    }

    // effects gone without events (a respawned player)
    protected void clearEffectsSilently() {
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            activeEffects.remove(inst.getEffect().value());
            onEffectRemoved(inst);
        }
    }

    public boolean removeAllEffects() {
        boolean any = false;
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) any |= removeEffect(inst.getEffect());
        return any;
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    // as the game's tick: compares each slot with the last tick, moves the item attribute modifiers
    // and posts LivingEquipmentChangeEvent
    protected void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            if (ItemStack.matches(before, now)) continue;
            NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, before, now));
            if (!before.isEmpty()) before.getAttributeModifiers().forEach(slot, (attr, mod) -> {
                AttributeInstance inst = getAttribute(attr);
                if (inst != null) inst.removeModifier(mod.id());
            });
            if (!now.isEmpty()) now.getAttributeModifiers().forEach(slot, (attr, mod) -> {
                AttributeInstance inst = getAttribute(attr);
                if (inst != null) inst.addOrUpdateTransientModifier(mod);
            });
            lastEquipment.put(slot, now.copy());
        }
    }

    // ---- item use ----

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public InteractionHand getUsedItemHand() { return usedItemHand == null ? InteractionHand.MAIN_HAND : usedItemHand; }

    // posts LivingEntityUseItemEvent.Start; a cancelled event or a duration < 0 stops the use
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        LivingEntityUseItemEvent.Start start = new LivingEntityUseItemEvent.Start(this, stack, stack.getUseDuration(this));
        if (NeoForge.EVENT_BUS.post(start).isCanceled() || start.getDuration() < 0) return;
        useItem = stack;
        useItemRemaining = start.getDuration();
        usedItemHand = hand;
    }

    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (!ItemStack.isSameItem(getItemInHand(getUsedItemHand()), useItem)) {
            stopUsingItem();
            return;
        }
        useItem = getItemInHand(getUsedItemHand());
        if (--useItemRemaining <= 0 && !level().isClientSide()) completeUsingItem();
    }

    // Item.finishUsingItem, then LivingEntityUseItemEvent.Finish with a copy of the stack from before
    protected void completeUsingItem() {
        InteractionHand hand = getUsedItemHand();
        ItemStack before = useItem.copy();
        ItemStack result = useItem.finishUsingItem(level(), this);
        LivingEntityUseItemEvent.Finish finish = new LivingEntityUseItemEvent.Finish(this, before, useItemRemaining, result);
        NeoForge.EVENT_BUS.post(finish);
        if (finish.getResultItem() != useItem) setItemInHand(hand, finish.getResultItem());
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
        usedItemHand = null;
    }

    // eating food: players fill their food bar, then the stack shrinks
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        // Only the stack shrinks in this stub, while the game also plays the eating sound, gives
        // the food's effects and leaves the stack whole for creative players.
        stack.shrink(1);
        return stack;
    }

    // ---- save ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // This stub neither saves nor loads active effects, while the game writes them along with
        // health and absorption.
        tag.putFloat("Health", health);
        tag.putFloat("AbsorptionAmount", absorptionAmount);
        tag.put("attributes", attributes.save());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("attributes", 9) && !level().isClientSide()) attributes.load(tag.getList("attributes", 10));
        if (tag.contains("AbsorptionAmount", 99)) setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        if (tag.contains("Health", 99)) setHealth(tag.getFloat("Health"));
    }

    // Living entities can be hit by projectiles and picked by the crosshair.
    @Override
    public boolean isPickable() { return !isRemoved(); }
}
