package com.torrovo.nxj.controlcenter.pub;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Field definition helpers shared by the rule editors and the providers.
 */
public class NXJFieldDef {

   /**
    * Splits a newline-delimited string into its values; empty lines give no value, and a
    * carriage return before the newline is not part of a value.
    */
   public static String[] parseValues (String i_values) {
      ArrayList l = new ArrayList ();
      StringTokenizer st = new StringTokenizer (i_values, "\r\n");
      while (st.hasMoreTokens ())
         l.add (st.nextToken ());
      return (String[])l.toArray (new String[l.size ()]);
   }

}
