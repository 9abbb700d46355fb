package com.torrovo.nxj.security.provider;

import java.io.File;

/**
 * init must succeed before getInstance; in the demo factory each instance wraps the configuration
 * built by the most recent parse.
 */
public interface SecurityProviderFactory {

   /**
    * Initializes this SecurityProvider's configuration
    *
    * @param i_configFile a file that defines the 'context' for the SecurityProvider.
    * The format of this file is entirely up to the implementor. For example - the
    * i_configFile File might point to an HTML file, an XML file containing user data,
    * or whatever is needed to initialize the provider.
    * <P>
    * i_configFile must not be null.
    *
    * @throws IOException if the referenced context file can't be resolved
    */
   public void init (File i_configFile) throws Exception;

   /**
    * Validates that the specified configuration file content will generate a valid
    * SecurityProvider instance using this factory.
    * @throws Exception if the configuration isn't valid.
    */
   public void validateConfigFile (String text) throws Exception;

   /**
    * Returns a SecurityProvider instance for the factory's context.
    */
   public SecurityProvider getInstance ();

}
