package com.zendanix.tripcase.android;

public final class Manifest {
    public static final class permission {
        /**
         * Full name of the C2D_MESSAGE permission, scoped to the com.zendanix.tripcase package.
         */
        public static final String C2D_MESSAGE="com.zendanix.tripcase.permission.C2D_MESSAGE";
    }
}
