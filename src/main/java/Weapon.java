/**
 * Builds one fixed stats entry chosen by the index passed to the constructor, with the whole table
 * written out as 29 switch cases numbered 0 to 28. Each case assigns all eighteen fields, sets
 * typeIndex to the same number as the index, and returns at once, so no case falls through into
 * the next. An index outside 0 to 28 reaches default, which assigns nothing and leaves every field
 * at Java's defaults of zero, false and null. The object holds data only: its package-private
 * fields are read directly, and nothing shown here changes them after construction.
 */
public final class Weapon {
    /**
     * Takes only the values 1, 2 and 3 in the table. Tier 1 appears on exactly the entries whose
     * isPhysical is true, and tier 3 on exactly the three entries (2, 8 and 16) with a nonzero
     * healAmount.
     */
    int tier;
    /**
     * Equals the constructor's index for cases 0 to 28 and stays 0 on the default path, so a
     * default-built object has the same typeIndex as entry 0 while its name is null.
     */
    int typeIndex;
    /**
     * Not unique: entries 7 and 13 share one name, as do entries 1 and 14, so typeIndex is the
     * field that tells those entries apart.
     */
    String name;
    /**
     * Either 2 or 3. Every tier 2 entry uses 3 and every tier 3 entry uses 2. Among tier 1
     * entries, only 6, 19 and 24 use 3.
     */
    int gripSize;
    int counterMode;
    /**
     * Never larger than maxDamage in any entry. Entry 12 sets both to 26, a spread of zero, while
     * entry 26 has the widest spread: 21 to 63, a gap of 42.
     */
    int minDamage;
    int maxDamage;
    /**
     * Ranges from 0 on entry 21 to 250 on entry 14. Values of 76 and above appear only on entries
     * 13, 14, 22, 26 and 27; every other entry stays at 37 or below.
     */
    int attackSpeed;
    /**
     * Not capped at 100 in this table: entry 14 stores 300 and entry 17 stores 120. The lowest
     * value is 23, on entry 15. All three tier 3 entries store exactly 100.
     */
    int hitRate;
    /**
     * Zero on entries 12, 15, 20, 22, 25 and 26. The largest value is 250 on entry 14, followed by
     * 177 on entry 17.
     */
    int weight;
    /**
     * False on every tier 2 and tier 3 entry and true on every tier 1 entry. Every non-null
     * effectSprite belongs to an entry where this is false.
     */
    boolean isPhysical;
    /**
     * Most entries store -1. Only entries 1, 7, 13, 14 and 28 store another value, and entries 7
     * and 13 store the same one.
     */
    int glowColor;
    /**
     * Nonzero only on entries 2, 8 and 16 (35, 42 and 46). Each of these is tier 3, non-physical,
     * has hitRate 100 and uses the effect_1 asset pair.
     */
    int healAmount;
    String description;
    /**
     * Set only on entries 1, 2, 8, 14 and 16. It always comes with an effectImage of the same base
     * name and a bullet pair of the matching number; it is null on every other entry and on the
     * default path.
     */
    String effectSprite;
    String effectImage;
    /**
     * Non-null on every entry that has an effect pair, plus entries 7 and 13, which carry only the
     * b_effect_2 pair. A null bulletSprite therefore implies a null effectSprite, but not the
     * reverse. All non-null asset paths begin with a slash.
     */
    String bulletSprite;
    String bulletImage;

    /**
     * The argument serves only as the switch key. It reaches the object solely through the literal
     * each case writes into typeIndex.
     */
    public Weapon(int i) {
        switch (i) {
            // Shape shared by most physical entries: tier 1, counterMode 0, healAmount 0,
            // glowColor -1 and all four asset paths null, with only the name, description and
            // numeric stats varying.
            case 0:
                this.typeIndex = 0;
                this.name = "钢剑";
                this.tier = 1;
                this.gripSize = 2;
                this.counterMode = 0;
                this.minDamage = 18;
                this.maxDamage = 25;
                this.attackSpeed = 5;
                this.hitRate = 69;
                this.weight = 5;
                this.healAmount = 0;
                this.isPhysical = true;
                this.glowColor = -1;
                this.description = "钢铁制作的剑";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            // First of the two entries using the effect_0 and b_effect_0 pair. Entry 14 repeats
            // its name, description, tier, gripSize, damage range and assets, but differs in
            // attackSpeed, hitRate, weight and glowColor.
            case 1:
                this.typeIndex = 1;
                this.name = "冥狱杖";
                this.tier = 2;
                this.gripSize = 3;
                // counterMode is 1 only on entries 1 and 14. Every other entry uses 0.
                this.counterMode = 1;
                this.minDamage = 19;
                this.maxDamage = 33;
                this.attackSpeed = 9;
                this.hitRate = 79;
                this.weight = 5;
                this.healAmount = 0;
                this.isPhysical = false;
                this.glowColor = 9339353;
                this.description = "地狱黑炎中诞生的法杖";
                this.effectSprite = "/effect_0.sprite";
                this.effectImage = "/effect_0.png";
                this.bulletSprite = "/b_effect_0.sprite";
                this.bulletImage = "/b_effect_0.png";
                return;
            // The first of the three healing entries. Across entries 2, 8 and 16, healAmount rises
            // 35, 42, 46 while minDamage rises 15, 25, 30, and all three share the effect_1 and
            // b_effect_1 pairs.
            case 2:
                this.typeIndex = 2;
                this.name = "治愈杖";
                this.tier = 3;
                this.gripSize = 2;
                this.counterMode = 0;
                this.minDamage = 15;
                this.maxDamage = 25;
                this.attackSpeed = 3;
                this.hitRate = 100;
                this.weight = 4;
                this.healAmount = 35;
                this.isPhysical = false;
                this.glowColor = -1;
                this.description = "可以恢复少量生命值";
                this.effectSprite = "/effect_1.sprite";
                this.effectImage = "/effect_1.png";
                this.bulletSprite = "/b_effect_1.sprite";
                this.bulletImage = "/b_effect_1.png";
                return;
            // Has the lowest maxDamage of any tier 1 entry, 17. It pairs that with hitRate 85 and
            // weight 15.
            case 3:
                this.typeIndex = 3;
                this.name = "细剑";
                this.tier = 1;
                this.gripSize = 2;
                this.counterMode = 0;
                this.minDamage = 12;
                this.maxDamage = 17;
                this.attackSpeed = 3;
                this.hitRate = 85;
                this.weight = 15;
                this.healAmount = 0;
                this.isPhysical = true;
                this.glowColor = -1;
                this.description = "非常细小锋利的剑";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            // Pairs a wide range of 15 to 28 with hitRate 42, one of the lower rates among
            // physical entries.
            case 4:
                this.typeIndex = 4;
                this.name = "钢铁巨剑";
                this.tier = 1;
                this.gripSize = 2;
                this.counterMode = 0;
                this.minDamage = 15;
                this.maxDamage = 28;
                this.attackSpeed = 7;
                this.hitRate = 42;
                this.weight = 3;
                this.healAmount = 0;
                this.isPhysical = true;
                this.glowColor = -1;
                this.description = "非常巨大的剑";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            case 5:
                this.typeIndex = 5;
                this.name = "铁枪";
                this.tier = 1;
                this.gripSize = 2;
                this.counterMode = 0;
                this.minDamage = 21;
                this.maxDamage = 27;
                this.attackSpeed = 8;
                this.hitRate = 59;
                this.weight = 10;
                this.healAmount = 0;
                this.isPhysical = true;
                this.glowColor = -1;
                this.description = "生锈的铁枪";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            // One of three tier 1 entries with gripSize 3, alongside 19 and 24. Its minDamage of 9
            // is the lowest of any tier 1 entry.
            case 6:
                this.typeIndex = 6;
                this.name = "铁弓";
                this.tier = 1;
                this.gripSize = 3;
                this.counterMode = 0;
                this.minDamage = 9;
                this.maxDamage = 25;
                this.attackSpeed = 3;
                this.hitRate = 81;
                this.weight = 9;
                this.healAmount = 0;
                this.isPhysical = true;
                this.glowColor = -1;
                this.description = "生锈的铁弓";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            // Entries 7 and 13 are the only physical entries with both a glowColor other than -1
            // and a bullet pair. Both use b_effect_2 and have no effect pair.
            case 7:
                this.typeIndex = 7;
                this.name = "雷炎";
                this.tier = 1;
                this.gripSize = 2;
                this.counterMode = 0;
                this.minDamage = 23;
                this.maxDamage = 31;
                this.attackSpeed = 9;
                this.hitRate = 66;
                this.weight = 2;
                this.healAmount = 0;
                this.isPhysical = true;
                this.glowColor = 16139231;
                this.description = "雷鸣战神之枪";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = "/b_effect_2.sprite";
                this.bulletImage = "/b_effect_2.png";
                return;
            // The middle healing entry. It matches entry 2's assets and hitRate, but has a higher
            // attackSpeed (11 against 3) and weight (31 against 4).
            case 8:
                this.typeIndex = 8;
                this.name = "圣光之杖";
                this.tier = 3;
                this.gripSize = 2;
                this.counterMode = 0;
                this.minDamage = 25;
                this.maxDamage = 42;
                this.attackSpeed = 11;
                this.hitRate = 100;
                this.weight = 31;
                this.healAmount = 42;
                this.isPhysical = false;
                this.glowColor = -1;
                this.description = "可以恢复适量生命值";
                this.effectSprite = "/effect_1.sprite";
                this.effectImage = "/effect_1.png";
                this.bulletSprite = "/b_effect_1.sprite";
                this.bulletImage = "/b_effect_1.png";
                return;
            case 9:
                this.typeIndex = 9;
                this.name = "银剑";
                this.tier = 1;
                this.gripSize = 2;
                this.counterMode = 0;
                this.minDamage = 21;
                this.maxDamage = 27;
                this.attackSpeed = 6;
                this.hitRate = 71;
                this.weight = 6;
                this.healAmount = 0;
                this.isPhysical = true;
                this.glowColor = -1;
                this.description = "纯银制作的剑";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            case 10:
                this.typeIndex = 10;
                this.name = "狮心剑";
                this.tier = 1;
                this.gripSize = 2;
                this.counterMode = 0;
                this.minDamage = 31;
                this.maxDamage = 35;
                this.attackSpeed = 6;
                this.hitRate = 91;
                this.weight = 6;
                this.healAmount = 0;
                this.isPhysical = true;
                this.glowColor = -1;
                this.description = "预言中的神兵";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            case 11:
                this.typeIndex = 11;
                this.name = "学者杖";
                this.tier = 2;
                this.gripSize = 3;
                this.counterMode = 0;
                this.minDamage = 11;
                this.maxDamage = 21;
                this.attackSpeed = 3;
                this.hitRate = 81;
                this.weight = 7;
                this.healAmount = 0;
                this.isPhysical = false;
                this.glowColor = -1;
                this.description = "初学者魔杖";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            // minDamage and maxDamage are both 26, so the stored range has no spread. The entry
            // also has weight 0.
            case 12:
                this.typeIndex = 12;
                this.name = "圣光巨剑";
                this.tier = 1;
                this.gripSize = 2;
                this.counterMode = 0;
                this.minDamage = 26;
                this.maxDamage = 26;
                this.attackSpeed = 27;
                this.hitRate = 50;
                this.weight = 0;
                this.healAmount = 0;
                this.isPhysical = true;
                this.glowColor = -1;
                this.description = "圣殿神兵";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            // Copies entry 7 in name, description, damage range, hitRate, glowColor and bullet
            // assets. Only attackSpeed (98 against 9) and weight (91 against 2) differ.
            case 13:
                this.typeIndex = 13;
                this.name = "雷炎";
                this.tier = 1;
                this.gripSize = 2;
                this.counterMode = 0;
                this.minDamage = 23;
                this.maxDamage = 31;
                this.attackSpeed = 98;
                this.hitRate = 66;
                this.weight = 91;
                this.healAmount = 0;
                this.isPhysical = true;
                this.glowColor = 16139231;
                this.description = "雷鸣战神之枪";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = "/b_effect_2.sprite";
                this.bulletImage = "/b_effect_2.png";
                return;
            // Holds the largest attackSpeed, hitRate and weight of the whole table: 250, 300 and
            // 250.
            case 14:
                this.typeIndex = 14;
                this.name = "冥狱杖";
                this.tier = 2;
                this.gripSize = 3;
                this.counterMode = 1;
                this.minDamage = 19;
                this.maxDamage = 33;
                this.attackSpeed = 250;
                this.hitRate = 300;
                this.weight = 250;
                this.healAmount = 0;
                this.isPhysical = false;
                this.glowColor = 16711680;
                this.description = "地狱黑炎中诞生的法杖";
                this.effectSprite = "/effect_0.sprite";
                this.effectImage = "/effect_0.png";
                this.bulletSprite = "/b_effect_0.sprite";
                this.bulletImage = "/b_effect_0.png";
                return;
            case 15:
                this.typeIndex = 15;
                this.name = "银质大剑";
                this.tier = 1;
                this.gripSize = 2;
                this.counterMode = 0;
                this.minDamage = 21;
                this.maxDamage = 33;
                this.attackSpeed = 12;
                this.hitRate = 23;
                this.weight = 0;
                this.healAmount = 0;
                this.isPhysical = true;
                this.glowColor = -1;
                this.description = "纯银制作的大剑";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            // The strongest healing entry: healAmount 46 and damage 30 to 51. Its maxDamage is the
            // second highest in the table, below only entry 27's 53.
            case 16:
                this.typeIndex = 16;
                this.name = "神泪";
                this.tier = 3;
                this.gripSize = 2;
                this.counterMode = 0;
                this.minDamage = 30;
                this.maxDamage = 51;
                this.attackSpeed = 13;
                this.hitRate = 100;
                this.weight = 22;
                this.healAmount = 46;
                this.isPhysical = false;
                this.glowColor = -1;
                this.description = "可以恢复大量生命值";
                this.effectSprite = "/effect_1.sprite";
                this.effectImage = "/effect_1.png";
                this.bulletSprite = "/b_effect_1.sprite";
                this.bulletImage = "/b_effect_1.png";
                return;
            // Has the smallest damage range in the table, 3 to 7, alongside hitRate 120 and weight
            // 177.
            case 17:
                this.typeIndex = 17;
                this.name = "悲悯之杖";
                this.tier = 2;
                this.gripSize = 3;
                this.counterMode = 0;
                this.minDamage = 3;
                this.maxDamage = 7;
                this.attackSpeed = 1;
                this.hitRate = 120;
                this.weight = 177;
                this.healAmount = 0;
                this.isPhysical = false;
                this.glowColor = -1;
                this.description = "苍天的悲悯者";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            case 18:
                this.typeIndex = 18;
                this.name = "金剑";
                this.tier = 1;
                this.gripSize = 2;
                this.counterMode = 0;
                this.minDamage = 27;
                this.maxDamage = 36;
                this.attackSpeed = 9;
                this.hitRate = 69;
                this.weight = 4;
                this.healAmount = 0;
                this.isPhysical = true;
                this.glowColor = -1;
                this.description = "纯金制作很重的剑";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            case 19:
                this.typeIndex = 19;
                this.name = "必杀弓";
                this.tier = 1;
                this.gripSize = 3;
                this.counterMode = 0;
                this.minDamage = 19;
                this.maxDamage = 32;
                this.attackSpeed = 1;
                this.hitRate = 97;
                this.weight = 13;
                this.healAmount = 0;
                this.isPhysical = true;
                this.glowColor = -1;
                this.description = "一箭必杀！";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            case 20:
                this.typeIndex = 20;
                this.name = "风刃";
                this.tier = 1;
                this.gripSize = 2;
                this.counterMode = 0;
                this.minDamage = 29;
                this.maxDamage = 34;
                this.attackSpeed = 9;
                this.hitRate = 62;
                this.weight = 0;
                this.healAmount = 0;
                this.isPhysical = true;
                this.glowColor = -1;
                this.description = "传说中的霸王枪";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            // The only entry with attackSpeed 0.
            case 21:
                this.typeIndex = 21;
                this.name = "邪王";
                this.tier = 2;
                this.gripSize = 3;
                this.counterMode = 0;
                this.minDamage = 9;
                this.maxDamage = 31;
                this.attackSpeed = 0;
                this.hitRate = 71;
                this.weight = 89;
                this.healAmount = 0;
                this.isPhysical = false;
                this.glowColor = -1;
                this.description = "杖控人心";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            case 22:
                this.typeIndex = 22;
                this.name = "百鬼鸣";
                this.tier = 2;
                this.gripSize = 3;
                this.counterMode = 0;
                this.minDamage = 29;
                this.maxDamage = 30;
                this.attackSpeed = 76;
                this.hitRate = 81;
                this.weight = 0;
                this.healAmount = 0;
                this.isPhysical = false;
                this.glowColor = -1;
                this.description = "百鬼齐鸣";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            case 23:
                this.typeIndex = 23;
                this.name = "紫灵";
                this.tier = 1;
                this.gripSize = 2;
                this.counterMode = 0;
                this.minDamage = 21;
                this.maxDamage = 37;
                this.attackSpeed = 37;
                this.hitRate = 91;
                this.weight = 25;
                this.healAmount = 0;
                this.isPhysical = true;
                this.glowColor = -1;
                this.description = "紫灵神枪";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            case 24:
                this.typeIndex = 24;
                this.name = "凤舞";
                this.tier = 1;
                this.gripSize = 3;
                this.counterMode = 0;
                this.minDamage = 25;
                this.maxDamage = 33;
                this.attackSpeed = 15;
                this.hitRate = 97;
                this.weight = 51;
                this.healAmount = 0;
                this.isPhysical = true;
                this.glowColor = -1;
                this.description = "凤舞九天";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            case 25:
                this.typeIndex = 25;
                this.name = "天罪";
                this.tier = 2;
                this.gripSize = 3;
                this.counterMode = 0;
                this.minDamage = 17;
                this.maxDamage = 41;
                this.attackSpeed = 27;
                this.hitRate = 28;
                this.weight = 0;
                this.healAmount = 0;
                this.isPhysical = false;
                this.glowColor = -1;
                this.description = "天罪";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            // Entries 26 and 27 share attackSpeed 180 and the same description but differ in
            // damage: 21 to 63 here against 51 to 53 in entry 27, with hitRate 79 against 33.
            case 26:
                this.typeIndex = 26;
                this.name = "制裁者";
                this.tier = 1;
                this.gripSize = 2;
                this.counterMode = 0;
                this.minDamage = 21;
                this.maxDamage = 63;
                this.attackSpeed = 180;
                this.hitRate = 79;
                this.weight = 0;
                this.healAmount = 0;
                this.isPhysical = true;
                this.glowColor = -1;
                this.description = "远古巨兽的号角";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            case 27:
                this.typeIndex = 27;
                this.name = "审判者";
                this.tier = 1;
                this.gripSize = 2;
                this.counterMode = 0;
                this.minDamage = 51;
                this.maxDamage = 53;
                this.attackSpeed = 180;
                this.hitRate = 33;
                this.weight = 51;
                this.healAmount = 0;
                this.isPhysical = true;
                this.glowColor = -1;
                this.description = "远古巨兽的号角";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            // The last indexed entry and the only one storing this glowColor. It is tier 2 but
            // carries no effect or bullet assets, unlike tier 2 entries 1 and 14.
            case 28:
                this.typeIndex = 28;
                this.name = "王者之杖";
                this.tier = 2;
                this.gripSize = 3;
                this.counterMode = 0;
                this.minDamage = 29;
                this.maxDamage = 35;
                this.attackSpeed = 27;
                this.hitRate = 99;
                this.weight = 18;
                this.healAmount = 0;
                this.isPhysical = false;
                this.glowColor = 16776960;
                this.description = "皇家权杖";
                this.effectSprite = null;
                this.effectImage = null;
                this.bulletSprite = null;
                this.bulletImage = null;
                return;
            // Leaves the object unfilled. An index such as -1 or 29 yields typeIndex 0, tier 0,
            // gripSize 0, a null name and description, and isPhysical false.
            default:
                return;
        }
    }
}
