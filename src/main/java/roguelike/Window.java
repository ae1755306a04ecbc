/*
 * The game's frame. MainClass creates it, switches it to full screen (or a centred window on
 * Mac OS X) and shows it; the Board it holds does all drawing and input.
 */
package roguelike;

import java.awt.Dimension;

import javax.swing.JFrame;

@SuppressWarnings("serial")
public class Window extends JFrame {
	public static Board board;

	public Window() {
		super("Power Grounds");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		board = new Board();
		setContentPane(board);
		// Board.setFullScreen(false) shrinks the frame to this size, the 810x618 that Board's
		// layout comments work from.
		setMinimumSize(new Dimension(810, 618));
	}
}
