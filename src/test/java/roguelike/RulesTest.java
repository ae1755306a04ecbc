/*
 * Unit checks of rules that need no board: the order in which Hero spends stance charges, a
 * MagicTile's sweep-in steps and removal delay, and the room recipes WaveManager draws for a run.
 */
package roguelike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import roguelike.MagicTile.TileType;

public class RulesTest {

	@Test
	public void chargesAreSpentQuickFirstThenCombatThenDefensive() {
		// The trace: getCharges reports 2 at the start. The first two consumes leave
		// offensiveIndex at 1, the third leaves defensiveIndex at 1 and getCharges at 1, and the
		// fourth brings it to 0.
		Hero hero = new Hero();
		hero.defensiveIndex = 1;
		hero.offensiveIndex = 1;
		hero.quickIndex = 2;
		assertEquals(2, hero.getCharges());
		hero.consumeCharge();
		hero.consumeCharge();
		assertEquals(1, hero.offensiveIndex);
		hero.consumeCharge();
		assertEquals(1, hero.getCharges());
		assertEquals(1, hero.defensiveIndex);
		hero.consumeCharge();
		assertEquals(0, hero.getCharges());
	}

	@Test
	public void aTileSweepsInAndIsRemovedAfterItsTimer() {
		// With sweep on, each 0.05 update raises the index from 0 through 14, and the fifteenth
		// sets it to -1. After startRemoval, 0.7 s is not enough and 0.8 s is, which bounds the
		// removal delay.
		MagicTile tile = new MagicTile(TileType.Dash, new float[] {1, 1}, true);
		assertEquals(0, tile.getSweepIndex());
		for (int i = 1; i <= 14; i++) {
			tile.update(0.05f);
			assertEquals(i, tile.getSweepIndex());
		}
		tile.update(0.05f);
		assertEquals(-1, tile.getSweepIndex());
		tile.startRemoval();
		tile.update(0.7f);
		assertFalse(tile.shouldRemove());
		tile.update(0.1f);
		assertTrue(tile.shouldRemove());
	}

	@Test
	public void aRunHasSixRoomsAndEachGemAtMostOnce() {
		WaveManager waves = WaveManager.getSharedManager();
		waves.randomizeRun();
		// Rooms hold 2, 2, 2, 2, 1 and 0 gems, nine in all. The enemy counts include room 1's
		// single enemy and room 4's six.
		int[] gemsInRoom = {2, 2, 2, 2, 1, 0};
		int[] enemies = {1, 3, 4, 6, 7, 9};
		for (int room = 0; room < 6; room++) {
			Map<String, Integer> level = waves.getLevel(room);
			int inRoom = 0;
			for (Map.Entry<String, Integer> e : level.entrySet())
				if (e.getKey().startsWith("objGem")) inRoom += e.getValue();
			assertEquals(gemsInRoom[room], inRoom);
			assertEquals(5, (int) level.get(WaveManager.objElementWall));
			assertEquals(enemies[room], level.get(WaveManager.objEnemy1) + level.get(WaveManager.objEnemy2) + level.get(WaveManager.objEnemy3));
		}
		// Gem key names come from room 0. Every room's map must hold each of them, or get would
		// return null and unboxing would throw.
		for (String gem : waves.getLevel(0).keySet()) {
			if (!gem.startsWith("objGem")) continue;
			int rooms = 0;
			for (int room = 0; room < 6; room++) rooms += waves.getLevel(room).get(gem);
			assertTrue(gem, rooms <= 1);
		}
	}
}
