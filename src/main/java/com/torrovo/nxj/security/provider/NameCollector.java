/*
 * Callback that receives matching usernames, one call per name.
 */
package com.torrovo.nxj.security.provider;

public interface NameCollector {

   public void add (String username);

}
