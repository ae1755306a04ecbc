/*
 * A collectible gem whose ability is given by a MagicTile type. It takes the shared gem sprite
 * tinted with that type's colour and reports a hover description naming the ability.
 */
package roguelike;

import roguelike.MagicTile.TileType;

public class Collectable extends Element {
	public TileType tileType;
	
	public Collectable(TileType type) {
		super(ElementType.kTypeGem);
		tileType = type;
		colorModel = ColorManager.getSharedManager().getColorModel("Gem", MagicTile.getColorByType(type));
	}
	
	// Desired action description
	@Override
	public String getDescription() {
		String retVal = "";
		switch (tileType) {
		case Fireball: retVal = "Fireball gem."; break;
		case Freeze: retVal = "Freeze gem."; break;
		case Shield: retVal = "Shield gem."; break;
		case OffensiveStance: retVal = "Combat Stance gem."; break;
		case DefensiveStance: retVal = "Defensive Stance gem."; break;
		case Lightning: retVal = "Lightning gem."; break;
		case Teleport: retVal = "Teleport gem."; break;
		case Dash: retVal = "Dash gem."; break;
		case QuickStance: retVal = "Quick Stance gem."; break;
		// Any tile type not listed above gets this placeholder text.
		default: retVal = "Woops."; break;
		}
		return retVal;
	}
}
