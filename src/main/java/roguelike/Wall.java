/*
 * A wall element colored by the shared "Wall" color model.
 */
package roguelike;

public class Wall extends Element {
    public Wall() {
        super(ElementType.kTypeWall);

        this.colorModel = ColorManager.getSharedManager().getColorModel("Wall");
    }
}
