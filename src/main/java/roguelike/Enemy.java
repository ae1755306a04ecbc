/*
 * Base class for enemies that chase the hero. Each turn, move() either counts down a stun or takes
 * a one-slot step from getOptimalDirection, and tackles the hero if that step lands on the hero's
 * slot. The direction comes from a grid search that spreads out from the hero and gives each slot
 * its step distance, so the enemy takes its cheapest free neighbour. Subclasses must set name,
 * because every colour model lookup here uses it.
 */
package roguelike;

import java.awt.Color;
import java.util.ArrayList;

public class Enemy extends Unit {

	protected MapManager map;
	protected String name;
	
	/**
	 * Decides which axis wins a cost tie: GetCloser favours the axis with the larger distance to
	 * the hero, GetAlligned favours the other one.
	 */
	public static enum MovePriority { GetCloser, GetAlligned };
	public static enum NodeStatus { Opened, Closed, Unvisited };
		
	public Enemy(MapManager map) {
		super(Element.ElementType.kTypeEnemy);
		this.map = map;
	}
	
	public void move() {
		if(stunCount > 0) {
			updateCooldowns();
			return;	
		}
		
		// get optimal direction
		int[] dir = getOptimalDirection(MovePriority.GetCloser);
		// The step is added to the target position, so it builds on any move already under way.
		float[] nextPos = new float[] { nextPosX + dir[0], nextPosY + dir[1] };
		
		// if the hero is on the next slot, attack instead of moving
		if(map.getHero().getSlot()[0] == nextPos[0] && map.getHero().getSlot()[1] == nextPos[1]) {
			// tackle the hero
			map.hitHero(Global.getIntFromDir( new float[] { dir[0], dir[1] } ));
			// EnemyQuick checks this field to skip its second step after a tackle.
			tackleDestination = new float[] { getSlot()[0] + dir[0], getSlot()[1] + dir[1] };
		}
		else if(dir[0] != 0 || dir[1] != 0) {
			map.elementMoving(getSlot(), nextPos);
			super.moveTo(nextPos);
		}
	}
	
	protected void updateCooldowns() {
		stunCount--;
		if(stunCount > 0) {
			Color freezeColor = MagicTile.getColorByType(MagicTile.TileType.Freeze);
			// Fewer turns left means more darkening: with stunCount at 4 after the decrement the
			// colour is darkened twice, and at 1 it is darkened five times.
			for(int k=0; k < 6 - stunCount; k++) freezeColor = freezeColor.darker();
			colorModel = ColorManager.getSharedManager().getColorModel(name, freezeColor);
		}
		else colorModel = ColorManager.getSharedManager().getColorModel(name);
	}
	
	/**
	 * Returns a unit step {dx, dy} toward the hero, or {0, 0} when the search reached no free
	 * neighbour of the enemy.
	 */
	protected int[] getOptimalDirection(MovePriority priority) {
		
		// figure out best step (move)
		int w = Global.nWidth, h = Global.nHeight;
		// The search runs from the hero (x_i, y_i) to this enemy (x_f, y_f), so each slot's cost
		// is its walking distance to the hero.
		int x_i = (int)map.getHero().getSlot()[0], y_i = (int)map.getHero().getSlot()[1];
		int x_f = (int)this.getSlot()[0], y_f = (int)this.getSlot()[1];
		
		// BFS
		// we'll have to search until x_f and y_f are opened or closed
		int[] current = new int[] { x_i, y_i }; 
		int x = current[0], y = current[1];
		int[][] costos = new int[w][h];
		NodeStatus[][] status = new NodeStatus[w][h];
		for(int i=0; i<w; i++) {
			for(int j=0; j<h; j++) {
				status[i][j] = NodeStatus.Unvisited;
				// On the 8x8 board this is 128; a slot still at this cost was never reached.
				costos[i][j] = 2*w*h; // more than biggest cost possible
			}
		}
		
		// start
		ArrayList<int[]> abiertos = new ArrayList<int[]>();
		abiertos.add(new int[] { x, y });
		costos[x][y] = 0;
		
		// Ends when the enemy's slot becomes current or no open slots are left; the enemy's slot
		// passes the neighbour tests even though it is occupied.
		while((x != x_f || y != y_f) && abiertos.size() > 0) {
			
			status[current[0]][current[1]] = NodeStatus.Closed;
			
			// sacar de abiertos
			for(int i=0; i<abiertos.size(); i++) {
				if(abiertos.get(i)[0] == x && abiertos.get(i)[1] == y) {
					abiertos.remove(i);
					break;
				}
			}
			
			// por cada uno de sus vecinos
			// izquierda
			if(x>0 && (map.isSlotAvailable(x-1, y) || (x-1 == x_f && y == y_f)) && status[x-1][y] != NodeStatus.Closed) {
				status[x-1][y] = NodeStatus.Opened;
				abiertos.add(new int[] { x-1, y });
				costos[x-1][y] = costos[x][y] + 1;
			}
			// derecha
			if(x+1 < w && (map.isSlotAvailable(x+1, y) || (x+1 == x_f && y == y_f)) && status[x+1][y] != NodeStatus.Closed) {
				status[x+1][y] = NodeStatus.Opened;
				abiertos.add(new int[] { x+1, y });
				costos[x+1][y] = costos[x][y] + 1;
			}
			// arriba
			if(y>0 && (map.isSlotAvailable(x, y-1) || (y-1 == y_f && x == x_f)) && status[x][y-1] != NodeStatus.Closed) {
				status[x][y-1] = NodeStatus.Opened;
				abiertos.add(new int[] { x, y-1 });
				costos[x][y-1] = costos[x][y] + 1;
			}
			// abajo
			if(y+1 < h && (map.isSlotAvailable(x, y+1) || (y+1 == y_f && x == x_f)) && status[x][y+1] != NodeStatus.Closed) {
				status[x][y+1] = NodeStatus.Opened;
				abiertos.add(new int[] { x, y+1 });
				costos[x][y+1] = costos[x][y] + 1;
			}
			
			// The open slot with the lowest cost becomes current, so slots are visited in order of
			// distance.
			int min = Integer.MAX_VALUE;
			for(int i=0; i<abiertos.size(); i++) {
				int[] temp = abiertos.get(i);
				if(costos[temp[0]][temp[1]] < min) {
					min = costos[temp[0]][temp[1]];
					current = temp;
				}
			}
			x = current[0];
			y = current[1];
		}
		
		// ahora tengo costo para x_f, y_f
		// check if all of its neighbors are unreachable
		int[] adjacentCosts = new int[] { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE };
		if(x_f>0 && map.isSlotAvailable(x_f-1, y_f)) adjacentCosts[0] = costos[x_f-1][y_f];
		if(x_f+1<w && map.isSlotAvailable(x_f+1, y_f)) adjacentCosts[1] = costos[x_f+1][y_f];
		if(y_f>0 && map.isSlotAvailable(x_f, y_f-1)) adjacentCosts[2] = costos[x_f][y_f-1];
		if(y_f+1<h && map.isSlotAvailable(x_f, y_f+1)) adjacentCosts[3] = costos[x_f][y_f+1];
		int max = 2*w*h;
		// If every cost is at least 128 (on an 8x8 board), no free neighbour was reached and the
		// enemy stays put.
		if(adjacentCosts[0] >= max && adjacentCosts[1] >= max && adjacentCosts[2] >= max && adjacentCosts[3] >= max) return new int[2];
		
		// determine best direction
		int min = 2*max;
		int index = -1;
		
		if(priority == MovePriority.GetCloser) {
			// Because the test is a strict <, the first minimum scanned wins: scanning 0 to 3 lets
			// left or right win a tie, and scanning 3 to 0 lets down or up win. For example, with
			// the hero at (2,5) and the enemy at (5,3), |dx| 3 >= |dy| 2, so the enemy steps left
			// when left and up tie.
			if(Math.abs(x_f-x_i) >= Math.abs(y_f-y_i)) {
				// walk horizontally
				for(int i=0; i<4; i++) {
					if(adjacentCosts[i] < min) {
						min = adjacentCosts[i];
						index = i;
					}
				}
			}
			else {
				// walk vertically
				for(int i=3; i>=0; i--) {
					if(adjacentCosts[i] < min) {
						min = adjacentCosts[i];
						index = i;
					}
				}
			}
		}
		else {
			
			// we wanna walk transversely to the direction we want
			if(Math.abs(x_f-x_i) < Math.abs(y_f-y_i)) {
				// walk horizontally
				for(int i=0; i<4; i++) {
					if(adjacentCosts[i] < min) {
						min = adjacentCosts[i];
						index = i;
					}
				}
			}
			else {
				// walk vertically
				for(int i=3; i>=0; i--) {
					if(adjacentCosts[i] < min) {
						min = adjacentCosts[i];
						index = i;
					}
				}
			}			
		}
		
		// Index is never -1 here, because a neighbour under 128 always beats the starting min of
		// 256.
		return (index == 0) ? (new int[] { -1, 0 }) : ((index == 1) ? (new int[] { 1, 0 }) : ((index == 2) ? (new int[] { 0, -1 }) : (new int[] {0, 1})));
	}
	
	@Override
	public void stun() {
		super.stun();
		// The tint uses the stunCount left after super.stun() and is darkened 6 - stunCount times.
		Color freezeColor = MagicTile.getColorByType(MagicTile.TileType.Freeze);
		for(int k=0; k < 6 - stunCount; k++) freezeColor = freezeColor.darker();
		colorModel = ColorManager.getSharedManager().getColorModel(name, freezeColor);
	}
}
