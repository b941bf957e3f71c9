package com.valtavik.medusa.vegas.slots.free.resources;

/**
 * Fake class. Does NOT contain the actual contents of R.java in the host project,
 * <b>does not provide access to them</b>.<br>
 *
 * Used to provide compile-time access to the resources in the host project, namely
 * R.drawable.ic_launcher
 */
public final class R {
    private R() {}
    public static final class drawable {

    
        private drawable() {}
        
        public final static int ic_launcher = 0x7f0600b0;
    }
}
