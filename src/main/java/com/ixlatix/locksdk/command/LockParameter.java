/*
 * Holds a lock's three motor timing values, fixed at construction and read only through getters,
 * so an instance never changes once it is built.
 */
package com.ixlatix.locksdk.command;

/**
 * A lock's motor parameters.
 */
public class LockParameter {

    private final int rotateTime;
    private final int constraintRotateTime;
    private final int standstillTime;

    /**
     * Stores the values as given, with no range checks.
     */
    public LockParameter(int rotateTime, int constraintRotateTime, int standstillTime) {
        this.rotateTime = rotateTime;
        this.constraintRotateTime = constraintRotateTime;
        this.standstillTime = standstillTime;
    }

    public int getRotateTime() {
        return rotateTime;
    }

    public int getConstraintRotateTime() {
        return constraintRotateTime;
    }

    public int getStandstillTime() {
        return standstillTime;
    }
}
