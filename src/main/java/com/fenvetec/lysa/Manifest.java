/*
 * Declares the C2D_MESSAGE permission name as a nested string constant.
 */
package com.fenvetec.lysa;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = ".permission.C2D_MESSAGE";
    }
}
