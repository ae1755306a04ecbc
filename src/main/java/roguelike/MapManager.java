/*
 * Board services that enemies call: hero lookup, free-slot and occupant queries, move notices,
 * hitting the hero and adding projectiles.
 */
package roguelike;

public interface MapManager {

	public abstract Hero getHero();
	public abstract boolean isSlotAvailable(float x, float y);
	public abstract void elementMoving(float[] oldSlot, float[] newSlot);
	public abstract void hitHero(int dir);
	public abstract Element getElementAt(float x, float y);
	public abstract void addProjectile(Projectile p);
}
