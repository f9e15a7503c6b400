/*
 * Looks up optional items from other mods by registry id once, when the class is first loaded, and
 * exposes them through constant fields, type checks and stack builders. A lookup that throws
 * leaves its field null and only logs a warning, so the rest of the mod keeps running without
 * those mods. The class also reads a food item's quality level. It tries a quality_food:quality
 * data component through reflection first, then keys in the item's custom data. Separate helpers
 * map levels to display names and legacy color codes.
 */
package com.melnotec.lost_journey.library.compat;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import org.slf4j.Logger;

/**
 * 模組兼容性管理
 * 讀取 quality_food 模組的品質數據
 */
public class ModCompat {
    private static final Logger LOGGER = LogUtils.getLogger();
    
    /**
     * 罗宋汤物品引用
     */
    public static final Item BORSCHT;
    
    /**
     * 金爬爬币物品引用
     */
    public static final Item GOLD_CREEPER_COIN;
    
    /**
     * 铜爬爬币物品引用
     */
    public static final Item COPPER_CREEPER_COIN;
    
    /**
     * 铁爬爬币物品引用
     */
    public static final Item IRON_CREEPER_COIN;
    
    /**
     * 钻石爬爬币物品引用
     */
    public static final Item DIAMOND_CREEPER_COIN;
    
    /**
     * 烤包子物品引用
     */
    public static final Item SAMSA;
    
    static {
        // 尝试从注册表获取物品
        Item borscht = null;
        // Locals are used because each static final field must be assigned exactly once, while
        // each lookup below can fail on its own. All values are copied into the fields at the end.
        Item goldCoin = null;
        Item copperCoin = null;
        Item ironCoin = null;
        Item diamondCoin = null;
        Item samsa = null;
        
        try {
            // The borscht and samsa lookups log only when the lookup throws. Unlike the coins, a
            // null or AIR result for them goes unlogged.
            borscht = BuiltInRegistries.ITEM.get(ResourceLocation.parse("kaleidoscope_cookery:borscht"));
        } catch (Exception e) {
            LOGGER.warn("无法获取森罗物语的罗宋汤，联动功能可能受限");
        }
        
        // 获取金爬爬币
        try {
            ResourceLocation goldCoinId = ResourceLocation.parse("shipping_box:gold_creeper_coin");
            goldCoin = BuiltInRegistries.ITEM.get(goldCoinId);
            // A lookup for an unregistered id in the item registry can return the default air item
            // instead of null. This branch only decides what to log; the value is kept either way.
            if (goldCoin == null || goldCoin == Items.AIR) {
                LOGGER.warn("金爬爬币物品为空或为空气物品");
            } else {
                LOGGER.info("成功获取金爬爬币物品: {}", goldCoin);
            }
        } catch (Exception e) {
            LOGGER.warn("无法获取金爬爬币物品，奖励系统将无法正常工作: {}", e.getMessage());
        }
        
        // 获取铜爬爬币
        try {
            copperCoin = BuiltInRegistries.ITEM.get(ResourceLocation.parse("shipping_box:copper_creeper_coin"));
            if (copperCoin == null || copperCoin == Items.AIR) {
                LOGGER.warn("铜爬爬币物品为空或为空气物品");
            } else {
                LOGGER.info("成功获取铜爬爬币物品: {}", copperCoin);
            }
        } catch (Exception e) {
            LOGGER.warn("无法获取铜爬爬币物品: {}", e.getMessage());
        }
        
        // 获取铁爬爬币
        try {
            ironCoin = BuiltInRegistries.ITEM.get(ResourceLocation.parse("shipping_box:iron_creeper_coin"));
            if (ironCoin == null || ironCoin == Items.AIR) {
                LOGGER.warn("铁爬爬币物品为空或为空气物品");
            } else {
                LOGGER.info("成功获取铁爬爬币物品: {}", ironCoin);
            }
        } catch (Exception e) {
            LOGGER.warn("无法获取铁爬爬币物品: {}", e.getMessage());
        }
        
        // 获取钻石爬爬币
        try {
            diamondCoin = BuiltInRegistries.ITEM.get(ResourceLocation.parse("shipping_box:diamond_creeper_coin"));
            if (diamondCoin == null || diamondCoin == Items.AIR) {
                LOGGER.warn("钻石爬爬币物品为空或为空气物品");
            } else {
                LOGGER.info("成功获取钻石爬爬币物品: {}", diamondCoin);
            }
        } catch (Exception e) {
            LOGGER.warn("无法获取钻石爬爬币物品: {}", e.getMessage());
        }
        
        // 尝试从注册表获取烤包子
        try {
            samsa = BuiltInRegistries.ITEM.get(ResourceLocation.parse("kaleidoscope_cookery:samsa"));
        } catch (Exception e) {
            LOGGER.warn("无法获取森罗物语的烤包子，奇珍联动可能受限");
        }
        
        // 赋值给最终变量（此时可能为null或者AIR）
        BORSCHT = borscht;
        GOLD_CREEPER_COIN = goldCoin;
        COPPER_CREEPER_COIN = copperCoin;
        IRON_CREEPER_COIN = ironCoin;
        DIAMOND_CREEPER_COIN = diamondCoin;
        SAMSA = samsa;
        
    }
    
    /**
     * 检查是否为罗宋汤
     */
    public static boolean isBorscht(ItemStack stack) {
        // The null and AIR guards make these checks return false when the lookup threw during class
        // init or found no item (the mod is absent), so an empty stack is not taken for the item.
        return BORSCHT != null && BORSCHT != Items.AIR && stack.is(BORSCHT);
    }
    
    /**
     * 检查是否为金爬爬币
     */
    public static boolean isGoldCreeperCoin(ItemStack stack) {
        // Uses the same guard as isBorscht. Copper, iron and diamond coins have no such check
        // here, only stack builders.
        return GOLD_CREEPER_COIN != null && GOLD_CREEPER_COIN != Items.AIR && stack.is(GOLD_CREEPER_COIN);
    }
    
    /**
     * 检查是否为烤包子
     */
    public static boolean isSamsa(ItemStack stack) {
        return SAMSA != null && SAMSA != Items.AIR && stack.is(SAMSA);
    }
    
    /**
     * 創建指定數量的金爬爬幣物品堆
     * 
     * @param count 物品數量
     * @return 指定數量的金爬爬幣ItemStack
     */
    public static ItemStack createGoldCreeperCoinStack(int count) {
        // Only a null item gives ItemStack.EMPTY. Otherwise the stack is built with the count
        // exactly as passed.
        if (GOLD_CREEPER_COIN != null) {
            return new ItemStack(GOLD_CREEPER_COIN, count);
        }
        return ItemStack.EMPTY;
    }
    
    /**
     * 创建铜爬爬币物品堆
     * @param count 物品数量
     * @return 指定数量的铜爬爬币ItemStack
     */
    public static ItemStack createCopperCreeperCoinStack(int count) {
        // Follows the same rule as the gold coin builder.
        if (COPPER_CREEPER_COIN != null) {
            return new ItemStack(COPPER_CREEPER_COIN, count);
        }
        return ItemStack.EMPTY;
    }
    
    /**
     * 创建铁爬爬币物品堆
     * @param count 物品数量
     * @return 指定数量的铁爬爬币ItemStack
     */
    public static ItemStack createIronCreeperCoinStack(int count) {
        // Follows the same rule as the gold coin builder.
        if (IRON_CREEPER_COIN != null) {
            return new ItemStack(IRON_CREEPER_COIN, count);
        }
        return ItemStack.EMPTY;
    }
    
    /**
     * 创建钻石爬爬币物品堆
     * @param count 物品数量
     * @return 指定数量的钻石爬爬币ItemStack
     */
    public static ItemStack createDiamondCreeperCoinStack(int count) {
        // Follows the same rule as the gold coin builder.
        if (DIAMOND_CREEPER_COIN != null) {
            return new ItemStack(DIAMOND_CREEPER_COIN, count);
        }
        return ItemStack.EMPTY;
    }
    
    /**
     * 返回一個金爬爬幣，實際調用 createGoldCreeperCoinStack(1)
     */
    public static ItemStack getGoldCreeperCoin() {
        return createGoldCreeperCoinStack(1);
    }
    
    /**
     * 獲取食物品質等級（從食物物品的 NBT Component 讀取）
     * 適用於任何食物，包括但不限於包子
     * 
     * @param foodStack 食物 ItemStack
     * @return 品質等級 (0=無品質, 1=鐵, 2=金, 3=鑽石)
     */
    public static int getFoodQuality(ItemStack foodStack) {
        // A null or empty stack counts as having no quality, before any component lookup is made.
        if (foodStack == null || foodStack.isEmpty()) {
            return 0;
        }
        
        // 方案 A：使用数据组件系统
        // 从 quality_food mod 中尝试读取品质数据
        DataComponentMap components = foodStack.getComponents();
        
        // 尝试使用 quality_food mod 提供的自定义组件
        DataComponentType<?> qualityFood = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.fromNamespaceAndPath("quality_food", "quality"));
        // The component type is looked up by id on every call. If the lookup gives null, strategy
        // A is skipped.
        if (qualityFood != null) {
            Object qualityData = components.get(qualityFood);
            if (qualityData != null) {
                // 通过反射读取品质等级
                try {
                    // 首先尝试 getLevel() 方法
                    Method getLevelMethod = qualityData.getClass().getMethod("getLevel");
                    // Reflection avoids a compile-time dependency on the component's class. The
                    // (int) cast unboxes the result, so a missing method, a failed call or a
                    // non-Integer result all land in the field fallback. Any value this returns,
                    // including 0, is final, and custom data is then not read.
                    return (int) getLevelMethod.invoke(qualityData);
                } catch (Exception e1) {
                    // 如果方法不存在，尝试直接读取 level 字段
                    try {
                        // getDeclaredField only finds a field declared on the runtime class
                        // itself, not an inherited one; setAccessible lets a private field be
                        // read.
                        Field levelField = qualityData.getClass().getDeclaredField("level");
                        levelField.setAccessible(true);
                        return (int) levelField.get(qualityData);
                    } catch (Exception e2) {
                        // After the warning, control falls through to the custom-data strategy
                        // instead of returning.
                        LOGGER.warn("[质量食品联动] 无法解析 quality_food:quality 组件结构", e2);
                    }
                }
            }
        }
        
        // 方案 B：使用 CustomData 系统（兼容性方案）
        // 从食物物品的 CustomData 中獲取品質信息
        CustomData customData = foodStack.get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            CompoundTag tag = customData.copyTag();
            
            // 按優先順序檢測品質標籤
            int quality = detectQualityFromTag(tag);
            // Only a positive level counts. A zero or negative tag value falls through to the
            // final return 0.
            if (quality > 0) {
                return quality;
            }
        }
        
        return 0;
    }
    
    /**
     * 從標籤中檢測品質等級
     * 
     * @param tag 物品的 CustomData 標籤
     * @return 品質等級 (0-3)
     */
    private static int detectQualityFromTag(CompoundTag tag) {
        // 優先檢測 "quality_food" 結構
        if (tag.contains("quality_food")) {
            // The lookup order decides when several keys exist. For example,
            // {quality_food:{quality:2}, quality:3} yields 2. A quality_food compound without a
            // quality entry falls through to the flat keys.
            CompoundTag qualityFood = tag.getCompound("quality_food");
            if (qualityFood.contains("quality")) {
                return qualityFood.getInt("quality");
            }
        }
        
        // 檢測其他可能的品質標籤
        if (tag.contains("food_quality")) {
            // Values are returned as stored, not clamped to 0-3. A tag holding 5 returns 5, which
            // later maps to the default name and color.
            return tag.getInt("food_quality");
        }
        
        if (tag.contains("quality")) {
            return tag.getInt("quality");
        }
        
        // 無品質
        return 0;
    }
    
    /**
     * 獲取品質等級的名稱
     * 
     * @param quality 品質等級
     * @return 品質名稱
     */
    public static String getQualityName(int quality) {
        // Any level outside 1 to 3, negatives included, maps to 无.
        return switch (quality) {
            case 3 -> "钻石";
            case 2 -> "金";
            case 1 -> "铁";
            default -> "无";
        };
    }
    
    /**
     * 獲取品質等級的顏色代碼
     * 
     * @param quality 品質等級
     * @return Minecraft 顏色代碼
     */
    public static String getQualityColor(int quality) {
        return switch (quality) {
            // These are Minecraft's section-sign formatting codes, meant to be placed before the
            // text they color; any unlisted level gets the gray code.
            case 3 -> "§b"; // 钻石 - 青色
            case 2 -> "§6"; // 金 - 金色
            case 1 -> "§f"; // 铁 - 白色
            default -> "§8"; // 无 - 灰色
        };
    }
}
