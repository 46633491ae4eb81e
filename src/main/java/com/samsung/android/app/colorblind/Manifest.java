package com.samsung.android.app.colorblind;

/**
  * Helper class used to hold permissions declared by the application. 
  *
  */
public final class Manifest {

    public final static class permission {

        /**
         * Custom permission name, kept equal to the declared permission string.
         */
        public static final String READ_WRITE = "com.samsung.android.app.colorblind.permission.READ_WRITE";
    }
}
