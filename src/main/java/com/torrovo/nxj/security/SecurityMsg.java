package com.torrovo.nxj.security;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Localized messages of the security package, read from the SecurityMsg bundle beside this class.
 */
public class SecurityMsg {

   public static String getMessage (Locale i_locale, String i_key, Object[] i_args) {
      ResourceBundle b = ResourceBundle.getBundle (SecurityMsg.class.getName (), i_locale);
      MessageFormat f = new MessageFormat (b.getString (i_key), i_locale);
      return f.format (i_args);
   }

}
