/*
 * Runs the game state for a square grid of slots: one hero, enemy units, walls and gems (statics),
 * projectiles, the magic tiles the hero casts from, and the black tiles drawn over the board
 * between levels. The controller calls update with elapsed time every frame, and calls moveHero
 * and castSpell when the player gives input. Those input methods arm two shared countdowns. While
 * blockTime is above zero, further input is ignored. When enemyTurnTimer runs out, every enemy
 * moves once. advanceLevel rebuilds all lists from the WaveManager layout for the current level. A
 * separate blackTileTimer animation hides the board before that rebuild and reveals it afterwards.
 */
package roguelike;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Map;

/**
 * Also serves as the MapManager passed to each enemy, so enemies can query slots, push units, hit
 * the hero and add projectiles through the public methods at the bottom.
 */
public class GameModel implements MapManager {

    /**
     * The single hero, kept across levels; only its position, lives, shield and charges are reset
     * per level.
     */
    private Hero hero;
    /**
     * Exit sprite, always placed in column 7; walking right into it starts the level transition.
     */
    private DSprite portal;
    /**
     * Enemies on the board; getElementAt searches this list before statics.
     */
    private ArrayList<Unit> units;
    /**
     * Walls and uncollected gems; cleared and refilled by advanceLevel.
     */
    private ArrayList<Element> statics;
    /**
     * Live projectiles from both sides; while any exist, the enemy turn is postponed.
     */
    private ArrayList<Projectile> projectiles;
    /**
     * Castable floor tiles, including Used tiles and tiles still playing their removal animation.
     */
    private ArrayList<MagicTile> tiles;
    /** All currently black tiles. */
    private ArrayList<int[]> blackTiles;
    /** Tiles not yet painted black while advancing to the next level. */
    private ArrayList<int[]> nonBlackTiles;
    /** All gems owned kept track of. */
    private ArrayList<Collectable> ownedGems;
    /** All slots in the map. */
    private ArrayList<float[]> allSlots;
    /** Slots around the border of the map. */
    private ArrayList<float[]> borderSlots;
    /** Inner slots in the map. */
    private ArrayList<float[]> innerSlots;

    private float blockTime;    // prevent player from acting when timer > 0
    /**
     * Counts down after a hero action; when it crosses zero the enemies take their turn.
     */
    private float enemyTurnTimer;
    /** Keep track of the time until the next update to blackTiles array. */
    private float blackTileTimer;

    /**
     * One-based index of the level in play; it is passed to WaveManager minus one. It can exceed
     * Global.numLevs once the last level is left.
     */
    private int currentLevel;
    /**
     * True while tiles are being painted black before the next level; it switches the
     * blackTileTimer branch in update.
     */
    private boolean advancingLevel;

    public GameModel() {

        WaveManager.getSharedManager().randomizeRun();

        hero = new Hero();
        portal = new DSprite(ColorManager.getSharedManager().getColorModel("Portal"));
        units = new ArrayList<Unit>();
        statics = new ArrayList<Element>();
        tiles = new ArrayList<MagicTile>();
        projectiles = new ArrayList<Projectile>();
        blackTiles = new ArrayList<int[]>();
        nonBlackTiles = new ArrayList<int[]>();
        ownedGems = new ArrayList<Collectable>();

        allSlots = new ArrayList<float[]>();
        borderSlots = new ArrayList<float[]>();
        innerSlots = new ArrayList<float[]>();
        for (int i = 0; i < Global.nWidth; ++i) {
            for (int j = 0; j < Global.nHeight; ++j) {
                allSlots.add(new float[]{i, j});
                // Border slots are those in column or row 0 or 7. Gems are placed only on these
                // slots, and walls only on the rest.
                if (i == 0 || i == 7 || j == 0 || j == 7)
                    borderSlots.add(new float[]{i, j});
                else
                    innerSlots.add(new float[]{i, j});
            }
        }

        currentLevel = 0;

        // start with all black tiles and reveal them gradually
        for (int i = 0; i < Global.nWidth; ++i) {
            for (int j = 0; j < Global.nHeight; ++j) {
                blackTiles.add(new int[]{i, j});
            }
        }
        // Arms the reveal animation: with advancingLevel false, update removes 8 random black
        // tiles every 0.05 of update time. The 64 starting tiles are therefore gone after 8 ticks.
        blackTileTimer = .05f;

        // Builds level 1, since currentLevel goes from 0 to 1.
        advanceLevel();
    }

    public void update(float dt) {

        if (blockTime > 0)
            blockTime -= dt;

        // enemies try to move
        if (enemyTurnTimer > 0) {
            enemyTurnTimer -= dt;
            if (enemyTurnTimer <= 0) {
                // Postponing by a tiny amount re-checks on the next update. Enemies therefore move
                // only once the projectile list is empty, so a fireball's hit lands before the
                // enemy turn.
                if (projectiles.size() > 0)
                    // wait for projectiles to finish their update first
                    enemyTurnTimer = 0.001f;
                else
                    moveEnemies();
            }
        }

        if (blackTileTimer > 0) {
            blackTileTimer -= dt;
            if (blackTileTimer <= 0) {
                // The same timer drives two phases. First it paints up to 8 tiles black per tick
                // until blackTiles holds 64. Then advanceLevel runs, advancingLevel clears, and
                // the re-armed timer falls into the reveal branch below. Once currentLevel passes
                // Global.numLevs, the timer is not re-armed and the board stays black.
                if (advancingLevel) {
                    for (int i = 0; i < 8; ++i) {
                        // move one tile back to black
                        if (nonBlackTiles.size() > 0) {
                            // Picks a random remaining tile, so the board darkens in random order.
                            int index = (int) Math.floor(Math.random() * nonBlackTiles.size());
                            int[] tile = nonBlackTiles.get(index);
                            blackTiles.add(tile);
                            nonBlackTiles.remove(index);
                        }
                    }
                    // all tiles are now black, so the level can be changed
                    if (blackTiles.size() >= 64) {
                        advancingLevel = false;
                        advanceLevel();
                    }
                    // keep going until all tiles are black
                    if (currentLevel <= Global.numLevs) {
                        // Re-arming also keeps blockTime equal to the tick, so input stays blocked
                        // for the whole painting phase.
                        blackTileTimer = .05f;
                        // block action until the last tile is painted black
                        blockTime = blackTileTimer;
                    }
                } else {
                    // Reveals 8 random slots per tick. Starting from 64 black tiles, exactly 8
                    // ticks empty the list.
                    for (int i = 0; i < 8; ++i) {
                        // remove black tile, reveal slot
                        int index = (int) Math.floor(Math.random() * blackTiles.size());
                        blackTiles.remove(index);
                    }
                    if (blackTiles.size() > 0) {
                        blackTileTimer = .05f;
                        // block action until the last tile disappears
                        blockTime = blackTileTimer;
                    }
                }
            }
        }

        // update animation before processing events
        hero.update(dt);

        Element elem = null;
        // While standing still, the hero's slot is used. During a dash or Quick Stance, the floor
        // of the animated position is used instead, so gems passed over mid-move are also picked
        // up.
        if (!hero.dashing && hero.quickIndex <= 0)
            elem = getElementAt(hero.getSlot()[0], hero.getSlot()[1]);
        else
            elem = getElementAt((float) Math.floor(hero.getPosition()[0]), (float) Math.floor(hero.getPosition()[1]));
        if (elem != null
                && elem.type == Element.ElementType.kTypeGem) {
            // grab the gem
            statics.remove(elem);

            // gemCatched runs before the gem is added to ownedGems, so inside it the owned count
            // excludes this gem.
            gemCatched(((Collectable) elem).tileType);

            ownedGems.add((Collectable) elem);
        }

        // Shared by the units, projectiles and tiles loops. Each list's removal loop also receives
        // the entries collected for earlier lists, but remove has no effect on objects the list
        // does not hold.
        ArrayList<Object> toRemove = new ArrayList<Object>();

        // update enemies
        for (Unit u : units) {
            u.update(dt);

            // hero dashing through enemies
            if (hero.dashing && Point.distance(u.getSlot()[0], u.getSlot()[1],
                                               hero.getPosition()[0], hero.getPosition()[1]) < .5) {
                // A dashing hero damages every unit whose slot is within half a slot of its
                // animated position, once per update while that holds.
                u.takeHit();
            }

            // Units that report removal count as kills and are dropped after the loop, so the
            // units list is not modified while it is iterated.
            if (u.shouldRemove()) {
                hero.killScore++;
                toRemove.add(u);
            }
        }
        // remove dead enemies
        for (Object u : toRemove) {
            units.remove(u);
        }

        for (Projectile p : projectiles) {
            p.update(dt);
            if (p.shouldRemove()) {
                toRemove.add(p);
                continue;
            }

            // Only active projectiles collide. While an enemy projectile is in flight, blockTime
            // is held at 0.05 every update, so input stays blocked until it ends.
            if (p.isActive()) {

                // enemy projectiles moving block input
                if (p.isFriendly() == false)
                    blockTime = .05f;

                // check collisions

                // exit on wall
                for (Element e : statics) {
                    // Hitting a wall fades the projectile out but does not skip the edge and hit
                    // checks below in the same update.
                    if (e.type == Element.ElementType.kTypeWall
                            && Point.distance(e.getSlot()[0], e.getSlot()[1],
                                              p.getPosition()[0], p.getPosition()[1]) < .5) {
                        p.fadeOut(false);
                    }
                }

                // exit on edge
                if (!isValidSlot(p.getPosition()[0], p.getPosition()[1])) {
                    // Leaving the 0..7 range ends the projectile without checking hits.
                    p.fadeOut(false);
                    continue;
                }

                // check hits from projectiles
                if (p.isFriendly()) {
                    // A friendly projectile hits every unit within half a slot, not just the first
                    // one.
                    for (Unit u : units) {
                        if (Point.distance(u.getSlot()[0], u.getSlot()[1],
                                           p.getPosition()[0], p.getPosition()[1]) < .5) {
                            u.takeHit();
                            p.fadeOut(true);
                        }
                    }
                }
                // not friendly -> projectile was fired by enemy
                // so hitting hero will hurt.
                else {
                    // Enemy shots are compared with the hero's slot, not its animated position.
                    if (Point.distance(hero.getSlot()[0], hero.getSlot()[1],
                                       p.getPosition()[0], p.getPosition()[1]) < .5) {
                        hitHero(p.getDirection());
                        p.fadeOut(true);
                    }
                }
            }
        }
        for (Object p : toRemove) {
            projectiles.remove(p);
        }

        // Tiles whose removal animation has finished are dropped here.
        for (MagicTile t : tiles) {
            t.update(dt);
            if (t.shouldRemove())
                toRemove.add(t);
        }
        for (Object t : toRemove) {
            tiles.remove(t);
        }
    }

    public void castSpell() {

        // Casting is ignored while an earlier action is still animating.
        if (blockTime > 0) return;

        MagicTile t = getTileAt(hero.getSlot()[0], hero.getSlot()[1]);
        // The tile under the hero must exist and not be Used. Every cast, including one that
        // toggles a flag back off, replaces the tile with a Used tile at the same slot.
        if (t == null || t.getType() == MagicTile.TileType.Used)
            return;

        tiles.remove(t);
        tiles.add(new MagicTile(MagicTile.TileType.Used, t.getSlot(), false));
        System.out.println("Tile = " + t.getType());

        // This local blockTime shadows the field. It holds the action lock for spells that pass
        // the turn, and is copied to the field only when shouldPassTurn stays true.
        boolean shouldPassTurn = true;
        float blockTime = .25f;
        switch (t.getType()) {

            // Shield, Freeze, Fireball, Dash and the three stances do not hand the turn to the
            // enemies. Fireball and Dash only arm a flag that moveHero consumes on the next
            // direction key.
            case Shield:
                shouldPassTurn = false;
                if (!hero.shield) {
                    hero.shield = true;
                }
                break;

            case Lightning:
                castLightning();
                blockTime = .4f;
                break;

            case Teleport:
                castTeleport();
                break;

            case Freeze:
                castFreeze();
                shouldPassTurn = false;
                break;

            case Fireball:
                // we just toggle the state here and exit,
                // the actual throw happens when the player presses a movement key
                hero.willThrow = !hero.willThrow;
                blockTime = 0;
                shouldPassTurn = false;
                break;

            case Dash:
                hero.willDash = !hero.willDash;
                blockTime = 0;
                shouldPassTurn = false;
                break;

            case QuickStance:
                hero.castQuickStance();
                shouldPassTurn = false;
                break;

            case OffensiveStance:
                hero.castOffensiveStance();
                shouldPassTurn = false;
                break;

            case DefensiveStance:
                hero.castDefensiveStance();
                shouldPassTurn = false;
                break;

            default:
                break;
        }

        if (shouldPassTurn) {
            // The enemy turn starts 0.1 before input unlocks. For example, Lightning gives
            // blockTime 0.4 and enemyTurnTimer 0.3, while Teleport gives 0.25 and 0.15.
            this.blockTime = blockTime;
            this.enemyTurnTimer = this.blockTime - .1f;
        }

        return;
    }

    public void moveHero(int dir) {

        // Input is resolved in priority order: a pending fireball, then a pending dash, then an
        // Offensive Stance tackle on an adjacent enemy, then a plain step.
        if (blockTime > 0)
            return;

        if (hero.willThrow) {
            castFireball(dir);
            hero.willThrow = false;
        } else if (hero.willDash) {
            // castDash sets hero.dashing only when there is at least one free slot ahead.
            castDash(dir);
            // clear the flag only when dash was cast,
            // otherwise a direction with a wall or the edge
            // at distance 1 would clear the flag and the dash fails.
            if (hero.dashing) {
                hero.willDash = false;
            }
        } else if (hero.offensiveIndex > 0
                && enemyInFront(dir) != null) {
            // Tackling uses a charge and damages the adjacent enemy without moving into its slot.
            // The enemies move after 0.16 and input unlocks after 0.32.
            hero.setDirection(dir);
            hero.consumeCharge();
            hero.tackle(dir);
            // tackling blocks enemies
            enemyTurnTimer = .16f;
            // reduce timer to go back to idle state
            blockTime = enemyTurnTimer + .16f;
            enemyInFront(dir).takeHit();
        } else {

            boolean canMove = true;

            // Plain step: the target slot must be on the board and not a wall. A unit or other
            // non-gem element in the way must be pushable, which canPushRow decides.
            float nextPosX = hero.getSlot()[0];
            float nextPosY = hero.getSlot()[1];

            float[] d = Global.getVectorFromDir(dir);
            nextPosX += d[0];
            nextPosY += d[1];

            // check bounds
            if (!isValidSlot(nextPosX, nextPosY))
                canMove = false;

            // check collisions
            Element e = getElementAt(nextPosX, nextPosY);
            if (e != null
                    && e.getType() != Element.ElementType.kTypeGem) {
                // gems are special, because they should be collectable without pushing
                if (e.type == Element.ElementType.kTypeWall)
                    canMove = false;
                else if (canPushRow(e.getSlot(), dir) == false)
                    canMove = false;
            }

            // Pushes any unit on the target slot along before the hero moves, so the hero and the
            // pushed units never share a slot.
            if (canMove) {

                hero.setDashing(false);

                elementMoving(hero.getSlot(), new float[]{nextPosX, nextPosY});

                hero.moveTo(nextPosX, nextPosY);

                // Quick Stance with stamina 2 spends one stamina and a charge, then steps again
                // through a recursive call that sees stamina 1. If that inner step moves, it
                // resets stamina to 2 and sets no timers. The enemy turn is then armed once, after
                // both steps.
                if (hero.quickIndex > 0) {                  // Quick Stance
                    if (hero.stamina > 1) {                 // double move
                        --hero.stamina;
                        hero.consumeCharge();
                        moveHero(dir);

                        // enemies move after 2nd step
                        enemyTurnTimer = .15f;
                        blockTime = enemyTurnTimer + .1f;
                    } else {                                // reset stamina
                        hero.stamina = 2;
                    }
                }
                else {
                    // let enemies take turn
                    enemyTurnTimer = .15f;
                    // reduce timer to go back to idle state
                    blockTime = enemyTurnTimer + .1f;
                }
            } else {
                // hero can't move forward. But if it collides with the portal,
                // he enters the next level.

                if (dir == Global.dirRight
                        && hero.getSlot()[0] == portal.getSlot()[0]
                        && hero.getSlot()[1] == portal.getSlot()[1]) {
                    // The portal is always in column 7, so a right move from its slot is off the
                    // board and lands here. The branch fills nonBlackTiles with all 64 slots and
                    // starts the painting phase in update.
                    setupBlackTiles();
                    advancingLevel = true;
                    blackTileTimer = .05f;
                    return;
                }
                // Can't double move -> breaks Quick Stance
                else if (hero.quickIndex > 0)
                    hero.stamina = 2;
            }
        }
    }

    /**
     * Every unit is cast to Enemy, so units must only ever hold Enemy instances.
     */
    private void moveEnemies() {
        for (Unit e : units)
            ((Enemy) e).move();
    }

    // Called when a gem is collected/walked over.
    private void gemCatched(MagicTile.TileType type) {

        // The first gem fills the room with Global.nMagicTiles tiles of its type. Each later gem
        // converts ceil(nMagicTiles / (owned + 1)) random tiles to its type. For example, with 12
        // tiles and two gems already owned, ceil(12/3) = 4 tiles change.
        SoundManager.getSharedManager().playSound("pick up.wav");

        // first gem: fill the room with tiles of this type
        if (ownedGems.size() == 0) {
            for (int i = 0; i < Global.nMagicTiles; ++i)
                tiles.add(new MagicTile(type, getRandomEmptySlot(), true));
            return;
        }

        // first, remove some tiles from the set
        ArrayList<MagicTile> removed = new ArrayList<MagicTile>();
        int nReplace = (int) Math.ceil((double) Global.nMagicTiles / (ownedGems.size() + 1));
        for (int i = 0; i < nReplace; ++i) {
            // Each chosen tile is taken out of the list at once, so no tile is chosen twice.
            int index = (int) Math.floor(Math.random() * tiles.size());
            removed.add(tiles.get(index));
            // start removal animation
            tiles.get(index).startRemoval();
            tiles.remove(index);
        }

        // second, keep the removed tiles for their animation and
        // put tiles of the new type in their slots
        for (MagicTile t : removed) {
            // The old tile goes back into the list to finish its removal animation, and a tile of
            // the new type takes the same slot.
            tiles.add(t);
            tiles.add(new MagicTile(type, t.getSlot(), true));
        }
    }

    private void castFireball(int nDir) {

        // create projectile
        Projectile fireball = new Projectile(nDir, Projectile.ProjectileType.Fireball, true);
        // The projectile starts at the hero's animated position. The loop below only measures how
        // far it will fly in order to time the enemy turn.
        fireball.setPosition(hero.getPosition());
        projectiles.add(fireball);

        hero.setDirection(nDir);

        float[] dir = Global.getVectorFromDir(nDir);
        boolean elemFound = false;
        boolean boundsReached = false;
        int i = 0;

        // i ends as the distance to the first wall or enemy, or to the first slot off the board.
        // For example, an enemy 3 slots away gives enemyTurnTimer 3 * 0.083 = 0.249 and blockTime
        // 0.409.
        do {
            ++i;
            float[] nextPos = new float[]{hero.getSlot()[0] + i * dir[0], hero.getSlot()[1] + i * dir[1]};
            Element e = getElementAt(nextPos[0], nextPos[1]);
            elemFound = (e != null
                         && (e.type == Element.ElementType.kTypeWall
                             || e.type == Element.ElementType.kTypeEnemy));
            boundsReached = !isValidSlot(nextPos[0], nextPos[1]);
        }
        while (!elemFound && !boundsReached);

        // start enemy turn when 1st projectile hits
        enemyTurnTimer = i * .083f;
        // reduce timer to go back to idle state
        blockTime = enemyTurnTimer + .16f;

        SoundManager.getSharedManager().playSound("fire throw.wav");
    }

    private void castLightning() {
        // For each direction index 0..3, a bolt goes on the adjacent slot along that direction and
        // on the slot offset by the sum of that direction's vector and the next one's ((i+1) % 4).
        // Slots off the board are skipped.
        for (int i = 0; i < 4; ++i) {
            float[] dir = Global.getVectorFromDir(i);
            float[] pos = new float[]{hero.getPosition()[0] + dir[0], hero.getPosition()[1] + dir[1]};
            if (isValidSlot(pos[0], pos[1])) {
                Projectile light = new Projectile(-1, Projectile.ProjectileType.Lightning, true);
                light.setPosition(pos);
                projectiles.add(light);
            }

            // The second bolt of each pass uses the combined offset of two consecutive direction
            // vectors.
            float[] nextDir = Global.getVectorFromDir((i + 1) % 4);
            pos = new float[]{hero.getPosition()[0] + dir[0] + nextDir[0], hero.getPosition()[1] + dir[1] + nextDir[1]};
            if (isValidSlot(pos[0], pos[1])) {
                Projectile light = new Projectile(-1, Projectile.ProjectileType.Lightning, true);
                light.setPosition(pos);
                projectiles.add(light);
            }
        }

        SoundManager.getSharedManager().playSound("spark.wav");
    }

    private void castTeleport() {
        // Candidates are Teleport tiles other than the one under the hero and not covered by any
        // unit or static. If there are none, nothing happens and no sound plays.
        ArrayList<MagicTile> tpTiles = new ArrayList<MagicTile>();
        for (MagicTile t : tiles) {
            if (t.getType() == MagicTile.TileType.Teleport
                && (hero.getSlot()[0] != t.getSlot()[0] || hero.getSlot()[1] != t.getSlot()[1])
                && getElementAt(t.getSlot()[0], t.getSlot()[1]) == null) {
                tpTiles.add(t);
            }
        }

        if (tpTiles.size() > 0) {

            SoundManager.getSharedManager().playSound("swap.wav");

            float[] pos = tpTiles.get((int) Math.floor(Math.random() * tpTiles.size())).getSlot();
            hero.teleportTo(pos);
        }
    }

    /**
     * Stuns every enemy currently on the board; moveEnemies still calls move on each one.
     */
    private void castFreeze() {
        for (Unit u : units)
            u.stun();
    }

    private void castDash(int nDir) {

        // Only walls and the board edge stop the scan; enemies are passed through and are hit by
        // update while dashing. i ends at the first blocked slot.
        float[] dir = Global.getVectorFromDir(nDir);
        boolean wallFound = false;
        boolean boundsReached = false;
        int i = 0;

        // get distance of wall when casting
        do {
            ++i;
            float[] nextPos = new float[]{hero.getSlot()[0] + i * dir[0], hero.getSlot()[1] + i * dir[1]};
            Element e = getElementAt(nextPos[0], nextPos[1]);
            wallFound = (e != null
                         && e.type == Element.ElementType.kTypeWall);
            boundsReached = !isValidSlot(nextPos[0], nextPos[1]);
        }
        while (!wallFound && !boundsReached);

        // can do shorter dash if there's a wall in the way

        if (i > 1) { // must be at least 1 step

            SoundManager.getSharedManager().playSound("dash.wav");

            // The hero stops one short of the blocked slot. For example, a wall 4 slots ahead
            // gives a 3-slot dash, with enemyTurnTimer max(0.255, 0.2) = 0.255 and blockTime
            // 0.435. When i is 1, nothing is set and willDash stays armed.
            hero.setNextPos(hero.getSlot()[0] + (i - 1) * dir[0], hero.getSlot()[1] + (i - 1) * dir[1]);
            hero.setDirection(nDir);
            // make animation move in one smooth motion
            hero.setDashing(true);
            // start enemy turn when dash is done
            enemyTurnTimer = Math.max(0.085f * (i - 1), .2f);
            // reduce timer to go back to idle state
            blockTime = enemyTurnTimer + .18f;
        }
    }

    private void advanceLevel() {

        ++currentLevel;

        // check if there is another level
        if (currentLevel > Global.numLevs) {
            // Past the last level, nothing is cleared or regenerated.
            return;
        }

        // All per-level lists are emptied before the hero is placed, so the empty-slot searches
        // below see only what this call adds.
        projectiles.clear();
        statics.clear();
        units.clear();
        tiles.clear();

        randomizeHeroAndPortal();

        // WaveManager levels are zero-based, while currentLevel starts at 1.
        Map<String, Integer> level = WaveManager.getSharedManager().getLevel(currentLevel - 1);

        // populate walls

        int n = level.get(WaveManager.objElementWall);
        for (int i = 0; i < n; ++i) {
            // The wall is added to statics before it is placed, so isMapConnected counts it. If
            // the wall would cut off part of the board, it is moved to another random inner slot
            // and checked again.
            Element e = new Wall();
            statics.add(e);

            // prevent generating a map with disconnected regions
            do {
                e.setPosition(getRandomEmptyInnerSlot());
            } while (!isMapConnected());
        }

        // populate units

        n = level.get(WaveManager.objEnemy1);
        for (int i = 0; i < n; ++i) {
            Enemy e = new EnemyBasic(this);
            // On level 1, basic enemies start in column 7, away from the hero in column 0. Later
            // levels use getRandomEmptySlotForEnemy.
            if (currentLevel <= 1) {
                ArrayList<float[]> slotSet = new ArrayList<float[]>();
                for (int k = 0; k < Global.nHeight; ++k)
                    slotSet.add(new float[]{7, k});
                e.teleportTo(getRandomEmptySlot(slotSet));
            } else {
                e.teleportTo(getRandomEmptySlotForEnemy());
            }
            units.add(e);
        }

        n = level.get(WaveManager.objEnemy2);
        for (int i = 0; i < n; ++i) {
            Enemy e = new EnemyQuick(this);
            e.teleportTo(getRandomEmptySlotForEnemy());
            units.add(e);
        }

        n = level.get(WaveManager.objEnemy3);
        for (int i = 0; i < n; ++i) {
            Enemy e = new EnemyRanged(this);
            e.teleportTo(getRandomEmptySlotForEnemy());
            units.add(e);
        }

        // add tiles

        int nTiles = 0;
        for (int i = 0; i < ownedGems.size(); ++i) {
            // split the number of tiles by each type
            n = (int) Math.ceil((double) (Global.nMagicTiles - nTiles) / (ownedGems.size() - i));
            // Spreads Global.nMagicTiles tiles over the owned gem types, giving each type
            // ceil(remaining / types left). For example, 10 tiles over 3 types gives 4, 3 and 3.
            for (int j = 0; j < n; ++j)
                tiles.add(new MagicTile(ownedGems.get(i).tileType,
                                        getRandomEmptySlot(), false));
            nTiles += n;
        }

        // populate new collectables

        n = level.get(WaveManager.objGemFireball);
        // A level puts at most one gem of each type on the board, even when the layout count is
        // above 1. Gems go on border slots, and since tiles are placed first, never on top of a
        // tile.
        if (n > 0) {
            Collectable c = new Collectable(MagicTile.TileType.Fireball);
            c.setPosition(getRandomEmptyBorderSlot());
            statics.add(c);
        }

        n = level.get(WaveManager.objGemOffensiveStance);
        if (n > 0) {
            Collectable c = new Collectable(MagicTile.TileType.OffensiveStance);
            c.setPosition(getRandomEmptyBorderSlot());
            statics.add(c);
        }

        n = level.get(WaveManager.objGemLightning);
        if (n > 0) {
            Collectable c = new Collectable(MagicTile.TileType.Lightning);
            c.setPosition(getRandomEmptyBorderSlot());
            statics.add(c);
        }

        n = level.get(WaveManager.objGemDefensiveStance);
        if (n > 0) {
            Collectable c = new Collectable(MagicTile.TileType.DefensiveStance);
            c.setPosition(getRandomEmptyBorderSlot());
            statics.add(c);
        }

        n = level.get(WaveManager.objGemShield);
        if (n > 0) {
            Collectable c = new Collectable(MagicTile.TileType.Shield);
            c.setPosition(getRandomEmptyBorderSlot());
            statics.add(c);
        }

        n = level.get(WaveManager.objGemTeleport);
        if (n > 0) {
            Collectable c = new Collectable(MagicTile.TileType.Teleport);
            c.setPosition(getRandomEmptyBorderSlot());
            statics.add(c);
        }

        n = level.get(WaveManager.objGemQuickStance);
        if (n > 0) {
            Collectable c = new Collectable(MagicTile.TileType.QuickStance);
            c.setPosition(getRandomEmptyBorderSlot());
            statics.add(c);
        }

        n = level.get(WaveManager.objGemFreeze);
        if (n > 0) {
            Collectable c = new Collectable(MagicTile.TileType.Freeze);
            c.setPosition(getRandomEmptyBorderSlot());
            statics.add(c);
        }

        n = level.get(WaveManager.objGemDash);
        if (n > 0) {
            Collectable c = new Collectable(MagicTile.TileType.Dash);
            c.setPosition(getRandomEmptyBorderSlot());
            statics.add(c);
        }
    }

    private void randomizeHeroAndPortal() {

        // The hero starts in column 0 on a random row. The portal goes in column 7 on a row from 1
        // to 6.
        hero.teleportTo(new float[]{0, (float) Math.floor(Math.random() * Global.nHeight)});
        hero.setDirection(Global.dirDown);

        // Every new level, including the first, grants one extra life.
        hero.lives += 1;
        hero.shield = false;

        hero.consumeAllCharges();
        if (hero.quickIndex > 0)
            hero.stamina = 2;

        portal.setPosition(new float[]{7, 1 + (float) Math.floor(Math.random() * 6)});
    }

    /**
     * Works on a shallow clone, so the shared slot lists are not changed. A slot is excluded when
     * it holds a unit or static, the hero, a tile or the portal. If every slot is excluded, get is
     * called on an empty list and throws IndexOutOfBoundsException.
     */
    private float[] getRandomEmptySlot(ArrayList<float[]> slotSet) {
        ArrayList<float[]> allSlots = (ArrayList<float[]>) slotSet.clone();
        ArrayList<float[]> toRemove = new ArrayList<float[]>();
        for (float[] slot : allSlots) {
            if (getElementAt(slot[0], slot[1]) != null)
                toRemove.add(slot);
            else if (hero.getSlot()[0] == slot[0] && hero.getSlot()[1] == slot[1])
                toRemove.add(slot);

            // A slot can be collected more than once. The extra removals find nothing and change
            // nothing.
            if (getTileAt(slot[0], slot[1]) != null)
                toRemove.add(slot);

            if (portal.getSlot()[0] == slot[0] && portal.getSlot()[1] == slot[1])
                toRemove.add(slot);
        }
        for (float[] slot : toRemove) {
            allSlots.remove(slot);
        }
        return allSlots.get((int) Math.floor(Math.random() * allSlots.size()));
    }

    private float[] getRandomEmptySlot() {
        return getRandomEmptySlot(allSlots);
    }

    /**
     * A slot qualifies when it is more than 3.5 away from the hero on either axis. For example,
     * with the hero at (0,3), all of columns 4..7 qualify, and so does row 7 in any column.
     */
    private float[] getRandomEmptySlotForEnemy() {

        // only slots more than 3.5 slots away from the hero on either axis
        ArrayList<float[]> slots = new ArrayList<float[]>();
        System.out.println("#all slots = " + allSlots.size());
        for (float[] p : allSlots) {
            if (Math.abs(hero.getSlot()[0] - p[0]) > 3.5f
                || Math.abs(hero.getSlot()[1] - p[1]) > 3.5f) {
                slots.add(new float[]{p[0], p[1]});
            }
        }
        System.out.println("#enem slots = " + slots.size());
        return getRandomEmptySlot(slots);
    }

    private float[] getRandomEmptyBorderSlot() {
        return getRandomEmptySlot(borderSlots);
    }

    private float[] getRandomEmptyInnerSlot() {
        return getRandomEmptySlot(innerSlots);
    }

    /**
     * Exact float comparison against each element's slot. Units are checked before statics, so an
     * enemy is returned over a static on the same slot. The hero is never returned.
     */
    public Element getElementAt(float x, float y) {
        for (Element e : units)
            if (e.getSlot()[0] == x && e.getSlot()[1] == y)
                return e;
        for (Element e : statics)
            if (e.getSlot()[0] == x && e.getSlot()[1] == y)
                return e;
        return null;
    }

    /**
     * Bounds are inclusive 0..7 and accept fractional positions, which is why it also works for
     * projectile positions.
     */
    private boolean isValidSlot(float x, float y) {
        return (x >= 0 && x <= 7 && y >= 0 && y <= 7);
    }

    /**
     * Walks outward from the slot beyond fromPos. It returns true at the first slot that holds no
     * unit, no non-gem static and not the hero. It returns false at a wall or the board edge.
     */
    private boolean canPushRow(float[] fromPos, int nDir) {

        float[] dir = Global.getVectorFromDir(nDir);
        // fromPos is advanced in place, so the caller's array changes.
        fromPos[0] += dir[0];
        fromPos[1] += dir[1];
        boolean elementFound = false;

        // Example: pushing right an enemy at (3,2), with another enemy at (4,2) and nothing at
        // (5,2), returns true when it reaches (5,2).
        while (fromPos[0] >= 0 && fromPos[0] < Global.nWidth
                && fromPos[1] >= 0 && fromPos[1] < Global.nHeight) {

            elementFound = false;
            for (Unit e : units) {
                if (e.getSlot()[0] == fromPos[0] && e.getSlot()[1] == fromPos[1])
                    elementFound = true;
            }

            for (Element e : statics) {
                if (e.getSlot()[0] == fromPos[0] && e.getSlot()[1] == fromPos[1]) {
                    if (e.getType() == Element.ElementType.kTypeWall)
                        return false;
                    if (e.getType() != Element.ElementType.kTypeGem)
                        elementFound = true;
                }
            }

            if (hero.getSlot()[0] == fromPos[0] && hero.getSlot()[1] == fromPos[1])
                elementFound = true;

            if (elementFound == false)
                return true;

            fromPos[0] += dir[0];
            fromPos[1] += dir[1];
        }

        return false;
    }

    /**
     * Returns the first matching tile in list order. While a replaced tile is still animating, two
     * tiles share the slot.
     */
    private MagicTile getTileAt(float x, float y) {
        for (MagicTile t : tiles)
            if (t.getSlot()[0] == x && t.getSlot()[1] == y)
                return t;
        return null;
    }

    /**
     * Appends all 64 slots. This relies on nonBlackTiles being empty, which holds because the
     * painting phase moves every entry to blackTiles.
     */
    private void setupBlackTiles() {
        for (int i = 0; i < Global.nWidth; ++i) {
            for (int j = 0; j < Global.nHeight; ++j) {
                nonBlackTiles.add(new int[]{i, j});
            }
        }
    }

    /**
     * Looks only at the one slot next to the hero in that direction.
     */
    private Enemy enemyInFront(int nDir) {

        float[] dir = Global.getVectorFromDir(nDir);
        float[] nextPos = new float[]{hero.getSlot()[0] + dir[0], hero.getSlot()[1] + dir[1]};
        Element e = getElementAt(nextPos[0], nextPos[1]);
        if (e != null
            && e.type == Element.ElementType.kTypeEnemy)
            return (Enemy) e;

        return null;
    }

    /**
     * Breadth-first flood from the hero's slot through slots with no unit or static. It fails if
     * any non-wall slot was not reached. When advanceLevel calls it, units is empty and statics
     * holds only walls.
     */
    private boolean isMapConnected() {

        ArrayList<int[]> openNodes = new ArrayList<int[]>();
        openNodes.add(new int[]{(int) hero.getSlot()[0], (int) hero.getSlot()[1]});
        ArrayList<int[]> toAdd = new ArrayList<int[]>();

        boolean[][] map = new boolean[Global.nWidth][Global.nHeight];
        for (int i = 0; i < Global.nWidth; ++i) {
            for (int j = 0; j < Global.nHeight; ++j)
                map[i][j] = false;
        }

        // try to reach every slot in the map starting from the hero slot,
        // and stopping when there are no more open nodes to visit,
        // then see if any non-wall slots were missed. If so, that means
        // the map is not fully connected.

        while (openNodes.size() > 0) {
            // A slot may be queued twice in one wave. Revisiting only sets the same flag again, so
            // the result is unchanged.
            for (int[] p : openNodes) {

                map[p[0]][p[1]] = true;

                // add new open nodes around
                int i = p[0];
                int j = p[1] + 1;
                // getElementAt is safe with out-of-range coordinates because it only compares
                // values. The bounds test comes before the array access, so the array is never
                // read out of range.
                Element elem = getElementAt(i, j);
                if (j < Global.nHeight && map[i][j] == false && elem == null)
                    toAdd.add(new int[]{i, j});
                i = p[0];
                j = p[1] - 1;
                elem = getElementAt(i, j);
                if (j >= 0 && map[i][j] == false && elem == null)
                    toAdd.add(new int[]{i, j});
                i = p[0] + 1;
                j = p[1];
                elem = getElementAt(i, j);
                if (i < Global.nWidth && map[i][j] == false && elem == null)
                    toAdd.add(new int[]{i, j});
                i = p[0] - 1;
                j = p[1];
                elem = getElementAt(i, j);
                if (i >= 0 && map[i][j] == false && elem == null)
                    toAdd.add(new int[]{i, j});
            }
            openNodes.clear();
            for (int[] p : toAdd)
                openNodes.add(p);
            toAdd.clear();
        }

        for (int i = 0; i < Global.nWidth; ++i) {
            for (int j = 0; j < Global.nHeight; ++j) {
                Element elem = getElementAt(i, j);
                if (map[i][j] == false
                    && (elem == null
                        || elem.type != Element.ElementType.kTypeWall)) {

                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Order of precedence: tile first, then a gem, then the portal. Any other slot gives null.
     */
    public String getDescriptionAt(float x, float y) {
        MagicTile t = getTileAt(x, y);
        if (t != null) {
            return t.getDescription();
        } else {
            Element e = getElementAt(x, y);
            if (e != null
                && e.type == Element.ElementType.kTypeGem) {
                return e.getDescription();
            }

            if (portal.getSlot()[0] == x && portal.getSlot()[1] == y) {
                return "Go to next room";
            }
        }
        return null;
    }

    /*** Method(s) for the Controller ***/

    public ArrayList<DSprite> getSprites() {
        // order from back to front

        ArrayList<DSprite> sprites = new ArrayList<DSprite>();

        // The sprites are listed back to front, so the hero draws over units and projectiles draw
        // over everything.
        sprites.add(portal);
        sprites.addAll(statics);
        sprites.addAll(units);
        sprites.add(hero);
        sprites.addAll(projectiles);

        return sprites;
    }

    /**
     * These getters return the live lists, so changes made by the caller affect the model.
     */
    public ArrayList<MagicTile> getTiles() {
        return tiles;
    }

    public ArrayList<Collectable> getOwnedGems() {
        return ownedGems;
    }

    public ArrayList<int[]> getBlackTiles() {
        return blackTiles;
    }

    public int getLevel() {
        return currentLevel;
    }

    /*** Methods for MapManager ***/

    public Hero getHero() {
        return hero;
    }

    /**
     * Only walls and enemies block a slot. Gems, the portal and the hero's own slot count as
     * available.
     */
    public boolean isSlotAvailable(float x, float y) {
        Element e = getElementAt(x, y);
        if (e != null
            && (e.type == Element.ElementType.kTypeWall
                || e.type == Element.ElementType.kTypeEnemy)) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Pushes any unit on toPos one more slot in the same direction, recursing first so the far end
     * of a chain moves before the near end. For example, a move from (2,2) to (3,2) moves a unit
     * at (4,2) to (5,2) before moving the unit at (3,2) to (4,2). Walls are not checked here;
     * canPushRow does that beforehand.
     */
    public void elementMoving(float[] fromPos, float[] toPos) {

        float[] dir = new float[]{toPos[0] - fromPos[0], toPos[1] - fromPos[1]};

        // push every unit on the toPos further in the same direction
        for (Unit e : units) {
            if (e.getSlot()[0] == toPos[0] && e.getSlot()[1] == toPos[1]) {

                float[] prev = e.getSlot();
                float[] next = new float[]{prev[0] + dir[0], prev[1] + dir[1]};
                elementMoving(prev, next);
                e.moveTo(next);
            }
        }
    }

    /**
     * Defensive Stance absorbs the hit by spending a charge, with no sound. A shield absorbs the
     * next hit and breaks. Otherwise one life is lost, and lives never go below 0.
     */
    public void hitHero(int dir) {
        if (hero.defensiveIndex > 0) {
            hero.consumeCharge();
            return;
        }

        if (hero.shield) {
            hero.shield = false;
        } else {
            hero.lives = Math.max(0, hero.lives - 1);
        }

        SoundManager.getSharedManager().playSound("hit.wav");
    }

    /**
     * Lets callers outside this class add shots, which update then moves and collides like the
     * hero's.
     */
    public void addProjectile(Projectile p) {
        projectiles.add(p);
    }
}
