package com.torrovo.nxj.security.provider.demo;

import com.torrovo.nxj.security.provider.AuthData;
import com.torrovo.nxj.security.provider.SecurityProvider;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.InitialContext;

/**
 * Example that stands in for the host server, which is not part of this library: it does the
 * host's part and no more. Run from the project root, which holds lib/dtd/demo-security-db.dtd
 * and so serves as the install folder.
 * <P>
 * Usage: DemoHost user-database username-or-canonical-name password
 */
public class DemoHost {

  public static void main(String[] i_args) throws Exception {
    // The host server provides JNDI; simple-jndi's in-memory context plays that part here.
    System.setProperty("java.naming.factory.initial", "org.osjava.sj.MemoryContextFactory");
    System.setProperty("org.osjava.sj.jndi.shared", "true");
    new InitialContext().bind("java:comp/env/UNIFY_HOME", new File(".").getCanonicalPath());

    DemoProviderFactory factory = new DemoProviderFactory();
    factory.init(new File(i_args[0]));
    SecurityProvider p = factory.getInstance();
    try {
      AuthData a = p.authenticate(i_args[1], i_args[2]);
      if (a == null) {
        System.out.println("authentication failed for " + i_args[1]);
        return;
      }
      System.out.println("username: " + a.getUsername());
      System.out.println("canonical name: " + a.getCanonicalUsername());
      // sorted so the output reads the same on every run
      Map m = new TreeMap(p.getDefaultUserProperties(a));
      for (Iterator itr = m.entrySet().iterator(); itr.hasNext();) {
        Map.Entry e = (Map.Entry)itr.next();
        Object v = e.getValue();
        if (v instanceof String[])
          v = Arrays.asList((String[])v); // a group list as its names
        System.out.println(e.getKey() + ": " + v);
      }
    } finally {
      p.close();
    }
  }
}
