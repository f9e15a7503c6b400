/*
 * Adds Jade entity tooltips for living entities: an attack-damage line with a sword icon, a gold
 * calamity-power line for three raid mob types, and trait, wealth and cooldown lines for entities
 * that carry trait data. The trait lines cross the network. A server-side provider packs the trait
 * key, wealth and remaining cooldown into a "lost_journey_trait" compound inside Jade's server
 * data, and the client component reads that compound back under the same key names. The attack and
 * calamity lines are worked out on the client straight from the entity. Each provider carries its
 * own namespaced UID, which Jade uses to tell the providers apart.
 */
package com.melnotec.lost_journey.library.compat;

import com.melnotec.lost_journey.home.mca.villager.ITraitData;
import com.melnotec.lost_journey.home.mca.villager.MCAIntegration;
import com.melnotec.lost_journey.home.mca.villager.TraitDataCapability;
import com.melnotec.lost_journey.raid.mobs.FlamebladeAssailant;
import com.melnotec.lost_journey.raid.mobs.Flintcaller;
import com.melnotec.lost_journey.raid.mobs.ImperialVanguard;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.IElementHelper;

/**
 * Jade 工具提示插件
 * 
 * 功能：
 * 1. 显示生物特质名称（动物爱好者/酒徒）
 * 2. 显示财富值
 * 3. 显示特质剩余冷却时间
 * 4. 显示生物攻击力
 * 5. 显示灾厄之力
 */
@WailaPlugin
public class JadePlugin implements IWailaPlugin {
    
    /**
     * 注册通用插件（服务端）
     * 
     * @param registration 通用注册接口
     */
    @Override
    public void register(IWailaCommonRegistration registration) {
        // 注册服务端数据提供者
        registration.registerEntityDataProvider(new TraitDataServerProvider(), LivingEntity.class);
    }
    
    /**
     * 注册客户端插件
     * 
     * @param registration 客户端注册接口
     */
    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // 注册攻击力提示提供者（生物）
        registration.registerEntityComponent(new AttackComponentProvider(), LivingEntity.class);
        
        // 注册灾厄之力显示提供者（生物）
        registration.registerEntityComponent(new CalamityPowerProvider(), LivingEntity.class);
        
        // 注册 MCA 生物特质提示提供者（生物）
        registration.registerEntityComponent(new TraitDataComponentProvider(), LivingEntity.class);
    }
    
    /**
     * 生物攻击力提示提供者
     * 
     * 显示内容：
     * - 铁剑图标 + 攻击力数值
     */
    private static class AttackComponentProvider implements IEntityComponentProvider {
        /**
         * Jade identifies this provider by this id, so it must differ from the ids of the other
         * three providers in this plugin.
         */
        private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath(
            "lost_journey",
            "attack_info"
        );
        
        @Override
        public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
            // The pattern match binds the entity as a LivingEntity; any entity that is not living
            // leaves the tooltip unchanged.
            if (!(accessor.getEntity() instanceof LivingEntity entity)) {
                return;
            }
            
            // An entity without an attack-damage attribute gets null here and shows no line.
            AttributeInstance attackDamageAttribute = entity.getAttribute(Attributes.ATTACK_DAMAGE);
            if (attackDamageAttribute == null) {
                return;
            }
            
            // getValue gives the attribute's current value with its modifiers applied, not just
            // the base value.
            double attackDamage = attackDamageAttribute.getValue();
            
            // Zero or negative damage hides the line, so an entity with no attack power shows no
            // sword.
            if (attackDamage <= 0) {
                return;
            }
            
            // The sword is added as an item element at half scale so the icon fits a text line.
            IElementHelper helper = IElementHelper.get();
            
            // 显示攻击力
            tooltip.add(helper.item(new ItemStack(Items.IRON_SWORD), 0.5f));
            // append puts the number on the icon's line with one decimal, e.g. a value of 6 shows
            // as " 6.0".
            tooltip.append(Component.literal(String.format(" %.1f", attackDamage)));
        }
        
        @Override
        public ResourceLocation getUid() {
            return UID;
        }
    }
    
    /**
     * 灾厄之力组件提供者
     * 
     * 显示内容：
     * - 灾厄之力: X（金色）
     */
    private static class CalamityPowerProvider implements IEntityComponentProvider {
        private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath(
            "lost_journey", 
            "calamity_power_info"
        );
        
        @Override
        public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
            if (!(accessor.getEntity() instanceof LivingEntity entity)) {
                return;
            }
            
            // -1 marks "no power". Only the three raid mob types below replace it, so every other
            // entity returns early. A mob whose power is 0 still shows "灾厄之力: 0", since only
            // negative values are hidden.
            int calamityPower = -1;
            
            // 检查是否是 Flintcaller
            if (entity instanceof Flintcaller flintcaller) {
                calamityPower = flintcaller.getCalamityPower();
            }
            // 检查是否是 FlamebladeAssailant
            else if (entity instanceof FlamebladeAssailant assailant) {
                calamityPower = assailant.getCalamityPower();
            }
            // 检查是否是 ImperialVanguard
            else if (entity instanceof ImperialVanguard vanguard) {
                calamityPower = vanguard.getCalamityPower();
            }
            
            // 如果没有灾厄之力，不显示
            if (calamityPower < 0) {
                return;
            }
            
            // 显示灾厄之力
            Component calamityText = Component.literal("灾厄之力: " + calamityPower)
                    .withStyle(Style.EMPTY.withColor(0xFFD700));
            tooltip.add(calamityText);
        }
        
        @Override
        public ResourceLocation getUid() {
            return UID;
        }
    }
    
    /**
     * 服务端数据提供者
     * 从服务端获取特质数据
     */
    private static class TraitDataServerProvider implements IServerDataProvider<EntityAccessor> {
        private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath(
            "lost_journey", 
            "mca_trait_server"
        );
        
        /**
         * Runs on the server for the entity being looked at; whatever is put into data reaches the
         * client through accessor.getServerData().
         */
        @Override
        public void appendServerData(CompoundTag data, EntityAccessor accessor) {
            if (!(accessor.getEntity() instanceof LivingEntity entity)) {
                return;
            }
            
            // 检查是否有 Lost Journey 特质数据
            if (!TraitDataCapability.has(entity)) {
                return;
            }
            
            ITraitData traitData = TraitDataCapability.get(entity);
            // The capability check alone is not relied on; a null result also sends nothing.
            if (traitData == null) {
                return;
            }
            
            // 添加特质数据到服务端
            CompoundTag traitTag = new CompoundTag();
            // 转换枚举值为翻译key
            String traitKey = switch (traitData.getTrait()) {
                // The switch expression has no default, so it must name every trait constant. A
                // new trait needs a case here and a matching translation entry, because the client
                // passes this key straight to Component.translatable.
                case ANIMAL_LOVER -> "trait.lost_journey.animal_lover";
                case DRUNKARD -> "trait.lost_journey.drunkard";
            };
            // The key names trait_key, wealth and cooldown are read back by
            // TraitDataComponentProvider. Renaming one side alone makes the client fall back to
            // empty or zero values.
            traitTag.putString("trait_key", traitKey);
            traitTag.putFloat("wealth", traitData.getWealth());
            
            // 添加冷却时间
            int cooldown = MCAIntegration.getRemainingCooldown(entity);
            // Sent as a raw int. The client prints it with a seconds label without converting it,
            // and hides it unless it is positive.
            traitTag.putInt("cooldown", cooldown);
            
            // Everything sits under one key so the client can test for it with a single contains
            // call.
            data.put("lost_journey_trait", traitTag);
        }
        
        @Override
        public ResourceLocation getUid() {
            return UID;
        }
    }
    
    /**
     * 生物特质提示组件提供者（客户端显示）
     * 
     * 显示内容：
     * - 特质名称
     * - 财富值
     * - 冷却时间（大于 0 时）
     */
    private static class TraitDataComponentProvider implements IEntityComponentProvider {
        private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath(
            "lost_journey", 
            "mca_trait_info"
        );
        
        @Override
        public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
            if (!(accessor.getEntity() instanceof LivingEntity)) {
                return;
            }
            
            // 从服务端数据获取特质信息
            CompoundTag serverData = accessor.getServerData();
            // The server provider skips entities without trait data. This check keeps their
            // tooltip free of a blank trait line and a zero wealth line.
            if (serverData == null || !serverData.contains("lost_journey_trait")) {
                return;
            }
            
            CompoundTag traitTag = serverData.getCompound("lost_journey_trait");
            
            // 显示特质名称（动物爱好者/酒徒）
            String traitKey = traitTag.getString("trait_key");
            int traitColor = 0x55FFFF; // 青色
            
            // The prefix and the trait name are both translation keys, so the line is localized on
            // the client. For example, a drunkard shows the prefix text followed by the text for
            // trait.lost_journey.drunkard, all in cyan.
            Component traitText = Component.translatable("jade.lost_journey.trait_prefix")
                    .append(Component.translatable(traitKey))
                    .withStyle(Style.EMPTY.withColor(traitColor));
            tooltip.add(traitText);
            
            // 显示财富值
            float wealth = traitTag.getFloat("wealth");
            // Shown with one decimal place, e.g. a wealth of 12 shows as "财富: 12.0".
            Component wealthText = Component.literal(String.format("财富: %.1f", wealth))
                    .withStyle(Style.EMPTY.withColor(0xFFD700)); // 金色
            tooltip.add(wealthText);
            
            // 显示冷却时间（大于 0 时）
            int cooldown = traitTag.getInt("cooldown");
            // A cooldown of zero means none is running, so the line is left out.
            if (cooldown > 0) {
                Component cooldownText = Component.literal(String.format("冷却: %d秒", cooldown))
                        .withStyle(Style.EMPTY.withColor(0x55FFFF)); // 青色
                tooltip.add(cooldownText);
            }
        }
        
        @Override
        public ResourceLocation getUid() {
            return UID;
        }
    }
}
