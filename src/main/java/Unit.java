/**
 * 角色: the fields DialogScene reads, plus visible. Unit(int id) builds one fixed roster entry, as
 * Weapon(int i) builds one weapon.
 */
final class Unit {
	int id;
	int side;
	int faction;
	int posX;
	int posY;
	int facing;
	int stance;
	int hp;
	int maxHp;
	int level;
	int exp;
	int expValue;
	int hpBonus;
	int powerBonus;
	int wisdomBonus;
	int agilityBonus;
	int luckBonus;
	int rank;
	Weapon[] skills;
	int skillIndex;
	int spellIndex;
	int battleX;
	int battleY;
	int attackKind;
	int moveLimit;
	int attackBonus;
	int defenseBonus;
	int minAttack;
	int maxAttack;
	int defense;
	int critRate;
	boolean visible;

	/** One row per id: side, start tile x, y, maxHp, weapon index. */
	private static final int[][] ROSTER = {
		{0, 4, 10, 60, 0}, {1, 3, 7, 50, 4}, {0, 6, 2, 60, 9}, {0, 7, 8, 55, 6}, {0, 8, 8, 55, 3},
		{0, 9, 8, 50, 11}, {1, 3, 4, 50, 1}, {1, 6, 6, 80, 7}, {1, 1, 2, 40, 0}, {1, 2, 2, 40, 3},
		{1, 3, 2, 40, 4}, {1, 4, 2, 40, 5}, {1, 3, 5, 40, 0}, {1, 4, 5, 40, 3}, {1, 2, 6, 40, 4},
		{1, 5, 6, 40, 5}, {0, 7, 2, 60, 5}, {0, 8, 2, 50, 2}, {0, 10, 9, 60, 4}, {1, 12, 8, 50, 11},
		{1, 6, 8, 45, 6}, {0, 11, 9, 55, 1}, {1, 15, 20, 80, 13}, {1, 21, 7, 45, 9}, {1, 12, 20, 40, 0},
		{1, 13, 20, 40, 3}, {1, 14, 20, 40, 5}, {1, 2, 24, 40, 0}, {1, 3, 24, 40, 3}, {1, 4, 24, 45, 4},
		{1, 5, 24, 45, 5}, {1, 6, 24, 45, 6}, {1, 7, 24, 45, 9}, {1, 8, 24, 45, 11}, {0, 9, 24, 55, 8},
		{1, 10, 24, 45, 0}, {1, 11, 24, 45, 3}, {0, 12, 24, 55, 7}, {1, 13, 24, 45, 4}, {1, 14, 24, 45, 5},
		{1, 15, 24, 45, 6}, {1, 16, 24, 45, 9}, {0, 17, 24, 60, 12}, {1, 18, 24, 50, 11}, {1, 19, 24, 50, 14},
		{1, 2, 26, 50, 0}, {1, 3, 26, 50, 3}, {1, 4, 26, 50, 4}, {1, 5, 26, 50, 5}, {1, 6, 26, 50, 6},
		{1, 7, 26, 50, 9}, {1, 8, 26, 50, 11}, {0, 9, 26, 60, 16}, {1, 10, 26, 50, 13}, {1, 12, 26, 100, 28}
	};

	Unit(int id) {
		int[] r = ROSTER[id];
		this.id = id;
		side = r[0];
		// DialogScene lets the target strike back when the acting side equals its faction
		faction = 1 - side;
		posX = r[1] * 16;
		posY = r[2] * 16;
		maxHp = r[3];
		hp = maxHp;
		level = 1;
		expValue = 20;
		hpBonus = 5;
		powerBonus = 2;
		wisdomBonus = 1;
		agilityBonus = 2;
		luckBonus = 1;
		rank = side;
		skills = new Weapon[0];
		spellIndex = -1;
		wield(r[4]);
		defense = 3;
		defenseBonus = 20;
		critRate = 10;
		attackKind = side == 0 ? 0 : 1;
		moveLimit = 40;
		visible = id == 1 || id == 7;
	}

	/** 装备: adds new Weapon(i) to skills and wields it, as a spell when it heals. */
	void wield(int i) {
		Weapon w = new Weapon(i);
		Weapon[] all = new Weapon[skills.length + 1];
		System.arraycopy(skills, 0, all, 0, skills.length);
		all[skills.length] = w;
		skills = all;
		if (w.healAmount > 0) {
			spellIndex = skills.length - 1;
		} else {
			skillIndex = skills.length - 1;
		}
		minAttack = w.minDamage;
		maxAttack = w.maxDamage;
		attackBonus = w.hitRate;
	}
}
