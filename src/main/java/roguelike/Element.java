/*
 * A sprite tagged with the kind of game object it is; the base description is null, and subclasses
 * such as Collectable override it.
 */
package roguelike;

public class Element extends DSprite {
	public static enum ElementType {kTypeWall, kTypeEnemy, kTypeHero, kTypeGem};
	
	protected ElementType type;
	
	public Element(ElementType type) {
		this.type = type;
	}
	
	public ElementType getType() { return type; }
	
	public String getDescription() { return null; }
}
