/*
 * Loads the demo user database from an XML file, validated against a DTD, and keeps the result as
 * a DemoConfig that each getInstance call wraps in a new DemoProvider. Both public entry points
 * pass a reader and a DTD file path to the private init. That method attaches a DOCTYPE naming the
 * DTD, parses with validation on, builds the users first and then the groups, and finally freezes
 * each user's group list. getInstance must follow a successful init, or the provider gets a null
 * config.
 */
package com.torrovo.nxj.security.provider.demo;

import com.torrovo.nxj.security.SecurityMsg;
import com.torrovo.nxj.security.provider.SecurityProvider;
import com.torrovo.nxj.security.provider.SecurityProviderFactory;
import com.torrovo.util.DocTypeFilterReader;
import com.torrovo.util.FileHandler;

import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import javax.naming.InitialContext;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class DemoProviderFactory implements SecurityProviderFactory {

  private DemoConfig config;

  public void init(File i_configFile) throws Exception {
    // pull the UNIFY_HOME env var from JNDI to locate the DTD
    String unifyHome = (String)(new InitialContext ()).
      lookup ("java:comp/env/UNIFY_HOME");

    String path = unifyHome + "/lib/dtd/demo-security-db.dtd";

    FileInputStream fis = new FileInputStream(i_configFile);
    try {
      init(new InputStreamReader(fis, "UTF8"), path);
    } catch (Exception e) {
      // Any read or parse failure is rethrown as an IOException with a localized message naming
      // the file, and the original exception is kept as the cause.
      IOException e2 = new IOException(SecurityMsg.getMessage(Locale
        .getDefault(), "EXCEPTION_PARSING_FILE", new Object[] {i_configFile}));
      e2.initCause(e);
      throw e2;
    } finally {
      try {
        fis.close();
      } catch (Exception e) {}
    }
  }

  /**
   * Parses the text with the same code as init, using the DTD bundled beside this class. On
   * success it also replaces this factory's config.
   */
  public void validateConfigFile(String text)	throws Exception {
    InputStream is = DemoProviderFactory.class.
      getResourceAsStream ("demo-security-db.dtd");

    CharArrayReader car = new CharArrayReader(text.toCharArray());
    byte[] b = new byte [4096];
    File f = null;
    try {
      // the DTD resource is copied to a temporary file so the parser can resolve it
      f = File.createTempFile("nxj-demo", "dtd");
      FileHandler.copyToFile (is, f, b);

      init(car, f.getCanonicalPath());
    } finally {
      try {
        is.close ();
      } catch (Exception e) {}

      // The temporary file is deleted even when parsing fails. f stays null if creating it threw.
      if (f != null)
        f.delete();
    }
  }

  private void init(Reader i_in, String i_path)	throws Exception {
    URL url = new File (i_path).toURI ().toURL ();
    StringBuffer docType = new StringBuffer ();
    docType.append ("<!DOCTYPE demo-db PUBLIC '").
      append ("-//Unify Corporation//DTD NXJ Demo Security DB 1.0//EN").
      append ("' '").append (url.toExternalForm ()).append ("'>");
    // The input is read through a filter given a DOCTYPE for root demo-db that points at the DTD
    // file's URL, so the validating SAXBuilder checks the document against that DTD.
    DocTypeFilterReader dtfr = new DocTypeFilterReader(i_in,
      docType.toString ());
    Document d = (new SAXBuilder(true)).build(dtfr);

    LinkedHashMap userMap = new LinkedHashMap();
    HashMap groupMap = new HashMap();

    Element root = d.getRootElement();

    // establish the users
    Element e = root.getChild("users");
    List l = e.getChildren("user");
    for (int i = 0, n = l.size(); i < n;) {
      e = (Element)l.get(i++);
      HashMap m = new HashMap();
      String username = e.getAttribute("name").getValue();
      // The canonical name defaults to the username when the canonical-name attribute is absent;
      // e.g. a user named "ann" with no canonical-name gets "ann".
      String c = username;

      Attribute a;
      if ((a = e.getAttribute("canonical-name")) != null)
        c = a.getValue();

      m.put(SecurityProvider.USERNAME, username);
      m.put(SecurityProvider.CANONICALNAME, c);

      addAttributeToMap(m, e, DemoUser.FIRST_NAME);
      addAttributeToMap(m, e, DemoUser.LAST_NAME);
      addAttributeToMap(m, e, DemoUser.EMAIL);
      addAttributeToMap(m, e, DemoUser.SALUTATION);
      // The password goes into the map here, but the DemoUser constructor removes it into its own
      // field.
      addAttributeToMap(m, e, DemoUser.PASSWORD);

      userMap.put(username, new DemoUser(m));
    }

    // establish the groups and link them to the users
    e = root.getChild("groups");
    l = e.getChildren("group");
    for (int i = 0, n = l.size(); i < n;) {
      e = (Element)l.get(i++);
      LinkedHashSet s = new LinkedHashSet();
      String groupName = e.getAttribute("name").getValue();
      List members = e.getChildren("member");
      for (int j = 0, m = members.size(); j < m;) {
        Element child = (Element)members.get(j++);
        DemoUser u = (DemoUser)userMap.get(child.getAttribute("username")
          .getValue());
        // Members that name unknown users are skipped, so a group can end up with no members.
        if (u == null)
          continue;

        s.add(u);
        // Each user also records the group name, which must happen before finalizeGroups freezes
        // the user's groups.
        u.addGroup(groupName);

      }
      DemoGroup g = new DemoGroup(groupName, s);
      // A repeated group name replaces the earlier DemoGroup in the map, but users keep the group
      // names added from both.
      groupMap.put(groupName, g);
    }

    // freeze each user's group set into an array, empty for users without groups
    for (Iterator itr = userMap.values().iterator(); itr.hasNext();) {
      DemoUser u = (DemoUser)itr.next();
      // After this call addGroup throws, so every group must be processed before this loop.
      u.finalizeGroups();
    }

    // config is assigned only after the whole parse succeeds, so a failed parse keeps any earlier
    // config.
    config = new DemoConfig(userMap, groupMap);
  }

  private void addAttributeToMap(
    HashMap m,
    Element e,
    String name) {
    Attribute a = e.getAttribute(name);
    // A missing attribute is stored as NULL_VALUE rather than left out, so property lookups return
    // NULL_VALUE for it instead of null.
    m.put(name, a == null ? SecurityProvider.NULL_VALUE : a.getValue());
  }

  ///////////////////////////////////////////////////////////////////////////
  //
  // SecurityProviderFactory core usage method definitions
  //

  public SecurityProvider getInstance() {
    return new DemoProvider(config);
  }

}
