/*
 * Exercises GameModel's turn rules through its public calls. Each test starts a fresh run and
 * rearranges the room by teleporting units or setting positions. It then moves or casts and runs
 * 20 updates before checking slots, lives and tiles. The placement helpers move sprites of one
 * kind in the order the model lists them, so a random layout becomes a fixed one. The room 1 and
 * room 4 arrangements box enemies and gems away, leaving only the pieces under test free to act.
 */
package roguelike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import roguelike.MagicTile.TileType;

public class GameModelTest {
	private GameModel model;
	private Hero hero;

	@BeforeClass
	public static void loadSounds() {
		// Loaded once for the class, before any move or hit plays a sound.
		SoundManager.getSharedManager().preloadSounds();
	}

	@Before
	public void startRun() {
		model = new GameModel();
		hero = model.getHero();
	}

	private static float[] at(float x, float y) { return new float[] {x, y}; }

	private void tick(int n) {
		// 20 ticks of 0.05 make one second of model time, which the tests allow for each move or
		// cast.
		for (int i = 0; i < n; i++) model.update(0.05f);
	}

	private <T> ArrayList<T> all(Class<T> kind) {
		ArrayList<T> found = new ArrayList<T>();
		for (DSprite s : model.getSprites())
			if (kind.isInstance(s)) found.add(kind.cast(s));
		return found;
	}

	// Moves the room's elements of one kind to the given slots, in the order the model holds them
	private void place(Class<? extends DSprite> kind, float[]... slots) {
		// Units go through teleportTo and other sprites through setPosition. Passing more slots
		// than there are elements of that kind throws IndexOutOfBoundsException.
		ArrayList<? extends DSprite> elements = all(kind);
		for (int i = 0; i < slots.length; i++) {
			if (elements.get(i) instanceof Unit) ((Unit) elements.get(i)).teleportTo(slots[i]);
			else elements.get(i).setPosition(slots[i]);
		}
	}

	private void assertSlot(float x, float y, DSprite s) {
		// Slots are whole numbers, so they are compared exactly.
		assertEquals(x, s.getSlot()[0], 0);
		assertEquals(y, s.getSlot()[1], 0);
	}

	private void move(int dir) {
		model.moveHero(dir);
		tick(20);
	}

	// Puts a tile under the hero, ahead of any tile cast there before, and casts it
	private void cast(TileType type) {
		model.getTiles().add(0, new MagicTile(type, hero.getSlot(), false));
		model.castSpell();
		tick(20);
	}

	/**
	 * The tests expect the portal to be the first sprite in every room.
	 */
	private DSprite portal() { return model.getSprites().get(0); }

	private void nextRoom() {
		// Stepping right off the portal's slot leaves the room. The 20 ticks in move cover the 16
		// that the portal test shows for the blackout, room switch and reveal.
		hero.teleportTo(portal().getSlot());
		move(Global.dirRight);
	}

	// Room 1 with the walls along the bottom, the gems beside them and the enemy boxed into the
	// corner, and the hero at (3, 3)
	private EnemyBasic arrangeRoom() {
		// Lets the opening reveal finish, which takes 8 ticks, before the layout is changed.
		tick(20);
		place(Wall.class, at(0, 7), at(1, 7), at(2, 7), at(6, 7), at(7, 6));
		place(Collectable.class, at(3, 7), at(4, 7));
		place(EnemyBasic.class, at(7, 7));
		hero.teleportTo(at(3, 3));
		return all(EnemyBasic.class).get(0);
	}

	@Test
	public void aRunStartsInRoomOneRevealedFromBlack() {
		assertEquals(1, model.getLevel());
		assertEquals(0, hero.getSlot()[0], 0);
		assertEquals(7, portal().getSlot()[0], 0);
		assertEquals(5, all(Wall.class).size());
		assertEquals(1, all(Enemy.class).size());
		assertEquals(2, all(Collectable.class).size());
		assertEquals(3, hero.lives);
		// 64 black tiles cover the 8x8 board; 8 ticks later all are gone.
		assertEquals(64, model.getBlackTiles().size());
		tick(8);
		assertEquals(0, model.getBlackTiles().size());
	}

	@Test
	public void theHeroMovesASlotAKeyUntilAWallOrTheEdge() {
		// The hero moves up from (3,3) to (3,2), is blocked by a wall at (4,2), then cannot go
		// above row 0.
		arrangeRoom();
		move(Global.dirUp);
		assertSlot(3, 2, hero);
		all(Wall.class).get(0).setPosition(at(4, 2));
		move(Global.dirRight);
		assertSlot(3, 2, hero);
		hero.teleportTo(at(3, 0));
		move(Global.dirUp);
		assertSlot(3, 0, hero);
	}

	@Test
	public void anEnemyInTheWayIsPushedAndThenTakesItsTurn() {
		// The enemy at (4,3) is pushed to (5,3) and the hero takes its slot.
		EnemyBasic enemy = arrangeRoom();
		enemy.teleportTo(at(4, 3));
		move(Global.dirRight);
		assertSlot(4, 3, hero);
		assertSlot(5, 3, enemy);
		// Next to the hero on its turn, the enemy hits it
		assertEquals(2, hero.lives);
	}

	@Test
	public void aRowThatMeetsAWallOrTheEdgeCannotBePushed() {
		// First a wall at (5,3) stops the push. Then the enemy at (7,2) sits on the right edge,
		// x=7, and cannot be pushed.
		EnemyBasic enemy = arrangeRoom();
		enemy.teleportTo(at(4, 3));
		all(Wall.class).get(0).setPosition(at(5, 3));
		move(Global.dirRight);
		assertSlot(3, 3, hero);
		assertSlot(4, 3, enemy);
		hero.teleportTo(at(6, 2));
		enemy.teleportTo(at(7, 2));
		move(Global.dirRight);
		assertSlot(6, 2, hero);
		assertSlot(7, 2, enemy);
	}

	@Test
	public void aBasicEnemyStepsTowardTheHeroAndHitsItWhenNextToIt() {
		// The hero moves down to (3,2) and the enemy steps from (6,2) to (5,2). The hero then
		// moves to (4,2), next to it, so the enemy stays and hits: 3 lives become 2.
		EnemyBasic enemy = arrangeRoom();
		hero.teleportTo(at(3, 1));
		enemy.teleportTo(at(6, 2));
		move(Global.dirDown);
		assertSlot(5, 2, enemy);
		assertEquals(3, hero.lives);
		move(Global.dirRight);
		assertSlot(5, 2, enemy);
		assertEquals(2, hero.lives);
	}

	@Test
	public void anEnemyFindsItsWayAroundAWall() {
		// With the hero at (3,3), the wall at (4,3) blocks the enemy's straight path from (5,3),
		// so it steps up to (5,2) instead.
		EnemyBasic enemy = arrangeRoom();
		hero.teleportTo(at(3, 2));
		all(Wall.class).get(0).setPosition(at(4, 3));
		enemy.teleportTo(at(5, 3));
		move(Global.dirDown);
		assertSlot(5, 2, enemy);
		// Walled into the corner with a free slot beside it but no way to the hero, it stands still
		all(Wall.class).get(0).setPosition(at(6, 6));
		all(Wall.class).get(4).setPosition(at(7, 5));
		enemy.teleportTo(at(7, 7));
		move(Global.dirDown);
		assertSlot(7, 7, enemy);
	}

	// Room 4 holds four basic enemies, one quick and one ranged: the basic ones are walled into
	// the corner, the gems and the fifth wall put aside
	private void arrangeRoomFour(float[] quick, float[] ranged) {
		tick(20);
		nextRoom();
		nextRoom();
		nextRoom();
		assertEquals(4, model.getLevel());
		place(Wall.class, at(5, 6), at(6, 5), at(5, 7), at(7, 5), at(0, 6));
		place(EnemyBasic.class, at(6, 6), at(6, 7), at(7, 6), at(7, 7));
		place(Collectable.class, at(0, 7), at(1, 7));
		place(EnemyQuick.class, quick);
		place(EnemyRanged.class, ranged);
	}

	@Test
	public void aQuickEnemySleepsUntilTheHeroIsInLineThenMovesTwoSlots() {
		// While the wall at (0,2) stands between the hero at (0,0) and the quick enemy at (0,4),
		// it stays put. Once the wall is moved, the hero comes back into line and the enemy still
		// waits that turn. On the next turn it moves, ending two slots from (0,4) in some
		// direction.
		arrangeRoomFour(at(0, 4), at(4, 7));
		EnemyQuick quick = all(EnemyQuick.class).get(0);
		Wall wall = all(Wall.class).get(4);
		wall.setPosition(at(0, 2));
		hero.teleportTo(at(1, 0));
		move(Global.dirLeft);
		assertSlot(0, 4, quick);
		wall.setPosition(at(3, 3));
		move(Global.dirRight);
		move(Global.dirLeft);
		assertSlot(0, 4, quick);
		move(Global.dirRight);
		assertEquals(2, Math.abs(quick.getSlot()[0]) + Math.abs(4 - quick.getSlot()[1]), 0);
	}

	@Test
	public void aRangedEnemyInLineShootsAnArrowThatCostsALife() {
		// The hero moves down to (2,2), in the ranged enemy's row (5,2). The enemy stays where it
		// is and the arrow takes one life within the move's ticks.
		arrangeRoomFour(at(4, 4), at(5, 2));
		hero.teleportTo(at(2, 1));
		int lives = hero.lives;
		move(Global.dirDown);
		assertSlot(5, 2, all(EnemyRanged.class).get(0));
		assertEquals(lives - 1, hero.lives);
	}

	private int tilesOf(TileType type) {
		int n = 0;
		for (MagicTile t : model.getTiles())
			if (t.getType() == type) n++;
		return n;
	}

	@Test
	public void gemsFillTheRoomWithTilesAndComeBackInTheNextRoom() {
		arrangeRoom();
		TileType first = all(Collectable.class).get(0).tileType, second = all(Collectable.class).get(1).tileType;
		hero.teleportTo(at(3, 6));
		move(Global.dirDown);
		assertEquals(1, all(Collectable.class).size());
		assertEquals(16, tilesOf(first));
		move(Global.dirRight);
		assertEquals(2, model.getOwnedGems().size());
		assertEquals(8, tilesOf(first));
		assertEquals(8, tilesOf(second));
		nextRoom();
		assertEquals(2, model.getLevel());
		assertEquals(16, model.getTiles().size());
		assertEquals(8, tilesOf(first));
		assertEquals(8, tilesOf(second));
	}

	@Test
	public void shieldTeleportAndLightningLeaveAUsedTiles() {
		// One Used tile is expected per cast. Shield sets the flag, and Teleport moves the hero to
		// the Teleport tile at (6,1). Lightning kills the enemy at (7,2), diagonal to the hero,
		// and scores one kill.
		EnemyBasic enemy = arrangeRoom();
		cast(TileType.Shield);
		assertTrue(hero.shield);
		assertEquals(TileType.Used, model.getTiles().get(0).getType());
		model.getTiles().add(new MagicTile(TileType.Teleport, at(6, 1), false));
		cast(TileType.Teleport);
		assertSlot(6, 1, hero);
		enemy.teleportTo(at(7, 2));
		cast(TileType.Lightning);
		assertEquals(0, all(Enemy.class).size());
		assertEquals(1, hero.killScore);
		assertEquals(3, tilesOf(TileType.Used));
	}

	@Test
	public void frozenEnemiesSkipFourTurns() {
		// Four moves up and down pass while the enemy stays at (6,3). On the fifth it steps toward
		// the hero at (3,2), to (5,3).
		EnemyBasic enemy = arrangeRoom();
		enemy.teleportTo(at(6, 3));
		cast(TileType.Freeze);
		for (int turn = 0; turn < 4; turn++) move(turn % 2 == 0 ? Global.dirUp : Global.dirDown);
		assertSlot(6, 3, enemy);
		move(Global.dirUp);
		assertSlot(5, 3, enemy);
	}

	@Test
	public void fireballAndDashGoInTheDirectionPressedNext() {
		EnemyBasic enemy = arrangeRoom();
		enemy.teleportTo(at(6, 3));
		cast(TileType.Fireball);
		assertSlot(3, 3, hero);
		move(Global.dirRight);
		assertEquals(0, all(Enemy.class).size());

		all(Wall.class).get(0).setPosition(at(3, 0));
		cast(TileType.Dash);
		move(Global.dirUp);
		assertSlot(3, 1, hero);
	}

	@Test
	public void stancesTackleBlockOrDoubleTheMove() {
		// Quick stance moves two slots, (3,3) to (3,1). Defensive stance absorbs the enemy's hit
		// after the hero steps next to it. Offensive stance kills the enemy at (5,1) while the
		// hero stays at (4,1). The charge count drops by one each time.
		EnemyBasic enemy = arrangeRoom();
		cast(TileType.QuickStance);
		move(Global.dirUp);
		assertSlot(3, 1, hero);
		assertEquals(3, hero.getCharges());

		enemy.teleportTo(at(5, 1));
		cast(TileType.DefensiveStance);
		move(Global.dirRight);
		assertEquals(3, hero.lives);
		assertEquals(2, hero.getCharges());

		cast(TileType.OffensiveStance);
		move(Global.dirRight);
		assertSlot(4, 1, hero);
		assertEquals(0, all(Enemy.class).size());
		assertEquals(1, hero.getCharges());
	}

	@Test
	public void aUsedTileOrNoTileCastsNothing() {
		// The enemy at (6,3) does not move, so casting with no tile, or with a Used tile, gives
		// the enemies no turn. Only the one tile added remains.
		EnemyBasic enemy = arrangeRoom();
		enemy.teleportTo(at(6, 3));
		model.castSpell();
		tick(20);
		cast(TileType.Used);
		assertEquals(1, model.getTiles().size());
		assertSlot(6, 3, enemy);
	}

	@Test
	public void aHitTakesADefensiveChargeThenTheShieldThenALife() {
		arrangeRoom();
		hero.shield = true;
		hero.castDefensiveStance();
		model.hitHero(Global.dirUp);
		assertEquals(2, hero.getCharges());
		assertTrue(hero.shield);
		hero.consumeAllCharges();
		model.hitHero(Global.dirUp);
		assertFalse(hero.shield);
		assertEquals(3, hero.lives);
		for (int hit = 0; hit < 4; hit++) model.hitHero(Global.dirUp);
		assertEquals(0, hero.lives);
	}

	@Test
	public void thePortalBlacksTheBoardOutAndOpensTheNextRoom() {
		arrangeRoom();
		hero.teleportTo(portal().getSlot());
		model.moveHero(Global.dirRight);
		tick(4);
		assertEquals(1, model.getLevel());
		assertEquals(32, model.getBlackTiles().size());
		tick(4);
		assertEquals(2, model.getLevel());
		assertEquals(4, hero.lives);
		tick(8);
		assertEquals(0, model.getBlackTiles().size());
	}

	@Test
	public void hoverDescribesTilesGemsAndThePortal() {
		// A free slot such as (1,1) has no description and gives null.
		arrangeRoom();
		model.getTiles().add(new MagicTile(TileType.Freeze, at(2, 2), false));
		assertEquals("Freeze: freeze enemies for 4 turns.", model.getDescriptionAt(2, 2));
		assertEquals(all(Collectable.class).get(0).getDescription(), model.getDescriptionAt(3, 7));
		assertEquals("Go to next room", model.getDescriptionAt(portal().getSlot()[0], portal().getSlot()[1]));
		assertNull(model.getDescriptionAt(1, 1));
	}
}
