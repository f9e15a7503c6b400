// Stand-in for the host class net.minecraft.world.item.Items, not the real one.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

// The vanilla items the mod and its data name; registered in BuiltInRegistries.ITEM on class init, air first.
public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item APPLE = register("apple", food(4, 0.3F));
    public static final Item BREAD = register("bread", food(5, 0.6F));
    /**
     * Carrot, potato and both berries are plain food here; in Minecraft each is a block item that
     * plants its crop, bush or vine.
     */
    public static final Item CARROT = register("carrot", food(3, 0.6F));
    public static final Item POTATO = register("potato", food(1, 0.3F));
    public static final Item BEETROOT = register("beetroot", food(1, 0.6F));
    public static final Item MELON_SLICE = register("melon_slice", food(2, 0.3F));
    public static final Item SWEET_BERRIES = register("sweet_berries", food(2, 0.1F));
    public static final Item GLOW_BERRIES = register("glow_berries", food(2, 0.1F));
    public static final Item PUMPKIN_PIE = register("pumpkin_pie", food(8, 0.3F));
    /**
     * Eating a stew or soup here leaves no bowl; Minecraft's give one back.
     */
    public static final Item MUSHROOM_STEW = register("mushroom_stew", new Item(new Item.Properties().stacksTo(1).food(foodProps(6, 0.6F))));
    public static final Item RABBIT_STEW = register("rabbit_stew", new Item(new Item.Properties().stacksTo(1).food(foodProps(10, 0.6F))));
    public static final Item BEETROOT_SOUP = register("beetroot_soup", new Item(new Item.Properties().stacksTo(1).food(foodProps(6, 0.6F))));
    /**
     * Plain food here, eaten in the default time with nothing left; Minecraft's honey bottle takes
     * 40 ticks, clears poison and leaves a glass bottle.
     */
    public static final Item HONEY_BOTTLE = register("honey_bottle", new Item(new Item.Properties().stacksTo(16).food(foodProps(6, 0.1F))));
    public static final Item CAKE = register("cake", new Item(new Item.Properties().stacksTo(1)));
    public static final Item POTION = register("potion", new Item(new Item.Properties().stacksTo(1)));
    public static final Item GLASS_BOTTLE = plain("glass_bottle");
    public static final Item WHEAT = plain("wheat");
    public static final Item WHEAT_SEEDS = register("wheat_seeds", new ItemNameBlockItem(Blocks.WHEAT, new Item.Properties()));
    public static final Item KELP = plain("kelp");
    public static final Item PUMPKIN = plain("pumpkin");
    public static final Item IRON_INGOT = plain("iron_ingot");
    public static final Item GOLD_INGOT = plain("gold_ingot");
    public static final Item GOLD_NUGGET = plain("gold_nugget");
    public static final Item DIAMOND = plain("diamond");
    public static final Item NETHERITE_INGOT = plain("netherite_ingot");
    public static final Item OBSIDIAN = plain("obsidian");
    public static final Item EMERALD = plain("emerald");
    public static final Item GUNPOWDER = plain("gunpowder");
    public static final Item CLAY_BALL = plain("clay_ball");
    public static final Item ENDER_EYE = plain("ender_eye");
    public static final Item FIREWORK_ROCKET = plain("firework_rocket");
    public static final Item IRON_BLOCK = register("iron_block", new BlockItem(Blocks.IRON_BLOCK, new Item.Properties()));
    public static final Item BELL = register("bell", new BlockItem(Blocks.BELL, new Item.Properties()));
    public static final Item BARREL = register("barrel", new BlockItem(Blocks.BARREL, new Item.Properties()));
    /**
     * Crossbow and bow here are plain items that cannot be loaded or fired, unlike Minecraft's.
     */
    public static final Item CROSSBOW = register("crossbow", new Item(new Item.Properties().stacksTo(1)));
    /**
     * No durability or tool component here, unlike Minecraft's swords and axes.
     */
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(tool(5.0, -2.4)));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(tool(6.0, -2.4)));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(tool(8.0, -3.1)));
    public static final Item GOAT_HORN = register("goat_horn", new HornItem(new Item.Properties().stacksTo(1)));
    public static final Item MUSIC_DISC_13 = disc("13");
    public static final Item MUSIC_DISC_CAT = disc("cat");

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }

    private static Item plain(String name) {
        return register(name, new Item(new Item.Properties()));
    }

    private static FoodProperties foodProps(int nutrition, float saturationModifier) {
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier).build();
    }

    private static Item food(int nutrition, float saturationModifier) {
        return new Item(new Item.Properties().food(foodProps(nutrition, saturationModifier)));
    }

    private static Item disc(String song) {
        return register("music_disc_" + song, new Item(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)
                .component(DataComponents.JUKEBOX_PLAYABLE, new JukeboxPlayable(ResourceLocation.withDefaultNamespace(song), true))));
    }

    // A main-hand weapon or tool: damage and speed are added to the player's base 1.0 and 4.0.
    private static Item.Properties tool(double attackDamage, double attackSpeed) {
        return new Item.Properties().stacksTo(1).attributes(ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, attackDamage, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, attackSpeed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build());
    }

    // The goat horn: sounding it takes 140 ticks and puts the horn on a cooldown of the same length.
    private static class HornItem extends Item {
        HornItem(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            // No sound plays here and no instrument is read; Minecraft's horn plays its
            // instrument, which also sets the duration.
            player.startUsingItem(hand);
            player.getCooldowns().addCooldown(this, 140);
            return InteractionResultHolder.consume(player.getItemInHand(hand));
        }

        @Override
        public int getUseDuration(ItemStack stack, LivingEntity entity) {
            return 140;
        }
    }

    public static final Item BOW = register("bow", new Item(new Item.Properties().stacksTo(1)));
}
