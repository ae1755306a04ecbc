/*
 * An 8x8 colour grid with a position in block units. getPosition and getSlot return the same
 * coordinates as a new array on each call, so editing the result never moves the sprite.
 */
package roguelike;

import java.awt.Color;

public class DSprite {
	protected Color[][] colorModel;
	protected float positionX, positionY;
	
	public DSprite() {}
	public DSprite(Color[][] colorModel) { this.colorModel = colorModel; }
	
	public Color[][] getColorModel() { return colorModel; }
	public float[] getPosition() { return new float[] {positionX, positionY}; }
	public void setPosition(float[] pos) { positionX = pos[0]; positionY = pos[1]; }
	public float[] getSlot() { return new float[] {positionX, positionY}; }
}
