package com.torrovo.nxj.security;

import java.io.Serializable;

/**
 * Marks a user property whose value is undefined or unknown; providers hand it out as a
 * Serializable property value, so it is Serializable too.
 */
public class NullValue implements Serializable {

   NullValue () {}

   public String toString () { return "NULL_VALUE"; }

}
