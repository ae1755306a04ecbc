/*
 * Starts the game on the AWT event thread: it names the macOS application menu, builds the Window,
 * then turns on full screen on every system except Mac OS X.
 */
package roguelike;

import java.awt.EventQueue;

public class MainClass {

	public static void main(String[] args) {
	
		System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Power Grounds");
		
		EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {
				
				new Window();
				
				if(!System.getProperty("os.name").equals("Mac OS X")) Window.board.setFullScreen(true);
				else Window.board.setFullScreen(false);
				
				
				Window.board.setVisible(false);
				Window.board.setVisible(true);
			}
		});
	}

}
