/*
 * Exposes the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.dalsavia.games.singisking;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalsavia.games.singisking.permission.C2D_MESSAGE";
    }
}
