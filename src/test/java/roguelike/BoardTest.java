/*
 * Drives a Board on the Swing event thread through whole runs. Key presses go straight to
 * keyPressed, each timer firing is stood in for by a call to actionPerformed, and the private
 * fields state and model are read by reflection. One test starts a room, kills the hero and
 * returns to the title. The other walks the hero through six portals and expects the game to end
 * with lives left. After each phase the board is painted into an offscreen image.
 */
package roguelike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class BoardTest {
	private Board board;

	/**
	 * Lets a test body throw checked exceptions so that onEventThread can carry them out of the
	 * event thread.
	 */
	interface Step { void run() throws Exception; }

	// Runs the test's steps on the event thread, where the game's timer and key listener run
	static void onEventThread(final Step step) throws Throwable {
		// The one-element array lets the anonymous Runnable hand back whatever it caught.
		// Rethrowing after invokeAndWait returns surfaces the original AssertionError, not an
		// InvocationTargetException.
		final Throwable[] failure = new Throwable[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try { step.run(); } catch (Throwable t) { failure[0] = t; }
			}
		});
		if (failure[0] != null) throw failure[0];
	}

	private Object get(String name) throws Exception {
		// The name must match a field declared on Board itself, or getDeclaredField throws
		// NoSuchFieldException and the test fails.
		Field f = Board.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(board);
	}

	private void press(int key) {
		// Builds a synthetic KEY_PRESSED event with no modifiers and no character, so only the key
		// code matters.
		board.keyPressed(new KeyEvent(board, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
	}

	private void tick(int n) {
		// Each call stands for one timer firing, passing a null event.
		for (int i = 0; i < n; i++) board.actionPerformed(null);
	}

	// Paints the board into an image and checks that the screen drew something
	private void assertPaints() {
		// 810x618 is the minimum size Window gives the frame.
		BufferedImage image = new BufferedImage(810, 618, BufferedImage.TYPE_INT_RGB);
		board.setSize(810, 618);
		board.paint(image.getGraphics());
		int lit = 0;
		for (int x = 0; x < 810; x++)
			for (int y = 0; y < 618; y++)
				if (image.getRGB(x, y) != Color.black.getRGB()) lit++;
		// More than 1000 of the 500,580 pixels must differ from black. This catches a blank paint
		// without fixing what is drawn.
		assertTrue(lit > 1000);
	}

	@Test
	public void enterStartsARoomAndReturnsToTheTitleWhenTheHeroIsKilled() throws Throwable {
		onEventThread(new Step() {
			public void run() throws Exception {
				board = new Board();
				assertEquals(Board.GameState.WaitingForStart, get("state"));
				tick(3);
				assertPaints();
				press(KeyEvent.VK_ENTER);
				assertEquals(Board.GameState.Playing, get("state"));
				GameModel model = (GameModel) get("model");
				assertEquals(1, model.getLevel());
				tick(20);
				assertPaints();
				// Lives are zeroed directly rather than through hits. One tick is expected to
				// notice this and end the game.
				model.getHero().lives = 0;
				tick(1);
				assertEquals(Board.GameState.GameEnded, get("state"));
				assertPaints();
				press(KeyEvent.VK_ENTER);
				assertEquals(Board.GameState.WaitingForStart, get("state"));
			}
		});
	}

	@Test
	public void leavingTheSixthRoomEndsTheGameInVictory() throws Throwable {
		onEventThread(new Step() {
			public void run() throws Exception {
				board = new Board();
				press(KeyEvent.VK_ENTER);
				GameModel model = (GameModel) get("model");
				// Each pass waits 30 ticks for the room to settle and checks the level. It then
				// puts the hero on the portal, which is sprite 0, and steps right to leave.
				for (int room = 1; room <= 6; room++) {
					tick(30);
					assertEquals(room, model.getLevel());
					model.getHero().teleportTo(model.getSprites().get(0).getSlot());
					press(KeyEvent.VK_RIGHT);
				}
				// There is no seventh room. Lives above zero tell this ending apart from the
				// killed-hero one.
				tick(30);
				assertEquals(Board.GameState.GameEnded, get("state"));
				assertTrue(model.getHero().lives > 0);
				assertPaints();
			}
		});
	}
}
