// Stand-in for the game's own commands (net.minecraft.server.commands), not the real ones.
package net.minecraft.server.commands;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;
import snownee.jade.impl.WailaClientRegistration;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

// What a user of the start types to act as the player. Each command takes the game's own path for the action
// (inventory slots, ServerPlayer.useItem, hurt, addEffect, the ServerLevel block hooks, Minecraft.pressKey, ...), so
// the game's events are posted; the replies go to the player's chat, worded as the game words them.
public final class StandInCommands {
    private static final ArgumentType<String> WORD = StringReader::readUnquotedString;
    private static final ArgumentType<String> REST = r -> {
        String s = r.getRemaining();
        r.setCursor(r.getString().length());
        return s;
    };
    private static final ArgumentType<Double> NUMBER = r -> number(r, r.readUnquotedString(), false);
    private static final ArgumentType<String> COORD = r -> { // a number, or ~ / ~n relative to the player
        String s = r.readUnquotedString();
        number(r, s, true);
        return s;
    };
    private static final ArgumentType<Integer> ID = IntegerArgumentType.integer(0), COUNT = IntegerArgumentType.integer(1);
    // named keys: GLFW's constants are inlined by javac (reading GLFW's fields at run time would load its native library)
    private static final Map<String, Integer> KEYS = Map.of("ESCAPE", GLFW.GLFW_KEY_ESCAPE, "ENTER", GLFW.GLFW_KEY_ENTER,
            "TAB", GLFW.GLFW_KEY_TAB, "BACKSPACE", GLFW.GLFW_KEY_BACKSPACE, "SPACE", GLFW.GLFW_KEY_SPACE, "LEFT", GLFW.GLFW_KEY_LEFT,
            "RIGHT", GLFW.GLFW_KEY_RIGHT, "UP", GLFW.GLFW_KEY_UP, "DOWN", GLFW.GLFW_KEY_DOWN, "LEFT_SHIFT", GLFW.GLFW_KEY_LEFT_SHIFT);
    private static final Map<String, Integer> TIMES = Map.of("day", 1000, "noon", 6000, "night", 13000, "midnight", 18000);

    private StandInCommands() {}

    private interface Action { void run(CommandContext<CommandSourceStack> c, ServerPlayer p) throws CommandSyntaxException; }

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // ---- items ----
        var give = run((c, p) -> {
            ItemStack stack = stack(c);
            String what = describe(stack);
            toInventory(p, stack);
            ok(c, "Gave " + what + " to " + name(p));
        });
        d.register(root("give").then(arg("item", WORD).executes(give).then(arg("count", COUNT).executes(give))));
        d.register(root("clear").executes(run((c, p) -> {
            Inventory inv = p.getInventory();
            int removed = 0;
            for (int i = 0; i < inv.getContainerSize(); i++) {
                removed += inv.getItem(i).getCount();
                if (!inv.getItem(i).isEmpty()) inv.setItem(i, ItemStack.EMPTY);
            }
            if (removed == 0) throw fail("No items were found on player " + name(p));
            ok(c, "Removed " + removed + " item(s) from player " + name(p));
        })));
        var holdMain = hold(InteractionHand.MAIN_HAND);
        var holdOff = hold(InteractionHand.OFF_HAND);
        d.register(root("hold").then(arg("item", WORD).executes(holdMain).then(lit("offhand").executes(holdOff))
                .then(arg("count", COUNT).executes(holdMain).then(lit("offhand").executes(holdOff)))));
        d.register(root("rename").then(arg("name", REST).executes(run((c, p) -> { // the anvil's rename
            ItemStack stack = held(p, InteractionHand.MAIN_HAND);
            // The name is set straight away: no anvil level cost is charged and no
            // AnvilUpdateEvent is posted, as the anvil would.
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(str(c, "name")));
            ok(c, "Renamed the main-hand item to " + describe(stack));
        }))));

        // ---- curios, as the curios screen puts stacks in and takes them out ----
        d.register(root("curios")
                .then(lit("equip").then(arg("slot", WORD).then(arg("index", ID).then(arg("item", WORD).executes(run((c, p) -> {
                    ItemStack stack = new ItemStack(lookup(BuiltInRegistries.ITEM, str(c, "item"), "item").value());
                    String slot = curioSlot(c, p);
                    if (!curios(p).setEquippedCurio(str(c, "slot"), num(c, "index", 0), stack))
                        throw fail("The curios slot " + slot + " refused " + describe(stack));
                    ok(c, "Equipped " + describe(stack) + " in curios slot " + slot);
                }))))))
                .then(lit("unequip").then(arg("slot", WORD).then(arg("index", ID).executes(run((c, p) -> {
                    String slot = curioSlot(c, p);
                    ItemStack old = curios(p).getCurios().get(str(c, "slot")).getStacks().getStackInSlot(num(c, "index", 0));
                    if (old.isEmpty()) throw fail("Nothing is worn in curios slot " + slot);
                    if (!curios(p).setEquippedCurio(str(c, "slot"), num(c, "index", 0), ItemStack.EMPTY))
                        throw fail(describe(old) + " cannot be taken out of curios slot " + slot);
                    ok(c, "Took " + describe(old) + " out of curios slot " + slot);
                    toInventory(p, old);
                })))))
                .then(lit("list").executes(run((c, p) -> {
                    for (Map.Entry<String, ICurioStacksHandler> e : curios(p).getCurios().entrySet()) {
                        List<String> items = new ArrayList<>();
                        for (int i = 0; i < e.getValue().getSlots(); i++) {
                            ItemStack s = e.getValue().getStacks().getStackInSlot(i);
                            items.add(s.isEmpty() ? "-" : withData(s)); // with its custom data, as its tooltip on the curios screen tells it
                        }
                        ok(c, e.getKey() + " (" + e.getValue().getSlots() + "): " + String.join(", ", items));
                    }
                }))));

        // ---- acting ----
        d.register(root("use").executes(use(null)).then(lit("offhand").executes(use(InteractionHand.OFF_HAND))));
        var pickup = run((c, p) -> { // dropped at the player; the item entity's tick picks it up (ItemEntityPickupEvent)
            ItemStack stack = stack(c);
            String what = describe(stack);
            int count = stack.getCount();
            ItemEntity item = new ItemEntity(p.level(), p.getX(), p.getY(), p.getZ(), stack);
            item.setDefaultPickUpDelay();
            if (!p.level().addFreshEntity(item)) throw fail("The item could not be dropped");
            for (int t = 0; t < 200 && !item.isRemoved(); t++) p.getServer().tickServer();
            int taken = count - item.getItem().getCount();
            if (taken == 0) throw fail("Could not pick up " + what);
            ok(c, "Picked up " + taken + " of " + what);
        });
        d.register(root("pickup").then(arg("item", WORD).executes(pickup).then(arg("count", COUNT).executes(pickup))));
        var summon = run((c, p) -> {
            // No finalizeSpawn call follows, which the game's /summon makes for a mob when no data
            // tag is given, so that spawn-time setup does not happen here.
            Entity e = lookup(BuiltInRegistries.ENTITY_TYPE, str(c, "entity"), "entity type").value().create(p.level());
            if (e == null) throw fail("Unable to summon entity");
            Vec3 at = has(c, "x") ? pos(c, p) : p.position();
            e.moveTo(at.x, at.y, at.z);
            if (!p.level().addFreshEntity(e)) throw fail("Unable to summon entity");
            ok(c, "Summoned new " + name(e) + " (id " + e.getId() + ")");
        });
        d.register(root("summon").then(arg("entity", WORD).executes(summon).then(xyz(summon, null))));
        d.register(root("attack").then(arg("id", ID).executes(run((c, p) -> { // no Player.attack in the stand-in
            Entity target = entity(c, p, "id");
            // Only the attack damage attribute goes into hurt, so the game's AttackEntityEvent,
            // critical hits, knockback, sweeping and attack-cooldown scaling of Player.attack do
            // not apply.
            float damage = (float) p.getAttributeValue(Attributes.ATTACK_DAMAGE);
            if (!target.hurt(p.damageSources().playerAttack(p), damage)) throw fail("The attack did no damage to " + name(target));
            ok(c, "Attacked " + name(target) + " for " + damage + (target instanceof LivingEntity l ? " (health " + l.getHealth() + ")" : ""));
        }))));
        var damage = run((c, p) -> {
            var type = lookup(p.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE), has(c, "type") ? str(c, "type") : "generic", "damage type");
            Entity by = has(c, "attacker") ? entity(c, p, "attacker") : null;
            float amount = c.getArgument("amount", Double.class).floatValue();
            if (!p.hurt(new DamageSource(type, by, by), amount)) throw fail("Target is invulnerable to the given damage type");
            ok(c, "Applied " + amount + " damage to " + name(p));
        });
        d.register(root("damage").then(arg("amount", NUMBER).executes(damage)
                .then(arg("type", WORD).executes(damage).then(arg("attacker", ID).executes(damage)))));
        var kill = run((c, p) -> {
            Entity target = has(c, "id") ? entity(c, p, "id") : p;
            if (target instanceof LivingEntity living) living.hurt(target.damageSources().genericKill(), Float.MAX_VALUE);
            else target.remove(Entity.RemovalReason.KILLED);
            ok(c, "Killed " + name(target));
        });
        d.register(root("kill").executes(kill).then(arg("id", ID).executes(kill)));
        d.register(root("respawn").executes(run((c, p) -> {
            if (!p.isDeadOrDying()) throw fail(name(p) + " is not dead");
            p.getServer().getPlayerList().respawn(p, false);
            ok(c, "Respawned " + name(p));
        })));

        // leaving the game and joining again later, as the same player (the server goes on ticking meanwhile)
        var relog = run((c, p) -> {
            p.getServer().getPlayerList().remove(p);
            for (int i = 0; i < num(c, "n", 0); i++) p.getServer().tickServer();
            // The same ServerPlayer object joins again, while the game builds a new player on join
            // and loads it from saved data; anything held only in this object survives the relog
            // here but would in the game only if it was saved.
            p.getServer().getPlayerList().placeNewPlayer(p);
            ok(c, name(p) + " left the game and joined again");
        });
        d.register(root("relog").executes(relog).then(arg("n", COUNT).executes(relog)));

        // ---- player state and world ----
        var effect = run((c, p) -> {
            var holder = lookup(BuiltInRegistries.MOB_EFFECT, str(c, "effect"), "effect");
            if (!p.addEffect(new MobEffectInstance(holder, num(c, "seconds", 30) * 20, num(c, "amplifier", 0)), p))
                throw fail("Unable to apply this effect (target is either immune to effects, or has something stronger)");
            ok(c, "Applied effect " + holder.key().location() + " to " + name(p));
        });
        // The game's /effect give also takes targets, an infinite duration and a hide-particles
        // flag; here only seconds (default 30) and amplifier (default 0) are read.
        d.register(root("effect")
                .then(lit("give").then(arg("effect", WORD).executes(effect).then(arg("seconds", IntegerArgumentType.integer(1, 1000000))
                        .executes(effect).then(arg("amplifier", IntegerArgumentType.integer(0, 255)).executes(effect)))))
                .then(lit("clear").executes(run((c, p) -> {
                    if (!p.removeAllEffects()) throw fail("Target has no effects to remove");
                    ok(c, "Removed every effect from " + name(p));
                }))));
        var points = xp(false);
        d.register(root("xp").then(lit("add").then(arg("amount", IntegerArgumentType.integer()).executes(points)
                .then(lit("points").executes(points)).then(lit("levels").executes(xp(true)))))
                // as vanilla /xp query: the levels, or the points into the current level
                .then(lit("query").then(lit("levels").executes(run((c, p) -> ok(c, name(p) + " has " + p.experienceLevel + " experience levels"))))
                        .then(lit("points").executes(run((c, p) ->
                                ok(c, name(p) + " has " + Math.round(p.experienceProgress * p.getXpNeededForNextLevel()) + " experience points"))))));
        d.register(root("attribute").then(arg("attribute", WORD)
                .then(lit("get").executes(run((c, p) ->
                        ok(c, "Value of attribute " + str(c, "attribute") + " for entity " + name(p) + " is " + attribute(c, p).getValue()))))
                .then(lit("base")
                        .then(lit("get").executes(run((c, p) ->
                                ok(c, "Base value of attribute " + str(c, "attribute") + " for entity " + name(p) + " is " + attribute(c, p).getBaseValue()))))
                        .then(lit("set").then(arg("value", NUMBER).executes(run((c, p) -> {
                            attribute(c, p).setBaseValue(c.getArgument("value", Double.class));
                            ok(c, "Base value for attribute " + str(c, "attribute") + " for entity " + name(p) + " set to " + c.getArgument("value", Double.class));
                        })))))));
        var gamerule = run(StandInCommands::gamerule);
        d.register(root("gamerule").then(arg("rule", WORD).executes(gamerule).then(arg("value", WORD).executes(gamerule))));
        d.register(root("time")
                .then(lit("set").then(arg("time", WORD).executes(run((c, p) -> {
                    Integer named = TIMES.get(str(c, "time"));
                    // A time other than the four names goes through Double.parseDouble and
                    // longValue, not the game's unit suffixes: "1d" reads as 1 tick here because
                    // Java accepts a d suffix, not the game's 24000, "20s" fails, and 6000.9
                    // becomes 6000.
                    setTime(c, p, named != null ? named : number(null, str(c, "time"), false).longValue(), false);
                }))))
                .then(lit("add").then(arg("time", ID).executes(run((c, p) -> setTime(c, p, num(c, "time", 0), true))))));
        var step = run((c, p) -> {
            ok(c, "Stepping " + num(c, "n", 1) + " tick(s)");
            // All n ticks run inside the command before it returns, after the reply is sent; the
            // game's /tick step lets the steps happen over the following real ticks.
            for (int i = 0; i < num(c, "n", 1); i++) p.getServer().tickServer();
        });
        d.register(root("tick").then(lit("step").executes(step).then(arg("n", COUNT).executes(step))));
        var tp = run((c, p) -> {
            ServerLevel to = p.serverLevel();
            if (has(c, "dimension")) {
                to = null;
                for (ServerLevel l : p.getServer().getAllLevels())
                    if (l.dimension().location().equals(ResourceLocation.tryParse(str(c, "dimension")))) to = l;
                if (to == null) throw fail("Unknown dimension '" + str(c, "dimension") + "'");
            }
            Vec3 at = pos(c, p);
            p.teleportTo(to, at.x, at.y, at.z, p.getYRot(), p.getXRot());
            ok(c, "Teleported " + name(p) + " to " + at.x + ", " + at.y + ", " + at.z + " in " + to.dimension().location());
        });
        d.register(root("tp").then(xyz(tp, arg("dimension", WORD).executes(tp))));
        d.register(root("place").then(arg("block", WORD).then(xyz(run((c, p) -> {
            var block = lookup(BuiltInRegistries.BLOCK, str(c, "block"), "block").value();
            BlockPos pos = blockPos(c, p);
            if (!p.serverLevel().placeBlock(p, pos, block.defaultBlockState())) throw fail("Could not set the block");
            ok(c, "Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
        }), null))));
        d.register(root("break").then(xyz(run((c, p) -> {
            BlockPos pos = blockPos(c, p);
            String at = pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
            if (!p.serverLevel().destroyBlockBy(p, pos)) throw fail("Could not break the block at " + at);
            ok(c, "Broke the block at " + at);
        }), null)));

        // ---- the client (same JVM) ----
        d.register(root("key").then(arg("key", WORD).executes(run((c, p) -> {
            int code = keyCode(str(c, "key"));
            Minecraft.getInstance().pressKey(code);
            ok(c, "Pressed key " + str(c, "key") + " (" + code + ")");
        }))));
        d.register(root("screen").executes(run((c, p) -> { // one frame; the GuiGraphics keeps the texts drawn
            Minecraft mc = Minecraft.getInstance();
            if (mc.screen == null) throw fail("No screen is open");
            ok(c, "Screen " + mc.screen.getClass().getSimpleName() + " \"" + mc.screen.getTitle().getString() + "\":");
            for (String text : mc.render(0, 0).texts) if (!text.isBlank()) ok(c, "  " + text);
        })));
        d.register(root("tooltip").executes(run((c, p) -> { // getTooltipLines posts ItemTooltipEvent
            for (Component line : held(p, InteractionHand.MAIN_HAND).getTooltipLines(Item.TooltipContext.EMPTY, p, TooltipFlag.NORMAL))
                ok(c, line.getString());
        })));
        d.register(root("data").executes(run((c, p) -> {
            ItemStack stack = p.getMainHandItem();
            ok(c, "Main-hand item data: " + (stack.isEmpty() ? "(no item)" : stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()));
            ok(c, "Player persistent data: " + p.getPersistentData());
        })));
        d.register(root("look").then(arg("id", ID).executes(run((c, p) -> { // the crosshair rests on it; Jade's tooltip
            Entity target = entity(c, p, "id");
            Minecraft.getInstance().crosshairPickEntity = target;
            List<String> lines = WailaClientRegistration.INSTANCE.buildTooltip(target, p).getLines();
            ok(c, "Jade on " + name(target) + (lines.isEmpty() ? ": no lines" : ":"));
            for (String line : lines) ok(c, "  " + line);
        }))));
        // the mouse on the open screen (gui coordinates): a left click, and a frame drawn with the mouse there (tooltips)
        d.register(root("click").then(arg("x", NUMBER).then(arg("y", NUMBER).executes(run((c, p) -> {
            if (!Minecraft.getInstance().click(c.getArgument("x", Double.class), c.getArgument("y", Double.class), 0))
                throw fail("Nothing on the screen took the click");
            ok(c, "Clicked the screen at " + c.getArgument("x", Double.class) + ", " + c.getArgument("y", Double.class));
        })))));
        d.register(root("hover").then(arg("x", ID).then(arg("y", ID).executes(run((c, p) -> {
            if (Minecraft.getInstance().screen == null) throw fail("No screen is open");
            for (String text : Minecraft.getInstance().render(num(c, "x", 0), num(c, "y", 0)).texts) if (!text.isBlank()) ok(c, "  " + text);
        })))));
        // a click on a slot of the open menu, as the container screen sends it (left, right or shift)
        var slot = run((c, p) -> {
            var menu = p.containerMenu;
            int i = num(c, "index", 0);
            if (i >= menu.slots.size()) throw fail("The open menu has " + menu.slots.size() + " slots, no slot " + i);
            String how = has(c, "how") ? str(c, "how") : "left";
            menu.clicked(i, how.equals("right") ? 1 : 0, how.equals("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP, p);
            ok(c, "Clicked slot " + i + " (" + how + "): it holds " + withData(menu.getSlot(i).getItem()) + ", the mouse carries " + withData(menu.getCarried()));
        });
        d.register(root("slot").then(arg("index", ID).executes(slot).then(arg("how", WORD).executes(slot))));
        // a container block's slots, the player's inventory, and taking a stack out of a container (a shift-click in its screen)
        d.register(root("contents").then(xyz(run((c, p) -> {
            Container box = container(c, p);
            for (int i = 0; i < box.getContainerSize(); i++) if (!box.getItem(i).isEmpty()) ok(c, "  " + i + ": " + withData(box.getItem(i)));
        }), null)));
        d.register(root("inventory").executes(run((c, p) -> {
            for (int i = 0; i < p.getInventory().getContainerSize(); i++)
                if (!p.getInventory().getItem(i).isEmpty()) ok(c, "  " + i + ": " + withData(p.getInventory().getItem(i)));
        })));
        d.register(root("take").then(xyz(null, arg("index", ID).executes(run((c, p) -> {
            Container box = container(c, p);
            // The stack comes straight out of the container, not through the menu's
            // quickMoveStack, so the routing and slot rules of a real shift-click are not applied.
            ItemStack stack = box.removeItem(num(c, "index", 0), Integer.MAX_VALUE);
            if (stack.isEmpty()) throw fail("Slot " + num(c, "index", 0) + " is empty");
            box.setChanged();
            String what = describe(stack);
            toInventory(p, stack);
            ok(c, "Took " + what);
        })))));
        d.register(root("interact").then(arg("id", ID).executes(run((c, p) -> { // a right-click on the entity with the main hand
            Entity target = entity(c, p, "id");
            ok(c, "Interacted with " + name(target) + ": " + target.interact(p, InteractionHand.MAIN_HAND));
        }))));
        // the entities within a radius of the player (default 8)
        var near = run((c, p) -> {
            for (Entity e : p.level().getEntities(p, p.getBoundingBox().inflate(num(c, "radius", 8))))
                ok(c, "  " + e.getId() + " " + name(e) + " at " + e.getX() + ", " + e.getY() + ", " + e.getZ());
        });
        d.register(root("near").executes(near).then(arg("radius", ID).executes(near)));
        // a right-click of the main-hand item on the block at x y z (seeds on farmland plant their crop)
        d.register(root("useon").then(xyz(run((c, p) -> {
            BlockPos pos = blockPos(c, p);
            ok(c, "Used " + describe(held(p, InteractionHand.MAIN_HAND)) + " on the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()
                    + ": " + p.useItemOn(InteractionHand.MAIN_HAND, pos));
        }), null)));
        // an integer into the main-hand item's custom data (e.g. a crop's quality), as /item modify would
        d.register(root("setdata").then(arg("key", WORD).then(arg("value", IntegerArgumentType.integer()).executes(run((c, p) -> {
            ItemStack stack = held(p, InteractionHand.MAIN_HAND);
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            tag.putInt(str(c, "key"), num(c, "value", 0));
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            ok(c, "Main-hand item data: " + tag);
        })))));
        // the main-hand stack into a curios slot, as dragged there on the curios screen
        d.register(root("wear").then(arg("slot", WORD).then(arg("index", ID).executes(run((c, p) -> {
            ItemStack stack = held(p, InteractionHand.MAIN_HAND);
            if (!curios(p).setEquippedCurio(str(c, "slot"), num(c, "index", 0), stack.copy()))
                throw fail("The curios slot " + str(c, "slot") + " " + num(c, "index", 0) + " refused " + describe(stack));
            p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            ok(c, "Wearing " + describe(stack) + " in curios slot " + str(c, "slot") + " " + num(c, "index", 0));
        })))));
        // the health bar of the player or of an entity: health, max health, absorption
        var health = run((c, p) -> {
            Entity e = has(c, "id") ? entity(c, p, "id") : p;
            if (!(e instanceof LivingEntity l)) throw fail(name(e) + " has no health");
            ok(c, name(l) + ": health " + l.getHealth() + "/" + l.getMaxHealth() + ", absorption " + l.getAbsorptionAmount());
        });
        d.register(root("health").executes(health).then(arg("id", ID).executes(health)));
        // the effects on the player or an entity, as the inventory screen lists them: id, amplifier, ticks left
        var effects = run((c, p) -> {
            Entity e = has(c, "id") ? entity(c, p, "id") : p;
            if (!(e instanceof LivingEntity l)) throw fail(name(e) + " has no effects");
            ok(c, name(l) + ": " + l.getActiveEffects().size() + " effect(s)");
            for (MobEffectInstance i : l.getActiveEffects())
                ok(c, "  " + BuiltInRegistries.MOB_EFFECT.getKey(i.getEffect().value()) + " " + i.getAmplifier() + " " + (i.isInfiniteDuration() ? "infinite" : i.getDuration() + " ticks"));
        });
        d.register(root("effects").executes(effects).then(arg("id", ID).executes(effects)));
        // an item into an armor slot (head, chest, legs, feet), as /item replace entity @s armor.<slot> does
        d.register(root("armor").then(arg("slot", WORD).then(arg("item", WORD).executes(run((c, p) -> {
            EquipmentSlot armor;
            try {
                armor = EquipmentSlot.valueOf(str(c, "slot").toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException e) {
                throw fail("Unknown armor slot '" + str(c, "slot") + "'");
            }
            if (armor.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) throw fail("Unknown armor slot '" + str(c, "slot") + "'");
            ItemStack stack = stack(c);
            p.setItemSlot(armor, stack);
            ok(c, "Replaced the " + armor.getName() + " armor slot with " + describe(stack));
        })))));
        // the boss bars on the player's screen: name and how full
        d.register(root("bossbar").executes(run((c, p) -> {
            int shown = 0;
            for (net.minecraft.server.level.ServerBossEvent bar : net.minecraft.server.level.ServerBossEvent.SHOWN) {
                if (!bar.isVisible() || !bar.getPlayers().contains(p)) continue;
                ok(c, "Boss bar \"" + bar.getName().getString() + "\" " + Math.round(bar.getProgress() * 100) + "%");
                shown++;
            }
            if (shown == 0) ok(c, "No boss bar is shown");
        })));
    }

    private static Container container(CommandContext<CommandSourceStack> c, ServerPlayer p) throws CommandSyntaxException {
        BlockPos pos = blockPos(c, p);
        if (p.serverLevel().getBlockEntity(pos) instanceof Container box) return box;
        throw fail("No container at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
    }

    private static String withData(ItemStack stack) {
        var tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return stack.isEmpty() ? "nothing" : describe(stack) + (tag.isEmpty() ? "" : " " + tag);
    }

    // ---- command bodies with a parameter ----

    private static Command<CommandSourceStack> hold(InteractionHand hand) {
        return run((c, p) -> {
            ItemStack stack = stack(c);
            p.setItemInHand(hand, stack); // that hand's inventory slot; the tick's equipment check sees the change
            ok(c, "Holding " + describe(stack) + " in the " + (hand == InteractionHand.MAIN_HAND ? "main hand" : "off hand"));
        });
    }

    // the game's right-click; an item with a use time goes on being used over the following ticks until done
    // no hand: the game's right-click, the main hand, then the off hand when the main hand's use takes no action
    private static Command<CommandSourceStack> use(InteractionHand hand) {
        return run((c, p) -> {
            InteractionHand shown = hand != null ? hand : p.getMainHandItem().isEmpty() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            String what = describe(held(p, shown));
            ok(c, "Used " + what + ": " + (hand != null ? p.useItem(hand) : p.useItem()));
            if (!p.isUsingItem()) return;
            int max = p.getItemInHand(p.getUsedItemHand()).getUseDuration(p), ticks = 0;
            for (; p.isUsingItem() && ticks < max; ticks++) p.getServer().tickServer();
            ok(c, (p.isUsingItem() ? "Still using after " : "Finished using after ") + ticks + " ticks");
        });
    }

    private static Command<CommandSourceStack> xp(boolean levels) {
        return run((c, p) -> {
            int n = num(c, "amount", 0);
            if (levels) p.giveExperienceLevels(n);
            else p.giveExperiencePoints(n);
            ok(c, "Gave " + n + " experience " + (levels ? "levels" : "points") + " to " + name(p));
        });
    }

    // the rules are GameRules' static keys
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void gamerule(CommandContext<CommandSourceStack> c, ServerPlayer p) throws CommandSyntaxException {
        String id = str(c, "rule");
        GameRules.Value<?> value = null;
        for (Field f : GameRules.class.getFields()) {
            try {
                if (f.get(null) instanceof GameRules.Key key && key.getId().equals(id)) value = p.getServer().getGameRules().getRule(key);
            } catch (IllegalAccessException | NullPointerException ignored) { // not a static field
            }
        }
        if (value == null) throw fail("Unknown game rule '" + id + "'");
        // The nine-digit pattern refuses 1000000000 and above, which the game's /gamerule accepts
        // as ints.
        if (has(c, "value")) {
            String v = str(c, "value");
            if (value instanceof GameRules.BooleanValue b) {
                if (!v.equals("true") && !v.equals("false")) throw fail("Invalid boolean, expected 'true' or 'false' but found '" + v + "'");
                b.set(Boolean.parseBoolean(v), p.getServer());
            } else if (v.matches("-?\\d{1,9}")) ((GameRules.IntegerValue) value).set(Integer.parseInt(v), p.getServer());
            else throw fail("Invalid integer '" + v + "'");
        }
        Object now = value instanceof GameRules.BooleanValue b ? b.get() : ((GameRules.IntegerValue) value).get();
        ok(c, "Gamerule " + id + (has(c, "value") ? " is now set to: " : " is currently set to: ") + now);
    }

    // the day time of every level, as the game's /time
    private static void setTime(CommandContext<CommandSourceStack> c, ServerPlayer p, long time, boolean add) {
        for (ServerLevel level : p.getServer().getAllLevels()) level.setDayTime(add ? level.getDayTime() + time : time);
        ok(c, "Set the time to " + p.getServer().overworld().getDayTime() % 24000);
    }

    // ---- shared helpers ----

    private static LiteralArgumentBuilder<CommandSourceStack> root(String name) { return lit(name).requires(s -> s.hasPermission(2)); }
    private static LiteralArgumentBuilder<CommandSourceStack> lit(String name) { return Commands.literal(name); }
    private static <T> RequiredArgumentBuilder<CommandSourceStack, T> arg(String name, ArgumentType<T> type) { return Commands.argument(name, type); }

    private static Command<CommandSourceStack> run(Action action) {
        return c -> {
            // Only a player can run these, since getPlayerOrException fails for other sources, and
            // each command acts on that player where most of the game's versions take target
            // selectors.
            action.run(c, c.getSource().getPlayerOrException());
            return Command.SINGLE_SUCCESS;
        };
    }

    private static RequiredArgumentBuilder<CommandSourceStack, String> xyz(Command<CommandSourceStack> command, ArgumentBuilder<CommandSourceStack, ?> more) {
        RequiredArgumentBuilder<CommandSourceStack, String> z = arg("z", COORD).executes(command);
        if (more != null) z.then(more);
        return arg("x", COORD).then(arg("y", COORD).then(z));
    }

    private static void ok(CommandContext<CommandSourceStack> c, String text) { c.getSource().sendSuccess(() -> Component.literal(text), false); }
    private static CommandSyntaxException fail(String text) { return new CommandSyntaxException(text); }
    private static String str(CommandContext<CommandSourceStack> c, String name) { return c.getArgument(name, String.class); }
    private static int num(CommandContext<CommandSourceStack> c, String name, int fallback) { return has(c, name) ? c.getArgument(name, Integer.class) : fallback; }
    private static String describe(ItemStack stack) { return stack.getCount() + " [" + stack.getHoverName().getString() + "]"; }
    private static String name(Entity e) { return e.getName().getString(); }

    private static boolean has(CommandContext<CommandSourceStack> c, String name) {
        try {
            c.getArgument(name, Object.class);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static Double number(StringReader r, String s, boolean relative) throws CommandSyntaxException {
        String n = relative && s.startsWith("~") ? s.substring(1) : s;
        try {
            return n.isEmpty() && !s.isEmpty() ? 0.0 : Double.parseDouble(n);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a number, found '" + s + "'", r);
        }
    }

    private static Vec3 pos(CommandContext<CommandSourceStack> c, ServerPlayer p) throws CommandSyntaxException {
        double[] v = {p.getX(), p.getY(), p.getZ()};
        String[] names = {"x", "y", "z"};
        // Whole absolute numbers are used as given, so "tp 5 64 5" lands at 5, 64, 5 where the
        // game centres x and z on the block (5.5, 64, 5.5); "~" alone adds 0 and "~2" adds 2 to
        // the player's coordinate, and the game's "^" local form fails to parse.
        for (int i = 0; i < 3; i++) v[i] = (str(c, names[i]).startsWith("~") ? v[i] : 0.0) + number(null, str(c, names[i]), true);
        return new Vec3(v[0], v[1], v[2]);
    }

    private static BlockPos blockPos(CommandContext<CommandSourceStack> c, ServerPlayer p) throws CommandSyntaxException {
        return BlockPos.containing(pos(c, p).x, pos(c, p).y, pos(c, p).z);
    }

    private static <T> Holder.Reference<T> lookup(Registry<T> registry, String id, String what) throws CommandSyntaxException {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) throw fail("Invalid " + what + " id '" + id + "'");
        return registry.getHolder(rl).orElseThrow(() -> fail("Unknown " + what + " '" + rl + "'"));
    }

    private static ItemStack stack(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        return new ItemStack(lookup(BuiltInRegistries.ITEM, str(c, "item"), "item").value(), num(c, "count", 1));
    }

    // into the inventory as the game adds a stack; what does not fit is dropped at the player
    private static void toInventory(ServerPlayer p, ItemStack stack) {
        p.getInventory().add(stack);
        // The rest is dropped through spawnAtLocation with the default pickup delay and no owner,
        // while the game's /give drops it with no pickup delay, targeted at the player.
        if (!stack.isEmpty()) p.spawnAtLocation(stack);
    }

    private static ItemStack held(ServerPlayer p, InteractionHand hand) throws CommandSyntaxException {
        ItemStack stack = p.getItemInHand(hand);
        if (stack.isEmpty()) throw fail("Nothing is held in the " + (hand == InteractionHand.MAIN_HAND ? "main hand" : "off hand"));
        return stack;
    }

    private static Entity entity(CommandContext<CommandSourceStack> c, ServerPlayer p, String name) throws CommandSyntaxException {
        int id = num(c, name, -1);
        // Entities are found by numeric id across all levels; the game's commands pick them with
        // selectors or UUIDs.
        for (ServerLevel level : p.getServer().getAllLevels()) if (level.getEntity(id) != null) return level.getEntity(id);
        throw fail("No entity was found with id " + id);
    }

    private static ICuriosItemHandler curios(ServerPlayer p) throws CommandSyntaxException {
        return CuriosApi.getCuriosInventory(p).orElseThrow(() -> fail(name(p) + " has no curios slots"));
    }

    // "<slot>/<index>", once the slot type and the index are known to exist
    private static String curioSlot(CommandContext<CommandSourceStack> c, ServerPlayer p) throws CommandSyntaxException {
        String slot = str(c, "slot");
        int index = num(c, "index", 0);
        ICurioStacksHandler h = curios(p).getStacksHandler(slot).orElseThrow(() -> fail("Unknown curios slot '" + slot + "'"));
        if (index >= h.getSlots()) throw fail("Curios slot " + slot + " has " + h.getSlots() + " slot(s), no index " + index);
        return slot + "/" + index;
    }

    private static AttributeInstance attribute(CommandContext<CommandSourceStack> c, ServerPlayer p) throws CommandSyntaxException {
        AttributeInstance inst = p.getAttribute(lookup(BuiltInRegistries.ATTRIBUTE, str(c, "attribute"), "attribute"));
        if (inst == null) throw fail("Entity " + name(p) + " has no attribute " + str(c, "attribute"));
        return inst;
    }

    // a letter or digit (GLFW uses their ASCII codes), a named key, or a key code of two digits or more
    private static int keyCode(String s) throws CommandSyntaxException {
        String k = s.toUpperCase(Locale.ROOT).replaceFirst("^GLFW_KEY_", "");
        if (k.matches("[A-Z0-9]")) return k.charAt(0);
        if (k.matches("\\d{2,9}")) return Integer.parseInt(k);
        if (!KEYS.containsKey(k)) throw fail("Unknown key '" + s + "'");
        return KEYS.get(k);
    }
}
