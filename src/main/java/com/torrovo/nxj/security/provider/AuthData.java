/*
 * Immutable pair of a login username and its canonical username, passed back to the provider for
 * property lookups.
 */
package com.torrovo.nxj.security.provider;

public class AuthData {

   private final String username, canonicalUsername;

   public AuthData (String username, String canonicalUsername) {
      this.username = username;
      this.canonicalUsername = canonicalUsername;
   }

   public final String getCanonicalUsername() {
      return canonicalUsername;
   }

   public final String getUsername() {
      return username;
   }

}
