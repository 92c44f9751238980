/*
 * Builds a scripted sequence as a queue of numbered operations for a separate player to run. Every
 * helper here appends one single-opcode array to ops and one payload to opData, so the two vectors
 * stay index-aligned. Dialog paths go into textRefs and effect sprite path pairs into spriteRefs,
 * and payloads point at them through the running textCount and spriteCount indexes. The four
 * constructors choose the script: an item or exp event for one unit, a full heal, a story scene
 * picked by mode number, or a combat exchange. Combat rolls hit, damage and critical results up
 * front, then queues bar frames, captions, HP and exp changes and level-ups, tracing values
 * through hpLeft, hpRight, attackerX and targetX.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DialogScene {

    /**
     * Source of every random draw in this class: hit, damage, crit, exp variation and crit shake
     * offsets, all through randomRange(min, max).
     */
    private GfxUtil random;

    /**
     * One single-element int[] per queued step, holding its opcode; the opData element at the same
     * index is that step's payload.
     */
    Vector ops;
    /**
     * Payload for the opcode at the same index in ops. It is either an int[] whose first slot is
     * usually a delay, or a data object (TextLabel, Dialog, Slot, Projectile, Pair, MoveOp,
     * PageData) that carries its own duration or delay.
     */
    Vector opData;

    /**
     * Battle-screen x positions of the current attacker (attackerX) and target (targetX). They are
     * swapped together with hpLeft/hpRight when a counterattack reverses roles.
     */
    private int attackerX;
    private int targetX;
    /**
     * The animate methods treat hpRight as the HP of whoever is being hit or healed and lower it
     * as they queue damage. That is why a counterattack swaps the pair first and swaps it back
     * afterwards, leaving hpLeft for the original attacker and hpRight for the original target.
     */
    private int hpLeft;
    private int hpRight;
    /**
     * Side argument passed to map HP bars queued through addHpBar. It starts at 0, and only
     * battle-screen mode 1 sets it to 1, when a counterattack happens. The battle bars from
     * addBattleHpBars use their own fixed sides 0 and 1 and never read it.
     */
    private int side;
    /**
     * Geometry of the HP bar being animated. Map animations use an 80x16 bar centred above the
     * unit (x = posX - 40, y = posY - 56). Battle-screen modes 1 and 3 use a fixed 58x38 bar at
     * (60, 205), with the second bar 60 px further right.
     */
    private int barX;
    private int barY;
    private int barWidth;
    private int barHeight;

    /**
     * Number of sprite path pairs queued so far. It always equals spriteRefs.size(), because
     * addSkillEffect, addBattleSkillEffect and loadEffect each append one pair and increment it
     * together. Effect ops store the value before the increment as their sprite index.
     */
    private int spriteCount;
    /**
     * Each element is a String[2] of {sprite path, image path} for the effect op whose stored
     * index points at it.
     */
    Vector spriteRefs;

    /**
     * Index that the next showDialog payload carries; showDialog is the only writer, so it stays
     * equal to textRefs.size().
     */
    private int textCount;
    /**
     * Each element is a one-element String[] with a dialog resource path, matched to its
     * show-dialog op by index.
     */
    Vector textRefs;

    /**
     * Running count of queued steps, incremented by most helpers right after they append their op
     * and payload.
     */
    private int eventCount;

    /**
     * Item or exp event for one unit. The mode picks which e_N dialog under /dialog/ is shown.
     * Modes 0 and 2 to 12 grant a fixed item id through giveItem, while mode 1 grants a random 0
     * to 100 exp through addExp, which may queue the level-up sequence. The unit is held in stance
     * 0 around the dialog and then restored to the stance read at the start. Modes outside 0 to 12
     * leave the queue empty.
     */
    public DialogScene(int mode, Unit[] units, int unit) {
        random = new GfxUtil();
        ops = new Vector();
        opData = new Vector();
        spriteCount = 0;
        spriteRefs = new Vector();
        textCount = 0;
        textRefs = new Vector();
        eventCount = 0;
        new SmsPayment();
        switch (mode) {
            case 0: {
                // Saved so that the last op of the script can put the unit back in the stance it
                // had before the stance-0 pose used during the dialog.
                int stance = units[unit].stance;
                focusUnit(12, unit, 0);
                addUnitOp(0, unit, 0, 0, 0);
                showDialog("/dialog/e_0.txt", 0);
                // Item id 8 for mode 0. The other modes differ only in dialog and item id: mode 2
                // gives 15, modes 3 to 6 give 17 to 20, mode 7 gives 16, modes 8 and 9 give 21 and
                // 22, and modes 10 to 12 give 26 to 28.
                giveItem(28, unit, 8, 0);
                addUnitOp(0, unit, stance, 0, 0);
                break;
            }
            case 1: {
                int stance = units[unit].stance;
                focusUnit(12, unit, 0);
                addUnitOp(0, unit, 0, 0, 0);
                showDialog("/dialog/e_1.txt", 0);
                // The exp caption starts 16 px above the unit's map y, the same offset the map
                // combat modes use.
                int y = units[unit].posY - 16;
                // A random amount from 0 to 100. An amount that lifts exp to 100 or more takes
                // addExp's level-up branch, and a unit at level 99 or above gets nothing queued.
                addExp(random.randomRange(0, 100), units, unit, units[unit].posX, y);
                addUnitOp(0, unit, stance, 0, 0);
                break;
            }
            case 2: {
                int stance = units[unit].stance;
                focusUnit(12, unit, 0);
                addUnitOp(0, unit, 0, 0, 0);
                showDialog("/dialog/e_2.txt", 0);
                giveItem(28, unit, 15, 0);
                addUnitOp(0, unit, stance, 0, 0);
                break;
            }
            case 3: {
                int stance = units[unit].stance;
                focusUnit(12, unit, 0);
                addUnitOp(0, unit, 0, 0, 0);
                showDialog("/dialog/e_3.txt", 0);
                giveItem(28, unit, 17, 0);
                addUnitOp(0, unit, stance, 0, 0);
                break;
            }
            case 4: {
                int stance = units[unit].stance;
                focusUnit(12, unit, 0);
                addUnitOp(0, unit, 0, 0, 0);
                showDialog("/dialog/e_4.txt", 0);
                giveItem(28, unit, 18, 0);
                addUnitOp(0, unit, stance, 0, 0);
                break;
            }
            case 5: {
                int stance = units[unit].stance;
                focusUnit(12, unit, 0);
                addUnitOp(0, unit, 0, 0, 0);
                showDialog("/dialog/e_5.txt", 0);
                giveItem(28, unit, 19, 0);
                addUnitOp(0, unit, stance, 0, 0);
                break;
            }
            case 6: {
                int stance = units[unit].stance;
                focusUnit(12, unit, 0);
                addUnitOp(0, unit, 0, 0, 0);
                showDialog("/dialog/e_6.txt", 0);
                giveItem(28, unit, 20, 0);
                addUnitOp(0, unit, stance, 0, 0);
                break;
            }
            case 7: {
                int stance = units[unit].stance;
                focusUnit(12, unit, 0);
                addUnitOp(0, unit, 0, 0, 0);
                showDialog("/dialog/e_7.txt", 0);
                giveItem(28, unit, 16, 0);
                addUnitOp(0, unit, stance, 0, 0);
                break;
            }
            case 8: {
                int stance = units[unit].stance;
                focusUnit(12, unit, 0);
                addUnitOp(0, unit, 0, 0, 0);
                showDialog("/dialog/e_8.txt", 0);
                giveItem(28, unit, 21, 0);
                addUnitOp(0, unit, stance, 0, 0);
                break;
            }
            case 9: {
                int stance = units[unit].stance;
                focusUnit(12, unit, 0);
                addUnitOp(0, unit, 0, 0, 0);
                showDialog("/dialog/e_9.txt", 0);
                giveItem(28, unit, 22, 0);
                addUnitOp(0, unit, stance, 0, 0);
                break;
            }
            case 10: {
                int stance = units[unit].stance;
                focusUnit(12, unit, 0);
                addUnitOp(0, unit, 0, 0, 0);
                showDialog("/dialog/e_10.txt", 0);
                giveItem(28, unit, 26, 0);
                addUnitOp(0, unit, stance, 0, 0);
                break;
            }
            case 11: {
                int stance = units[unit].stance;
                focusUnit(12, unit, 0);
                addUnitOp(0, unit, 0, 0, 0);
                showDialog("/dialog/e_11.txt", 0);
                giveItem(28, unit, 27, 0);
                addUnitOp(0, unit, stance, 0, 0);
                break;
            }
            case 12: {
                int stance = units[unit].stance;
                focusUnit(12, unit, 0);
                addUnitOp(0, unit, 0, 0, 0);
                showDialog("/dialog/e_12.txt", 0);
                giveItem(28, unit, 28, 0);
                addUnitOp(0, unit, stance, 0, 0);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Full-heal animation for one unit on the map. The HP bar grows in over ten frames, holds,
     * fills by the missing HP in ten steps, holds, and shrinks out; finally setHp stores maxHp.
     * hpRight is seeded from the unit's HP because every bar frame and the final setHp are
     * computed from it, and side keeps its initial 0.
     */
    public DialogScene(Unit[] units, int unit) {
        random = new GfxUtil();
        ops = new Vector();
        opData = new Vector();
        spriteCount = 0;
        spriteRefs = new Vector();
        textCount = 0;
        textRefs = new Vector();
        eventCount = 0;
        new SmsPayment();
        // negative amount: the missing hit points up to full health
        int heal = -(units[unit].maxHp - units[unit].hp);
        hpRight = units[unit].hp;
        barX = units[unit].posX - 40;
        // The bar top sits 56 px above the unit's map y (32 + 16 + 8), the same placement that
        // animateHit and animateHeal use.
        barY = units[unit].posY - 32 - 16 - 8;
        barWidth = 80;
        barHeight = 16;
        focusUnit(12, unit, 0);
        // Grow-in: frame k is 8k wide and starts 4k left of posX, so it widens evenly about posX.
        // A frame 10 would be 80 wide at posX - 40, which is exactly the full bar queued next.
        for (int k = 0; k < 10; k++) {
            addHpBar(4, side, units[unit].posX - (k << 2), barY, k << 3, barHeight, 0, 0, 0, 16776960, 2006029, 65280, 0, 0);
        }
        // Full bar at the current HP with no change shown, held for 10 before the fill starts.
        addHpBar(4, side, barX, barY, barWidth, barHeight, hpRight, units[unit].maxHp, 0, 16776960, 2006029, 65280, 2, 10);
        for (int k = 0; k < 10; k++) {
            // The change grows toward heal in tenths. Heal is negative, so with maxHp 120 and hp
            // 90 (heal -30) the frames carry 0, -3, -6 up to -27, and then the held frame shows
            // -30.
            addHpBar(4, side, barX, barY, barWidth, barHeight, hpRight, units[unit].maxHp, k * heal / 10, 16776960, 2006029, 65280, 2, 0);
        }
        addHpBar(4, side, barX, barY, barWidth, barHeight, hpRight, units[unit].maxHp, heal, 16776960, 2006029, 65280, 2, 20);
        // Shrink-out replays the grow-in widths in reverse order, ending with a zero-width bar at
        // posX.
        for (int k = 9; k >= 0; k--) {
            addHpBar(4, side, units[unit].posX - (k << 2), barY, k << 3, barHeight, 0, 0, 0, 16776960, 2006029, 65280, 0, 0);
        }
        // hpRight - heal always equals maxHp; in the example 90 - (-30) = 120.
        setHp(5, unit, hpRight - heal, 0);
    }

    /**
     * Story scenes chosen by mode. The hundreds give the chapter (0 to 11) and the low two digits
     * the step within it. Steps that open a battle register an enemy play sequence plus defeat or
     * arrival triggers and end with beginBattle. Every x04 step shows gameover.txt and queues
     * gameOver. Steps that close a chapter queue nextChapter with the following chapter number,
     * then endScene. Modes not listed leave the queue empty.
     */
    public DialogScene(int mode, Unit[] units) {
        random = new GfxUtil();
        ops = new Vector();
        opData = new Vector();
        spriteCount = 0;
        spriteRefs = new Vector();
        textCount = 0;
        textRefs = new Vector();
        eventCount = 0;
        new SmsPayment();
        // Within a chapter the steps follow a pattern. A battle-opening step (x00, and where
        // present x03, x07 or x10) is followed by a step that replays a dialog from its setup,
        // mostly the last one before beginBattle. After that comes a step that queues only the
        // same play sequence and triggers again, with no cutscene ops.
        switch (mode) {
            case 0:
                scene0(units);
                break;
            case 100:
                scene100(units);
                break;
            case 101:
                scene101(units);
                break;
            case 102:
                // Same trigger set that scene100 registers before its battle. The eventId values
                // carried by these triggers match mode numbers in this switch: 2 with 102 and 3
                // with 103, and the fixed 4 that addDefeatTrigger writes matches 104.
                addPlaySequence(2, 3, true, new int[]{12, 13, 14, 15}, 0);
                // The unit with id 2 reaching tile (19, 17) or (19, 18) is tied to eventId 2 and
                // nextEventId 3. These are the same two tiles whose animation scene100 and
                // scene101 queue.
                addArrivalTrigger(2, units, 19, 17, 2, 3, true, 0);
                addArrivalTrigger(2, units, 19, 18, 2, 3, true, 0);
                addDefeatTrigger(2, units, 2, 4, 0);
                addDefeatTrigger(16, units, 2, 4, 0);
                addDefeatTrigger(17, units, 2, 4, 0);
                break;
            case 103:
                // Chapter-1 close: enemies with ids 12 to 15 are hidden, placed on new tiles and
                // shown again, the allies are reset and moved, the dialogs run, and chapter 2 is
                // queued.
                flashActor(12, units, false, 0);
                flashActor(13, units, false, 0);
                flashActor(14, units, false, 0);
                flashActor(15, units, false, 0);
                placeActor(12, units, -1, 1, 1, 0);
                placeActor(13, units, -1, 2, 1, 0);
                placeActor(14, units, -1, 1, 2, 0);
                placeActor(15, units, -1, 2, 2, 0);
                resetActor(2, units, 0);
                resetActor(16, units, 0);
                resetActor(17, units, 0);
                moveActor(2, units, 19, 18, 0);
                moveActor(16, units, 18, 17, 0);
                moveActor(17, units, 18, 18, 0);
                showActor(12, units, 0);
                flashActor(12, units, true, 0);
                flashActor(13, units, true, 0);
                flashActor(14, units, true, 0);
                flashActor(15, units, true, 0);
                showDialog("/dialog/1/1_2.txt", 0);
                showActor(16, units, 0);
                showDialog("/dialog/1/1_5.txt", 0);
                showActor(2, units, 0);
                showDialog("/dialog/1/1_6.txt", 0);
                showActor(17, units, 0);
                showDialog("/dialog/1/1_7.txt", 0);
                showActor(16, units, 0);
                showDialog("/dialog/1/1_8.txt", 0);
                showActor(2, units, 0);
                showDialog("/dialog/1/1_9.txt", 0);
                // Chapter 2 is queued before endScene, whose payload is {20}, the same order used
                // at every chapter close in this switch.
                nextChapter(23, 2, 0);
                endScene(26, 20);
                break;
            case 104:
                // Game-over step: the dialog first, then op 25 with payload {0}. Each later x04
                // mode repeats exactly these two calls.
                showDialog("/dialog/gameover.txt", 0);
                gameOver(25, 0);
                break;
            case 200:
                showActor(0, units, 0);
                flashActor(0, units, true, 0);
                showDialog("/dialog/2/2_0.txt", 0);
                moveActor(0, units, 2, 2, 0);
                showDialog("/dialog/2/2_1.txt", 0);
                showActor(24, units, 0);
                flashActor(24, units, true, 0);
                showActor(25, units, 0);
                flashActor(25, units, true, 0);
                showActor(26, units, 0);
                flashActor(26, units, true, 0);
                // The play sequence takes unit ids, not array indexes. addPlaySequence copies the
                // ids as given, whereas the other trigger helpers translate an id into its index
                // first.
                addPlaySequence(2, 3, true, new int[]{25, 26}, 0);
                // In this chapter only the unit with id 0 gets a defeat trigger; later chapters
                // list more ids.
                addDefeatTrigger(0, units, 2, 4, 0);
                showDialog("/dialog/2/win0.txt", 0);
                // beginBattle queues op 31 with payload {0, 0}; every battle-opening scene here
                // ends with it, after its triggers and dialogs.
                beginBattle(31, 0, 0);
                break;
            case 201:
                showDialog("/dialog/2/win0.txt", 0);
                break;
            case 202:
                addPlaySequence(2, 3, true, new int[]{25, 26}, 0);
                addDefeatTrigger(0, units, 2, 4, 0);
                break;
            case 203:
                showActor(0, units, 0);
                moveActor(0, units, 11, 10, 0);
                showDialog("/dialog/2/2_3.txt", 0);
                showActor(2, units, 0);
                flashActor(2, units, true, 0);
                showDialog("/dialog/2/2_2.txt", 0);
                showActor(0, units, 0);
                showDialog("/dialog/2/2_4.txt", 0);
                moveActor(0, units, 13, 14, 0);
                showDialog("/dialog/2/2_5.txt", 0);
                moveActor(0, units, 2, 2, 0);
                moveActor(2, units, 3, 2, 0);
                showDialog("/dialog/2/2_6.txt", 0);
                // Grants item 10 to the unit whose id is 0, before chapter 3 is queued.
                giveHeroItem(0, units, 10);
                nextChapter(23, 3, 0);
                endScene(26, 20);
                break;
            case 204:
                showDialog("/dialog/gameover.txt", 0);
                gameOver(25, 0);
                break;
            case 300:
                scene300(units);
                break;
            case 301:
                showDialog("/dialog/3/3_4.txt", 0);
                break;
            case 302:
                addPlaySequence(2, 3, true, new int[]{12, 13, 14, 15, 20}, 0);
                addDefeatTrigger(0, units, 2, 4, 0);
                addDefeatTrigger(2, units, 2, 4, 0);
                addDefeatTrigger(18, units, 2, 4, 0);
                break;
            case 303:
                // Second battle of chapter 3. The allies are positioned, the dialogs play, and
                // triggers are registered with eventId 6 and nextEventId 7, which match modes 306
                // and 307.
                moveActor(0, units, 5, 7, 0);
                moveActor(2, units, 4, 7, 0);
                moveActor(18, units, 6, 7, 0);
                // actorOp resolves id 0 and queues addUnitOp(0, index, 0, 1, 0), which sets facing
                // 1; the later call with facing 0 turns the unit back.
                actorOp(0, units, 0, 0, 1, 0);
                showDialog("/dialog/3/3_5.txt", 0);
                moveActor(18, units, 14, 18, 0);
                flashActor(18, units, false, 0);
                showActor(2, units, 0);
                showDialog("/dialog/3/3_6.txt", 0);
                actorOp(0, units, 0, 0, 0, 0);
                // placeActor's arguments are action, x, y, so these four calls queue action 5 at x
                // 7 to 10 on row 13, unlike the -1 action that most placeActor calls pass.
                placeActor(12, units, 5, 7, 13, 0);
                placeActor(13, units, 5, 8, 13, 0);
                placeActor(14, units, 5, 9, 13, 0);
                placeActor(15, units, 5, 10, 13, 0);
                showActor(21, units, 0);
                flashActor(21, units, true, 0);
                flashActor(12, units, true, 0);
                flashActor(13, units, true, 0);
                flashActor(14, units, true, 0);
                flashActor(15, units, true, 0);
                showActor(15, units, 0);
                showDialog("/dialog/3/3_9.txt", 0);
                showActor(0, units, 0);
                showDialog("/dialog/3/3_7.txt", 0);
                moveActor(0, units, 7, 10, 0);
                moveActor(2, units, 6, 10, 0);
                showDialog("/dialog/3/3_8.txt", 0);
                addPlaySequence(6, 7, true, new int[]{12, 13, 14, 15}, 0);
                addDefeatTrigger(0, units, 6, 4, 0);
                addDefeatTrigger(2, units, 6, 4, 0);
                addDefeatTrigger(21, units, 6, 4, 0);
                beginBattle(31, 0, 0);
                break;
            case 304:
                showDialog("/dialog/gameover.txt", 0);
                gameOver(25, 0);
                break;
            case 305:
                showDialog("/dialog/3/3_8.txt", 0);
                break;
            case 306:
                addPlaySequence(6, 7, true, new int[]{12, 13, 14, 15}, 0);
                addDefeatTrigger(0, units, 6, 4, 0);
                addDefeatTrigger(2, units, 6, 4, 0);
                addDefeatTrigger(21, units, 6, 4, 0);
                break;
            case 307:
                // Third battle of chapter 3, with eventId 9 and nextEventId 10, which match modes
                // 309 and 310.
                moveActor(21, units, 11, 15, 0);
                moveActor(0, units, 10, 15, 0);
                moveActor(2, units, 9, 15, 0);
                showDialog("/dialog/3/3_10.txt", 0);
                moveActor(0, units, 15, 18, 0);
                moveActor(21, units, 14, 18, 0);
                moveActor(2, units, 13, 18, 0);
                showDialog("/dialog/3/3_11.txt", 0);
                showActor(23, units, 0);
                flashActor(23, units, true, 0);
                flashActor(24, units, true, 0);
                flashActor(25, units, true, 0);
                flashActor(26, units, true, 0);
                flashActor(22, units, true, 0);
                showActor(22, units, 0);
                moveActor(23, units, 21, 6, 0);
                showDialog("/dialog/3/3_12.txt", 0);
                flashActor(22, units, false, 0);
                moveActor(23, units, 18, 16, 0);
                showDialog("/dialog/3/3_8.txt", 0);
                addPlaySequence(9, 10, true, new int[]{23, 24, 25, 26}, 0);
                addDefeatTrigger(0, units, 9, 4, 0);
                addDefeatTrigger(2, units, 9, 4, 0);
                addDefeatTrigger(21, units, 9, 4, 0);
                beginBattle(31, 0, 0);
                break;
            case 308:
                showDialog("/dialog/3/3_8.txt", 0);
                break;
            case 309:
                addPlaySequence(9, 10, true, new int[]{23, 24, 25, 26}, 0);
                addDefeatTrigger(0, units, 9, 4, 0);
                addDefeatTrigger(2, units, 9, 4, 0);
                addDefeatTrigger(21, units, 9, 4, 0);
                break;
            case 310:
                // Fourth battle of chapter 3, with eventId 12 and nextEventId 13, which match mode
                // 312 and the chapter-closing mode 313.
                moveActor(0, units, 19, 9, 0);
                moveActor(2, units, 19, 10, 0);
                moveActor(21, units, 20, 9, 0);
                // Argument order is action, x, y: id 22 gets action 15 at (19, 6), and ids 23 to
                // 26 get action 10 on row 5 at x 19, 20, 18 and 21.
                placeActor(22, units, 15, 19, 6, 0);
                placeActor(23, units, 10, 19, 5, 0);
                placeActor(24, units, 10, 20, 5, 0);
                placeActor(25, units, 10, 18, 5, 0);
                placeActor(26, units, 10, 21, 5, 0);
                showActor(22, units, 0);
                flashActor(22, units, true, 0);
                flashActor(23, units, true, 0);
                flashActor(24, units, true, 0);
                flashActor(25, units, true, 0);
                flashActor(26, units, true, 0);
                showDialog("/dialog/3/3_13.txt", 0);
                showActor(22, units, 0);
                showDialog("/dialog/3/3_8.txt", 0);
                addPlaySequence(12, 13, true, new int[]{23, 24, 25, 26, 22}, 0);
                addDefeatTrigger(0, units, 12, 4, 0);
                addDefeatTrigger(2, units, 12, 4, 0);
                addDefeatTrigger(21, units, 12, 4, 0);
                beginBattle(31, 0, 0);
                break;
            case 311:
                showDialog("/dialog/3/3_8.txt", 0);
                break;
            case 312:
                addPlaySequence(12, 13, true, new int[]{23, 24, 25, 26, 22}, 0);
                addDefeatTrigger(0, units, 12, 4, 0);
                addDefeatTrigger(2, units, 12, 4, 0);
                addDefeatTrigger(21, units, 12, 4, 0);
                break;
            case 313:
                placeActor(22, units, -1, 19, 1, 0);
                showActor(22, units, 0);
                flashActor(22, units, true, 0);
                moveActor(0, units, 19, 2, 0);
                moveActor(2, units, 19, 3, 0);
                moveActor(21, units, 20, 2, 0);
                showActor(22, units, 0);
                showDialog("/dialog/3/3_14.txt", 0);
                nextChapter(23, 4, 0);
                endScene(26, 20);
                break;
            case 400:
                showActor(0, units, 0);
                flashActor(0, units, true, 0);
                flashActor(2, units, true, 0);
                flashActor(21, units, true, 0);
                flashActor(4, units, true, 0);
                showDialog("/dialog/4/4_0.txt", 0);
                showActor(18, units, 0);
                showActor(0, units, 0);
                showDialog("/dialog/4/4_1.txt", 0);
                showDialog("/dialog/4/win0.txt", 0);
                addPlaySequence(2, 3, true, new int[]{29, 30, 31, 32, 33}, 0);
                addDefeatTrigger(0, units, 2, 4, 0);
                addDefeatTrigger(2, units, 2, 4, 0);
                addDefeatTrigger(21, units, 2, 4, 0);
                addDefeatTrigger(4, units, 2, 4, 0);
                addDefeatTrigger(18, units, 2, 4, 0);
                beginBattle(31, 0, 0);
                break;
            case 401:
                showDialog("/dialog/4/win0.txt", 0);
                break;
            case 402:
                addPlaySequence(2, 3, true, new int[]{29, 30, 31, 32, 33}, 0);
                addDefeatTrigger(0, units, 2, 4, 0);
                addDefeatTrigger(2, units, 2, 4, 0);
                addDefeatTrigger(21, units, 2, 4, 0);
                addDefeatTrigger(4, units, 2, 4, 0);
                addDefeatTrigger(18, units, 2, 4, 0);
                break;
            case 403:
                showActor(0, units, 0);
                flashActor(27, units, false, 0);
                flashActor(28, units, false, 0);
                placeActor(27, units, -1, 4, 11, 0);
                placeActor(28, units, -1, 12, 14, 0);
                flashActor(27, units, true, 0);
                flashActor(28, units, true, 0);
                moveActor(0, units, 9, 17, 0);
                moveActor(18, units, 10, 17, 0);
                moveActor(2, units, 11, 17, 0);
                moveActor(21, units, 9, 18, 0);
                moveActor(4, units, 10, 18, 0);
                showActor(18, units, 0);
                showDialog("/dialog/4/4_2.txt", 0);
                showActor(28, units, 0);
                moveActor(28, units, 10, 16, 0);
                showDialog("/dialog/4/4_3.txt", 0);
                moveActor(18, units, 8, 11, 0);
                moveActor(0, units, 9, 11, 0);
                moveActor(2, units, 9, 12, 0);
                moveActor(21, units, 7, 11, 0);
                moveActor(4, units, 10, 11, 0);
                moveActor(28, units, 12, 11, 0);
                showActor(34, units, 0);
                flashActor(34, units, true, 0);
                moveActor(34, units, 7, 7, 0);
                // Enemies 29 to 33 are each placed at (6, 4) with action -1, made visible, and
                // then moved to their own tile.
                placeActor(29, units, -1, 6, 4, 0);
                flashActor(29, units, true, 0);
                moveActor(29, units, 7, 5, 0);
                placeActor(30, units, -1, 6, 4, 0);
                flashActor(30, units, true, 0);
                moveActor(30, units, 6, 5, 0);
                placeActor(31, units, -1, 6, 4, 0);
                flashActor(31, units, true, 0);
                moveActor(31, units, 7, 4, 0);
                placeActor(32, units, -1, 6, 4, 0);
                flashActor(32, units, true, 0);
                moveActor(32, units, 6, 4, 0);
                placeActor(33, units, -1, 6, 4, 0);
                flashActor(33, units, true, 0);
                moveActor(33, units, 5, 4, 0);
                showActor(34, units, 0);
                showDialog("/dialog/4/4_4.txt", 0);
                showDialog("/dialog/4/win1.txt", 0);
                addPlaySequence(6, 7, true, new int[]{29, 30, 31, 32, 33}, 0);
                addDefeatTrigger(0, units, 6, 4, 0);
                addDefeatTrigger(2, units, 6, 4, 0);
                addDefeatTrigger(21, units, 6, 4, 0);
                addDefeatTrigger(4, units, 6, 4, 0);
                addDefeatTrigger(18, units, 6, 4, 0);
                addDefeatTrigger(34, units, 6, 4, 0);
                beginBattle(31, 0, 0);
                break;
            case 404:
                showDialog("/dialog/gameover.txt", 0);
                gameOver(25, 0);
                break;
            case 405:
                showDialog("/dialog/4/win1.txt", 0);
                break;
            case 406:
                addPlaySequence(6, 7, true, new int[]{29, 30, 31, 32, 33}, 0);
                addDefeatTrigger(0, units, 6, 4, 0);
                addDefeatTrigger(2, units, 6, 4, 0);
                addDefeatTrigger(21, units, 6, 4, 0);
                addDefeatTrigger(4, units, 6, 4, 0);
                addDefeatTrigger(18, units, 6, 4, 0);
                addDefeatTrigger(34, units, 6, 4, 0);
                break;
            case 407:
                flashActor(27, units, false, 0);
                flashActor(28, units, false, 0);
                showActor(34, units, 0);
                moveActor(34, units, 6, 3, 0);
                moveActor(0, units, 7, 3, 0);
                moveActor(18, units, 5, 3, 0);
                moveActor(2, units, 6, 4, 0);
                moveActor(21, units, 5, 4, 0);
                moveActor(4, units, 7, 4, 0);
                showActor(34, units, 0);
                showDialog("/dialog/4/4_5.txt", 0);
                nextChapter(23, 5, 0);
                endScene(26, 20);
                break;
            case 500:
                showActor(2, units, 0);
                showDialog("/dialog/5/5_0.txt", 0);
                moveActor(0, units, 7, 14, 0);
                moveActor(18, units, 8, 14, 0);
                moveActor(21, units, 7, 15, 0);
                moveActor(4, units, 8, 15, 0);
                moveActor(2, units, 7, 16, 0);
                moveActor(34, units, 8, 16, 0);
                showActor(20, units, 0);
                flashActor(20, units, true, 0);
                showDialog("/dialog/5/5_1.txt", 0);
                showActor(12, units, 0);
                flashActor(12, units, true, 0);
                showActor(13, units, 0);
                flashActor(13, units, true, 0);
                showActor(14, units, 0);
                flashActor(14, units, true, 0);
                showActor(15, units, 0);
                flashActor(15, units, true, 0);
                showActor(0, units, 0);
                showDialog("/dialog/5/5_2.txt", 0);
                addPlaySequence(2, 3, true, new int[]{12, 13, 14, 15, 20}, 0);
                addDefeatTrigger(0, units, 2, 4, 0);
                addDefeatTrigger(2, units, 2, 4, 0);
                addDefeatTrigger(21, units, 2, 4, 0);
                addDefeatTrigger(4, units, 2, 4, 0);
                addDefeatTrigger(18, units, 2, 4, 0);
                addDefeatTrigger(34, units, 2, 4, 0);
                showDialog("/dialog/5/win0.txt", 0);
                beginBattle(31, 0, 0);
                break;
            case 501:
                showDialog("/dialog/5/win0.txt", 0);
                break;
            case 502:
                addPlaySequence(2, 3, true, new int[]{12, 13, 14, 15, 20}, 0);
                addDefeatTrigger(0, units, 2, 4, 0);
                addDefeatTrigger(2, units, 2, 4, 0);
                addDefeatTrigger(21, units, 2, 4, 0);
                addDefeatTrigger(4, units, 2, 4, 0);
                addDefeatTrigger(18, units, 2, 4, 0);
                addDefeatTrigger(34, units, 2, 4, 0);
                break;
            case 503:
                scene503(units);
                break;
            case 504:
                showDialog("/dialog/gameover.txt", 0);
                gameOver(25, 0);
                break;
            case 505:
                scene505(units);
                break;
            case 506:
                // Chapter 5's second battle uses no play sequence. It queues arrival triggers for
                // the unit with id 0 on tiles (6..9, 38), queued disabled, plus defeat triggers.
                // scene503 registers the same set.
                addArrivalTrigger(0, units, 6, 38, 6, 7, false, 0);
                addArrivalTrigger(0, units, 7, 38, 6, 7, false, 0);
                addArrivalTrigger(0, units, 8, 38, 6, 7, false, 0);
                addArrivalTrigger(0, units, 9, 38, 6, 7, false, 0);
                addDefeatTrigger(0, units, 6, 4, 0);
                addDefeatTrigger(2, units, 6, 4, 0);
                addDefeatTrigger(21, units, 6, 4, 0);
                addDefeatTrigger(4, units, 6, 4, 0);
                addDefeatTrigger(18, units, 6, 4, 0);
                addDefeatTrigger(34, units, 6, 4, 0);
                addDefeatTrigger(5, units, 6, 4, 0);
                break;
            case 507:
                flashActor(29, units, false, 0);
                flashActor(30, units, false, 0);
                flashActor(31, units, false, 0);
                flashActor(32, units, false, 0);
                flashActor(33, units, false, 0);
                flashActor(12, units, false, 0);
                flashActor(13, units, false, 0);
                flashActor(14, units, false, 0);
                flashActor(15, units, false, 0);
                flashActor(20, units, false, 0);
                flashActor(6, units, false, 0);
                moveActor(0, units, 7, 38, 0);
                moveActor(18, units, 8, 38, 0);
                moveActor(2, units, 6, 38, 0);
                moveActor(21, units, 6, 37, 0);
                moveActor(4, units, 7, 37, 0);
                moveActor(34, units, 8, 37, 0);
                moveActor(5, units, 9, 38, 0);
                showActor(2, units, 0);
                showDialog("/dialog/5/5_6.txt", 0);
                nextChapter(23, 6, 0);
                endScene(26, 20);
                break;
            case 600:
                showActor(0, units, 0);
                showActor(36, units, 0);
                showDialog("/dialog/6/6_0.txt", 0);
                addPlaySequence(2, 3, true, new int[]{38, 39, 40, 41, 35, 36}, 0);
                addDefeatTrigger(0, units, 2, 4, 0);
                addDefeatTrigger(2, units, 2, 4, 0);
                addDefeatTrigger(21, units, 2, 4, 0);
                addDefeatTrigger(4, units, 2, 4, 0);
                addDefeatTrigger(18, units, 2, 4, 0);
                addDefeatTrigger(34, units, 2, 4, 0);
                addDefeatTrigger(5, units, 2, 4, 0);
                showDialog("/dialog/6/win0.txt", 0);
                beginBattle(31, 0, 0);
                break;
            case 601:
                showDialog("/dialog/6/win0.txt", 0);
                break;
            case 602:
                addPlaySequence(2, 3, true, new int[]{38, 39, 40, 41, 35, 36}, 0);
                addDefeatTrigger(0, units, 2, 4, 0);
                addDefeatTrigger(2, units, 2, 4, 0);
                addDefeatTrigger(21, units, 2, 4, 0);
                addDefeatTrigger(4, units, 2, 4, 0);
                addDefeatTrigger(18, units, 2, 4, 0);
                addDefeatTrigger(34, units, 2, 4, 0);
                addDefeatTrigger(5, units, 2, 4, 0);
                break;
            case 603:
                showActor(3, units, 0);
                showActor(37, units, 0);
                flashActor(3, units, true, 0);
                flashActor(37, units, true, 0);
                moveActor(0, units, 29, 3, 0);
                moveActor(18, units, 28, 4, 0);
                moveActor(21, units, 30, 4, 0);
                moveActor(4, units, 28, 5, 0);
                moveActor(2, units, 29, 5, 0);
                moveActor(34, units, 30, 5, 0);
                moveActor(5, units, 29, 6, 0);
                showDialog("/dialog/6/6_1.txt", 0);
                showActor(6, units, 0);
                flashActor(29, units, true, 0);
                flashActor(30, units, true, 0);
                flashActor(31, units, true, 0);
                flashActor(32, units, true, 0);
                flashActor(33, units, true, 0);
                flashActor(6, units, true, 0);
                showDialog("/dialog/6/6_2.txt", 0);
                addPlaySequence(6, 7, true, new int[]{29, 30, 31, 32, 33, 6}, 0);
                addDefeatTrigger(0, units, 6, 4, 0);
                addDefeatTrigger(2, units, 6, 4, 0);
                addDefeatTrigger(21, units, 6, 4, 0);
                addDefeatTrigger(4, units, 6, 4, 0);
                addDefeatTrigger(18, units, 6, 4, 0);
                addDefeatTrigger(34, units, 6, 4, 0);
                addDefeatTrigger(5, units, 6, 4, 0);
                addDefeatTrigger(3, units, 6, 4, 0);
                addDefeatTrigger(37, units, 6, 4, 0);
                showDialog("/dialog/6/win0.txt", 0);
                beginBattle(31, 0, 0);
                break;
            case 604:
                showDialog("/dialog/gameover.txt", 0);
                gameOver(25, 0);
                break;
            case 605:
                showDialog("/dialog/6/win0.txt", 0);
                break;
            case 606:
                addPlaySequence(6, 7, true, new int[]{29, 30, 31, 32, 33, 6}, 0);
                addDefeatTrigger(0, units, 6, 4, 0);
                addDefeatTrigger(2, units, 6, 4, 0);
                addDefeatTrigger(21, units, 6, 4, 0);
                addDefeatTrigger(4, units, 6, 4, 0);
                addDefeatTrigger(18, units, 6, 4, 0);
                addDefeatTrigger(34, units, 6, 4, 0);
                addDefeatTrigger(5, units, 6, 4, 0);
                addDefeatTrigger(3, units, 6, 4, 0);
                addDefeatTrigger(37, units, 6, 4, 0);
                break;
            case 607:
                placeActor(6, units, -1, 9, 3, 0);
                showActor(6, units, 0);
                flashActor(6, units, true, 0);
                moveActor(0, units, 9, 4, 0);
                moveActor(18, units, 10, 4, 0);
                moveActor(21, units, 8, 4, 0);
                moveActor(4, units, 11, 4, 0);
                moveActor(2, units, 8, 5, 0);
                moveActor(34, units, 9, 5, 0);
                moveActor(5, units, 10, 5, 0);
                moveActor(3, units, 11, 5, 0);
                moveActor(37, units, 7, 4, 0);
                showActor(18, units, 0);
                showDialog("/dialog/6/6_3.txt", 0);
                moveActor(6, units, 9, 1, 0);
                flashActor(6, units, false, 0);
                showActor(18, units, 0);
                showDialog("/dialog/6/6_4.txt", 0);
                nextChapter(23, 7, 0);
                endScene(26, 20);
                break;
            case 700:
                scene700(units);
                break;
            case 800:
                showActor(42, units, 0);
                showActor(0, units, 0);
                moveActor(0, units, 14, 4, 0);
                showDialog("/dialog/8/8_0.txt", 0);
                moveActor(18, units, 14, 5, 0);
                moveActor(2, units, 15, 5, 0);
                moveActor(21, units, 14, 6, 0);
                moveActor(4, units, 15, 6, 0);
                moveActor(34, units, 14, 7, 0);
                moveActor(5, units, 15, 7, 0);
                moveActor(3, units, 14, 8, 0);
                moveActor(37, units, 15, 8, 0);
                showActor(42, units, 0);
                showDialog("/dialog/8/8_1.txt", 0);
                showActor(20, units, 0);
                flashActor(12, units, true, 0);
                flashActor(13, units, true, 0);
                flashActor(14, units, true, 0);
                flashActor(15, units, true, 0);
                flashActor(20, units, true, 0);
                showActor(29, units, 0);
                flashActor(29, units, true, 0);
                flashActor(30, units, true, 0);
                flashActor(31, units, true, 0);
                flashActor(32, units, true, 0);
                flashActor(33, units, true, 0);
                addPlaySequence(2, 3, true, new int[]{12, 13, 14, 15, 20, 29, 30, 31, 32, 33}, 0);
                addDefeatTrigger(0, units, 2, 4, 0);
                addDefeatTrigger(2, units, 2, 4, 0);
                addDefeatTrigger(21, units, 2, 4, 0);
                addDefeatTrigger(4, units, 2, 4, 0);
                addDefeatTrigger(18, units, 2, 4, 0);
                addDefeatTrigger(34, units, 2, 4, 0);
                addDefeatTrigger(5, units, 2, 4, 0);
                addDefeatTrigger(3, units, 2, 4, 0);
                addDefeatTrigger(37, units, 2, 4, 0);
                addDefeatTrigger(42, units, 2, 4, 0);
                showDialog("/dialog/8/win0.txt", 0);
                beginBattle(31, 0, 0);
                break;
            case 801:
                showDialog("/dialog/8/win0.txt", 0);
                break;
            case 802:
                addPlaySequence(2, 3, true, new int[]{12, 13, 14, 15, 20, 29, 30, 31, 32, 33}, 0);
                addDefeatTrigger(0, units, 2, 4, 0);
                addDefeatTrigger(2, units, 2, 4, 0);
                addDefeatTrigger(21, units, 2, 4, 0);
                addDefeatTrigger(4, units, 2, 4, 0);
                addDefeatTrigger(18, units, 2, 4, 0);
                addDefeatTrigger(34, units, 2, 4, 0);
                addDefeatTrigger(5, units, 2, 4, 0);
                addDefeatTrigger(3, units, 2, 4, 0);
                addDefeatTrigger(37, units, 2, 4, 0);
                addDefeatTrigger(42, units, 2, 4, 0);
                break;
            case 803:
                showActor(0, units, 0);
                showDialog("/dialog/8/8_2.txt", 0);
                nextChapter(23, 9, 0);
                endScene(26, 20);
                break;
            case 804:
                showDialog("/dialog/gameover.txt", 0);
                gameOver(25, 0);
                break;
            case 900:
                showActor(42, units, 0);
                showDialog("/dialog/9/9_0.txt", 0);
                showActor(43, units, 0);
                showActor(44, units, 0);
                flashActor(29, units, true, 0);
                flashActor(30, units, true, 0);
                flashActor(31, units, true, 0);
                flashActor(32, units, true, 0);
                flashActor(33, units, true, 0);
                flashActor(43, units, true, 0);
                flashActor(44, units, true, 0);
                showDialog("/dialog/9/9_1.txt", 0);
                addPlaySequence(2, 3, true, new int[]{29, 30, 31, 32, 33, 43, 44}, 0);
                addDefeatTrigger(0, units, 2, 4, 0);
                addDefeatTrigger(2, units, 2, 4, 0);
                addDefeatTrigger(21, units, 2, 4, 0);
                addDefeatTrigger(4, units, 2, 4, 0);
                addDefeatTrigger(18, units, 2, 4, 0);
                addDefeatTrigger(34, units, 2, 4, 0);
                addDefeatTrigger(5, units, 2, 4, 0);
                addDefeatTrigger(3, units, 2, 4, 0);
                addDefeatTrigger(37, units, 2, 4, 0);
                addDefeatTrigger(42, units, 2, 4, 0);
                showDialog("/dialog/9/win0.txt", 0);
                beginBattle(31, 0, 0);
                break;
            case 901:
                showDialog("/dialog/9/win0.txt", 0);
                break;
            case 902:
                addPlaySequence(2, 3, true, new int[]{29, 30, 31, 32, 33, 43, 44}, 0);
                addDefeatTrigger(0, units, 2, 4, 0);
                addDefeatTrigger(2, units, 2, 4, 0);
                addDefeatTrigger(21, units, 2, 4, 0);
                addDefeatTrigger(4, units, 2, 4, 0);
                addDefeatTrigger(18, units, 2, 4, 0);
                addDefeatTrigger(34, units, 2, 4, 0);
                addDefeatTrigger(5, units, 2, 4, 0);
                addDefeatTrigger(3, units, 2, 4, 0);
                addDefeatTrigger(37, units, 2, 4, 0);
                addDefeatTrigger(42, units, 2, 4, 0);
                break;
            case 903:
                scene903(units);
                break;
            case 904:
                showDialog("/dialog/gameover.txt", 0);
                gameOver(25, 0);
                break;
            case 1000:
                scene1000(units);
                break;
            case 1001:
                showDialog("/dialog/10/win0.txt", 0);
                break;
            case 1002:
                addPlaySequence(2, 3, true, new int[]{45, 46, 47, 48, 22, 51, 49, 50, 36, 35, 43, 44}, 0);
                addDefeatTrigger(0, units, 2, 4, 0);
                addDefeatTrigger(2, units, 2, 4, 0);
                addDefeatTrigger(21, units, 2, 4, 0);
                addDefeatTrigger(4, units, 2, 4, 0);
                addDefeatTrigger(18, units, 2, 4, 0);
                addDefeatTrigger(34, units, 2, 4, 0);
                addDefeatTrigger(5, units, 2, 4, 0);
                addDefeatTrigger(3, units, 2, 4, 0);
                addDefeatTrigger(37, units, 2, 4, 0);
                addDefeatTrigger(42, units, 2, 4, 0);
                addDefeatTrigger(16, units, 2, 4, 0);
                addDefeatTrigger(17, units, 2, 4, 0);
                break;
            case 1003:
                scene1003(units);
                break;
            case 1004:
                showDialog("/dialog/gameover.txt", 0);
                gameOver(25, 0);
                break;
            case 1005:
                showDialog("/dialog/10/win0.txt", 0);
                break;
            case 1006:
                addPlaySequence(6, 7, true, new int[]{45, 46, 47, 48, 22, 51, 49, 50, 36, 35, 43, 44}, 0);
                addDefeatTrigger(0, units, 6, 4, 0);
                addDefeatTrigger(2, units, 6, 4, 0);
                addDefeatTrigger(21, units, 6, 4, 0);
                addDefeatTrigger(4, units, 6, 4, 0);
                addDefeatTrigger(18, units, 6, 4, 0);
                addDefeatTrigger(34, units, 6, 4, 0);
                addDefeatTrigger(5, units, 6, 4, 0);
                addDefeatTrigger(3, units, 6, 4, 0);
                addDefeatTrigger(37, units, 6, 4, 0);
                addDefeatTrigger(42, units, 6, 4, 0);
                addDefeatTrigger(16, units, 6, 4, 0);
                addDefeatTrigger(17, units, 6, 4, 0);
                break;
            case 1007:
                showActor(0, units, 0);
                showDialog("/dialog/10/10_7.txt", 0);
                nextChapter(23, 11, 0);
                endScene(26, 20);
                break;
            case 1100:
                showActor(0, units, 0);
                showDialog("/dialog/11/11_0.txt", 0);
                showActor(1, units, 0);
                showDialog("/dialog/11/11_1.txt", 0);
                // One play sequence lists 22 enemy ids, the groups used by chapter 10 and the
                // earlier chapters combined. The defeat triggers list id 52 where earlier chapters
                // listed 18.
                addPlaySequence(2, 3, true,
                        new int[]{45, 46, 47, 48, 22, 51, 49, 50, 36, 35, 43, 44, 12, 13, 14, 15, 20, 29, 30, 31,
                        32, 33}, 0);
                addDefeatTrigger(0, units, 2, 4, 0);
                addDefeatTrigger(2, units, 2, 4, 0);
                addDefeatTrigger(21, units, 2, 4, 0);
                addDefeatTrigger(4, units, 2, 4, 0);
                addDefeatTrigger(52, units, 2, 4, 0);
                addDefeatTrigger(34, units, 2, 4, 0);
                addDefeatTrigger(5, units, 2, 4, 0);
                addDefeatTrigger(3, units, 2, 4, 0);
                addDefeatTrigger(37, units, 2, 4, 0);
                addDefeatTrigger(42, units, 2, 4, 0);
                addDefeatTrigger(16, units, 2, 4, 0);
                addDefeatTrigger(17, units, 2, 4, 0);
                showDialog("/dialog/11/win0.txt", 0);
                beginBattle(31, 0, 0);
                break;
            case 1101:
                showDialog("/dialog/11/win0.txt", 0);
                break;
            case 1102:
                scene1102(units);
                break;
            case 1103:
                scene1103(units);
                break;
            case 1104:
                showDialog("/dialog/gameover.txt", 0);
                gameOver(25, 0);
                break;
            case 1105:
                scene1105();
                break;
            case 1106:
                scene1106(units);
                break;
            case 1107:
                scene1107(units);
                break;
            default:
                break;
        }
    }

    /**
     * Combat exchange between attacker and target: mode 0 is a map attack, 1 a battle-screen
     * attack, 2 a map heal and 3 a battle-screen heal. Every hit, damage and crit value is rolled
     * while queueing, so the queued animation already contains the outcome. A surviving target
     * strikes back when turn equals its faction, or when its selected skill has counterMode 1.
     * Modes 0 to 3 each end with endAction for the pair.
     */
    public DialogScene(int mode, Unit[] units, int attacker, int target, int turn) {
        random = new GfxUtil();
        ops = new Vector();
        opData = new Vector();
        spriteCount = 0;
        spriteRefs = new Vector();
        textCount = 0;
        textRefs = new Vector();
        eventCount = 0;
        new SmsPayment();
        // side starts at 0 for map bars; only mode 1 changes it.
        side = 0;
        // Seeded before the switch because the animate methods build every bar frame from these
        // values, and the attack methods lower hpRight as they go.
        hpLeft = units[attacker].hp;
        hpRight = units[target].hp;
        switch (mode) {
            case 0:
                // Java evaluates arguments left to right, so the draws run hit, damage, crit.
                // Damage is rolled even when the hit roll turns out to be a miss.
                animateHit(units, attacker, target, rollHit(units[attacker], units[target]),
                        rollDamage(units[attacker], units[target]), rollCrit(units[attacker]));
                // No counterattack when the first hit brought the target to 0. After animateHit,
                // hpRight already holds the target's remaining HP.
                if (hpRight > 0) {
                    // A target whose faction matches the current turn strikes back.
                    if (turn == units[target].faction) {
                        // counterattack: swap the two sides for the reverse hit
                        int swap = hpLeft;
                        hpLeft = hpRight;
                        hpRight = swap;
                        animateHit(units, target, attacker, rollHit(units[target], units[attacker]),
                                rollDamage(units[target], units[attacker]), rollCrit(units[target]));
                        // Swap back: hpLeft is again the attacker's HP, now lowered by the
                        // counter, and hpRight the target's HP.
                        swap = hpLeft;
                        hpLeft = hpRight;
                        hpRight = swap;
                    } else if (units[target].skillIndex >= 0
                            && units[target].skills[units[target].skillIndex].counterMode == 1) {
                        // Same counterattack, taken in the other faction's turn when the target's
                        // selected skill has counterMode 1. A negative skillIndex is ruled out
                        // first, so skills is never indexed with it.
                        int swap = hpLeft;
                        hpLeft = hpRight;
                        hpRight = swap;
                        animateHit(units, target, attacker, rollHit(units[target], units[attacker]),
                                rollDamage(units[target], units[attacker]), rollCrit(units[target]));
                        swap = hpLeft;
                        hpLeft = hpRight;
                        hpRight = swap;
                    }
                }
                // Focus returns to the attacker before any exp is shown.
                focusUnit(12, attacker, 0);
                // The attacker earns exp only if it survived, is on side 0 and the target is worth
                // exp. Otherwise the target can earn exp instead, but only if it struck back in
                // its faction's turn, survived, is on side 0 and the attacker is worth exp.
                if (hpLeft > 0 && units[attacker].side == 0 && units[target].expValue > 0) {
                    int expGain = rollExp(units[target]);
                    if (hpRight == 0) {
                        // Example: target expValue 30 gives rollExp 20..40, which the kill
                        // doubles to 40..80.
                        expGain <<= 1;
                    }
                    int y = units[attacker].posY - 16;
                    addExp(expGain, units, attacker, units[attacker].posX, y);
                } else if (turn == units[target].faction && hpRight > 0 && units[target].side == 0
                        && units[attacker].expValue > 0) {
                    // Focus moves to the target because the exp bar shown is the target's.
                    focusUnit(12, target, 0);
                    int expGain = rollExp(units[attacker]);
                    // Exp is doubled when the target's counter defeated the attacker.
                    if (hpLeft == 0) {
                        expGain <<= 1;
                    }
                    int y = units[target].posY - 16;
                    addExp(expGain, units, target, units[target].posX, y);
                }
                // Queues op 3 with payload {10, attacker, target, -1, target stance}.
                endAction(3, attacker, -1, target, units[target].stance, 10);
                break;
            case 1: {
                // Rolled before the bars are laid out, in the same order as mode 0: hit, damage,
                // crit.
                int hitRoll = rollHit(units[attacker], units[target]);
                int damage = rollDamage(units[attacker], units[target]);
                boolean critical = rollCrit(units[attacker]);
                // Fixed battle-screen layout: the left bar at (60, 205) and the right one at x
                // 120, each 58 by 38.
                barX = 60;
                barY = 205;
                barWidth = 58;
                barHeight = 38;
                // battleX values seed the positions that animateBattleHit moves in 8 px steps
                // while a unit closes the distance.
                attackerX = units[attacker].battleX;
                targetX = units[target].battleX;
                // Opening frame with duration 0: the left bar shows the attacker at hpLeft and the
                // right bar the target at hpRight, with no change.
                addBattleHpBars(10, barX, barY, barWidth, barHeight, hpLeft, units[attacker].maxHp, 0, 12552208, 2006029, 65280,
                        barX + 60, barY, barWidth, barHeight, hpRight, units[target].maxHp, 0, 12552208, 2006029, 65280, 2, 0);
                animateBattleHit(units, attacker, target, hitRoll, damage, critical);
                if (hpRight > 0) {
                    if (turn == units[target].faction) {
                        // side becomes 1 here and stays 1 for the rest of this exchange.
                        side = 1;
                        // Swapping positions and HP together lets animateBattleHit treat the
                        // target as the attacker: it walks the value now in attackerX and lowers
                        // the value now in hpRight.
                        int swapX = attackerX;
                        attackerX = targetX;
                        targetX = swapX;
                        int swapHp = hpLeft;
                        hpLeft = hpRight;
                        hpRight = swapHp;
                        animateBattleHit(units, target, attacker, rollHit(units[target], units[attacker]),
                                rollDamage(units[target], units[attacker]), rollCrit(units[target]));
                        // Swap back: attackerX and targetX now hold the original pair's possibly
                        // moved positions, and the exp caption below uses them for x.
                        swapX = attackerX;
                        attackerX = targetX;
                        targetX = swapX;
                        swapHp = hpLeft;
                        hpLeft = hpRight;
                        hpRight = swapHp;
                    } else if (units[target].skillIndex >= 0
                            && units[target].skills[units[target].skillIndex].counterMode == 1) {
                        side = 1;
                        int swapX = attackerX;
                        attackerX = targetX;
                        targetX = swapX;
                        int swapHp = hpLeft;
                        hpLeft = hpRight;
                        hpRight = swapHp;
                        animateBattleHit(units, target, attacker, rollHit(units[target], units[attacker]),
                                rollDamage(units[target], units[attacker]), rollCrit(units[target]));
                        swapX = attackerX;
                        attackerX = targetX;
                        targetX = swapX;
                        swapHp = hpLeft;
                        hpLeft = hpRight;
                        hpRight = swapHp;
                    }
                }
                focusUnit(12, attacker, 0);
                // Both units return to action 0, each with its own attackKind in the facing slot.
                addUnitOp(0, attacker, 0, units[attacker].attackKind, 0);
                addUnitOp(0, target, 0, units[target].attackKind, 0);
                if (hpLeft > 0 && units[attacker].side == 0 && units[target].expValue > 0) {
                    int expGain = rollExp(units[target]);
                    if (hpRight == 0) {
                        expGain <<= 1;
                    }
                    // Battle captions start 40 px above battleY and at attackerX, which may differ
                    // from battleX after the approach walk.
                    int y = units[attacker].battleY - 40;
                    addExp(expGain, units, attacker, attackerX, y);
                } else if (turn == units[target].faction && hpRight > 0 && units[target].side == 0
                        && units[attacker].expValue > 0) {
                    focusUnit(12, target, 0);
                    int expGain = rollExp(units[attacker]);
                    if (hpLeft == 0) {
                        expGain <<= 1;
                    }
                    int y = units[target].battleY - 40;
                    addExp(expGain, units, target, targetX, y);
                }
                endAction(3, attacker, -1, target, units[target].stance, 10);
                break;
            }
            case 2: {
                // rollAttack(Unit) is a raw attack roll. It is negated because negative changes
                // raise HP.
                animateHeal(units, attacker, target, -rollAttack(units[attacker]));
                // The healer's exp is the spell's healAmount, varied by up to a third either way.
                int amount = rollExp(units[attacker].skills[units[attacker].spellIndex].healAmount);
                int y = units[attacker].posY - 16;
                // Heal exp is queued with no survival or side check; only addExp's level-99 limit
                // stops it.
                addExp(amount, units, attacker, units[attacker].posX, y);
                endAction(3, attacker, -1, target, units[target].stance, 10);
                break;
            }
            case 3: {
                // Negated as in mode 2: a negative change raises HP in both the bar frames and
                // setHp.
                int heal = -rollAttack(units[attacker]);
                barX = 60;
                barY = 205;
                barWidth = 58;
                barHeight = 38;
                attackerX = units[attacker].battleX;
                targetX = units[target].battleX;
                addBattleHpBars(10, barX, barY, barWidth, barHeight, hpLeft, units[attacker].maxHp, 0, 12552208, 2006029, 65280,
                        barX + 60, barY, barWidth, barHeight, hpRight, units[target].maxHp, 0, 12552208, 2006029, 65280, 2, 0);
                // There is no hit roll or counter here; the heal always lands.
                animateBattleHeal(units, attacker, target, heal);
                focusUnit(12, attacker, 0);
                int amount = rollExp(units[attacker].skills[units[attacker].spellIndex].healAmount);
                int y = units[attacker].battleY - 40;
                addExp(amount, units, attacker, attackerX, y);
                endAction(3, attacker, -1, target, units[target].stance, 10);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Queues the exp bar sliding in, filling, sliding out, and a final setExp, with level-up
     * captions when the total reaches 100 (one level is 100 exp). Below 100 the bar fills in up to
     * ten frames. At 100 or more, the ten frames are split between filling to 100 and filling the
     * carried-over amount, with a third segment when a second level is reached. Units at level 99
     * or above get nothing.
     */
    private void addExp(int amount, Unit[] units, int unit, int x, int y) {
        if (units[unit].level >= 99) {
            return;
        }
        // Slide-in: 18 frames with x 0, 2, up to 34, showing the current exp, before the bar
        // settles at x 36.
        for (int step = 0; step < 18; step++) {
            addExpBar(14, String.valueOf(units[unit].exp), step << 1, units[unit].exp, 100, 0);
        }
        // Level-up branch, taken when the new total reaches 100; for example, exp 70 plus 50 gives
        // 120.
        if (units[unit].exp + amount >= 100) {
            int shown = units[unit].exp;
            int toLevel = 100 - shown;
            int rest = amount - toLevel;
            int overflow = 0;
            // Fill frames are in proportion to the share of amount spent reaching 100. With exp 70
            // and amount 50, toLevel 30 gives 300 / 50 = 6 frames, leaving secondSteps 4 for the
            // carried 20.
            int firstSteps = toLevel * 10 / amount;
            int secondSteps = 10 - firstSteps;
            int thirdSteps = 0;
            // More than a full level carried over: rest is capped at 100, the second segment gets
            // 1000 / amount frames, and the excess goes to a third segment. Exp 90 plus 150 gives
            // toLevel 10, firstSteps 0, overflow 40, secondSteps 6 and thirdSteps 4.
            if (rest > 100) {
                overflow = rest - 100;
                rest = 100;
                secondSteps = 1000 / amount;
                thirdSteps = 10 - firstSteps - secondSteps;
            }
            // At level 98 only one level can still be gained. The second segment is reduced to a
            // single frame at 0 and the overflow is dropped, so the unit is stored at exp 0 after
            // the one level-up.
            if (units[unit].level == 98) {
                rest = 0;
                secondSteps = 1;
                overflow = 0;
            } else if (units[unit].level == 97 && overflow > 0) {
                overflow = 0;
                thirdSteps = 1;
            }
            // With firstSteps 0 or 1, the fill is a single frame at 100; in the exp 90 plus 150
            // example firstSteps is 0.
            if (firstSteps <= 1) {
                shown = 100;
                addExpBar(14, String.valueOf(100), 36, 100, 100, 0);
            } else {
                // Advances by toLevel / firstSteps and never passes 100: exp 70 over 6 frames
                // shows 70, 75, 80, 85, 90 and 95.
                for (int step = 0; step < firstSteps; step++) {
                    addExpBar(14, String.valueOf(shown), 36, shown, 100, 0);
                    if (shown + toLevel / firstSteps <= 100) {
                        shown += toLevel / firstSteps;
                    } else {
                        shown = 100;
                    }
                }
            }
            // shown can never exceed 100 at this point, so a full-bar frame is always queued
            // between segments. After the single-frame case this gives two frames at 100.
            if (shown <= 100) {
                addExpBar(14, String.valueOf(100), 36, 100, 100, 0);
            }
            int value = 0;
            // The second segment starts from an empty bar. With rest 20 over 4 frames it shows 0,
            // 5, 10 and 15 and leaves value 20. Integer steps can stop short: 100 over 6 frames
            // ends at 96.
            for (int step = 0; step < secondSteps; step++) {
                addExpBar(14, String.valueOf(value), 36, value, 100, 0);
                if (value + rest / secondSteps <= rest) {
                    value += rest / secondSteps;
                } else {
                    value = rest;
                }
            }
            // Frame showing where the second segment ended; with no overflow this is the value
            // stored below.
            addExpBar(14, String.valueOf(value), 36, value, 100, 0);
            // Third segment for a second level. The exp 90 plus 150 example shows 0, 10, 20 and
            // 30, ends at the overflow of 40, and then queues the first of two levelUp ops.
            if (overflow > 0) {
                value = 0;
                // A third segment of 0 or 1 frames jumps straight to the overflow.
                if (thirdSteps <= 1) {
                    value = overflow;
                } else {
                    for (int step = 0; step < thirdSteps; step++) {
                        addExpBar(14, String.valueOf(value), 36, value, 100, 0);
                        if (value + overflow / thirdSteps <= overflow) {
                            value += overflow / thirdSteps;
                        } else {
                            value = overflow;
                        }
                    }
                }
                addExpBar(14, String.valueOf(value), 36, value, 100, 0);
                levelUp(16, unit, 0);
            }
            // Final frame held for 10 at the value being stored. setExp writes it, then the
            // closing levelUp op is queued.
            addExpBar(14, String.valueOf(value), 36, value, 100, 10);
            setExp(15, unit, value, 0);
            levelUp(16, unit, 0);
            // Slide-out moves x from 36 back to 0 over 19 frames, the reverse of the slide-in.
            for (int step = 18; step >= 0; step--) {
                addExpBar(14, String.valueOf(value), step << 1, value, 100, 0);
            }
            // The level-up caption rises one pixel per frame for 15 frames from y and then holds
            // 10 at the top. Each rising caption in this method is followed by an empty caption at
            // the unit's posY.
            for (int step = 0; step < 15; step++) {
                addFloatingText(17, "升级!", x, y - step, Graphics.HCENTER | Graphics.BASELINE, 16776960, 16711680, 0);
            }
            addFloatingText(17, "升级!", x, y - 15, Graphics.HCENTER | Graphics.BASELINE, 16776960, 16711680, 10);
            addFloatingText(17, "", x, units[unit].posY, Graphics.HCENTER | Graphics.BASELINE, 16777215, 65280, 0);
            // Each stat bonus above 0 gets its own rising caption. The bonus values are read from
            // the unit now, while queueing.
            if (units[unit].hpBonus > 0) {
                for (int step = 0; step < 15; step++) {
                    addFloatingText(17, "生命 +" + units[unit].hpBonus, x, y - step, Graphics.HCENTER | Graphics.BASELINE, 16777215, 0, 0);
                }
                addFloatingText(17, "", x, units[unit].posY, Graphics.HCENTER | Graphics.BASELINE, 16777215, 0, 0);
            }
            if (units[unit].powerBonus > 0) {
                for (int step = 0; step < 15; step++) {
                    addFloatingText(17, "力量 +" + units[unit].powerBonus, x, y - step, Graphics.HCENTER | Graphics.BASELINE, 16777215, 0, 0);
                }
                addFloatingText(17, "", x, units[unit].posY, Graphics.HCENTER | Graphics.BASELINE, 16777215, 0, 0);
            }
            if (units[unit].wisdomBonus > 0) {
                for (int step = 0; step < 15; step++) {
                    addFloatingText(17, "智力 +" + units[unit].wisdomBonus, x, y - step, Graphics.HCENTER | Graphics.BASELINE, 16777215, 0, 0);
                }
                addFloatingText(17, "", x, units[unit].posY, Graphics.HCENTER | Graphics.BASELINE, 16777215, 0, 0);
            }
            if (units[unit].agilityBonus > 0) {
                for (int step = 0; step < 15; step++) {
                    addFloatingText(17, "敏捷 +" + units[unit].agilityBonus, x, y - step, Graphics.HCENTER | Graphics.BASELINE, 16777215, 0, 0);
                }
                addFloatingText(17, "", x, units[unit].posY, Graphics.HCENTER | Graphics.BASELINE, 16777215, 0, 0);
            }
            if (units[unit].luckBonus > 0) {
                for (int step = 0; step < 15; step++) {
                    addFloatingText(17, "幸运 +" + units[unit].luckBonus, x, y - step, Graphics.HCENTER | Graphics.BASELINE, 16777215, 0, 0);
                }
                addFloatingText(17, "", x, units[unit].posY, Graphics.HCENTER | Graphics.BASELINE, 16777215, 0, 0);
            }
            return;
        }
        // Normal gain: up to ten fill frames, or one per point below 10. Amount 4 gives frames at
        // exp, exp+1, exp+2 and exp+3, then exp+4 held for 10. Amount 25 steps through 0, 2, 5, 7,
        // up to 22.
        int steps = 10;
        if (amount < 10) {
            steps = amount;
        }
        for (int step = 0; step < steps; step++) {
            addExpBar(14, String.valueOf(units[unit].exp + step * amount / steps), 36,
                    units[unit].exp + amount * step / steps, 100, 0);
        }
        addExpBar(14, String.valueOf(units[unit].exp + amount), 36, units[unit].exp + amount, 100, 10);
        for (int step = 18; step >= 0; step--) {
            addExpBar(14, String.valueOf(units[unit].exp + amount), step << 1, units[unit].exp + amount, 100, 0);
        }
        // The stored exp is exp + amount, which is below 100 on this path.
        setExp(15, unit, units[unit].exp + amount, 0);
    }

    /**
     * Queues a map attack. The two units turn toward each other and the attacker's pose and skill
     * effect play. On a hit, the target's HP bar grows in, drains by the damage and shrinks out,
     * and setHp stores the new HP; a miss shows a rising miss caption instead. A kill adds a blink
     * sequence that leaves the target hidden. hpRight is read as the target's HP and lowered by
     * the damage, which the constructor's counter logic relies on.
     */
    private void animateHit(Unit[] units, int attacker, int target, int hitRoll, int damage, boolean critical) {
        barX = units[target].posX - 40;
        barY = units[target].posY - 32 - 16 - 8;
        barWidth = 80;
        barHeight = 16;
        // Facing comes from rank. A lower-ranked attacker makes the target face 0 and the attacker
        // face 1, a higher-ranked one the reverse, and equal ranks keep each unit's current
        // facing.
        int targetFacing = units[target].facing;
        if (units[attacker].rank < units[target].rank) {
            targetFacing = 0;
        } else if (units[attacker].rank > units[target].rank) {
            targetFacing = 1;
        }
        addUnitOp(0, target, 0, targetFacing, 0);
        // A hit needs hitRoll above 0, meaning the attacker's draw beat the defender's; 0 or below
        // is a miss.
        if (hitRoll > 0) {
            int attackerFacing = units[attacker].facing;
            if (units[attacker].rank < units[target].rank) {
                attackerFacing = 1;
            } else if (units[attacker].rank > units[target].rank) {
                attackerFacing = 0;
            }
            addUnitOp(8, attacker, 2, attackerFacing, 0);
            focusUnit(12, target, 0);
            addSkillEffect(units, attacker, target, units[attacker].skillIndex);
            // Hide then show the target, a single blink as the hit lands.
            setVisible(6, target, false, 0);
            setVisible(6, target, true, 0);
            // A critical doubles damage before the kill check, so a crit can turn a survivable hit
            // into a kill.
            if (critical) {
                damage <<= 1;
            }
            for (int step = 0; step < 10; step++) {
                addHpBar(4, side, units[target].posX - (step << 2), barY, step << 3, barHeight, 0, 0, 0, 16776960, 2006029, 65280, 0, 0);
            }
            // Full bar at the current HP, held for 20 before the drain.
            addHpBar(4, side, barX, barY, barWidth, barHeight, hpRight, units[target].maxHp, 0, 16776960, 2006029, 65280, 2, 20);
            // Kill: damage is cut to the remaining HP, so the bar and setHp stop at 0; 15 damage
            // against 9 HP becomes 9.
            if (damage >= hpRight) {
                damage = hpRight;
                // Drain frames: ten, or one per point below 10 damage, each showing step * damage
                // / 10. Damage 4 gives four frames showing 0, 0, 0 and 1 before the held frame
                // shows 4.
                int steps = 10;
                if (damage < 10) {
                    steps = damage;
                }
                for (int step = 0; step < steps; step++) {
                    int dx = 0;
                    int dy = 0;
                    // Crit shake applies only to the first half of the frames (steps >> 1), using
                    // offsets from randomRange(-4, 4); ten frames give five shaken ones.
                    if (critical && step < steps >> 1) {
                        dx = random.randomRange(-4, 4);
                        dy = random.randomRange(-4, 4);
                    }
                    addHpBar(4, side, barX + dx, barY + dy, barWidth, barHeight, hpRight, units[target].maxHp, step * damage / 10, 16776960, 10883602, 16711680, 2, 0);
                }
                // A kill holds 5 frames in the colours 10883602 and 16711680, then switches back
                // to the 2006029 and 65280 pair used by the other bars and holds 20.
                addHpBar(4, side, barX, barY, barWidth, barHeight, hpRight, units[target].maxHp, damage, 16776960, 10883602, 16711680, 2, 5);
                addHpBar(4, side, barX, barY, barWidth, barHeight, hpRight, units[target].maxHp, damage, 16776960, 2006029, 65280, 2, 20);
                setHp(5, target, hpRight - damage, 0);
                // blink the defeated unit
                boolean visible = false;
                // Blink: visibility alternates starting hidden, with delays 10, 9, down to 1, then
                // a final hide leaves the defeated unit invisible.
                for (int step = 0; step < 10; step++) {
                    setVisible(6, target, visible, 10 - step);
                    visible = !visible;
                }
                setVisible(6, target, false, 0);
            } else {
                int steps = 10;
                if (damage < 10) {
                    steps = damage;
                }
                for (int step = 0; step < steps; step++) {
                    int dx = 0;
                    int dy = 0;
                    if (critical && step < steps >> 1) {
                        dx = random.randomRange(-4, 4);
                        dy = random.randomRange(-4, 4);
                    }
                    addHpBar(4, side, barX + dx, barY + dy, barWidth, barHeight, hpRight, units[target].maxHp, step * damage / 10, 16776960, 10883602, 16711680, 2, 0);
                }
                // A non-kill hit has no 5-frame hold: the bar goes straight back to the 2006029
                // and 65280 pair and holds 20.
                addHpBar(4, side, barX, barY, barWidth, barHeight, hpRight, units[target].maxHp, damage, 16776960, 2006029, 65280, 2, 20);
                setHp(5, target, hpRight - damage, 0);
            }
            // Lowered after queueing, so the constructor sees the target's HP after this hit.
            hpRight -= damage;
            for (int step = 9; step >= 0; step--) {
                addHpBar(4, side, units[target].posX - (step << 2), barY, step << 3, barHeight, 0, 0, 0, 16776960, 2006029, 65280, 0, 0);
            }
            // The attacker returns to action 0 after a delay of 10, keeping the facing it attacked
            // with.
            addUnitOp(0, attacker, 0, attackerFacing, 10);
            return;
        }
        int attackerFacing = units[attacker].facing;
        if (units[attacker].rank < units[target].rank) {
            attackerFacing = 1;
        } else if (units[attacker].rank > units[target].rank) {
            attackerFacing = 0;
        }
        addUnitOp(8, attacker, 2, attackerFacing, 0);
        focusUnit(12, target, 0);
        addSkillEffect(units, attacker, target, units[attacker].skillIndex);
        // Miss: op 2 carries the target index in the action slot and 3 in the facing slot.
        addUnitOp(2, attacker, target, 3, 0);
        int y = units[target].posY - 16;
        // The miss caption starts 16 px above the target, rises one pixel per frame for 15 frames,
        // then holds 5.
        for (int step = 0; step < 15; step++) {
            addFloatingText(17, "未命中", units[target].posX, y - step, Graphics.HCENTER | Graphics.BASELINE, 16777215, 0, 0);
        }
        addFloatingText(17, "未命中", units[target].posX, y - 15, Graphics.HCENTER | Graphics.BASELINE, 16777215, 0, 5);
        addFloatingText(17, "", units[target].posX, y, Graphics.HCENTER | Graphics.BASELINE, 16777215, 0, 0);
        // Focus goes back to the attacker only on a miss; the hit path leaves focus on the target.
        focusUnit(12, attacker, 0);
        addUnitOp(0, attacker, 0, attackerFacing, 10);
    }

    /**
     * Map heal, where amount is a negative HP change. The target's bar grows in, fills by the
     * clamped amount over ten frames and shrinks out, then setHp stores hpRight - amount. Unlike
     * animateHit, this method leaves hpRight unchanged.
     */
    private void animateHeal(Unit[] units, int caster, int target, int amount) {
        barX = units[target].posX - 40;
        barY = units[target].posY - 32 - 16 - 8;
        barWidth = 80;
        barHeight = 16;
        int targetFacing = units[target].facing;
        if (units[caster].rank < units[target].rank) {
            targetFacing = 0;
        } else if (units[caster].rank > units[target].rank) {
            targetFacing = 1;
        }
        // The target keeps its stance as the action, whereas animateHit forces 0.
        addUnitOp(0, target, units[target].stance, targetFacing, 0);
        int casterFacing = units[caster].facing;
        if (units[caster].rank < units[target].rank) {
            casterFacing = 1;
        } else if (units[caster].rank > units[target].rank) {
            casterFacing = 0;
        }
        addUnitOp(8, caster, 2, casterFacing, 0);
        focusUnit(12, target, 0);
        // The effect comes from the caster's spellIndex skill, not its skillIndex.
        addSkillEffect(units, caster, target, units[caster].spellIndex);
        for (int step = 0; step < 10; step++) {
            addHpBar(4, side, units[target].posX - (step << 2), barY, step << 3, barHeight, 0, 0, 0, 16776960, 2006029, 65280, 0, 0);
        }
        addHpBar(4, side, barX, barY, barWidth, barHeight, hpRight, units[target].maxHp, 0, 16776960, 2006029, 65280, 2, 10);
        // Clamp so HP stops at maxHp. With hpRight 80, maxHp 100 and amount -30, 80 + 30 exceeds
        // 100, so amount becomes 80 - 100 = -20. A target already at full HP gets 0.
        if (hpRight - amount > units[target].maxHp) {
            amount = hpRight - units[target].maxHp;
        }
        // Always ten fill frames whatever the size: -20 gives 0, -2, -4, down to -18.
        for (int step = 0; step < 10; step++) {
            addHpBar(4, side, barX, barY, barWidth, barHeight, hpRight, units[target].maxHp, step * amount / 10, 16776960, 2006029, 65280, 2, 0);
        }
        addHpBar(4, side, barX, barY, barWidth, barHeight, hpRight, units[target].maxHp, amount, 16776960, 2006029, 65280, 2, 20);
        for (int step = 9; step >= 0; step--) {
            addHpBar(4, side, units[target].posX - (step << 2), barY, step << 3, barHeight, 0, 0, 0, 16776960, 2006029, 65280, 0, 0);
        }
        // Stores hpRight - amount, 100 in the example.
        setHp(5, target, hpRight - amount, 0);
        focusUnit(12, caster, 0);
        addUnitOp(0, caster, 0, casterFacing, 10);
    }

    /**
     * Battle-screen attack. attackKind 0 means an attacker standing to the right of the target, 1
     * one to the left. The attacker first walks in 8 px steps until it is within moveLimit, then
     * the hit or miss plays, with both battle bars queued together as one Pair per frame. The
     * target's bar sits on the target's side: left for kind 0, right for kind 1. Other attackKind
     * values queue only the focus op.
     */
    private void animateBattleHit(Unit[] units, int attacker, int target, int hitRoll, int damage, boolean critical) {
        focusUnit(12, attacker, 0);
        switch (units[attacker].attackKind) {
            case 0:
                addUnitOp(8, attacker, 0, units[attacker].attackKind, 0);
                // attackerX is moved along with each queued step so the loop ends once the distance
                // is within moveLimit. Each pass queues one move op.
                if (attackerX - targetX > units[attacker].moveLimit) {
                    // Op 9 with action 0 starts the approach, op 7 steps follow, and op 0 with
                    // action 7 and delay 5 ends it.
                    addUnitOp(9, attacker, 0, units[attacker].attackKind, 0);
                    // Example: attackerX 200, targetX 100 and moveLimit 40 queue 8 steps, stopping
                    // at 136, which is 36 px away.
                    while (attackerX - targetX > units[attacker].moveLimit) {
                        addMoveStep(7, attacker, 1, units[attacker].attackKind, 8, 0);
                        attackerX -= 8;
                    }
                    addUnitOp(0, attacker, 7, units[attacker].attackKind, 5);
                }
                if (hitRoll > 0) {
                    // A physical skill moves the target's x 20 px further from the attacker. This
                    // affects where the miss and exp captions are drawn afterward.
                    if (units[attacker].skills[units[attacker].skillIndex].isPhysical) {
                        targetX -= 20;
                    }
                    // Op 8 with action 4 is the strike and op 9 with action 3 is the target's hit
                    // reaction; the miss path uses action 2 on the target instead.
                    addUnitOp(8, attacker, 4, units[attacker].attackKind, 0);
                    focusUnit(12, target, 0);
                    addUnitOp(9, target, 3, units[target].attackKind, 0);
                    addBattleSkillEffect(units, attacker, target, units[attacker].skillIndex);
                    if (critical) {
                        damage <<= 1;
                    }
                    // Clamp so the bar and setHp stop at 0 on a kill.
                    if (damage >= hpRight) {
                        damage = hpRight;
                    }
                    int steps = 10;
                    if (damage < 10) {
                        steps = damage;
                    }
                    // Each frame lasts 1 (the final argument). On a crit the same offset shakes
                    // both bars together.
                    for (int step = 0; step < steps; step++) {
                        int dx = 0;
                        int dy = 0;
                        if (critical && step < steps >> 1) {
                            dx = random.randomRange(-4, 4);
                            dy = random.randomRange(-4, 4);
                        }
                        addBattleHpBars(10, barX + dx, barY + dy, barWidth, barHeight, hpRight, units[target].maxHp, step * damage / 10, 12552208, 10883602, 16711680,
                                barX + 60 + dx, barY + dy, barWidth, barHeight, hpLeft, units[attacker].maxHp, 0, 12552208, 2006029, 65280, 2, 1);
                    }
                    // Held 10 in the hit colours, then one frame back in the normal colour pair.
                    addBattleHpBars(10, barX, barY, barWidth, barHeight, hpRight, units[target].maxHp, damage, 12552208, 10883602, 16711680, barX + 60, barY, barWidth, barHeight, hpLeft,
                            units[attacker].maxHp, 0, 12552208, 2006029, 65280, 2, 10);
                    addBattleHpBars(10, barX, barY, barWidth, barHeight, hpRight, units[target].maxHp, damage, 12552208, 2006029, 65280, barX + 60, barY, barWidth, barHeight, hpLeft,
                            units[attacker].maxHp, 0, 12552208, 2006029, 65280, 2, 0);
                    setHp(5, target, hpRight - damage, 0);
                    hpRight -= damage;
                    // Only a kill blinks and hides the target, using the same falling delays 10 to
                    // 1 as the map version.
                    if (hpRight == 0) {
                        boolean visible = false;
                        for (int step = 0; step < 10; step++) {
                            setVisible(6, target, visible, 10 - step);
                            visible = !visible;
                        }
                        setVisible(6, target, false, 0);
                    }
                    // Op 8 with action 5 closes the attack pose, in both the hit and miss paths.
                    addUnitOp(8, attacker, 5, units[attacker].attackKind, 0);
                } else {
                    addUnitOp(8, attacker, 4, units[attacker].attackKind, 0);
                    focusUnit(12, target, 0);
                    addBattleSkillEffect(units, attacker, target, units[attacker].skillIndex);
                    addUnitOp(9, target, 2, units[target].attackKind, 0);
                    int y = units[target].battleY - 40;
                    for (int step = 0; step < 15; step++) {
                        // The miss caption is drawn at the target's battle x (targetX), 40 px above
                        // its battleY.
                        addFloatingText(17, "未命中", targetX, y - step, Graphics.HCENTER | Graphics.BASELINE, 16777215, 0, 0);
                    }
                    addFloatingText(17, "未命中", targetX, y - 15, Graphics.HCENTER | Graphics.BASELINE, 16777215, 0, 5);
                    addFloatingText(17, "", units[target].posX, y, Graphics.HCENTER | Graphics.BASELINE, 16777215, 0, 0);
                    addUnitOp(8, attacker, 5, units[attacker].attackKind, 0);
                }
                // The attacker returns to action 0 after a delay of 20.
                addUnitOp(0, attacker, 0, units[attacker].attackKind, 20);
                break;
            case 1:
                addUnitOp(8, attacker, 0, units[attacker].attackKind, 0);
                // Mirror of case 0 for an attacker on the left: the gap is targetX - attackerX and
                // each step adds 8.
                if (targetX - attackerX > units[attacker].moveLimit) {
                    addUnitOp(9, attacker, 0, units[attacker].attackKind, 0);
                    while (targetX - attackerX > units[attacker].moveLimit) {
                        addMoveStep(7, attacker, 1, units[attacker].attackKind, 8, 0);
                        attackerX += 8;
                    }
                    addUnitOp(0, attacker, 7, units[attacker].attackKind, 5);
                }
                if (hitRoll > 0) {
                    // For this direction the physical push moves targetX 20 px to the right.
                    if (units[attacker].skills[units[attacker].skillIndex].isPhysical) {
                        targetX += 20;
                    }
                    addUnitOp(8, attacker, 4, units[attacker].attackKind, 0);
                    focusUnit(12, target, 0);
                    addUnitOp(9, target, 3, units[target].attackKind, 0);
                    addBattleSkillEffect(units, attacker, target, units[attacker].skillIndex);
                    if (critical) {
                        damage <<= 1;
                    }
                    if (damage >= hpRight) {
                        damage = hpRight;
                    }
                    int steps = 10;
                    if (damage < 10) {
                        steps = damage;
                    }
                    for (int step = 0; step < steps; step++) {
                        int dx = 0;
                        int dy = 0;
                        if (critical && step < steps >> 1) {
                            dx = random.randomRange(-4, 4);
                            dy = random.randomRange(-4, 4);
                        }
                        // Kind 1 puts the attacker's unchanged bar on the left and the target's
                        // draining bar on the right.
                        addBattleHpBars(10, barX + dx, barY + dy, barWidth, barHeight, hpLeft, units[attacker].maxHp, 0, 12552208, 2006029, 65280, barX + 60 + dx, barY + dy,
                                barWidth, barHeight, hpRight, units[target].maxHp, step * damage / 10, 12552208, 10883602, 16711680, 2, 1);
                    }
                    addBattleHpBars(10, barX, barY, barWidth, barHeight, hpLeft, units[attacker].maxHp, 0, 12552208, 2006029, 65280, barX + 60, barY, barWidth, barHeight, hpRight,
                            units[target].maxHp, damage, 12552208, 10883602, 16711680, 2, 10);
                    addBattleHpBars(10, barX, barY, barWidth, barHeight, hpLeft, units[attacker].maxHp, 0, 12552208, 2006029, 65280, barX + 60, barY, barWidth, barHeight, hpRight,
                            units[target].maxHp, damage, 12552208, 2006029, 65280, 2, 0);
                    setHp(5, target, hpRight - damage, 0);
                    hpRight -= damage;
                    if (hpRight == 0) {
                        boolean visible = false;
                        for (int step = 0; step < 10; step++) {
                            setVisible(6, target, visible, 10 - step);
                            visible = !visible;
                        }
                        setVisible(6, target, false, 0);
                    }
                    addUnitOp(8, attacker, 5, units[attacker].attackKind, 0);
                } else {
                    addUnitOp(8, attacker, 4, units[attacker].attackKind, 0);
                    focusUnit(12, target, 0);
                    addBattleSkillEffect(units, attacker, target, units[attacker].skillIndex);
                    addUnitOp(9, target, 2, units[target].attackKind, 0);
                    int y = units[target].battleY - 40;
                    for (int step = 0; step < 15; step++) {
                        addFloatingText(17, "未命中", targetX, y - step, Graphics.HCENTER | Graphics.BASELINE, 16777215, 0, 0);
                    }
                    addFloatingText(17, "未命中", targetX, y - 15, Graphics.HCENTER | Graphics.BASELINE, 16777215, 0, 5);
                    addFloatingText(17, "", units[target].posX, y, Graphics.HCENTER | Graphics.BASELINE, 16777215, 0, 0);
                    addUnitOp(8, attacker, 5, units[attacker].attackKind, 0);
                }
                addUnitOp(0, attacker, 0, units[attacker].attackKind, 20);
                break;
            default:
                break;
        }
    }

    /**
     * Battle-screen heal: the same approach walk as animateBattleHit, then the target's bar fills
     * by the clamped negative amount and setHp stores the result. hpRight is raised by the heal.
     * Unlike the attack, no op 8 with action 0 comes before the walk, and there is no miss path.
     */
    private void animateBattleHeal(Unit[] units, int caster, int target, int amount) {
        focusUnit(12, caster, 0);
        switch (units[caster].attackKind) {
            case 0: {
                if (attackerX - targetX > units[caster].moveLimit) {
                    addUnitOp(9, caster, 0, units[caster].attackKind, 0);
                    while (attackerX - targetX > units[caster].moveLimit) {
                        addMoveStep(7, caster, 1, units[caster].attackKind, 8, 0);
                        attackerX -= 8;
                    }
                    addUnitOp(0, caster, 7, units[caster].attackKind, 5);
                }
                addUnitOp(8, caster, 4, units[caster].attackKind, 0);
                focusUnit(12, target, 0);
                addBattleSkillEffect(units, caster, target, units[caster].spellIndex);
                // Same clamp to maxHp as animateHeal; a target already at full HP gets 0.
                if (hpRight - amount > units[target].maxHp) {
                    amount = hpRight - units[target].maxHp;
                }
                // Up to ten frames, one per point below 10. Amount -6 gives six frames of step *
                // -6 / 10: 0, 0, -1, -1, -2, -3, because Java division truncates toward zero. An
                // amount of 0 gives no fill frames.
                int steps = 10;
                if (-amount < 10) {
                    steps = -amount;
                }
                for (int step = 0; step < steps; step++) {
                    addBattleHpBars(10, barX, barY, barWidth, barHeight, hpRight, units[target].maxHp, step * amount / 10, 12552208, 2006029, 65280, barX + 60, barY, barWidth, barHeight,
                            hpLeft, units[caster].maxHp, 0, 12552208, 2006029, 65280, 2, 1);
                }
                // Held 10 at the full amount; heal frames keep the normal colour pair throughout.
                addBattleHpBars(10, barX, barY, barWidth, barHeight, hpRight, units[target].maxHp, amount, 12552208, 2006029, 65280, barX + 60, barY, barWidth, barHeight, hpLeft, units[caster].maxHp,
                        0, 12552208, 2006029, 65280, 2, 10);
                setHp(5, target, hpRight - amount, 0);
                // Subtracting a negative amount raises hpRight.
                hpRight -= amount;
                addUnitOp(8, caster, 5, units[caster].attackKind, 0);
                addUnitOp(0, caster, 0, units[caster].attackKind, 20);
                break;
            }
            case 1: {
                if (targetX - attackerX > units[caster].moveLimit) {
                    addUnitOp(9, caster, 0, units[caster].attackKind, 0);
                    while (targetX - attackerX > units[caster].moveLimit) {
                        addMoveStep(7, caster, 1, units[caster].attackKind, 8, 0);
                        attackerX += 8;
                    }
                    addUnitOp(0, caster, 7, units[caster].attackKind, 5);
                }
                addUnitOp(8, caster, 4, units[caster].attackKind, 0);
                focusUnit(12, target, 0);
                addBattleSkillEffect(units, caster, target, units[caster].spellIndex);
                if (hpRight - amount > units[target].maxHp) {
                    amount = hpRight - units[target].maxHp;
                }
                int steps = 10;
                if (-amount < 10) {
                    steps = -amount;
                }
                for (int step = 0; step < steps; step++) {
                    // Kind 1 puts the caster's bar on the left and the target's on the right,
                    // mirroring case 0.
                    addBattleHpBars(10, barX, barY, barWidth, barHeight, hpLeft, units[caster].maxHp, 0, 12552208, 2006029, 65280, barX + 60, barY, barWidth, barHeight, hpRight,
                            units[target].maxHp, step * amount / 10, 12552208, 2006029, 65280, 2, 1);
                }
                addBattleHpBars(10, barX, barY, barWidth, barHeight, hpLeft, units[caster].maxHp, 0, 12552208, 2006029, 65280, barX + 60, barY, barWidth, barHeight, hpRight, units[target].maxHp,
                        amount, 12552208, 2006029, 65280, 2, 10);
                setHp(5, target, hpRight - amount, 0);
                hpRight -= amount;
                addUnitOp(8, caster, 5, units[caster].attackKind, 0);
                addUnitOp(0, caster, 0, units[caster].attackKind, 20);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Queues a skill's map effect only when the skill has a bulletSprite. The op records the
     * current spriteCount, which is the index the path pair receives when appended right after.
     */
    private void addSkillEffect(Unit[] units, int user, int target, int skill) {
        if (units[user].skills[skill].bulletSprite != null) {
            // On the map the effect's direction comes from the user's facing.
            addEffectOp(11, target, units[user].facing, spriteCount, 0);
            String[] paths = new String[2];
            paths[0] = units[user].skills[skill].bulletSprite;
            paths[1] = units[user].skills[skill].bulletImage;
            spriteRefs.addElement(paths);
            spriteCount++;
        }
    }

    /**
     * Battle version: uses effectSprite and effectImage, puts the user's attackKind in the facing
     * slot, and prints the skill name and paths to standard output.
     */
    private void addBattleSkillEffect(Unit[] units, int user, int target, int skill) {
        if (units[user].skills[skill].effectSprite != null) {
            addEffectOp(11, target, units[user].attackKind, spriteCount, 0);
            String[] paths = new String[2];
            paths[0] = units[user].skills[skill].effectSprite;
            paths[1] = units[user].skills[skill].effectImage;
            System.out.println(units[user].skills[skill].name + ":" + paths[0] + ":" + paths[1]);
            spriteRefs.addElement(paths);
            spriteCount++;
        }
    }

    /**
     * Op 11 with payload {delay, unit, facing, sprite index into spriteRefs}.
     */
    private void addEffectOp(int op, int unit, int facing, int sprite, int delay) {
        int[] a1 = {11};
        ops.addElement(a1);
        int[] a2 = {delay, unit, facing, sprite};
        opData.addElement(a2);
        eventCount++;
    }

    /**
     * Op 18 with payload {0, textCount}; the path is stored in textRefs at that same index before
     * textCount advances.
     */
    private void showDialog(String path, int delay) {
        int[] a1 = {18};
        ops.addElement(a1);
        int[] a2 = {0, textCount};
        opData.addElement(a2);
        eventCount++;
        String[] a3 = {path};
        textRefs.addElement(a3);
        textCount++;
    }

    /**
     * Op 28 with payload {0, unit index, item id}.
     */
    private void giveItem(int op, int unit, int item, int delay) {
        int[] a1 = {28};
        ops.addElement(a1);
        int[] a2 = {0, unit, item};
        opData.addElement(a2);
        eventCount++;
    }

    /**
     * Op 23 with payload {0, chapter}.
     */
    private void nextChapter(int op, int chapter, int delay) {
        int[] a1 = {23};
        ops.addElement(a1);
        int[] a2 = {0, chapter};
        opData.addElement(a2);
        eventCount++;
    }

    /**
     * Op 17 with a TextLabel payload holding the text, anchor point, text and outline colours, and
     * duration. Every call here passes HCENTER | BASELINE, so x is the text's centre and y its
     * baseline.
     */
    private void addFloatingText(int op, String text, int x, int y, int anchor, int color, int outlineColor, int duration) {
        int[] a1 = {17};
        ops.addElement(a1);
        TextLabel t = new TextLabel();
        t.text = text;
        t.x = x;
        t.y = y;
        t.anchor = anchor;
        t.color = color;
        t.outlineColor = outlineColor;
        t.duration = duration;
        opData.addElement(t);
        eventCount++;
    }

    /**
     * Op 16 with payload {0, unit}; addExp queues one per level gained.
     */
    private void levelUp(int op, int unit, int delay) {
        int[] a1 = {16};
        ops.addElement(a1);
        int[] a2 = {0, unit};
        opData.addElement(a2);
        eventCount++;
    }

    /**
     * Op 15 with payload {0, unit, new exp}.
     */
    private void setExp(int op, int unit, int exp, int delay) {
        int[] a1 = {15};
        ops.addElement(a1);
        int[] a2 = {0, unit, exp};
        opData.addElement(a2);
        eventCount++;
    }

    /**
     * Op 14 with a Dialog payload holding the caption, the bar's x offset (0 to 36 during slides),
     * the exp value and the duration; max is stored as 100 on every call.
     */
    private void addExpBar(int op, String text, int x, int exp, int max, int duration) {
        int[] a1 = {14};
        ops.addElement(a1);
        Dialog d = new Dialog();
        d.text = text;
        d.x = x;
        d.exp = exp;
        d.max = 100;
        d.duration = duration;
        opData.addElement(d);
        eventCount++;
    }

    /**
     * Op 12 with payload {delay, unit index, 8}.
     */
    private void focusUnit(int op, int unit, int delay) {
        int[] a1 = {12};
        ops.addElement(a1);
        int[] a2 = {delay, unit, 8};
        opData.addElement(a2);
        eventCount++;
    }

    /**
     * Op 6 with a Slot payload of unit index, visibility and delay; blink sequences queue several
     * in a row with falling delays.
     */
    private void setVisible(int op, int unit, boolean visible, int delay) {
        int[] a1 = {6};
        ops.addElement(a1);
        Slot s = new Slot();
        s.unit = unit;
        s.visible = visible;
        s.delay = delay;
        opData.addElement(s);
        eventCount++;
    }

    /**
     * Op 5 with payload {0, unit, hp}. Callers pass hpRight minus the change, so a negative change
     * raises HP.
     */
    private void setHp(int op, int unit, int hp, int delay) {
        int[] a1 = {5};
        ops.addElement(a1);
        int[] a2 = {0, unit, hp};
        opData.addElement(a2);
        eventCount++;
    }

    /**
     * Op 4 with a Projectile payload filled by reset, in the same order as this method's
     * parameters from barSide onward.
     */
    private void addHpBar(int op, int barSide, int x, int y, int width, int height, int value, int max, int change,
            int frameColor, int fillColor, int changeColor, int style, int duration) {
        int[] a1 = {4};
        ops.addElement(a1);
        Projectile pr = new Projectile();
        pr.reset(barSide, x, y, width, height, value, max, change, frameColor, fillColor, changeColor, style, duration);
        opData.addElement(pr);
        eventCount++;
    }

    /**
     * Op 10 whose payload is a Pair of two Projectiles: the first with side 0 at the left position
     * and the second with side 1 at the right. Both use style 2 and the given duration, which also
     * becomes the Pair's delay.
     */
    private void addBattleHpBars(int op, int leftX, int leftY, int leftWidth, int leftHeight, int leftValue, int leftMax,
            int leftChange, int leftFrameColor, int leftFillColor, int leftChangeColor, int rightX, int rightY,
            int rightWidth, int rightHeight, int rightValue, int rightMax, int rightChange, int rightFrameColor,
            int rightFillColor, int rightChangeColor, int style, int duration) {
        int[] a1 = {10};
        ops.addElement(a1);
        Projectile pr = new Projectile();
        pr.reset(0, leftX, leftY, leftWidth, leftHeight, leftValue, leftMax, leftChange, leftFrameColor, leftFillColor,
                leftChangeColor, 2, duration);
        Projectile pr2 = new Projectile();
        pr2.reset(1, rightX, rightY, rightWidth, rightHeight, rightValue, rightMax, rightChange, rightFrameColor,
                rightFillColor, rightChangeColor, 2, duration);
        Pair pa = new Pair();
        pa.first = pr;
        pa.second = pr2;
        pa.delay = duration;
        opData.addElement(pa);
    }

    /**
     * General unit op: the opcode comes from the caller (0, 2, 8 and 9 in this file), with payload
     * {delay, unit, action, facing}.
     */
    private void addUnitOp(int op, int unit, int action, int facing, int delay) {
        int[] a1 = {op};
        ops.addElement(a1);
        int[] a2 = {delay, unit, action, facing};
        opData.addElement(a2);
        eventCount++;
    }

    /**
     * Op 3, closing a combat exchange, with payload {10, unit, target, -1, stance}.
     */
    private void endAction(int op, int unit, int unused, int target, int stance, int delay) {
        int[] a1 = {3};
        ops.addElement(a1);
        int[] a2 = {10, unit, target, -1, stance};
        opData.addElement(a2);
        eventCount++;
    }

    /**
     * Op 7 for one approach step, with payload {0, unit, 1, facing, 8}; the callers move attackerX
     * by the same 8 px.
     */
    private void addMoveStep(int op, int unit, int action, int facing, int step, int delay) {
        int[] a1 = {7};
        ops.addElement(a1);
        int[] a2 = {0, unit, 1, facing, 8};
        opData.addElement(a2);
        eventCount++;
    }

    /**
     * Op 20 with payload {delay, color}. The scenes queue a colour with delay 0 followed by -1
     * with delay 1 for each flash.
     */
    private void flashScreen(int op, int color, int delay) {
        int[] a1 = {20};
        ops.addElement(a1);
        int[] a2 = {delay, color};
        opData.addElement(a2);
        eventCount++;
    }

    /**
     * Op 25 with payload {0}.
     */
    private void gameOver(int op, int delay) {
        int[] a1 = {25};
        ops.addElement(a1);
        int[] a2 = {0};
        opData.addElement(a2);
        eventCount++;
    }

    /**
     * Op 26 with payload {20}.
     */
    private void endScene(int op, int delay) {
        int[] a1 = {26};
        ops.addElement(a1);
        int[] a2 = {20};
        opData.addElement(a2);
        eventCount++;
    }

    /**
     * Op 27 with a PageData payload holding the tile coordinate pairs (or null) and a count of 0.
     * System.arraycopy copies only the outer array, so every op queued from one tile list shares
     * the same inner {x, y} arrays. Scenes queue 30 ops with a tile list and then one with null.
     */
    private void addTileAnimation(int op, int[][] tiles, int delay) {
        int[] a1 = {27};
        ops.addElement(a1);
        PageData p = new PageData();
        if (tiles != null) {
            p.ranges = new int[tiles.length][];
            System.arraycopy(tiles, 0, p.ranges, 0, tiles.length);
        } else {
            p.ranges = null;
        }
        p.count = 0;
        opData.addElement(p);
        eventCount++;
    }

    /**
     * Op 31 with payload {0, 0}.
     */
    private void beginBattle(int op, int unused, int delay) {
        int[] a1 = {31};
        ops.addElement(a1);
        int[] a2 = {0, 0};
        opData.addElement(a2);
        eventCount++;
    }

    /**
     * The attacker draws from randomRange(0, attackBonus), the defender from randomRange(0,
     * defenseBonus), and the difference is returned. Callers count only a result above 0 as a hit,
     * so equal draws, such as 7 against 7, miss.
     */
    private int rollHit(Unit a, Unit b) {
        return random.randomRange(0, a.attackBonus) - random.randomRange(0, b.defenseBonus);
    }

    /**
     * Damage is a draw between minAttack and maxAttack minus the defender's defense, and never
     * below 1. Against defense 12, a draw of 10 to 13 gives 1 and a draw of 14 gives 2.
     */
    private int rollDamage(Unit a, Unit b) {
        int i = random.randomRange(a.minAttack, a.maxAttack) - b.defense;
        if (i <= 0) {
            i = 1;
        }
        return i;
    }

    /**
     * Raw attack draw with no defense subtracted; the heal modes negate it to get the heal amount.
     */
    private int rollAttack(Unit unit) {
        return random.randomRange(unit.minAttack, unit.maxAttack);
    }

    /**
     * A critical happens when critRate / 5 beats a draw from randomRange(0, 100); critRate 50
     * gives a threshold of 10. Integer division makes any critRate below 5 a threshold of 0.
     */
    private boolean rollCrit(Unit a) {
        if (a.critRate / 5 > random.randomRange(0, 100)) {
            return true;
        }
        return false;
    }

    /**
     * A unit's exp worth, varied by up to a third of expValue either way; GameCanvas.debug doubles
     * the result.
     */
    private int rollExp(Unit unit) {
        int bonus = random.randomRange(-unit.expValue / 3, unit.expValue / 3) + unit.expValue;
        if (GameCanvas.debug) {
            bonus <<= 1;
        }
        return bonus;
    }

    /**
     * Same variation applied to a plain value, used for the heal spell's healAmount: 12 gives 8 to
     * 16 before any debug doubling.
     */
    private int rollExp(int i) {
        int j = random.randomRange(-i / 3, i / 3) + i;
        if (GameCanvas.debug) {
            j <<= 1;
        }
        return j;
    }

    /**
     * Each id helper below scans units for the first entry with a matching id and queues its op
     * with that array index; if no unit has the id, nothing is queued. This one queues
     * addUnitOp(0, index, 0, 0, 0).
     */
    private void resetActor(int id, Unit[] units, int unused) {
        for (int i = 0; i < units.length; i++) {
            if (units[i].id == id) {
                addUnitOp(0, i, 0, 0, 0);
                return;
            }
        }
    }

    /**
     * Queues the focus op for the unit with this id; the scenes call it before most dialogs.
     */
    private void showActor(int id, Unit[] units, int unused) {
        for (int i = 0; i < units.length; i++) {
            if (units[i].id == id) {
                focusUnit(12, i, 0);
                return;
            }
        }
    }

    /**
     * Op 19 with payload {0, index, tile x, tile y}.
     */
    private void moveActor(int id, Unit[] units, int x, int y, int unused) {
        for (int i = 0; i < units.length; i++) {
            if (units[i].id == id) {
                int[] op = {19};
                ops.addElement(op);
                int[] args = {0, i, x, y};
                opData.addElement(args);
                eventCount++;
                return;
            }
        }
    }

    /**
     * setVisible by id; the scene loops use it for blinks and for swapping which of two ids is
     * visible.
     */
    private void flashActor(int id, Unit[] units, boolean visible, int delay) {
        for (int i = 0; i < units.length; i++) {
            if (units[i].id == id) {
                setVisible(6, i, visible, delay);
                return;
            }
        }
    }

    /**
     * Queues effect op 11 for the unit with this id, stores "/" + base + ".sprite" and "/" + base
     * + ".png" as its path pair, and prints both.
     */
    private void loadEffect(int id, Unit[] units, String base, int unused) {
        for (int i = 0; i < units.length; i++) {
            if (units[i].id == id) {
                addEffectOp(11, i, 0, spriteCount, 0);
                String[] paths = new String[2];
                paths[0] = "/" + base + ".sprite";
                paths[1] = "/" + base + ".png";
                System.out.println(paths[0] + ":" + paths[1]);
                spriteRefs.addElement(paths);
                spriteCount++;
                return;
            }
        }
    }

    /**
     * Op 21 with a MoveOp tied to one unit index and tile: active goes into enabled, and delay is
     * stored as 0.
     */
    private void addArrivalTrigger(int id, Unit[] units, int x, int y, int eventId, int nextEventId, boolean active, int delay) {
        for (int i = 0; i < units.length; i++) {
            if (units[i].id == id) {
                int[] op = {21};
                ops.addElement(op);
                MoveOp m = new MoveOp();
                m.unitIndex = i;
                m.tileX = x;
                m.tileY = y;
                m.eventId = eventId;
                m.nextEventId = nextEventId;
                m.enabled = active;
                m.delay = 0;
                opData.addElement(m);
                eventCount++;
                return;
            }
        }
    }

    /**
     * Op 21 with a MoveOp tied to no unit or tile (index and tile set to -1) but carrying a copy
     * of the id list; it is stored enabled, with delay 0.
     */
    private void addPlaySequence(int eventId, int nextEventId, boolean active, int[] sequence, int extra) {
        int[] op = {21};
        ops.addElement(op);
        MoveOp m = new MoveOp();
        m.unitIndex = -1;
        m.tileX = -1;
        m.tileY = -1;
        m.eventId = eventId;
        m.nextEventId = nextEventId;
        m.enabled = true;
        m.unitIds = new int[sequence.length];
        System.arraycopy(sequence, 0, m.unitIds, 0, sequence.length);
        m.delay = 0;
        opData.addElement(m);
        eventCount++;
    }

    /**
     * Op 22 with payload {0, index, eventId, 4} for the unit with this id.
     */
    private void addDefeatTrigger(int id, Unit[] units, int eventId, int nextEventId, int delay) {
        for (int i = 0; i < units.length; i++) {
            if (units[i].id == id) {
                int[] op = {22};
                ops.addElement(op);
                int[] args = {0, i, eventId, 4};
                opData.addElement(args);
                eventCount++;
                return;
            }
        }
    }

    /**
     * Op 30 with payload {0, index, action, x, y}; scene1003 and scene1107 pass -1 for both x and
     * y.
     */
    private void placeActor(int id, Unit[] units, int action, int x, int y, int delay) {
        for (int i = 0; i < units.length; i++) {
            if (units[i].id == id) {
                int[] op = {30};
                ops.addElement(op);
                int[] args = {0, i, action, x, y};
                opData.addElement(args);
                eventCount++;
                return;
            }
        }
    }

    /**
     * addUnitOp by id, for scene steps that need a specific opcode, action, facing or delay.
     */
    private void actorOp(int id, Unit[] units, int op, int action, int facing, int delay) {
        for (int i = 0; i < units.length; i++) {
            if (units[i].id == id) {
                addUnitOp(op, i, action, facing, delay);
                return;
            }
        }
    }

    /**
     * Queues item 10 through giveItem for the first unit whose id is 0.
     */
    private void giveHeroItem(int id, Unit[] units, int delay) {
        for (int i = 0; i < units.length; i++) {
            if (units[i].id == 0) {
                giveItem(28, i, 10, 0);
                return;
            }
        }
    }

    /**
     * Chapter 0 story: dialogs interleaved with moves, red screen flashes and visibility swaps,
     * ending with chapter 1 and endScene; no battle is set up.
     */
    private void scene0(Unit[] units) {
        showActor(1, units, 0);
        moveActor(1, units, 3, 6, 0);
        showActor(7, units, 0);
        showActor(1, units, 0);
        showDialog("/dialog/0/0_0.txt", 0);
        flashActor(8, units, true, 0);
        moveActor(8, units, 3, 5, 0);
        flashActor(9, units, true, 0);
        moveActor(9, units, 4, 5, 0);
        flashActor(10, units, true, 0);
        moveActor(10, units, 2, 6, 0);
        flashActor(11, units, true, 0);
        moveActor(11, units, 5, 6, 0);
        showActor(7, units, 0);
        showDialog("/dialog/0/0_1.txt", 0);
        // Four red flashes, each queued as the colour with delay 0 then -1 with delay 1.
        for (int i = 0; i < 4; i++) {
            flashScreen(20, 16711680, 0);
            flashScreen(20, -1, 1);
        }
        // Swap of ids 8 and 12: each round hides 8, shows and hides 12, then shows 8, with delays
        // 4, 3, 2, 1. After the loop 8 is hidden and 12 visible. The next three loops do the same
        // for 9 and 13, 10 and 14, and 11 and 15.
        for (int i = 0; i < 4; i++) {
            flashActor(8, units, false, 4 - i);
            flashActor(12, units, true, 4 - i);
            flashActor(12, units, false, 4 - i);
            flashActor(8, units, true, 4 - i);
        }
        flashActor(8, units, false, 0);
        flashActor(12, units, true, 0);
        for (int i = 0; i < 4; i++) {
            flashActor(9, units, false, 4 - i);
            flashActor(13, units, true, 4 - i);
            flashActor(13, units, false, 4 - i);
            flashActor(9, units, true, 4 - i);
        }
        flashActor(9, units, false, 0);
        flashActor(13, units, true, 0);
        for (int i = 0; i < 4; i++) {
            flashActor(10, units, false, 4 - i);
            flashActor(14, units, true, 4 - i);
            flashActor(14, units, false, 4 - i);
            flashActor(10, units, true, 4 - i);
        }
        flashActor(10, units, false, 0);
        flashActor(14, units, true, 0);
        for (int i = 0; i < 4; i++) {
            flashActor(11, units, false, 4 - i);
            flashActor(15, units, true, 4 - i);
            flashActor(15, units, false, 4 - i);
            flashActor(11, units, true, 4 - i);
        }
        flashActor(11, units, false, 0);
        flashActor(15, units, true, 0);
        showDialog("/dialog/0/0_2.txt", 0);
        // Effect effect_2 on the unit with id 7, indexed by the current spriteCount.
        loadEffect(7, units, "effect_2", 0);
        for (int i = 0; i < 4; i++) {
            flashScreen(20, 16711680, 0);
            flashScreen(20, -1, 1);
        }
        flashActor(7, units, false, 0);
        flashActor(7, units, true, 0);
        showDialog("/dialog/0/0_3.txt", 0);
        // Blinks id 7 with falling delays 10 to 1, then hides it.
        boolean visible = false;
        for (int i = 0; i < 10; i++) {
            flashActor(7, units, visible, 10 - i);
            visible = !visible;
        }
        flashActor(7, units, false, 0);
        showDialog("/dialog/0/0_4.txt", 0);
        showActor(1, units, 0);
        nextChapter(23, 1, 0);
        endScene(26, 20);
    }

    /**
     * Chapter 1 opening: brings in ids 16 and 17, shows the enemy group, animates tiles (19, 17)
     * and (19, 18) 30 times, registers the triggers that mode 102 repeats, and starts the battle.
     */
    private void scene100(Unit[] units) {
        showActor(16, units, 0);
        flashActor(16, units, true, 0);
        moveActor(16, units, 6, 2, 0);
        showActor(2, units, 0);
        showDialog("/dialog/1/1_0.txt", 0);
        showActor(17, units, 0);
        flashActor(17, units, true, 0);
        moveActor(17, units, 5, 3, 0);
        showActor(2, units, 0);
        showDialog("/dialog/1/1_1.txt", 0);
        moveActor(2, units, 2, 9, 0);
        moveActor(16, units, 2, 8, 0);
        moveActor(17, units, 3, 8, 0);
        showActor(12, units, 0);
        flashActor(12, units, true, 0);
        flashActor(13, units, true, 0);
        flashActor(14, units, true, 0);
        flashActor(15, units, true, 0);
        flashActor(1, units, true, 0);
        flashActor(6, units, true, 0);
        flashActor(3, units, true, 0);
        flashActor(4, units, true, 0);
        flashActor(5, units, true, 0);
        flashActor(8, units, true, 0);
        flashActor(9, units, true, 0);
        flashActor(10, units, true, 0);
        flashActor(11, units, true, 0);
        showDialog("/dialog/1/1_2.txt", 0);
        showActor(2, units, 0);
        showDialog("/dialog/1/1_3.txt", 0);
        showActor(7, units, 0);
        // The same two tiles that the arrival triggers below watch.
        int[][] tiles = {{19, 17}, {19, 18}};
        for (int i = 0; i < 30; i++) {
            addTileAnimation(27, tiles, 0);
        }
        // One op with null ranges follows the 30 animated ones.
        addTileAnimation(27, null, 0);
        addPlaySequence(2, 3, true, new int[]{12, 13, 14, 15}, 0);
        addArrivalTrigger(2, units, 19, 17, 2, 3, true, 0);
        addArrivalTrigger(2, units, 19, 18, 2, 3, true, 0);
        addDefeatTrigger(2, units, 2, 4, 0);
        addDefeatTrigger(16, units, 2, 4, 0);
        addDefeatTrigger(17, units, 2, 4, 0);
        showDialog("/dialog/1/1_4.txt", 0);
        showActor(2, units, 0);
        showDialog("/dialog/1/1_10.txt", 0);
        beginBattle(31, 0, 0);
    }

    /**
     * Replays only the tile animation and dialog 1_4 from scene100.
     */
    private void scene101(Unit[] units) {
        showActor(7, units, 0);
        int[][] tiles = {{19, 17}, {19, 18}};
        for (int i = 0; i < 30; i++) {
            addTileAnimation(27, tiles, 0);
        }
        addTileAnimation(27, null, 0);
        showDialog("/dialog/1/1_4.txt", 0);
    }

    /**
     * Chapter 3 opening. Id 12 blinks ten times with delay 0, is hidden and placed at (6, 8), then
     * the battle against ids 12 to 15 and 20 is set up with eventId 2.
     */
    private void scene300(Unit[] units) {
        showActor(0, units, 0);
        showDialog("/dialog/3/3_0.txt", 0);
        showActor(18, units, 0);
        flashActor(18, units, true, 0);
        flashActor(12, units, true, 0);
        // Queues op 0 for id 18 with delay 10; the next call queues op 8 with action 2 and facing
        // 1.
        actorOp(18, units, 0, 0, 0, 10);
        actorOp(18, units, 8, 2, 1, 0);
        boolean visible = false;
        for (int i = 0; i < 10; i++) {
            flashActor(12, units, visible, 0);
            visible = !visible;
        }
        flashActor(12, units, false, 0);
        placeActor(12, units, -1, 6, 8, 0);
        actorOp(18, units, 0, 0, 0, 10);
        moveActor(0, units, 3, 4, 0);
        moveActor(2, units, 3, 3, 0);
        showActor(18, units, 0);
        actorOp(18, units, 0, 0, 1, 0);
        showDialog("/dialog/3/3_1.txt", 0);
        moveActor(18, units, 4, 6, 0);
        flashActor(12, units, true, 0);
        flashActor(13, units, true, 0);
        flashActor(14, units, true, 0);
        flashActor(15, units, true, 0);
        flashActor(20, units, true, 0);
        showActor(20, units, 0);
        showDialog("/dialog/3/3_2.txt", 0);
        showActor(0, units, 0);
        showDialog("/dialog/3/3_3.txt", 0);
        moveActor(0, units, 3, 6, 0);
        moveActor(2, units, 2, 6, 0);
        showDialog("/dialog/3/3_4.txt", 0);
        addPlaySequence(2, 3, true, new int[]{12, 13, 14, 15, 20}, 0);
        addDefeatTrigger(0, units, 2, 4, 0);
        addDefeatTrigger(2, units, 2, 4, 0);
        addDefeatTrigger(18, units, 2, 4, 0);
        beginBattle(31, 0, 0);
    }

    /**
     * Second battle of chapter 5. Allies are positioned, enemy ids 12 to 15 and 20 are placed on
     * row 4, and the four tiles (6..9, 38) are animated. Disabled arrival triggers for id 0 on
     * those tiles and defeat triggers are registered; mode 506 queues the same triggers.
     */
    private void scene503(Unit[] units) {
        moveActor(0, units, 8, 13, 0);
        moveActor(18, units, 9, 13, 0);
        moveActor(21, units, 8, 14, 0);
        moveActor(4, units, 9, 14, 0);
        moveActor(2, units, 8, 15, 0);
        moveActor(34, units, 9, 15, 0);
        showActor(5, units, 0);
        flashActor(5, units, true, 0);
        moveActor(5, units, 7, 13, 0);
        showDialog("/dialog/5/5_3.txt", 0);
        showActor(6, units, 0);
        placeActor(12, units, -1, 10, 4, 0);
        placeActor(13, units, -1, 9, 4, 0);
        placeActor(14, units, -1, 8, 4, 0);
        placeActor(15, units, -1, 7, 4, 0);
        placeActor(20, units, -1, 6, 4, 0);
        flashActor(29, units, true, 0);
        flashActor(30, units, true, 0);
        flashActor(31, units, true, 0);
        flashActor(32, units, true, 0);
        flashActor(33, units, true, 0);
        flashActor(12, units, true, 0);
        flashActor(13, units, true, 0);
        flashActor(14, units, true, 0);
        flashActor(15, units, true, 0);
        flashActor(20, units, true, 0);
        flashActor(6, units, true, 0);
        showDialog("/dialog/5/5_4.txt", 0);
        showActor(2, units, 0);
        showDialog("/dialog/5/5_5.txt", 0);
        showActor(19, units, 0);
        int[][] tiles = {{6, 38}, {7, 38}, {8, 38}, {9, 38}};
        for (int i = 0; i < 30; i++) {
            addTileAnimation(27, tiles, 0);
        }
        addTileAnimation(27, null, 0);
        showDialog("/dialog/5/win1.txt", 0);
        addArrivalTrigger(0, units, 6, 38, 6, 7, false, 0);
        addArrivalTrigger(0, units, 7, 38, 6, 7, false, 0);
        addArrivalTrigger(0, units, 8, 38, 6, 7, false, 0);
        addArrivalTrigger(0, units, 9, 38, 6, 7, false, 0);
        addDefeatTrigger(0, units, 6, 4, 0);
        addDefeatTrigger(2, units, 6, 4, 0);
        addDefeatTrigger(21, units, 6, 4, 0);
        addDefeatTrigger(4, units, 6, 4, 0);
        addDefeatTrigger(18, units, 6, 4, 0);
        addDefeatTrigger(34, units, 6, 4, 0);
        addDefeatTrigger(5, units, 6, 4, 0);
        beginBattle(31, 0, 0);
    }

    /**
     * Replays the tile animation and win1 dialog of scene503.
     */
    private void scene505(Unit[] units) {
        showActor(19, units, 0);
        int[][] tiles = {{6, 38}, {7, 38}, {8, 38}, {9, 38}};
        for (int i = 0; i < 30; i++) {
            addTileAnimation(27, tiles, 0);
        }
        addTileAnimation(27, null, 0);
        showDialog("/dialog/5/win1.txt", 0);
    }

    /**
     * Chapter 7 has no battle: id 6 enters, eight red flashes play, id 6 is moved away and hidden,
     * and chapter 8 is queued.
     */
    private void scene700(Unit[] units) {
        showActor(6, units, 0);
        flashActor(6, units, true, 0);
        moveActor(6, units, 3, 5, 0);
        showActor(1, units, 0);
        showDialog("/dialog/7/7_0.txt", 0);
        for (int i = 0; i < 8; i++) {
            flashScreen(20, 16711680, 0);
            flashScreen(20, -1, 1);
        }
        showDialog("/dialog/7/7_1.txt", 0);
        moveActor(6, units, 3, 28, 0);
        flashActor(6, units, false, 0);
        showActor(1, units, 0);
        showDialog("/dialog/7/7_2.txt", 0);
        nextChapter(23, 8, 0);
        endScene(26, 20);
    }

    /**
     * Chapter 9 close. After eight flashes with colour 16777215, ten hide/show rounds each swap
     * ids 43 and 44 for 16 and 17, all with delay 0, leaving 16 and 17 visible.
     */
    private void scene903(Unit[] units) {
        placeActor(43, units, -1, 6, 1, 0);
        placeActor(44, units, -1, 8, 1, 0);
        showActor(43, units, 0);
        showActor(44, units, 0);
        flashActor(43, units, true, 0);
        flashActor(44, units, true, 0);
        moveActor(0, units, 7, 2, 0);
        moveActor(2, units, 6, 2, 0);
        moveActor(42, units, 8, 2, 0);
        moveActor(18, units, 5, 2, 0);
        moveActor(21, units, 9, 2, 0);
        moveActor(4, units, 5, 3, 0);
        moveActor(34, units, 6, 3, 0);
        moveActor(5, units, 7, 3, 0);
        moveActor(3, units, 8, 3, 0);
        moveActor(37, units, 9, 3, 0);
        showActor(43, units, 0);
        showActor(44, units, 0);
        showDialog("/dialog/9/9_2.txt", 0);
        for (int i = 0; i < 8; i++) {
            flashScreen(20, 16777215, 0);
            flashScreen(20, -1, 1);
        }
        for (int i = 0; i < 10; i++) {
            flashActor(43, units, false, 0);
            flashActor(16, units, true, 0);
            flashActor(16, units, false, 0);
            flashActor(43, units, true, 0);
        }
        flashActor(43, units, false, 0);
        flashActor(16, units, true, 0);
        for (int i = 0; i < 10; i++) {
            flashActor(44, units, false, 0);
            flashActor(17, units, true, 0);
            flashActor(17, units, false, 0);
            flashActor(44, units, true, 0);
        }
        flashActor(44, units, false, 0);
        flashActor(17, units, true, 0);
        showDialog("/dialog/9/9_3.txt", 0);
        nextChapter(23, 10, 0);
        endScene(26, 20);
    }

    /**
     * Chapter 10 opening. Each of twelve enemy ids is focused, given effect_0 and blinked ten
     * times. Then twelve allies are shown, made visible and moved onto rows 24 to 27 before the
     * battle with eventId 2.
     */
    private void scene1000(Unit[] units) {
        showActor(1, units, 0);
        showDialog("/dialog/10/10_0.txt", 0);
        actorOp(1, units, 8, 2, 0, 0);
        actorOp(1, units, 0, 0, 0, 0);
        showActor(45, units, 0);
        // Each loadEffect appends one sprite pair, so this scene adds twelve effect_0 entries to
        // spriteRefs.
        loadEffect(45, units, "effect_0", 0);
        for (int i = 0; i < 10; i++) {
            flashActor(45, units, false, 0);
            flashActor(45, units, true, 0);
        }
        showActor(46, units, 0);
        loadEffect(46, units, "effect_0", 0);
        for (int i = 0; i < 10; i++) {
            flashActor(46, units, false, 0);
            flashActor(46, units, true, 0);
        }
        showActor(47, units, 0);
        loadEffect(47, units, "effect_0", 0);
        for (int i = 0; i < 10; i++) {
            flashActor(47, units, false, 0);
            flashActor(47, units, true, 0);
        }
        showActor(48, units, 0);
        loadEffect(48, units, "effect_0", 0);
        for (int i = 0; i < 10; i++) {
            flashActor(48, units, false, 0);
            flashActor(48, units, true, 0);
        }
        showActor(22, units, 0);
        loadEffect(22, units, "effect_0", 0);
        for (int i = 0; i < 10; i++) {
            flashActor(22, units, false, 0);
            flashActor(22, units, true, 0);
        }
        showActor(51, units, 0);
        loadEffect(51, units, "effect_0", 0);
        for (int i = 0; i < 10; i++) {
            flashActor(51, units, false, 0);
            flashActor(51, units, true, 0);
        }
        showActor(49, units, 0);
        loadEffect(49, units, "effect_0", 0);
        for (int i = 0; i < 10; i++) {
            flashActor(49, units, false, 0);
            flashActor(49, units, true, 0);
        }
        showActor(50, units, 0);
        loadEffect(50, units, "effect_0", 0);
        for (int i = 0; i < 10; i++) {
            flashActor(50, units, false, 0);
            flashActor(50, units, true, 0);
        }
        showActor(36, units, 0);
        loadEffect(36, units, "effect_0", 0);
        for (int i = 0; i < 10; i++) {
            flashActor(36, units, false, 0);
            flashActor(36, units, true, 0);
        }
        showActor(35, units, 0);
        loadEffect(35, units, "effect_0", 0);
        for (int i = 0; i < 10; i++) {
            flashActor(35, units, false, 0);
            flashActor(35, units, true, 0);
        }
        showActor(43, units, 0);
        loadEffect(43, units, "effect_0", 0);
        for (int i = 0; i < 10; i++) {
            flashActor(43, units, false, 0);
            flashActor(43, units, true, 0);
        }
        showActor(44, units, 0);
        loadEffect(44, units, "effect_0", 0);
        for (int i = 0; i < 10; i++) {
            flashActor(44, units, false, 0);
            flashActor(44, units, true, 0);
        }
        showActor(1, units, 0);
        showDialog("/dialog/10/10_1.txt", 0);
        flashActor(1, units, false, 0);
        showActor(0, units, 0);
        flashActor(0, units, true, 0);
        moveActor(0, units, 3, 24, 0);
        showActor(2, units, 0);
        flashActor(2, units, true, 0);
        moveActor(2, units, 4, 24, 0);
        showActor(18, units, 0);
        flashActor(18, units, true, 0);
        moveActor(18, units, 2, 24, 0);
        showActor(42, units, 0);
        flashActor(42, units, true, 0);
        moveActor(42, units, 5, 24, 0);
        showActor(21, units, 0);
        flashActor(21, units, true, 0);
        moveActor(21, units, 2, 25, 0);
        showActor(4, units, 0);
        flashActor(4, units, true, 0);
        moveActor(4, units, 3, 25, 0);
        showActor(34, units, 0);
        flashActor(34, units, true, 0);
        moveActor(34, units, 4, 25, 0);
        showActor(5, units, 0);
        flashActor(5, units, true, 0);
        moveActor(5, units, 5, 25, 0);
        showActor(3, units, 0);
        flashActor(3, units, true, 0);
        moveActor(3, units, 3, 26, 0);
        showActor(37, units, 0);
        flashActor(37, units, true, 0);
        moveActor(37, units, 4, 26, 0);
        showActor(16, units, 0);
        flashActor(16, units, true, 0);
        moveActor(16, units, 3, 27, 0);
        showActor(17, units, 0);
        flashActor(17, units, true, 0);
        moveActor(17, units, 4, 27, 0);
        showActor(0, units, 0);
        showDialog("/dialog/10/10_2.txt", 0);
        showActor(53, units, 0);
        showDialog("/dialog/10/10_3.txt", 0);
        addPlaySequence(2, 3, true, new int[]{45, 46, 47, 48, 22, 51, 49, 50, 36, 35, 43, 44}, 0);
        addDefeatTrigger(0, units, 2, 4, 0);
        addDefeatTrigger(2, units, 2, 4, 0);
        addDefeatTrigger(21, units, 2, 4, 0);
        addDefeatTrigger(4, units, 2, 4, 0);
        addDefeatTrigger(18, units, 2, 4, 0);
        addDefeatTrigger(34, units, 2, 4, 0);
        addDefeatTrigger(5, units, 2, 4, 0);
        addDefeatTrigger(3, units, 2, 4, 0);
        addDefeatTrigger(37, units, 2, 4, 0);
        addDefeatTrigger(42, units, 2, 4, 0);
        addDefeatTrigger(16, units, 2, 4, 0);
        addDefeatTrigger(17, units, 2, 4, 0);
        showDialog("/dialog/10/win0.txt", 0);
        beginBattle(31, 0, 0);
    }

    /**
     * Second battle of chapter 10. Allies line up on rows 11 and 12, id 53 appears, and the twelve
     * enemies are placed on rows 5 to 7 at x 2 to 5 and blinked. Every ally is then placed at (-1,
     * -1) before eight flashes and the battle with eventId 6.
     */
    private void scene1003(Unit[] units) {
        moveActor(0, units, 1, 11, 0);
        moveActor(2, units, 2, 11, 0);
        moveActor(18, units, 3, 11, 0);
        moveActor(42, units, 4, 11, 0);
        moveActor(21, units, 5, 11, 0);
        moveActor(4, units, 6, 11, 0);
        moveActor(34, units, 1, 12, 0);
        moveActor(5, units, 2, 12, 0);
        moveActor(3, units, 3, 12, 0);
        moveActor(37, units, 4, 12, 0);
        moveActor(16, units, 5, 12, 0);
        moveActor(17, units, 6, 12, 0);
        placeActor(53, units, -1, 3, 4, 0);
        flashActor(53, units, true, 0);
        showActor(53, units, 0);
        showDialog("/dialog/10/10_4.txt", 0);
        placeActor(45, units, -1, 2, 5, 0);
        showActor(45, units, 0);
        for (int i = 0; i < 10; i++) {
            flashActor(45, units, false, 0);
            flashActor(45, units, true, 0);
        }
        placeActor(46, units, -1, 3, 5, 0);
        showActor(46, units, 0);
        for (int i = 0; i < 10; i++) {
            flashActor(46, units, false, 0);
            flashActor(46, units, true, 0);
        }
        placeActor(47, units, -1, 4, 5, 0);
        showActor(47, units, 0);
        for (int i = 0; i < 10; i++) {
            flashActor(47, units, false, 0);
            flashActor(47, units, true, 0);
        }
        placeActor(48, units, -1, 5, 5, 0);
        showActor(48, units, 0);
        for (int i = 0; i < 10; i++) {
            flashActor(48, units, false, 0);
            flashActor(48, units, true, 0);
        }
        placeActor(22, units, -1, 2, 6, 0);
        showActor(22, units, 0);
        for (int i = 0; i < 10; i++) {
            flashActor(22, units, false, 0);
            flashActor(22, units, true, 0);
        }
        placeActor(51, units, -1, 3, 6, 0);
        showActor(51, units, 0);
        for (int i = 0; i < 10; i++) {
            flashActor(51, units, false, 0);
            flashActor(51, units, true, 0);
        }
        placeActor(49, units, -1, 4, 6, 0);
        showActor(49, units, 0);
        for (int i = 0; i < 10; i++) {
            flashActor(49, units, false, 0);
            flashActor(49, units, true, 0);
        }
        placeActor(50, units, -1, 5, 6, 0);
        showActor(50, units, 0);
        for (int i = 0; i < 10; i++) {
            flashActor(50, units, false, 0);
            flashActor(50, units, true, 0);
        }
        placeActor(36, units, -1, 2, 7, 0);
        showActor(36, units, 0);
        for (int i = 0; i < 10; i++) {
            flashActor(36, units, false, 0);
            flashActor(36, units, true, 0);
        }
        placeActor(35, units, -1, 3, 7, 0);
        showActor(35, units, 0);
        for (int i = 0; i < 10; i++) {
            flashActor(35, units, false, 0);
            flashActor(35, units, true, 0);
        }
        placeActor(43, units, -1, 4, 7, 0);
        showActor(43, units, 0);
        for (int i = 0; i < 10; i++) {
            flashActor(43, units, false, 0);
            flashActor(43, units, true, 0);
        }
        placeActor(44, units, -1, 5, 7, 0);
        showActor(44, units, 0);
        for (int i = 0; i < 10; i++) {
            flashActor(44, units, false, 0);
            flashActor(44, units, true, 0);
        }
        showActor(0, units, 0);
        showDialog("/dialog/10/10_5.txt", 0);
        showActor(42, units, 0);
        showDialog("/dialog/10/10_6.txt", 0);
        // All twelve ally ids are placed with x and y -1.
        placeActor(0, units, -1, -1, -1, 0);
        placeActor(18, units, -1, -1, -1, 0);
        placeActor(2, units, -1, -1, -1, 0);
        placeActor(21, units, -1, -1, -1, 0);
        placeActor(4, units, -1, -1, -1, 0);
        placeActor(34, units, -1, -1, -1, 0);
        placeActor(5, units, -1, -1, -1, 0);
        placeActor(3, units, -1, -1, -1, 0);
        placeActor(37, units, -1, -1, -1, 0);
        placeActor(42, units, -1, -1, -1, 0);
        placeActor(16, units, -1, -1, -1, 0);
        placeActor(17, units, -1, -1, -1, 0);
        for (int i = 0; i < 8; i++) {
            flashScreen(20, 16777215, 0);
            flashScreen(20, -1, 1);
        }
        addPlaySequence(6, 7, true, new int[]{45, 46, 47, 48, 22, 51, 49, 50, 36, 35, 43, 44}, 0);
        addDefeatTrigger(0, units, 6, 4, 0);
        addDefeatTrigger(2, units, 6, 4, 0);
        addDefeatTrigger(21, units, 6, 4, 0);
        addDefeatTrigger(4, units, 6, 4, 0);
        addDefeatTrigger(18, units, 6, 4, 0);
        addDefeatTrigger(34, units, 6, 4, 0);
        addDefeatTrigger(5, units, 6, 4, 0);
        addDefeatTrigger(3, units, 6, 4, 0);
        addDefeatTrigger(37, units, 6, 4, 0);
        addDefeatTrigger(42, units, 6, 4, 0);
        addDefeatTrigger(16, units, 6, 4, 0);
        addDefeatTrigger(17, units, 6, 4, 0);
        showDialog("/dialog/10/win0.txt", 0);
        beginBattle(31, 0, 0);
    }

    /**
     * Queues chapter 11's first-battle play sequence and defeat triggers again, as mode 1100 sets
     * them.
     */
    private void scene1102(Unit[] units) {
        addPlaySequence(2, 3, true, new int[]{45, 46, 47, 48, 22, 51, 49, 50, 36, 35, 43, 44, 12, 13, 14, 15, 20, 29, 30, 31, 32, 33},
                0);
        addDefeatTrigger(0, units, 2, 4, 0);
        addDefeatTrigger(2, units, 2, 4, 0);
        addDefeatTrigger(21, units, 2, 4, 0);
        addDefeatTrigger(4, units, 2, 4, 0);
        addDefeatTrigger(52, units, 2, 4, 0);
        addDefeatTrigger(34, units, 2, 4, 0);
        addDefeatTrigger(5, units, 2, 4, 0);
        addDefeatTrigger(3, units, 2, 4, 0);
        addDefeatTrigger(37, units, 2, 4, 0);
        addDefeatTrigger(42, units, 2, 4, 0);
        addDefeatTrigger(16, units, 2, 4, 0);
        addDefeatTrigger(17, units, 2, 4, 0);
    }

    /**
     * Second battle of chapter 11. Id 1 is placed at (15, 4) and hidden, id 54 is shown, the
     * allies move, and eight red flashes and ten blinks of 54 play. The play sequence holds only
     * id 54.
     */
    private void scene1103(Unit[] units) {
        placeActor(1, units, -1, 15, 4, 0);
        showActor(54, units, 0);
        flashActor(54, units, true, 0);
        flashActor(1, units, false, 0);
        moveActor(0, units, 13, 7, 0);
        moveActor(52, units, 14, 7, 0);
        moveActor(21, units, 15, 7, 0);
        moveActor(3, units, 16, 7, 0);
        moveActor(2, units, 13, 8, 0);
        moveActor(42, units, 14, 8, 0);
        moveActor(4, units, 15, 8, 0);
        moveActor(34, units, 16, 8, 0);
        moveActor(5, units, 13, 9, 0);
        moveActor(37, units, 14, 9, 0);
        moveActor(16, units, 15, 9, 0);
        moveActor(17, units, 16, 9, 0);
        showActor(54, units, 0);
        showDialog("/dialog/11/11_2.txt", 0);
        for (int i = 0; i < 8; i++) {
            flashScreen(20, 16711680, 0);
            flashScreen(20, -1, 1);
        }
        for (int i = 0; i < 10; i++) {
            flashActor(54, units, false, 0);
            flashActor(54, units, true, 0);
        }
        showActor(0, units, 0);
        showDialog("/dialog/11/11_3.txt", 0);
        addPlaySequence(6, 7, true, new int[]{54}, 0);
        addDefeatTrigger(0, units, 6, 4, 0);
        addDefeatTrigger(2, units, 6, 4, 0);
        addDefeatTrigger(21, units, 6, 4, 0);
        addDefeatTrigger(4, units, 6, 4, 0);
        addDefeatTrigger(52, units, 6, 4, 0);
        addDefeatTrigger(34, units, 6, 4, 0);
        addDefeatTrigger(5, units, 6, 4, 0);
        addDefeatTrigger(3, units, 6, 4, 0);
        addDefeatTrigger(37, units, 6, 4, 0);
        addDefeatTrigger(42, units, 6, 4, 0);
        addDefeatTrigger(16, units, 6, 4, 0);
        addDefeatTrigger(17, units, 6, 4, 0);
        showDialog("/dialog/11/win1.txt", 0);
        beginBattle(31, 0, 0);
    }

    /**
     * Shows only the 11/win0 dialog.
     */
    private void scene1105() {
        showDialog("/dialog/11/win0.txt", 0);
    }

    /**
     * Same triggers that scene1103 registers, without its cutscene.
     */
    private void scene1106(Unit[] units) {
        addPlaySequence(6, 7, true, new int[]{54}, 0);
        addDefeatTrigger(0, units, 6, 4, 0);
        addDefeatTrigger(2, units, 6, 4, 0);
        addDefeatTrigger(21, units, 6, 4, 0);
        addDefeatTrigger(4, units, 6, 4, 0);
        addDefeatTrigger(52, units, 6, 4, 0);
        addDefeatTrigger(34, units, 6, 4, 0);
        addDefeatTrigger(5, units, 6, 4, 0);
        addDefeatTrigger(3, units, 6, 4, 0);
        addDefeatTrigger(37, units, 6, 4, 0);
        addDefeatTrigger(42, units, 6, 4, 0);
        addDefeatTrigger(16, units, 6, 4, 0);
        addDefeatTrigger(17, units, 6, 4, 0);
    }

    /**
     * Chapter 11 close: id 54 is placed at (-1, -1), two dialogs run, then chapter 12 and endScene
     * are queued.
     */
    private void scene1107(Unit[] units) {
        placeActor(54, units, -1, -1, -1, 0);
        showActor(54, units, 0);
        showDialog("/dialog/11/11_4.txt", 0);
        showActor(0, units, 0);
        showDialog("/dialog/11/11_5.txt", 0);
        nextChapter(23, 12, 0);
        endScene(26, 20);
    }
}
