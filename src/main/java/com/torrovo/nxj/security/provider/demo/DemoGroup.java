/*
 * Named group paired with the insertion-ordered set of its member users; the set passed in is
 * stored and returned directly.
 */
package com.torrovo.nxj.security.provider.demo;

import java.util.LinkedHashSet;

public class DemoGroup {

   private final String name;
   private final LinkedHashSet memberSet;

   public DemoGroup (String i_name, LinkedHashSet i_memberSet) {
      name = i_name;
      memberSet = i_memberSet;
   }

   public final String getName () { return name; }

   public final LinkedHashSet getMemberSet () { return memberSet; }

}
