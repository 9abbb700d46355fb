/*
 * Callback that receives one user per call from a provider query; the last four values are null
 * when they are unset.
 */
package com.torrovo.nxj.security.provider;

public interface UserCollector {

   public void add (
                    String i_username,
                    String i_canonicalName,
                    String i_firstName,
                    String i_lastName,
                    String i_email,
                    String i_salutation
                   );
}
