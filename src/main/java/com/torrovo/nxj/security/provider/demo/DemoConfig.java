/*
 * Holds the parsed demo user database in memory and builds lookup tables from it once, in the
 * constructor. Users are kept by username in file order, a second map indexes the same objects by
 * canonical name, and groups are kept by name. The rule property definitions and the default
 * property name list are also built here, and every caller gets the same arrays.
 */
package com.torrovo.nxj.security.provider.demo;

import com.torrovo.nxj.security.provider.RulePropertyDef;
import com.torrovo.nxj.security.provider.SecurityProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DemoConfig {

   private final LinkedHashMap userMap;
   private final HashMap groupMap, canonicalMap;
   private final String[] defaultUserPropertyNames;
   private final RulePropertyDef[] rulePropertyDefs;

   protected DemoConfig (LinkedHashMap i_userMap, HashMap i_groupMap) {
      userMap = i_userMap;
      groupMap = i_groupMap;

      HashMap m = new HashMap ();
      Iterator itr = getUserIterator ();
      while (itr.hasNext ()) {
         DemoUser u = (DemoUser)itr.next ();
         // If two users share a canonical name, the later one in iteration order replaces the
         // earlier, so a lookup by canonical name finds only the last one.
         m.put (u.getCanonicalUsername (), u);
      }
      canonicalMap = m;

      StringBuffer groupNames = new StringBuffer ();
      Iterator itr1 = i_groupMap.values ().iterator ();
      while (itr1.hasNext ()) {
         DemoGroup g = (DemoGroup)itr1.next ();
         // Each name is prefixed with ';' and the first character is dropped afterwards; e.g.
         // groups A and B give ";A;B" and then "A;B". The order follows the HashMap's iteration
         // order. With no groups the list stays the empty string.
         groupNames.append (';').append (g.getName ());
      }
      String allGroupNames = "";
      if (groupNames.length () > 0)
         allGroupNames = groupNames.substring (1);

      // Only the two name properties are marked for remote validation; groups are instead limited
      // by the allowed-values list.
      rulePropertyDefs =
         new RulePropertyDef[] {
            new RulePropertyDef (SecurityProvider.USERNAME, RulePropertyDef.STRING,
                                 null, true),
            new RulePropertyDef (SecurityProvider.CANONICALNAME, RulePropertyDef.STRING,
                                 null, true),
            new RulePropertyDef (SecurityProvider.GROUP,
                                 RulePropertyDef.STRING, allGroupNames,
                                 false)
         };

      defaultUserPropertyNames = new String[] {
                                               SecurityProvider.USERNAME,
                                               SecurityProvider.CANONICALNAME,
                                               SecurityProvider.GROUP,
                                               DemoUser.FIRST_NAME,
                                               DemoUser.LAST_NAME,
                                               DemoUser.EMAIL,
                                               DemoUser.SALUTATION
                                              };
   }

   DemoUser getUser (String username) { return (DemoUser)userMap.get (username); }

   DemoUser getUserByCanonicalName (String canonical) {
      return (DemoUser)canonicalMap.get (canonical);
   }

   DemoGroup getGroup (String groupName) { return (DemoGroup)groupMap.get (groupName); }

   Iterator getUserIterator () { return userMap.values ().iterator (); }

   String[] getDefaultUserPropertyNames () { return defaultUserPropertyNames; }

   RulePropertyDef[] getRulePropertyDefs () { return rulePropertyDefs; }

}
