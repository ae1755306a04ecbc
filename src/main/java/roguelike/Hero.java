/*
 * Player unit that tracks facing, lives, stamina and stance charges. Each stance cast sets one
 * charge counter and zeroes the others, and consumeCharge and getCharges check them in the order
 * quick, offensive, defensive. Every change of facing or stance rebuilds the colour model, which
 * is keyed by facing.
 */
package roguelike;

import java.awt.Color;

public class Hero extends Unit {

	private int direction;
    public int lives = 2;
    public int stamina = 1;
    public int killScore;
	public boolean shield;
    
	public int offensiveIndex, defensiveIndex, quickIndex;
	public boolean willThrow, willDash;
	public boolean dashing;
	
	public Hero() {
		super(Element.ElementType.kTypeHero);
		direction = Global.dirDown;
		setColorModel();
	}
	
	/**
	 * Facing comes from comparing the new target with the previous one, x before y; if the target
	 * is unchanged, the hero faces down.
	 */
	public void moveTo(float nextPosX, float nextPosY) {
		
		int dir = Global.dirDown;
		if(nextPosX > this.nextPosX) dir = Global.dirRight;
		else if(nextPosX < this.nextPosX) dir = Global.dirLeft;
		else if(nextPosY > this.nextPosY) dir = Global.dirDown;
		else if(nextPosY < this.nextPosY) dir = Global.dirUp;
		
		this.nextPosX = nextPosX;
		this.nextPosY = nextPosY;
		direction = dir;
		
		setColorModel();
		// The move sound is silent only while quick stance is active and stamina is below 2.
		if(quickIndex <= 0 || stamina >= 2)
		SoundManager.getSharedManager().playSound("move.wav");
	}
	
	public int getDirection() { return this.direction; }
	public void setDirection(int dir) { this.direction = dir; setColorModel(); }
	public void setNextPos(float posX, float posY) { this.nextPosX = posX; this.nextPosY = posY; }
	/**
	 * Dashing doubles velocity from 6 to 12.
	 */
	public void setDashing(boolean d) { if(d) velocity = 12.0f; else velocity = 6.0f; dashing = d; }
	
	public void castOffensiveStance() { offensiveIndex = 2; defensiveIndex = 0; quickIndex = 0; setColorModel(); }
	public void castDefensiveStance() { offensiveIndex = 0; defensiveIndex = 3; quickIndex = 0; setColorModel(); }
	/**
	 * Quick stance also resets stamina to 2.
	 */
	public void castQuickStance() { offensiveIndex = 0; defensiveIndex = 0; quickIndex = 4; stamina = 2; setColorModel(); }
	
	private void setColorModel() {
		Color newColor = new Color(75, 75, 75);
		if(offensiveIndex > 0) { newColor = MagicTile.getColorByType(MagicTile.TileType.OffensiveStance); newColor = newColor.darker(); }
		else if(defensiveIndex > 0) { newColor = MagicTile.getColorByType(MagicTile.TileType.DefensiveStance); newColor = newColor.darker(); }
		else if(quickIndex > 0) { newColor = MagicTile.getColorByType(MagicTile.TileType.QuickStance); newColor = newColor.darker(); }
		
		// Grey when no stance is active, otherwise the darkened colour of the stance tile.
		this.colorModel = ColorManager.getSharedManager().getColorModel("Hero " + direction, new Color(255, 0, 255), newColor);
	}
	
	public void consumeCharge() {
		
		if(quickIndex > 0) quickIndex--;
		else if(offensiveIndex > 0) offensiveIndex--;
		else if(defensiveIndex > 0) { SoundManager.getSharedManager().playSound("move.wav"); defensiveIndex--; }
		setColorModel();
	}
	
	public void consumeAllCharges() { offensiveIndex = 0; defensiveIndex = 0; quickIndex = 0; setColorModel(); }
	
	public int getCharges() {
		if(quickIndex > 0) return quickIndex;
		else if(offensiveIndex > 0) return offensiveIndex;
		else if(defensiveIndex > 0) return defensiveIndex;
		else return 0;
	}
	
	public void tackle(int dir) {
		// The target is the adjacent slot in dir; Enemy.move sets the same field when it tackles.
		tackleDestination = new float[] { getSlot()[0] + Global.getVectorFromDir(dir)[0], getSlot()[1] + Global.getVectorFromDir(dir)[1] };
		SoundManager.getSharedManager().playSound("hit.wav");
	}
}
