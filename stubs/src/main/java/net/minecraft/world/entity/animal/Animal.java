// Stand-in for the host class net.minecraft.world.entity.animal.Animal, not the real one.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

import javax.annotation.Nullable;

public abstract class Animal extends PathfinderMob {
    private int age;
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            // Babies grow up toward 0; adults count their breeding cooldown down to 0.
            if (age < 0) age++;
            else if (age > 0) age--;
        }
        if (age != 0) inLove = 0;
        if (inLove > 0) inLove--;
    }

    @Override
    protected int getBaseExperienceReward() {
        return 1 + getRandom().nextInt(3);
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isBaby() {
        return age < 0;
    }

    public void setBaby(boolean baby) {
        setAge(baby ? -24000 : 0);
    }

    public void setInLove(@Nullable Player player) {
        inLove = 600;
        level().broadcastEntityEvent(this, (byte) 18);
    }

    // The breeding food of the stand-in's animals, as the game's <animal>_food item tags give it (cats and wolves
    // are fed once tamed, which the stand-in has not).
    public boolean isFood(ItemStack stack) {
        if (getType() == EntityType.PIG) return stack.is(Items.CARROT) || stack.is(Items.POTATO) || stack.is(Items.BEETROOT);
        if (getType() == EntityType.CHICKEN) return stack.is(Items.WHEAT_SEEDS);
        return (getType() == EntityType.COW || getType() == EntityType.SHEEP) && stack.is(Items.WHEAT);
    }

    // a right-click with its food puts an adult that is not in love yet in love, using one item (none in creative)
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!isFood(held) || age != 0 || isInLove()) return InteractionResult.PASS;
        if (!player.isCreative()) held.shrink(1);
        setInLove(player);
        return InteractionResult.SUCCESS;
    }

    public boolean isInLove() {
        return inLove > 0;
    }

    public void resetLove() {
        inLove = 0;
    }

    // Offspring of the same type; a type without a factory gives none.
    @Nullable
    public Animal getBreedOffspring(ServerLevel level, Animal partner) {
        return getType().create(level) instanceof Animal child ? child : null;
    }

    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        Animal child = getBreedOffspring(level, partner);
        if (child == null) return;
        child.setBaby(true);
        child.setPos(getX(), getY(), getZ());
        setAge(6000);
        partner.setAge(6000);
        resetLove();
        partner.resetLove();
        level.broadcastEntityEvent(this, (byte) 18);
        if (level.getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT)) {
            level.addFreshEntity(new ExperienceOrb(level, getX(), getY(), getZ(), getRandom().nextInt(7) + 1));
        }
        level.addFreshEntity(child);
    }
}
