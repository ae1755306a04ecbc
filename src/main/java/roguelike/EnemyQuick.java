/*
 * Enemy that sleeps until the hero can be seen along its row or column, then moves two steps per
 * turn at doubled speed. While asleep it only counts down stuns and looks for the hero. Once awake
 * it uses Enemy.move for each step and switches its left or right sprite to match its heading.
 */
package roguelike;

public class EnemyQuick extends Enemy {

	/**
	 * Only ever cleared, so a woken enemy never sleeps again.
	 */
	private boolean sleeping;
	
	public EnemyQuick(MapManager map) {
		super(map);
		name = "EnemyQuickZ";
		colorModel = ColorManager.getSharedManager().getColorModel("EnemyQuickZ");
		sleeping = true;
		velocity *= 2.0f;
	}

	@Override
	public void move() {
		if(sleeping) {
			// only wake it up if hero is in line and close
			if(stunCount > 0) {
				updateCooldowns();
				return;	
			}
			
			// check distance to hero
			int dir = -1;
			if(map.getHero().getSlot()[0] == this.getSlot()[0]) {
				if(map.getHero().getSlot()[1] > this.getSlot()[1]) dir = Global.dirDown;
				else if(map.getHero().getSlot()[1] < this.getSlot()[1]) dir = Global.dirUp;
			}
			else if(map.getHero().getSlot()[1] == this.getSlot()[1]) {
				if(map.getHero().getSlot()[0] > this.getSlot()[0]) dir = Global.dirRight;
				else if(map.getHero().getSlot()[0] < this.getSlot()[0]) dir = Global.dirLeft;
			}
			
			if(dir < 0) return;
			// Scans eight slots outward, starting at its own slot. Finding the hero before a wall
			// wakes it, and waking uses up the turn.
			for(int i=0; i<8; i++) {
				Element e = map.getElementAt(this.getSlot()[0] + i*Global.getVectorFromDir(dir)[0], this.getSlot()[1] + i*Global.getVectorFromDir(dir)[1]);
				if(this.getSlot()[0] + i*Global.getVectorFromDir(dir)[0] == map.getHero().getSlot()[0] && this.getSlot()[1] + i*Global.getVectorFromDir(dir)[1] == map.getHero().getSlot()[1]) {
					sleeping = false;
					colorModel = ColorManager.getSharedManager().getColorModel("EnemyQuickL");
					name = "EnemyQuickL";
					break;
				}
				else if(e != null && e.getType() == Element.ElementType.kTypeWall) break;
			}
		}
		else {
			int prevStun = stunCount;
			super.move();
			if(nextPosX > positionX) {
				name = "EnemyQuickR";
				colorModel = ColorManager.getSharedManager().getColorModel("EnemyQuickR");
			}
			else if(nextPosX < positionX) {
				name = "EnemyQuickL";
				colorModel = ColorManager.getSharedManager().getColorModel("EnemyQuickL");
			}
			
			// if I had not finished moving
			if(tackleDestination == null && prevStun <= 0) super.move();
		}
	}
}
