/*
 * Declares permission name constants, all prefixed with the app package, for push and message
 * receipt.
 */
package com.evtetor.wdeg;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.evtetor.wdeg.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.evtetor.wdeg.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.evtetor.wdeg.permission.MIPUSH_RECEIVE";
    }
}
