// Stand-in for the host class net.minecraft.world.entity.EntityType, not the real one.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.level.Level;

import javax.annotation.Nullable;

public class EntityType<T extends Entity> {
    // Vanilla types without a class of their own in the stand-in are plain subclasses of the nearest class.
    public static final EntityType<Pig> PIG = register("pig", Builder.of(Pig::new, MobCategory.CREATURE).sized(0.9F, 0.9F));
    public static final EntityType<Animal> COW = register("cow", Builder.<Animal>of((t, l) -> new Animal(t, l) {}, MobCategory.CREATURE).sized(0.9F, 1.4F));
    public static final EntityType<Animal> SHEEP = register("sheep", Builder.<Animal>of((t, l) -> new Animal(t, l) {}, MobCategory.CREATURE).sized(0.9F, 1.3F));
    public static final EntityType<Animal> CHICKEN = register("chicken", Builder.<Animal>of((t, l) -> new Animal(t, l) {}, MobCategory.CREATURE).sized(0.4F, 0.7F));
    public static final EntityType<Animal> CAT = register("cat", Builder.<Animal>of((t, l) -> new Animal(t, l) {}, MobCategory.CREATURE).sized(0.6F, 0.7F));
    public static final EntityType<Animal> WOLF = register("wolf", Builder.<Animal>of((t, l) -> new Animal(t, l) {}, MobCategory.CREATURE).sized(0.6F, 0.85F));
    public static final EntityType<Monster> ZOMBIE = register("zombie", Builder.of(monster(true), MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Monster> HUSK = register("husk", Builder.of(monster(true), MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Monster> SKELETON = register("skeleton", Builder.of(monster(false), MobCategory.MONSTER).sized(0.6F, 1.99F));
    public static final EntityType<Monster> SPIDER = register("spider", Builder.of(monster(false), MobCategory.MONSTER).sized(1.4F, 0.9F));
    // No explosions or spells in the stand-in, so creepers and evokers do not attack.
    public static final EntityType<Monster> CREEPER = register("creeper", Builder.<Monster>of((t, l) -> new Monster(t, l) {}, MobCategory.MONSTER).sized(0.6F, 1.7F));
    public static final EntityType<Monster> WITCH = register("witch", Builder.of(monster(false), MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Monster> PHANTOM = register("phantom", Builder.of(monster(false), MobCategory.MONSTER).sized(0.9F, 0.5F));
    public static final EntityType<Monster> VEX = register("vex", Builder.of(monster(false), MobCategory.MONSTER).sized(0.4F, 0.8F));
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", Builder.of(IronGolem::new, MobCategory.MISC).sized(1.4F, 2.7F));
    public static final EntityType<Villager> VILLAGER = register("villager", Builder.<Villager>of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F));
    public static final EntityType<Ravager> RAVAGER = register("ravager", Builder.of(Ravager::new, MobCategory.MONSTER).sized(1.95F, 2.2F));
    public static final EntityType<Pillager> PILLAGER = register("pillager", Builder.of(Pillager::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<Vindicator> VINDICATOR = register("vindicator", Builder.of(Vindicator::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<AbstractIllager> EVOKER = register("evoker", Builder.<AbstractIllager>of((t, l) -> new AbstractIllager(t, l) {}, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<FireworkRocketEntity> FIREWORK_ROCKET = register("firework_rocket", Builder.<FireworkRocketEntity>of(FireworkRocketEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<ItemFrame> ITEM_FRAME = register("item_frame", Builder.<ItemFrame>of(ItemFrame::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F));

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private String descriptionId;

    // Vanilla monster without a class of its own: a melee fighter hunting players and iron golems (zombies also villagers).
    private static EntityFactory<Monster> monster(boolean huntsVillagers) {
        return (t, l) -> new Monster(t, l) {
            @Override
            protected void registerGoals() {
                if (huntsVillagers) addMeleeGoals(this, Player.class, AbstractVillager.class, IronGolem.class);
                else addMeleeGoals(this, Player.class, IronGolem.class);
            }
        };
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), builder.build(name));
    }

    /**
     * The category argument is not kept in this stub, so a type has no mob category, unlike the
     * game's EntityType, which stores it and returns it from getCategory.
     */
    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    @Nullable
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this).is(tag);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation key = getKey(this);
            descriptionId = "entity." + key.getNamespace() + "." + key.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return "EntityType[" + getKey(this) + "]";
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        // Network tracking only; nothing to keep in-process.
        public Builder<T> clientTrackingRange(int range) {
            return this;
        }

        /**
         * The interval is ignored in this stub, while the game's builder stores it as the type's
         * network update interval.
         */
        public Builder<T> updateInterval(int interval) {
            return this;
        }

        public EntityType<T> build(String id) {
            return new EntityType<>(factory, category, width, height);
        }
    }
}
