package com.zenvivik.flipbounce;

/* Wrapper class for the resource value mapping for use in Java code */
public final class Manifest {
    /* permission mapping */
    public static final class permission {
        /**
         * Compile-time constant gets inlined into callers; recompile them after changing it.
         */
        public static final java.lang.String C2D_MESSAGE="com.zenvivik.flipmaster.gcm.permission.C2D_MESSAGE";
        
    }
}
