/*
 * A spell tile with a type, slot and colour, plus two timers that update(dt) advances: an optional
 * sweep animation and a removal countdown. The owner calls update each frame and reads
 * getSweepIndex to draw the animation. It drops the tile once shouldRemove() turns true after
 * startRemoval().
 */
package roguelike;

import java.awt.Color;

public class MagicTile {
	
	public static enum TileType {
		Fireball,
		OffensiveStance,
		Lightning,
		DefensiveStance,
		Shield,
		Teleport,
		QuickStance,
		Freeze,
		Dash,
		Used
	}
	
	protected float positionX, positionY;
	private int sweepIndex;
	private float sweepTimer;
	private float removeTimer;
	private boolean shouldRemove;
	
	private Color color;
	private TileType type;
	
	public MagicTile(TileType type, float pos[], boolean sweepEffect) {
		
		this.type = type;
		this.positionX = pos[0];
		this.positionY = pos[1];
		this.color = MagicTile.getColorByType(type);
		// The tiny timer makes the first update advance the sweep at once; an index of -1 means no
		// sweep.
		if(sweepEffect) { sweepIndex = 0; sweepTimer = 0.001f; }
		else { sweepIndex = -1; sweepTimer = 0.0f; }
	}
	
	public void update(float dt) {
		
		if(sweepIndex >= 0) {
			
			sweepTimer -= dt;
			if(sweepTimer < 0.0f) {
				sweepIndex++;
				sweepTimer = 0.02f;
				// The index rises one step every 0.02 s and drops to -1 after 14, so getSweepIndex
				// gives 0 to 14 and then -1.
				if(sweepIndex > Global.nMagicTiles-2) {
					sweepIndex = -1;
					sweepTimer = -1.0f;
				}
			}
		}
		
		// removeTimer stays 0 until startRemoval is called, so a tile is never flagged before
		// that; once set, the flag is never cleared.
		if(removeTimer > 0.0f) {
			removeTimer -= dt;
			if(removeTimer <= 0.0f) {
				shouldRemove = true;
			}
		}
	}
	
	public float[] getSlot() { 
		
		return new float[] { positionX, positionY };
	}
	
	public int getSweepIndex() { 
		
		return sweepIndex;
	}
	
	public Color getColor() { return color; }
	public TileType getType() { return type; }
	/**
	 * Every tile costs 0.
	 */
	public int getCost() { 
		return 0;
	}
	
	public String getDescription() {
		
		String retVal = "";
		switch (type) {
		
		case Fireball: retVal = "Fireball: cast then chose direction."; break;
		case OffensiveStance: retVal = "Combat Stance: tackle to attack (2 uses)."; break;
		case Lightning: retVal = "Lightning: damage tiles around you."; break;
		case DefensiveStance: retVal = "Def Stance: block attacks (3 uses)."; break;
		case Shield: retVal = "Shield: block next attack."; break;
		case Teleport: retVal = "Teleport: to another purple slot."; break;
		case QuickStance: retVal = "Quick Stance: move two tiles (4 uses)."; break;
		case Freeze: retVal = "Freeze: freeze enemies for 4 turns."; break;
		case Dash: retVal = "Dash: cast then choose direction to dash."; break;
		case Used: retVal = "Used Tile."; break;
		
		default: retVal = "Woops.";
		}
		
		return retVal;
	}
	
	public static Color getColorByType(TileType type) {
		
		switch (type) {
		
		// Danger (Failure)
		// Secondary
		case Fireball: return new Color( 250, 115, 50  );
		case OffensiveStance: return new Color( 190, 60, 65  );
			
		// Life (Success)
		// Secondary
		case Lightning: return new Color( 255, 192, 0  );
		case DefensiveStance: return new Color( 30, 138, 74  );
		case Shield: return new Color( 134, 97, 47  );

		// Mystery (Power)
		// Secondary
		case Teleport: return new Color( 160, 97, 193  );
		case QuickStance: return new Color( 190, 34, 140  );
		case Freeze: return new Color( 70, 183, 183  );
		case Dash: return new Color( 65, 80, 170  );

		// Misc
		case Used: return new Color( 200, 200, 200  );
		
		default: return new Color( 255, 255, 255 );
		}
	}
	
	public void startRemoval() {
		// The tile is flagged after 0.75 s of update time.
		removeTimer = 0.75f;
	}
	
	public boolean shouldRemove() {
		return this.shouldRemove;
	}
}
