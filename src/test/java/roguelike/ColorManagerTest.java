/*
 * Checks ColorManager's shared models: the font glyphs and their [x][y] indexing, lowercase
 * letters mapping to their capitals, empty 5x5 grids for characters with no glyph, and recolouring
 * that returns a new grid while the stored model keeps its colours.
 */
package roguelike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

public class ColorManagerTest {
	private final ColorManager colors = ColorManager.getSharedManager();

	/**
	 * Counts the non-null cells, so shapes can be compared whatever their colour.
	 */
	private static int filled(Color[][] model) {
		int n = 0;
		for (Color[] column : model)
			for (Color c : column)
				if (c != null) n++;
		return n;
	}

	@Test
	public void everyCharacterTheGameWritesHasAGlyphAndOthersAreBlank() {
		// A reads .###. / #...# / ##### / #...# / #...#, indexed [x][y]
		Color[][] a = colors.getColorModel("A");
		assertNull(a[0][0]);
		assertNotNull(a[1][0]);
		for (int x = 0; x < 5; x++) assertNotNull(a[x][2]);
		// Row 3 of A is #...#, so its middle cell, x=2, is transparent.
		assertNull(a[2][3]);
		// A lowercase letter yields its capital's glyph, so the grids match cell by cell.
		assertArrayEquals(a, colors.getColorModel("a"));
		// The characters the font defines; each must have at least one filled cell.
		for (char c : "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!()*+.:=".toCharArray())
			assertTrue(c + " has no glyph", filled(colors.getColorModel("" + c)) > 0);
		// A space and '?' have no glyph, so each gets a fresh grid that is five columns wide with
		// no filled cell.
		for (String blank : new String[] {" ", "?"}) {
			assertEquals(5, colors.getColorModel(blank).length);
			assertEquals(0, filled(colors.getColorModel(blank)));
		}
	}

	@Test
	public void recolouringGivesANewGridAndLeavesTheModel() {
		// Gem uses the diamond shape, whose row 3 is ########, so cell [3][3] is filled.
		Color gem = colors.getColorModel("Gem")[3][3];
		Color[][] red = colors.getColorModel("Gem", Color.red);
		assertEquals(filled(colors.getColorModel("Gem")), filled(red));
		assertEquals(Color.red, red[3][3]);
		// The stored model still holds its own colour, so only the copy was recoloured.
		assertEquals(gem, colors.getColorModel("Gem")[3][3]);

		// Magenta is the colour the Hero models are built with, so every filled cell should become
		// grey.
		Color magenta = new Color(255, 0, 255), stance = new Color(75, 75, 75);
		Color[][] hero = colors.getColorModel("Hero 2", magenta, stance);
		assertEquals(filled(colors.getColorModel("Hero 2")), filled(hero));
		for (Color[] column : hero)
			for (Color c : column)
				assertTrue(c == null || c.equals(stance));
		// The person shape's top row is ..####.., so x=3, y=0 is filled.
		assertEquals(magenta, colors.getColorModel("Hero 2")[3][0]);
		// Cells of another colour stay as they were
		assertArrayEquals(colors.getColorModel("Wall"), colors.getColorModel("Wall", magenta, stance));
	}
}
