/*
 * Plain enemy that uses the inherited chase and tackle, drawn with the EnemyBasic colour model.
 */
package roguelike;

public class EnemyBasic extends Enemy {

	public EnemyBasic(MapManager map) {
		super(map);
		name = "EnemyBasic";
		colorModel = ColorManager.getSharedManager().getColorModel("EnemyBasic");
	}
}
