/*
 * Declares one permission-name string constant under a nested permission class.
 */
package com.valtavik.medusa.vegas.slots.free;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.valtavik.medusa.vegas.slots.free.permission.C2D_MESSAGE";
    }
}
