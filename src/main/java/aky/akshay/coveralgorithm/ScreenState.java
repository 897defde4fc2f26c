/*
 * Holds the last screen event for the whole process as one of three ints, starting at ACTIVE;
 * ScreenEvent writes it.
 */
package aky.akshay.coveralgorithm;

public class ScreenState {
    protected static final int LOCK = 0, ACTIVE = 1, UNLOCK = 2;
    protected static int mScreenState = ACTIVE;

    protected static void setScreenState(int state) {
        mScreenState = state;
    }

    protected static int getScreenState() {
        return mScreenState;
    }
}
