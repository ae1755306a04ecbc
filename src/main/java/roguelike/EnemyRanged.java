/*
 * Enemy that shoots an arrow when the hero is close and in line, and otherwise walks toward lining
 * up with the hero. It plans with the GetAlligned priority, so on ties it steps toward the hero's
 * row or column.
 */
package roguelike;

public class EnemyRanged extends Enemy {

	public EnemyRanged(MapManager map) {
		super(map);
		name = "EnemyRangedL";
		colorModel = ColorManager.getSharedManager().getColorModel("EnemyRangedL");
	}

	public void move() {
		if(stunCount > 0) {
			updateCooldowns();
			return;	
		}
		
		// can I hit the player, then shoot projectile
		int[] dir = getOptimalDirection(MovePriority.GetAlligned);
		
		boolean couldHit = false;
		// Fires only within a Manhattan distance of 3, and only when the planned step runs along
		// the shared row or column. For example, with the hero at (3,1), the enemy at (3,4) and a
		// step of (0,-1), the scan reaches the hero at i = 3 unless a wall comes first.
		if(Math.abs(map.getHero().getSlot()[0] - this.getSlot()[0]) + Math.abs(map.getHero().getSlot()[1] - this.getSlot()[1]) <= 3.0f) {
			// check hero alligned
			if((map.getHero().getSlot()[0] == this.getSlot()[0] && dir[1] != 0) || 
				(map.getHero().getSlot()[1] == this.getSlot()[1] && dir[0] != 0)) {
				
				// so we stop at the player (check for obstacles)
				for(int i=0; i<8; i++) {
					Element e = map.getElementAt(this.getSlot()[0] + i*dir[0], this.getSlot()[1] + i*dir[1]);
					if(this.getSlot()[0] + i*dir[0] == map.getHero().getSlot()[0] && this.getSlot()[1] + i*dir[1] == map.getHero().getSlot()[1]) {
						couldHit = true;
						Projectile p = new Projectile(Global.getIntFromDir( new float[] { dir[0], dir[1] } ), Projectile.ProjectileType.Arrow, false);
						p.setPosition(this.getPosition());
						map.addProjectile(p);
						break;
					}
					else if(e != null && e.getType() == Element.ElementType.kTypeWall) break;
				}
			}
		}
		
		// Shooting uses up the turn; otherwise the enemy steps and picks its facing sprite.
		if(!couldHit && (dir[0] != 0 || dir[1] != 0)) {
			float[] nextPos = new float[] { nextPosX + dir[0], nextPosY + dir[1] };
			map.elementMoving(getSlot(), nextPos);
			super.moveTo(nextPos);	
			if(nextPosX > positionX) {
				name = "EnemyRangedR";
				colorModel = ColorManager.getSharedManager().getColorModel("EnemyRangedR");
			}
			else if(nextPosX < positionX) {
				name = "EnemyRangedL";
				colorModel = ColorManager.getSharedManager().getColorModel("EnemyRangedL");
			}
		}

	}
}
