/*
 * Swing panel that acts as both view and controller for a small grid game. A 50 ms Swing timer
 * calls actionPerformed, which either advances the GameModel during play or animates the title
 * letters, then asks for a repaint that redraws the whole scene from the model. Key presses move
 * between the three GameState values (title, playing, ended) and pass moves and spell casts to the
 * model. Mouse motion only records the pointer, so the next paint can show a hover description.
 * All text and sprites are drawn as filled squares from colour grids supplied by ColorManager.
 */
package roguelike;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

@SuppressWarnings("serial")
public class Board extends JPanel implements ActionListener, KeyListener, MouseMotionListener {
	public static enum GameState {WaitingForStart, Playing, GameEnded};
	/**
	 * Timer period in milliseconds, and also the fixed step given to the model, so each tick
	 * advances it by 0.05 s however late it fires.
	 */
	private final int DELAY = 50;
	private GameModel model;
	private GameState state;
	private Timer timer;
	private boolean isFullscreen;
	/**
	 * Last pointer position in panel coordinates, read by the next paint to choose which grid cell
	 * to describe.
	 */
	private int mouseX, mouseY;
	private final String title = "POWER GROUNDS";
	/**
	 * Title animation state: colorTimer counts down seconds to the next change, coloredLetter is
	 * the highlighted index or -1 for none, and sweepingTitle means letters are being lit left to
	 * right.
	 */
	private float colorTimer;
	private int coloredLetter;
	private Color randColor;
	private boolean sweepingTitle;
	
	/** 
	 * Initialize the view.
	 */
	public Board()
	{	
		setBackground(Color.black);
		addKeyListener(this);
		addMouseMotionListener(this);
		setFocusable(true);
		requestFocusInWindow();		
		SoundManager.getSharedManager().preloadSounds();
		state = GameState.WaitingForStart;
		if (timer != null) timer.stop();
		timer = new Timer(DELAY, this);
		timer.start();
	}
	
	
	private void initGame()
	{
		state = GameState.Playing;
		// A fresh model each time, so starting from the title after a finished game discards all
		// earlier progress.
		model = new GameModel();
	}

	
	@Override
	public void paintComponent(Graphics g) { // repaint()
		super.paintComponent(g);
		doDrawing(g);
	}

	
 	// Redraws all elements in the board
	private void doDrawing(Graphics g) { 
		if (state == GameState.WaitingForStart) {			
			int blockDimX, blockDimY, blockDim, titleDim;
			// The title layout fits a 30 by 15 grid of blocks, rounded down to a multiple of 5 so
			// each 5x5 glyph pixel is whole. For an 810x618 panel, 800/30=26 and 600/15=40 give
			// 26, then 25, and a title size of (int)(25*1.7/5)*5 = 40.
			blockDimX = (getSize().width - 10) / 30;
			blockDimY = (getSize().height - 18) / 15;
			blockDim = Math.min(blockDimX, blockDimY);
			blockDim = (int)Math.floor(blockDim / 5.0) * 5;
			titleDim = (int)(blockDim * 1.7 / 5) * 5;
			
			drawString(g, title, blockDim, 2*blockDim, titleDim);	
			// Redraws one letter over the white title in the random colour; its x uses the same
			// 1.2-size advance per character that drawString applies.
			if (coloredLetter >= 0) drawString(g, ""+title.charAt(coloredLetter), (int)(blockDim + coloredLetter*titleDim*1.20f), 2*blockDim, titleDim, randColor);

			drawString(g, "* Arrows or wasd to move.", blockDim, getSize().height/2 - 3*blockDim, blockDim);
			drawString(g, "* Space to cast spell.", blockDim, getSize().height/2 - blockDim, blockDim);
			drawString(g, "* Mouse over for info.", blockDim, getSize().height/2 + blockDim, blockDim);
			drawString(g, "* Press enter to start.", blockDim, getSize().height/2 + 3*blockDim, blockDim);
			
			drawString(g, "by pat example", blockDim, getSize().height - 2*blockDim, blockDim);
			
		} else if (state == GameState.Playing) {
			// Calculate drawing dimensions
			int blockDimX, blockDimY, blockDim;
			// The board is 8 blocks wide and 11 tall, leaving rows above and below the 8x8 grid
			// for the room line and status area, rounded down to a multiple of 8 so sprite pixels
			// are whole. For 810x618 this gives min(100, 54)=54, then 48, marginX (810-384)/2=213
			// and marginY (618-528)/2+48=93.
			blockDimX = (getSize().width - 10) / 8;
			blockDimY = (getSize().height - 18) / 11;
			blockDim = Math.min(blockDimX, blockDimY);
			blockDim = (int)Math.floor(blockDim / 8.0) * 8;
			int marginX = (getSize().width - 8*blockDim)/2;
			int marginY = (getSize().height - 11*blockDim)/2 + blockDim;
			// Until the matching translate back, everything is drawn in board coordinates, with
			// (0,0) at the top-left cell.
			g.translate(marginX, marginY);
			
			ArrayList<DSprite> sprites = model.getSprites();
			ArrayList<MagicTile> tiles = model.getTiles();
			
			// Set white background
			g.setColor(new Color(255, 255, 255));
			g.fillRect(0, 0, 8*blockDim, 8*blockDim);
			
			// Draw tiles
			for (MagicTile t : tiles) {
				g.setColor(t.getColor());
				// A non-negative sweep index draws the tile in eighth-block columns. The first
				// min(idx, 16-idx) columns get a checkerboard of alternate cells, and once idx
				// passes 7, solid columns are added starting at column 15-idx. For idx=12 that
				// gives checker columns 0 to 3 and solid columns 3 to 7.
				if (t.getSweepIndex() >= 0) {
					for (int i = 0; i < Math.min(t.getSweepIndex(), 16 - t.getSweepIndex()); i++)
						for (int j = 0; j < 4; j++)
							g.fillRect((int)((t.getSlot()[0]+i/8.0)*blockDim), (int)((t.getSlot()[1]+(2*j+i%2)/8.0)*blockDim), (int)(blockDim / 8.0), (int)(blockDim / 8.0));
					int delta_index = 15 - t.getSweepIndex();
					for (int i = 0; i < t.getSweepIndex() - 7; i++)
						g.fillRect((int)((t.getSlot()[0]+(i+delta_index)/8.0)*blockDim), (int)(t.getSlot()[1]*blockDim), (int)(blockDim / 8.0), blockDim);
				} else g.fillRect((int)(t.getSlot()[0]*blockDim), (int)(t.getSlot()[1]*blockDim), blockDim, blockDim);
			}

			
			// Tile borders
			g.setColor(new Color(230, 230, 230));
			for (int i = 0; i < 7; i++) g.drawLine(blockDim*(i+1), 0, blockDim*(i+1), 8*blockDim-1);
			for (int i = 0; i < 7; i++) g.drawLine(0, blockDim*(i+1), 8*blockDim-1, blockDim*(i+1));
			
			// Draw sprites
			for (DSprite s : sprites) {
				drawSprite(g, s, blockDim);
			}
			
			// Draw black tiles
			ArrayList<int[]> blackTiles = model.getBlackTiles();
			// Black tiles are drawn after the sprites, so they hide anything standing on them.
			g.setColor(new Color(0, 0, 0));
			for (int[] t : blackTiles) g.fillRect(t[0]*blockDim, t[1]*blockDim, blockDim, blockDim);
			
			// Draw dash or fireball brewing
			if (model.getHero().willDash || model.getHero().willThrow) {
				if (model.getHero().willDash) g.setColor(MagicTile.getColorByType(MagicTile.TileType.Dash));
				else if (model.getHero().willThrow) g.setColor(MagicTile.getColorByType(MagicTile.TileType.Fireball));
				// Three eighth-block columns just left of the board and three just right, each 64
				// cells (8 blocks) tall. Each cell is lit with a one-in-three chance per repaint,
				// so the pattern flickers.
				for (int i = 1; i <= 3; i++) {
					for (int j = 0; j < 64; j++)
						if (Math.random()*3 < 1.0)
							g.fillRect((int)(-i*blockDim/8.0), (int)(j*blockDim/8.0), blockDim/8, blockDim/8);
				}
				for (int i = 0; i < 3; i++) {
					for (int j = 0; j < 64; j++)
						if (Math.random()*3 < 1.0)
							g.fillRect((int)((8.0+i/8.0)*blockDim), (int)(j*blockDim/8.0), blockDim/8, blockDim/8);
				}
				
			}
			

			// Undo the board offset, because the hover lookup below works from panel coordinates.
			g.translate(-marginX, -marginY);
			
			// Display hover instruction
			float x = (float)Math.floor((float)(mouseX-marginX) / blockDim);
			float y = (float)Math.floor((float)(mouseY-marginY) / blockDim);
			String desc = model.getDescriptionAt(x, y);
			if (desc != null) {
				// The largest size that fits the text across the panel width less one block, at
				// 1.2 sizes per character, capped at a third of a block and rounded down to a
				// multiple of 5. A 40-character text at width 810 with blockDim 48 gives
				// floor(762/48)=15, under the cap of 16, so it stays 15.
				int textSize = (int)Math.floor( (getSize().width - blockDim) / (desc.length()*1.2) );
				textSize = (int)Math.min(textSize, 1.0*blockDim/3.0);
				textSize = (int)Math.floor(textSize/ 5.0) *5;
				drawString(g, desc, blockDim/2, (int)(marginY + blockDim*9.7 + textSize/2.0), textSize);
			}
			
			// Display level
			String s = "Room "+model.getLevel()+" of 6";
			int textSize = (int)Math.floor(blockDim / 2);
			textSize = (int)Math.floor(textSize/ 5.0) *5;
			drawString(g, s, marginX, textSize, textSize);			
			
			// Translate for bottom info
			g.translate(marginX, (int)(marginY + blockDim*8.3));
			
			// Status icon size is two thirds of a block rounded down to a multiple of 8, so
			// blockDim 48 gives 32; sprite positions below are in units of this size.
			int metaSize = (int)Math.floor(2*blockDim/3);
			metaSize = (int)Math.floor(metaSize/ 8.0) *8;
			
			// Display lives
			float separation = 2;
			// Hearts and the shield sit 2 icon widths apart, packed to 1.2 when more than five
			// would be shown. At a spacing of 2, a sixth icon would land at 10, overlapping the
			// skull at 10.5.
			if (model.getHero().lives + (model.getHero().shield ? 1 : 0) > 5) separation = 1.2f;
			for (int i = 0; i < model.getHero().lives; i++) {
				DSprite heart = new DSprite(ColorManager.getSharedManager().getColorModel("Heart"));
				heart.setPosition(new float[] {separation*i, 0});
				drawSprite(g, heart, metaSize);
			}
			
			// Display shield
			if (model.getHero().shield) {
				DSprite shield = new DSprite(ColorManager.getSharedManager().getColorModel("Shield"));
				// The shield takes the slot after the last heart.
				shield.setPosition(new float[] {separation*model.getHero().lives, 0});
				drawSprite(g, shield, metaSize);
			}
			
			// Display charges
			int charges = model.getHero().getCharges();
			if (charges > 0) {
				drawString(g, "Charges:", 0, (int)(1.3*metaSize), (int)((2.0*metaSize/3.0)/5.0) *5);
				for (int i = 0; i < charges; i++) {
					DSprite heart = new DSprite(ColorManager.getSharedManager().getColorModel("Mana"));
					// Charge icons form a second row, 1.1 icon sizes below the hearts, starting 6
					// icons in so they clear the label.
					heart.setPosition(new float[] {6+1.1f*i, 1.1f});
					drawSprite(g, heart, metaSize);
				}
			}
			
			// Display kills
			DSprite skull = new DSprite(ColorManager.getSharedManager().getColorModel("Skull"));
			skull.setPosition(new float[] {10.5f, 0});
			drawSprite(g, skull, metaSize);
			String kills = ""+model.getHero().killScore;
			// Kill text height is metaSize/7 rounded down, times 5, keeping it a multiple of 5;
			// metaSize 32 gives 20. The y offset centres it within the top four fifths of the
			// skull.
			textSize = (int)Math.floor(metaSize / 7.0) * 5;			
			drawString(g, kills, (int)(11.7*metaSize + textSize/2), (metaSize*4/5-textSize)/2, textSize);
			
			
		} else if (state == GameState.GameEnded) {
			int textDim;
			String s;
			// Play ends either past room 6 or with no lives left, so any remaining life means the
			// last room was cleared.
			if (model.getHero().lives > 0) {
				textDim = (getSize().width - 10) / 20;
				textDim = (int)Math.floor(textDim/ 5.0) *5;
				s = "Victory!";
				// Centred by subtracting the text width, length*1.2*size, from the panel width and
				// halving the result.
				drawString(g, s, (int)((getSize().width - s.length()*1.2*textDim)/2.0), getSize().height/2 - 4*textDim, textDim);
			} else {
				textDim = (getSize().width - 10) / 30;
				textDim = (int)Math.floor(textDim/ 5.0) *5;
				s = "You were killed";
				drawString(g, s, (int)((getSize().width - s.length()*1.2*textDim)/2.0), getSize().height/2 - 5*textDim, textDim);
				s = "in room "+model.getLevel();
				drawString(g, s, (int)((getSize().width - s.length()*1.2*textDim)/2.0), (int)(getSize().height/2 - 3.5*textDim), textDim);
			}
			
			// From here y=0 is the vertical middle of the panel; the shift is never undone because
			// the context is disposed at the end.
			g.translate(0, getSize().height / 2);
			textDim = (getSize().width - 10) / 40;
			textDim = (int)Math.floor(textDim/ 5.0) *5;
			// Final score is kills plus remaining lives; 7 kills and 2 lives read "7   + 2   = 9".
			s = "Your score: "+model.getHero().killScore+"   + "+model.getHero().lives+"   = "+(model.getHero().killScore+model.getHero().lives);
			drawString(g, s, (int)((getSize().width - s.length()*1.2*textDim)/2.0), 0, textDim);
			
			// Icon size is about 1.8 text sizes, rounded down to a multiple of 8.
			int spSize = (int)(textDim*1.8 / 8) * 8;
			DSprite sp = new DSprite(ColorManager.getSharedManager().getColorModel("Skull"));
			// x is found in pixels: start from the panel middle and move by character advances to
			// 2.5 characters before the '+', inside the spaces after the kill count. It is then
			// divided by spSize, because drawSprite multiplies positions by its block size.
			sp.setPosition(new float[] {(getSize().width/2 + (-s.length()/2.0f + s.indexOf('+') - 2.5f)*1.2f*textDim)/spSize, 0});
			drawSprite(g, sp, spSize);
			sp = new DSprite(ColorManager.getSharedManager().getColorModel("Heart"));
			sp.setPosition(new float[] {(getSize().width/2 + (-s.length()/2.0f + s.indexOf('=') - 2.5f)*1.2f*textDim)/spSize, 0});
			drawSprite(g, sp, spSize);
			
			ArrayList<Collectable> gems = model.getOwnedGems();
			// Gem squares are 1.5 text sizes rounded down to a multiple of 8, never below 8.
			int blockDim = Math.max(8, (int)(3*textDim / 2 / 8.0) * 8);
			s = "Abilities: ";
			int textWidth = (int)(s.length() * 1.2 * textDim);
			// The label and gem row are centred together. The row counts n+1 slots of 1.5 blocks,
			// and gem i sits at i+0.5 slots after the label.
			int textPosX = (int)((getSize().width - (textWidth + (gems.size()+1) * blockDim*1.5))/2);
			drawString(g, s, textPosX, 4*textDim, textDim);		

			for (int i = 0; i < gems.size(); i++) {
				g.setColor(MagicTile.getColorByType(model.getOwnedGems().get(i).tileType));
				// The y offset centres each square on the label's text height.
				g.fillRect(textPosX+textWidth+(int)(blockDim*1.5*(i+0.5)), 4*textDim - (blockDim-textDim)/2, blockDim, blockDim);
			}
			
			s = "Press enter to continue";
			drawString(g, s, (int)((getSize().width - s.length()*1.2*textDim)/2.0), 8*textDim, textDim);
		}
		
		// Flushes the toolkit's pending drawing so each frame reaches the screen without waiting.
		Toolkit.getDefaultToolkit().sync();
		g.dispose(); // releases the graphics context
	}
	
	// Renders a positioned sprite in the graphics with the given block dimension
	private void drawSprite(Graphics g, DSprite s, int blockDim) {
		// The colour grid is 8x8, indexed [x][y], and null cells stay transparent. Position is in
		// block units, so (2, 3) with blockDim 48 starts at pixel (96, 144), with 6-pixel cells.
		Color[][] colorModel = s.getColorModel();
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				if (colorModel[i][j] != null) {
					g.setColor(colorModel[i][j]);
					g.fillRect((int)((s.getPosition()[0]+i/8.0)*blockDim), (int)((s.getPosition()[1]+j/8.0)*blockDim), (int)(blockDim / 8.0), (int)(blockDim / 8.0));
				}
			}
		}
	}
	
	// Renders a string
	private void drawString(Graphics g, String s, int x, int y, int blockDim) {
		drawString(g, s, x, y, blockDim, new Color(255, 255, 255));
	}
	
	// Renders a string with specified color
	private void drawString(Graphics g, String s, int x, int y, int blockDim, Color color) {
		// Each character is looked up by its one-character string as a 5x5 [x][y] grid, and its
		// non-null cells are filled in a single colour. Characters advance 1.2 sizes, so at size
		// 25 letter k starts at x+30k.
		for (int k = 0; k < s.length(); k++) {
			Color[][] colorModel = ColorManager.getSharedManager().getColorModel(s.charAt(k)+"");
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 5; j++) {
					if (colorModel[i][j] != null) {
						g.setColor(color);
						g.fillRect(x+(int)(i/5.0*blockDim) + (int)(k*blockDim*1.2), y+(int)(j/5.0*blockDim), (int)(blockDim / 5.0), (int)(blockDim / 5.0));
					}
				}
			}
		}
	}

	
	/**
	 * Assumes the panel's window ancestor is a JFrame; any other window type fails the cast.
	 */
	private JFrame getFrame() { return (JFrame) SwingUtilities.getWindowAncestor(this); }
	
	// Toggle fullscreen mode
	public void setFullScreen(boolean fullScreen) { 
		isFullscreen = fullScreen;
		GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		JFrame f = getFrame();
		
		// The frame is disposed first because decoration can only be changed while it is not
		// displayable; otherwise setUndecorated throws. If full screen is unsupported, the request
		// falls through to windowed mode.
		if (gd.isFullScreenSupported() && fullScreen) {
			f.dispose();
		    f.setSize(screenSize);
		    f.setUndecorated(true);
		    f.setLocation(0, 0);
		    gd.setFullScreenWindow(f);
		    f.setVisible(true);
	    } else {
	    	Window w = gd.getFullScreenWindow();
	        if (w != null) w.dispose(); 
		    gd.setFullScreenWindow(null);  
		    f.dispose();
		    // In windowed mode the frame shrinks to its minimum size and is centred on the screen.
		    f.setSize(f.getMinimumSize());
		    f.setUndecorated(false);
		    f.setLocation((screenSize.width - f.getSize().width) / 2, (screenSize.height - f.getSize().height) / 2);
		    f.setVisible(true);
	    }

		requestFocusInWindow();
	}
	
	
	// Toggle mouse visibility
	public void setMouseVisible(boolean v) {
	    if (v) getFrame().getContentPane().setCursor(Cursor.getDefaultCursor());
	    else {
	    	// A fully transparent 16x16 ARGB image serves as an invisible cursor.
	    	BufferedImage cursorImg = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
	    	Cursor blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImg, new Point(0, 0), "blank cursor");
	    	setCursor(blankCursor);
	    }
	}


	// Game cycle
	@Override
	public void actionPerformed(ActionEvent e) {
		float dt = DELAY / 1000f;
		if (state == GameState.Playing) {			
			model.update(dt);
			
			// Checked right after the update, so the repaint below already shows the end screen.
			if (model.getLevel() > Global.numLevs || model.getHero().lives <= 0) state = GameState.GameEnded;
			
		} else if (state == GameState.WaitingForStart) {
			// When the timer runs out, the title animation picks one of three branches. With no
			// letter lit, a random letter gets a random colour for 0.1 to 0.8 s. After a lit
			// letter, nothing is lit for up to 1 s, and a sweep starts with 3% chance. A sweep
			// lights letters 0 to 12 every 0.1 s, then clears. The fields start at 0, so the first
			// tick takes the third branch.
			colorTimer -= dt;
			if (colorTimer <= 0) {
				if (sweepingTitle) {
					coloredLetter++;
					// The cast truncates values in (-1, n-1) toward zero, so the colour comes from
					// every tile type except the last.
					randColor = MagicTile.getColorByType(MagicTile.TileType.values()[(int)(Math.random()*MagicTile.TileType.values().length - 1)]);
					colorTimer = 0.1f;
					if (coloredLetter >= title.length()) {
						sweepingTitle = false;
						coloredLetter = -1;
					}
				} else if (coloredLetter < 0) {
					colorTimer = (float)(0.1 + (Math.random() * 0.7f));
					coloredLetter = (int)(Math.random()*title.length());
					randColor = MagicTile.getColorByType(MagicTile.TileType.values()[(int)(Math.random()*MagicTile.TileType.values().length - 1)]);
				} else {
					colorTimer = (float)(Math.random()*1);
					coloredLetter = -1;
					sweepingTitle = Math.random() < 0.03;
				}
			}
		
		}
		// Repaints on every tick in every state, keeping the flicker and hover text current.
		repaint();
	}
	
	
	// Hero movement and spell casting
	@Override
	public void keyPressed(KeyEvent e) {
		// Escape toggles full screen in any state; every other key depends on the current state.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) setFullScreen(!isFullscreen);
		else if (state == GameState.WaitingForStart) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) initGame();
		} else if (state == GameState.Playing) {
			// Directions: 0 up, 1 right, 2 down, 3 left
			if (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_A) model.moveHero(Global.dirLeft);
			else if (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_D) model.moveHero(Global.dirRight);
			else if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_W) model.moveHero(Global.dirUp);
			else if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_S) model.moveHero(Global.dirDown);
			else if (e.getKeyCode() == KeyEvent.VK_SPACE) model.castSpell();
		} else if (state == GameState.GameEnded) {
			// Returns to the title screen; the old model stays until initGame replaces it.
			if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) state = GameState.WaitingForStart;
		}
	}
	
	@Override public void keyReleased(KeyEvent e) {}
	@Override public void keyTyped(KeyEvent e) {}
	@Override public void mouseDragged(MouseEvent e) {}

	
	@Override
	public void mouseMoved(MouseEvent e) {
		mouseX = e.getPoint().x;
		mouseY = e.getPoint().y;
	}

}
