/*
 * The colour grids of every sprite and every letter, indexed [x][y] with null for a transparent
 * cell. The sprite art is missing, so each sprite is a placeholder: a plain filled shape in one
 * colour of its own, 8x8. Letters are the game's 5x5 font; a lowercase letter takes its capital's
 * glyph, and a character with no glyph is an empty grid.
 */
package roguelike;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class ColorManager {
	private static ColorManager sharedManager;
	public static ColorManager getSharedManager() {
		if (sharedManager == null) sharedManager = new ColorManager();
		return sharedManager;
	}

	// Placeholder shapes, top row first, '#' filled
	private static final String block = "######## ######## ######## ######## ######## ######## ######## ########";
	private static final String person = "..####.. ..####.. ...##... .######. #.####.# ..####.. ..#..#.. ..#..#..";
	private static final String blob = "........ ..####.. .######. .#.##.#. .######. .######. .#.##.#. ........";
	private static final String lying = "........ ........ ........ ........ .######. ######## ######## ........";
	private static final String triangle = "...##... ...##... ..####.. ..####.. .######. .######. ######## ########";
	private static final String target = "........ .######. .#....#. .#.##.#. .#.##.#. .#....#. .######. ........";
	private static final String diamond = "...##... ..####.. .######. ######## ######## .######. ..####.. ...##...";
	private static final String ring = ".######. ##....## #......# #......# #......# #......# ##....## .######.";
	private static final String ball = "........ ..####.. .######. .######. .######. .######. ..####.. ........";
	private static final String dot = "........ ........ ...##... ..####.. ..####.. ...##... ........ ........";
	private static final String cross = "#......# .#....#. ..#..#.. ...##... ...##... ..#..#.. .#....#. #......#";
	private static final String heart = "........ .##..##. ######## ######## .######. ..####.. ...##... ........";
	private static final String shield = "######## ######## ######## .######. .######. ..####.. ...##... ........";
	private static final String skull = ".######. ######## #..##..# #..##..# ######## .######. .#.##.#. .#.##.#.";

	// The font: each glyph is its character and five rows of five cells, top row first
	private static final String[] font = {
		"A .###. #...# ##### #...# #...#", "B ####. #...# ####. #...# ####.", "C .#### #.... #.... #.... .####",
		"D ####. #...# #...# #...# ####.", "E ##### #.... ####. #.... #####", "F ##### #.... ####. #.... #....",
		"G .#### #.... #..## #...# .###.", "H #...# #...# ##### #...# #...#", "I ##### ..#.. ..#.. ..#.. #####",
		"J ..### ...#. ...#. #..#. .##..", "K #...# #..#. ###.. #..#. #...#", "L #.... #.... #.... #.... #####",
		"M #...# ##.## #.#.# #...# #...#", "N #...# ##..# #.#.# #..## #...#", "O .###. #...# #...# #...# .###.",
		"P ####. #...# ####. #.... #....", "Q .###. #...# #.#.# #..#. .##.#", "R ####. #...# ####. #..#. #...#",
		"S .#### #.... .###. ....# ####.", "T ##### ..#.. ..#.. ..#.. ..#..", "U #...# #...# #...# #...# .###.",
		"V #...# #...# #...# .#.#. ..#..", "W #...# #...# #.#.# ##.## #...#", "X #...# .#.#. ..#.. .#.#. #...#",
		"Y #...# .#.#. ..#.. ..#.. ..#..", "Z ##### ...#. ..#.. .#... #####",
		"0 .###. #..## #.#.# ##..# .###.", "1 ..#.. .##.. ..#.. ..#.. .###.", "2 ####. ....# .###. #.... #####",
		"3 ####. ....# .###. ....# ####.", "4 #..#. #..#. ##### ...#. ...#.", "5 ##### #.... ####. ....# ####.",
		"6 .###. #.... ####. #...# .###.", "7 ##### ....# ...#. ..#.. ..#..", "8 .###. #...# .###. #...# .###.",
		"9 .###. #...# .#### ....# .###.",
		"! ..#.. ..#.. ..#.. ..... ..#..", "( ...#. ..#.. ..#.. ..#.. ...#.", ") .#... ..#.. ..#.. ..#.. .#...",
		"* ..#.. #.#.# .###. #.#.# ..#..", "+ ..... ..#.. .###. ..#.. .....", ". ..... ..... ..... ..... ..#..",
		": ..... ..#.. ..... ..#.. .....", "= ..... ##### ..... ##### ....."
	};

	private Map<String, Color[][]> models = new HashMap<String, Color[][]>();

	private ColorManager() {
		put(block, new Color(90, 100, 120), "Wall");
		put(person, new Color(255, 0, 255), "Hero 0", "Hero 1", "Hero 2", "Hero 3");
		put(diamond, new Color(128, 128, 128), "Gem");
		put(ring, new Color(0, 0, 0), "Portal");
		put(blob, new Color(210, 30, 30), "EnemyBasic");
		put(lying, new Color(20, 150, 20), "EnemyQuickZ");
		put(triangle, new Color(20, 150, 20), "EnemyQuickL", "EnemyQuickR");
		put(target, new Color(30, 60, 200), "EnemyRangedL", "EnemyRangedR");
		put(ball, new Color(255, 90, 0), "Fireball0", "Fireball1", "Fireball2", "Fireball3");
		put(dot, new Color(110, 70, 30), "Arrow0", "Arrow1", "Arrow2", "Arrow3");
		put(cross, new Color(255, 220, 0), "Lightning");
		put(heart, new Color(220, 20, 60), "Heart");
		put(shield, new Color(180, 180, 200), "Shield");
		put(diamond, new Color(60, 140, 255), "Mana");
		put(skull, new Color(235, 235, 235), "Skull");
		for (String glyph : font) put(glyph.substring(2), Color.white, glyph.substring(0, 1));
	}

	private void put(String shape, Color color, String... names) {
		String[] rows = shape.split(" ");
		Color[][] model = new Color[rows.length][rows.length];
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < rows.length; x++)
				if (rows[y].charAt(x) == '#') model[x][y] = color;
		for (String name : names) models.put(name, model);
	}

	public Color[][] getColorModel(String name) {
		if (name.length() != 1) return models.get(name);
		Color[][] glyph = models.get(String.valueOf(Character.toUpperCase(name.charAt(0))));
		return glyph != null ? glyph : new Color[5][5];
	}

	// The named model with every filled cell in the given colour
	public Color[][] getColorModel(String name, Color color) {
		return recolor(name, null, color);
	}

	// The named model with the cells of colour from in colour to
	public Color[][] getColorModel(String name, Color from, Color to) {
		return recolor(name, from, to);
	}

	// A new grid, so the named model stays as it was; a null from stands for any filled cell
	private Color[][] recolor(String name, Color from, Color to) {
		Color[][] model = getColorModel(name);
		Color[][] result = new Color[model.length][];
		for (int i = 0; i < model.length; i++) {
			result[i] = model[i].clone();
			for (int j = 0; j < result[i].length; j++)
				if (result[i][j] != null && (from == null || from.equals(result[i][j]))) result[i][j] = to;
		}
		return result;
	}
}
