// Stand-in for the host class top.theillusivec4.curios.api.CuriosApi, not the real one.
package top.theillusivec4.curios.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import top.theillusivec4.curios.api.event.CurioChangeEvent;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosApi {
    /**
     * Inventories sit in a static weak map and are never saved with the entity, unlike Curios,
     * which attaches them to the entity and saves them.
     */
    private static final Map<LivingEntity, Inventory> INVENTORIES = new WeakHashMap<>();
    private static Map<String, Integer> slotSizes;              // slot id -> base size
    private static Map<ResourceLocation, List<String>> entitySlots; // entity type id -> slot ids, in slot order

    static {
        // What the game does around a player's life: curios drop on death (unless keepInventory), and a
        // respawned or logged-in player is a new entity whose curios handler starts with no previous stacks
        // (so onEquip fires again on the next tick) and its transient slot modifiers saved as cached ones.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, LivingDeathEvent.class, CuriosApi::dropOnDeath);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, PlayerEvent.PlayerRespawnEvent.class, e -> reset(e.getEntity()));
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, PlayerEvent.PlayerLoggedInEvent.class, e -> reset(e.getEntity()));
    }

    private CuriosApi() {
    }

    private static void dropOnDeath(LivingDeathEvent event) {
        Inventory inv = INVENTORIES.get(event.getEntity());
        if (inv == null || !(inv.wearer instanceof Player p) || !(p.level() instanceof ServerLevel level)) return;
        if (level.getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) return;
        // Every non-empty stack drops here, with none of the per-item drop rules or drop event
        // that Curios applies.
        for (Stacks h : inv.handlers.values()) {
            for (int i = 0; i < h.stacks.size(); i++) {
                if (!h.stacks.get(i).isEmpty()) p.spawnAtLocation(h.stacks.set(i, ItemStack.EMPTY));
            }
        }
    }

    private static void reset(LivingEntity entity) {
        Inventory inv = INVENTORIES.get(entity);
        if (inv == null) return;
        for (Stacks h : inv.handlers.values()) {
            h.modifiers.keySet().stream().filter(id -> !h.permanent.contains(id)).forEach(h.cached::add);
            h.previous.clear();
        }
    }

    // One inventory per living entity whose type has slot types in data/<ns>/curios/entities/.
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (entity == null) return Optional.empty();
        Inventory inv = INVENTORIES.get(entity);
        if (inv == null) {
            List<String> slots = slotsFor(entity);
            if (slots.isEmpty()) return Optional.empty();
            inv = new Inventory(entity, slots);
            INVENTORIES.put(entity, inv);
        }
        return Optional.of(inv);
    }

    // Stand-in hook, called by Player.tick (contract 6): what Curios does each tick for the wearer.
    public static void tickCurios(LivingEntity entity) {
        getCuriosInventory(entity).ifPresent(inv -> {
            ((Inventory) inv).handlers.values().forEach(Stacks::tick);
            // Cached slot modifiers last until the worn items have applied theirs again (a re-added id is no longer cached).
            for (Stacks h : ((Inventory) inv).handlers.values()) {
                h.modifiers.keySet().removeAll(h.cached);
                h.cached.clear();
            }
        });
    }

    private static synchronized List<String> slotsFor(LivingEntity entity) {
        // Slot data loads once and never reloads, unlike Curios, which reloads it with the data
        // packs.
        if (entitySlots == null) loadSlotData();
        ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return entitySlots.getOrDefault(type, List.of());
    }

    // Reads data/<ns>/curios/slots/<id>.json (size, default 1; order) and data/<ns>/curios/entities/*.json
    // ({"entities":[...], "slots":[...]}) from the classpath.
    private static void loadSlotData() {
        ResourceManager rm = new ResourceManager("data");
        Map<String, Integer> sizes = new HashMap<>();
        Map<String, Integer> order = new HashMap<>();
        rm.listResources("curios/slots", id -> id.getPath().endsWith(".json")).forEach((file, res) -> {
            JsonObject o = read(res);
            String id = file.getPath().substring("curios/slots/".length(), file.getPath().length() - 5);
            // Only size and order are read here; Curios also honours further keys such as replace
            // and operation.
            sizes.put(id, o.has("size") ? o.get("size").getAsInt() : 1);
            order.put(id, o.has("order") ? o.get("order").getAsInt() : 1000);
        });
        Map<ResourceLocation, Set<String>> byEntity = new HashMap<>();
        rm.listResources("curios/entities", id -> id.getPath().endsWith(".json")).forEach((file, res) -> {
            JsonObject o = read(res);
            for (JsonElement e : o.getAsJsonArray("entities")) {
                Set<String> set = byEntity.computeIfAbsent(ResourceLocation.parse(e.getAsString()), k -> new LinkedHashSet<>());
                for (JsonElement s : o.getAsJsonArray("slots")) set.add(s.getAsString());
            }
        });
        Comparator<String> bySlotOrder = Comparator.<String>comparingInt(s -> order.getOrDefault(s, 1000)).thenComparing(s -> s);
        entitySlots = new HashMap<>();
        byEntity.forEach((type, ids) -> {
            List<String> list = new ArrayList<>(ids);
            list.sort(bySlotOrder);
            entitySlots.put(type, List.copyOf(list));
        });
        slotSizes = sizes;
    }

    private static JsonObject read(Resource res) {
        try (Reader r = res.openAsReader()) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static final class Inventory implements ICuriosItemHandler {
        final LivingEntity wearer;
        final Map<String, Stacks> handlers = new LinkedHashMap<>();

        Inventory(LivingEntity wearer, List<String> slots) {
            this.wearer = wearer;
            for (String id : slots) handlers.put(id, new Stacks(this, id, slotSizes.getOrDefault(id, 1)));
        }

        @Override
        public Map<String, ICurioStacksHandler> getCurios() {
            return Collections.unmodifiableMap(handlers);
        }

        @Override
        public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
            return Optional.ofNullable(handlers.get(identifier));
        }

        @Override
        public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
            for (Stacks h : handlers.values()) {
                for (int i = 0; i < h.stacks.size(); i++) {
                    ItemStack s = h.stacks.get(i);
                    if (!s.isEmpty() && filter.test(s)) return Optional.of(new SlotResult(h.context(i), s));
                }
            }
            return Optional.empty();
        }

        @Override
        public boolean setEquippedCurio(String identifier, int index, ItemStack stack) {
            Stacks h = handlers.get(identifier);
            if (h == null || index < 0 || index >= h.getSlots()) return false;
            SlotContext ctx = h.context(index);
            ItemStack old = h.stacks.get(index);
            if (!old.isEmpty() && old.getItem() instanceof ICurioItem c && !c.canUnequip(ctx, old)) return false;
            if (!stack.isEmpty()) {
                TagKey<net.minecraft.world.item.Item> tag = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("curios", identifier));
                if (!BuiltInRegistries.ITEM.wrapAsHolder(stack.getItem()).is(tag)) return false;
                if (stack.getItem() instanceof ICurioItem c && !c.canEquip(ctx, stack)) return false;
            }
            h.setStackInSlot(index, stack);
            return true;
        }
    }

    // One slot type of one wearer: the live stacks, the slot modifiers, and last tick's copies.
    private static final class Stacks implements ICurioStacksHandler, IDynamicStackHandler {
        final Inventory inv;
        final String id;
        final int baseSize;
        final List<ItemStack> stacks = new ArrayList<>();
        final List<ItemStack> previous = new ArrayList<>();
        final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
        final Set<ResourceLocation> permanent = new HashSet<>();
        final Set<ResourceLocation> cached = new HashSet<>();

        Stacks(Inventory inv, String id, int baseSize) {
            this.inv = inv;
            this.id = id;
            this.baseSize = baseSize;
            resize(false);
        }

        SlotContext context(int index) {
            // Cosmetic is always false and visible always true in this stub; Curios takes them
            // from cosmetic slots and the render toggle.
            return new SlotContext(id, inv.wearer, index, false, true);
        }

        @Override
        public IDynamicStackHandler getStacks() {
            return this;
        }

        @Override
        public int getSlots() {
            return stacks.size();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : ItemStack.EMPTY;
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            if (slot >= 0 && slot < stacks.size()) stacks.set(slot, stack);
        }

        @Override
        public Map<ResourceLocation, AttributeModifier> getModifiers() {
            return Collections.unmodifiableMap(modifiers);
        }

        @Override
        public void addTransientModifier(AttributeModifier modifier) {
            modifiers.put(modifier.id(), modifier);
            permanent.remove(modifier.id());
            cached.remove(modifier.id());
            resize(false);
        }

        @Override
        public void addPermanentModifier(AttributeModifier modifier) {
            addTransientModifier(modifier);
            permanent.add(modifier.id());
        }

        @Override
        public void removeModifier(ResourceLocation id) {
            modifiers.remove(id);
            permanent.remove(id);
        }

        // Slot count from the base size and the modifiers, as an attribute value.
        int targetSize() {
            double add = baseSize, base = 0, total = 1;
            for (AttributeModifier m : modifiers.values()) {
                switch (m.operation()) {
                    case ADD_VALUE -> add += m.amount();
                    case ADD_MULTIPLIED_BASE -> base += m.amount();
                    case ADD_MULTIPLIED_TOTAL -> total *= 1 + m.amount();
                }
            }
            return Math.max(0, (int) Math.floor(add * (1 + base) * total));
        }

        // More slots appear at once; fewer only on the tick, which hands the overflow back to the wearer.
        void resize(boolean shrink) {
            int target = targetSize();
            while (stacks.size() < target) stacks.add(ItemStack.EMPTY);
            while (shrink && stacks.size() > target) {
                ItemStack extra = stacks.remove(stacks.size() - 1);
                if (extra.isEmpty()) continue;
                LivingEntity wearer = inv.wearer;
                if (!(wearer instanceof Player p && p.getInventory().add(extra)) && !extra.isEmpty()) wearer.spawnAtLocation(extra);
            }
        }

        // Server: resize, then compare each slot with last tick's copy; both sides: curioTick.
        void tick() {
            // Nothing is synced to the client here, unlike Curios, which sends slot contents by
            // network packets.
            if (!inv.wearer.level().isClientSide()) detectChanges();
            for (int i = 0; i < stacks.size(); i++) {
                ItemStack s = stacks.get(i);
                if (!s.isEmpty() && s.getItem() instanceof ICurioItem c) c.curioTick(context(i), s);
            }
        }

        private void detectChanges() {
            resize(true);
            for (int i = 0; i < Math.max(stacks.size(), previous.size()); i++) {
                ItemStack now = getStackInSlot(i);
                ItemStack prev = i < previous.size() ? previous.get(i) : ItemStack.EMPTY;
                if (ItemStack.matches(prev, now)) continue;
                SlotContext ctx = context(i);
                NeoForge.EVENT_BUS.post(new CurioChangeEvent(inv.wearer, id, i, prev, now));
                // Only a change of item (un)equips; a data-only change of the same item just posts the event.
                if (prev.getItem() != now.getItem()) {
                    // No attribute modifiers from the items are applied or removed here, as Curios
                    // does on such a change.
                    if (prev.getItem() instanceof ICurioItem c) c.onUnequip(ctx, now, prev);
                    if (now.getItem() instanceof ICurioItem c) c.onEquip(ctx, prev, now);
                }
                while (previous.size() <= i) previous.add(ItemStack.EMPTY);
                previous.set(i, getStackInSlot(i).copy());
            }
            while (previous.size() > stacks.size()) previous.remove(previous.size() - 1);
        }
    }
}
