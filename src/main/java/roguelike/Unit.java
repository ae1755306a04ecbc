/*
 * Moves a grid unit toward a target slot each frame. A pending tackle destination overrides normal
 * movement. Normal movement steps each axis at a constant speed and snaps to the target when it
 * passes it. A tackle instead covers a fraction of the remaining gap and ends within half a unit
 * of its destination. getSlot reports the target rather than the current position, and removal and
 * stun are recorded only as flags for callers.
 */
package roguelike;

import java.awt.Point;

public class Unit extends Element {
    /**
     * nextPosX and nextPosY hold the target slot, while positionX and positionY are the drawn
     * position.
     */
    protected float nextPosX;
    protected float nextPosY;
    protected float velocity = 6f;
    /**
     * Non-null while a tackle is in progress.
     */
    protected float[] tackleDestination = null;
    protected boolean shouldBeRemoved;
    protected int stunCount;

    public Unit(ElementType type) {
        super(type);
    }

    public void update(float dt) {
        if (tackleDestination != null) {
            updateTackle(dt);
        } else {
            updateNormal(dt);
        }
    }

    private void updateTackle(float dt) {
        float dirX = tackleDestination[0] - positionX;
        float dirY = tackleDestination[1] - positionY;

        // The step scales with the remaining gap: with velocity 6 and dt 0.1, a gap of 2 moves
        // 1.2, leaving 0.8. The approach therefore slows near the end.
        positionX += velocity * dt * dirX;
        positionY += velocity * dt * dirY;
        double dist = Point.distance(
            positionX,
            positionY, 
            tackleDestination[0], 
            tackleDestination[1]);
        // The tackle does not change nextPos, so normal movement resumes toward the old target
        // afterwards.
        if ( dist < 0.5) {
            tackleDestination = null;
        }
    }

    private void updateNormal(float dt) {
        // Each axis moves independently, so a diagonal target moves both axes at full speed. With
        // a gap of 0.05 and a step of 0.6, the overshoot is snapped back onto nextPosX.
        if (nextPosX - positionX > 0f) {
            positionX += velocity * dt;
            if (nextPosX - positionX < 0f)
                positionX = nextPosX;
        } else if (nextPosX - positionX < 0f) {
            positionX -= velocity * dt;
            if (nextPosX - positionX > 0f)
                positionX = nextPosX;
        }

        if (nextPosY - positionY > 0f) {
            positionY += velocity * dt;
            if (nextPosY - positionY < 0f) 
                positionY = nextPosY;
        } else if (nextPosY - positionY < 0f) {
            positionY -= velocity * dt;
            if (nextPosY - positionY > 0f)
                positionY = nextPosY;
        } 
    }

    @Override
    public float[] getSlot() {
        // A new array is returned each time; a moving unit already claims its destination slot.
        return new float[] {nextPosX, nextPosY};
    }

    public void moveTo(float[] pos) {
        nextPosX = pos[0];
        nextPosY = pos[1];
    }

    /**
     * Setting the target equal to the position leaves updateNormal with nothing to move.
     */
    public void teleportTo(float[] pos) {
        this.positionX = pos[0];
        this.positionY = pos[1];
        this.nextPosX = pos[0];
        this.nextPosY = pos[1];
    }

    public void takeHit() {
        shouldBeRemoved = true;
    }

    public boolean shouldRemove() {
        return shouldBeRemoved;
    }

    public void stun() {
        // A repeated stun resets the count to 4 rather than adding to it.
        stunCount = 4;
    }
}
