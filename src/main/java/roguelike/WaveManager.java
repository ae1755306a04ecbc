/*
 * Builds a randomized run as a list of per-level tables that map object keys to counts.
 * randomizeRun must be called on the shared instance before getLevel. Each level gets 5 walls,
 * enemy counts taken from fixed per-level arrays, and every gem key set to zero. One or two gems
 * are then drawn without repetition.
 */
package roguelike;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WaveManager {
    private static WaveManager sharedInstance;

    /**
     * The index is the level number, and each map gives how many of each object to place.
     */
    private ArrayList<Map<String, Integer>> levels;

    private WaveManager() {
        levels = new ArrayList<Map<String,Integer>>();
    }

    public void randomizeRun() {
        // Clearing means every call replaces the previous run completely.
        levels.clear();

        // There are nine gem keys, and each pick removes its gem, so no gem appears twice in one
        // run.
        ArrayList<String> gems = new ArrayList<String>();
        gems.add(objGemFireball);
        gems.add(objGemOffensiveStance);
        gems.add(objGemLightning);
        gems.add(objGemDefensiveStance);
        gems.add(objGemShield);
        gems.add(objGemTeleport);
        gems.add(objGemQuickStance);
        gems.add(objGemFreeze);
        gems.add(objGemDash);

        // Index i is the level: level 0 gets 1 basic, 0 quick and 0 ranged enemies, and level 5
        // gets 5, 2 and 2. With six entries, Global.numLevs must be at most six.
        int[] basicEnems = {1,3,3,4,4,5};
        int[] quickEnems = {0,0,1,1,2,2};
        int[] rangeEnems = {0,0,0,1,1,2};

        for (int i = 0; i < Global.numLevs; ++i) {
            Map<String,Integer> level = new HashMap<String,Integer>();
            level.put(objElementWall, 5);
            level.put(objEnemy1, basicEnems[i]);
            level.put(objEnemy2, quickEnems[i]);
            level.put(objEnemy3, rangeEnems[i]);
            // Every gem key starts at zero, so a lookup for any gem finds 0 rather than null.
            level.put(objGemFireball, 0);
            level.put(objGemOffensiveStance, 0);
            level.put(objGemLightning, 0);
            level.put(objGemDefensiveStance, 0);
            level.put(objGemShield, 0);
            level.put(objGemTeleport, 0);
            level.put(objGemQuickStance, 0);
            level.put(objGemFreeze, 0);
            level.put(objGemDash, 0);

            if (i < 5) {
                // Math.random is in [0,1), so the floor is always a valid index; 0.99 × 9 gives 8.
                String s = gems.get((int) Math.floor(Math.random() * gems.size()));
                gems.remove(s);
                level.put(s, 1);
            }

            // Levels 0–3 get two gems, level 4 gets one and later levels none. That is 4×2+1 = 9
            // picks, which exactly empties the nine-gem pool.
            if (i < 4) {
                String s = gems.get((int) Math.floor(Math.random() * gems.size()));
                gems.remove(s);
                level.put(s, 1);
            }
            levels.add(level);
        }
    }

    public Map<String, Integer> getLevel(int level) {
        // ArrayList.get throws IndexOutOfBoundsException before randomizeRun or for a level beyond
        // the run.
        return levels.get(level);
    }

    public static WaveManager getSharedManager() {
        if (sharedInstance == null)
            sharedInstance = new WaveManager();
        return sharedInstance;
    }

    /**
     * Each key string equals its constant's name.
     */
    public static final String objEnemy1 = "objEnemy1";
    public static final String objEnemy2 = "objEnemy2";
    public static final String objEnemy3 = "objEnemy3";
    public static final String objElementWall = "objElementWall";
    public static final String objGemFireball = "objGemFireball";
    public static final String objGemOffensiveStance = "objGemOffensiveStance";
    public static final String objGemLightning = "objGemLightning";
    public static final String objGemDefensiveStance = "objGemDefensiveStance";
    public static final String objGemShield = "objGemShield";
    public static final String objGemTeleport = "objGemTeleport";
    public static final String objGemQuickStance = "objGemQuickStance";
    public static final String objGemFreeze = "objGemFreeze";
    public static final String objGemDash = "objGemDash";
}
