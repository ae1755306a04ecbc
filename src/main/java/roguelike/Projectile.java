/*
 * Moves a projectile each frame along a fixed direction vector and tracks when it should fade and
 * be removed. The constructor picks a color model from the projectile type, adding the direction
 * number when it is non-negative. A negative fadeTimer means the projectile is still flying.
 * fadeOut stops it and starts the timer, update advances the timer, and shouldRemove reports true
 * once more than 0.15 seconds have passed.
 */
package roguelike;

public class Projectile extends DSprite {
    public enum ProjectileType {
        Fireball,
        Arrow,
        Lightning
    }

    private float[] direction;
    private boolean friendly;
    private ProjectileType type;
    /**
     * Negative while flying; from zero it counts seconds since fading began.
     */
    private float fadeTimer;

    public Projectile(int dir, ProjectileType type, boolean friendly) {
        direction = Global.getVectorFromDir(dir);
        this.friendly = friendly;
        this.type = type;
        this.fadeTimer = -1.0f;

        String name = "";
        switch(type) {
            case Lightning:
            name = "Lightning";
            // Lightning starts fading at once, so it is removed after 0.15 s of updates, yet
            // isActive still reports it as active.
            fadeTimer = 0.0f;
            break;
            case Arrow:
            name = "Arrow";
            break;
            case Fireball:
            name = "Fireball";
            break;
        }
        
        // For example, an Arrow with dir 2 looks up "Arrow2"; a negative dir uses the plain name.
        if (dir >= 0)
            this.colorModel = ColorManager.getSharedManager().getColorModel(name+dir);
        else 
            this.colorModel = ColorManager.getSharedManager().getColorModel(name);
    }

    public void update(float dt) {
        // The position moves 12 times the direction vector per second.
        positionX+=direction[0]*12f*dt;
        positionY+=direction[1]*12f*dt;
        if (fadeTimer >= 0f)
            fadeTimer += dt;
    }

    public boolean isActive() {
        return fadeTimer < 0f || type == ProjectileType.Lightning;
    }

    public void fadeOut(boolean didHit) {
        if (fadeTimer >= 0f) return; // prevents from calling this twice
        // Zeroing the vector keeps the projectile in place while it fades.
        direction[0] = 0f;
        direction[1] = 0f;
        fadeTimer = 0.0f;
        if (didHit) {
            String name = "";
            switch (type) {
                case Fireball:
                name = "fire burn.wav";
                break;
                // Only a Fireball hit plays a sound; the other types return before playSound.
                default:
                return;
            }
            SoundManager.getSharedManager().playSound(name);
        }
    }

    public boolean shouldRemove() {
        // While flying, fadeTimer is -1, so only projectiles that are fading are ever removed.
        if (fadeTimer > 0.15f) {
            return true;
        }
        return false;
    }

    public boolean isFriendly() {
        return friendly;
    }

    public int getDirection() {
        return Global.getIntFromDir(direction);
    }
}
