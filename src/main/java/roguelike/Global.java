/*
 * Shared board constants, plus conversion between direction codes and unit vectors, with y growing
 * downward.
 */
package roguelike;

public class Global {
	
	// dirs
	public static final int dirUp = 0, dirRight = 1, dirDown = 2, dirLeft = 3;
	
	// layout
	public static final int nWidth = 8, nHeight = 8;
	public static final int nMagicTiles = 16;
	
	// number of levels
    public static final int numLevs = 6;
	
    /**
     * An unknown code gives {0, 0}.
     */
    public static float[] getVectorFromDir(int nDir) {
		
		float[] dir = new float[2];
		switch(nDir) {
			case dirUp: dir[1] = -1.0f; break;
			case dirRight: dir[0] = 1.0f; break;
			case dirDown: dir[1] = 1.0f; break;
			case dirLeft: dir[0] = -1.0f; break;
		}
		return dir;
	}
	
	/**
	 * X is checked first, so a diagonal such as (1, 1) gives dirRight, and the zero vector gives
	 * -1.
	 */
	public static int getIntFromDir(float[] dir) {
		
		if(dir[0] > 0) return dirRight;
		else if(dir[0] < 0) return dirLeft;
		else if(dir[1] > 0) return dirDown;
		else if(dir[1] < 0) return dirUp;
		else return -1;
	}
}
