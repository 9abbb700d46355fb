package com.torrovo.nxj.security;

/**
 * Holds the one NullValue that SecurityProvider.NULL_VALUE names, so callers may compare with ==.
 */
public class NXJSecurityContextImpl {

   public static final NullValue NULL_VALUE = new NullValue ();

}
