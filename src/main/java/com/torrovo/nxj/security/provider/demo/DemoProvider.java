package com.torrovo.nxj.security.provider.demo;

import com.torrovo.nxj.controlcenter.pub.NXJFieldDef;
import com.torrovo.nxj.security.provider.AuthData;
import com.torrovo.nxj.security.provider.NameCollector;
import com.torrovo.nxj.security.provider.QueryRule;
import com.torrovo.nxj.security.provider.RulePropertyDef;
import com.torrovo.nxj.security.provider.SecurityProvider;
import com.torrovo.nxj.security.provider.UserCollector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A demo implementation of a SecurityProvider.
 */
public class DemoProvider implements SecurityProvider {

  /**
   * The only state; close therefore has nothing to release.
   */
  private final DemoConfig config;

  protected DemoProvider(DemoConfig i_config) {
    config = i_config;
  }

  ///////////////////////////////////////////////////////////////////////////
  //
  // SecurityProvider core usage method definitions
  //

  public AuthData authenticate(String i_username, String i_password)
    throws Exception {
    DemoUser u = getUser(i_username);
    if (u == null)
      return null;

    // i_password may be null; equals then returns false, so a null password never authenticates.
    if (u.getPassword().equals(i_password))
      return new AuthData(u.getUsername(), u.getCanonicalUsername());

    return null;
  }

  /**
   * Creates an AuthData object for i_username.
   */
  public AuthData createAuthData(String i_username) throws Exception {
    DemoUser u = getUser(i_username);
    if (u == null)
      return null;

    return new AuthData(u.getUsername(), u.getCanonicalUsername());
  }

  /**
   * Canonical name is tried first, so a value that is one user's canonical name and another's
   * username resolves to the canonical owner.
   */
  private DemoUser getUser(String username) {
    // the canonical name takes precedence over the username
    DemoUser u = config.getUserByCanonicalName(username);
    if (u == null)
      u = config.getUser(username);
    return u;
  }

  public void close() {}

  ///////////////////////////////////////////////////////////////////////////
  //
  // Property query method definitions
  //

  public Serializable getUserProperty(AuthData i_authData, String i_propName)
    throws Exception {
    // Lookup is by username only, which AuthData always carries; an unknown username throws
    // IllegalStateException rather than returning null.
    DemoUser u = config.getUser(i_authData.getUsername());
    if (u == null)
      throw new IllegalStateException();

    return u.getProperty(i_propName);
  }

  /**
   * @param i_propNames
   *          non-null, length >= 0
   */
  public HashMap getUserProperties(AuthData i_authData, String[] i_propNames)
    throws Exception {
    // Only names with a non-null stored value are copied; NULL_VALUE placeholders are non-null and
    // so are included.
    HashMap m = new HashMap(i_propNames.length * 2);
    DemoUser u = config.getUser(i_authData.getUsername());
    if (u == null)
      throw new IllegalStateException();
    for (int i = 0; i < i_propNames.length; i++) {
      String n = i_propNames[i];
      if (u.getProperty(n) != null)
        m.put(n, u.getProperty(n));
    }

    return m;
  }

  public HashMap getDefaultUserProperties(AuthData i_authData)
    throws Exception {
    return getUserProperties(i_authData, config.getDefaultUserPropertyNames());
  }

  ///////////////////////////////////////////////////////////////////////////
  //
  // Property definition method definitions
  //

  /**
   * @return an array of non-null RulePropertyDef
   */
  public RulePropertyDef[] getRulePropertyDefs() throws Exception {
    return config.getRulePropertyDefs();
  }

  /**
   * @return an array of invalid values within i_propValue. Never returns an
   *         empty array
   */
  public String[] validateRulePropertyValues(String i_propName, String i_propValue)
    throws Exception {
    ArrayList invalidValues = new ArrayList();
    // Only username and canonical name are validated here, matching the defs that request remote
    // validation; any other name throws.
    String[] s = NXJFieldDef.parseValues(i_propValue);
    if (SecurityProvider.USERNAME.equals(i_propName)) {
      for (int i = 0; i < s.length; i++)
        if (config.getUser(s[i]) == null)
          invalidValues.add(s[i]);
    } else if (SecurityProvider.CANONICALNAME.equals(i_propName)) {
      for (int i = 0; i < s.length; i++)
        if (config.getUserByCanonicalName(s[i]) == null)
          invalidValues.add(s[i]);
    } else
      throw new IllegalStateException("Property not configured for remote validation: "
        + i_propName);

    // Returns null, not an empty array, when every value matches a user.
    if (invalidValues.size() > 0)
      return (String[])invalidValues.toArray(new String[invalidValues.size()]);

    return null;
  }

  ///////////////////////////////////////////////////////////////////////////
  //
  // User query method definitions
  //

  public void queryUsers(UserCollector i_collector, String i_propName1,
    String i_value1, String i_propName2, String i_value2) throws Exception {
    // A null property name means no condition; both null returns every user in file order.
    if (i_propName1 == null) {
      if (i_propName2 == null) {
        // retrieve all users
        addUsers(i_collector, config.getUserIterator());
      } else {
        // retrieve all users that have a property named i_propName2 and a
        // value in i_value2
        LinkedHashSet s = new LinkedHashSet();

        processCondition(s, i_propName2, i_value2);

        addUsers(i_collector, s.iterator());
      }
    } else {
      if (i_propName2 == null) {
        // retrieve all users that have a property named i_propName1 and a
        // value in i_value1

        LinkedHashSet s = new LinkedHashSet();

        processCondition(s, i_propName1, i_value1);

        addUsers(i_collector, s.iterator());
      } else {
        // retrieve all users that have a property named i_propName1 and a
        // value in i_value1
        // AND
        // retrieve all users that have a property named i_propName2 and a
        // value in i_value2

        LinkedHashSet s1 = new LinkedHashSet();
        LinkedHashSet s2 = new LinkedHashSet();

        // Both conditions are evaluated in full before intersecting; a user matched by both is
        // still reported once.
        processCondition(s1, i_propName1, i_value1);
        processCondition(s2, i_propName2, i_value2);

        addIntersection(i_collector, s1, s2);
      }
    }
  }

  /**
   * @param i_rules
   *          a list of QueryRules with PropertyDef names that EXIST.
   * @param i_contextPropName
   *          non null
   * @param i_contextPropValue
   *          non-null
   */
  public void queryUsers(UserCollector i_collector, ArrayList i_rules,
    String i_contextPropName, String i_contextPropValue) throws Exception {
    LinkedHashSet s = new LinkedHashSet();

    // Rule values are unioned: a user matching any value of any rule is collected, in order of
    // first match.
    for (int i = 0, n = i_rules.size(); i < n;) {
      QueryRule r = (QueryRule)i_rules.get(i++);
      String propName = r.getPropertyName();
      String[] vals = NXJFieldDef.parseValues(r.getMatchValues());
      for (int j = 0; j < vals.length; j++)
        processCondition(s, propName, vals[j]);
    }

    // A null context property skips the intersection; otherwise only users that also satisfy the
    // context condition are reported.
    if (i_contextPropName == null)
      addUsers(i_collector, s.iterator());
    else {
      LinkedHashSet s2 = new LinkedHashSet();
      processCondition(s2, i_contextPropName, i_contextPropValue);
      addIntersection(i_collector, s, s2);
    }

  }

  /**
   * Property names other than group, username and canonical name add nothing, so rules on them
   * match no user.
   */
  private void processCondition(Set i_accum, String i_propName, String i_value) {
    if (SecurityProvider.GROUP.equals(i_propName)) {
      // add all members of this group to the accumulate set
      DemoGroup g = config.getGroup(i_value);
      // addAll copies the members into the accumulator; the group's own set is not changed. A
      // group the database does not define has no members.
      if (g != null)
        i_accum.addAll(g.getMemberSet());
    } else if (SecurityProvider.USERNAME.equals(i_propName))
      i_accum.add(config.getUser(i_value));
    else if (SecurityProvider.CANONICALNAME.equals(i_propName))
      i_accum.add(config.getUserByCanonicalName(i_value));
    // an unknown username or canonical name looks up null, which stands for no user
    i_accum.remove(null);
  }

  public void queryUsers(UserCollector i_collector, String i_propName,
    String i_value) throws Exception {
    queryUsers(i_collector, null, null, i_propName, i_value);
  }

  private static void addUsers(UserCollector i_collector, Iterator i_itr) {
    while (i_itr.hasNext())
      addUser(i_collector, (DemoUser)i_itr.next());
  }

  private static void addUser(UserCollector i_collector, DemoUser i_user) {
    i_collector.add(i_user.getUsername(), i_user.getCanonicalUsername(),
      i_user.getFirstName(), i_user.getLastName(), i_user.getEmail(),
      i_user.getSalutation());
  }

  private static void addIntersection(UserCollector i_collector,
    LinkedHashSet i_s1, LinkedHashSet i_s2) {
    Iterator itr;
    LinkedHashSet s;
    // Iterating the smaller set keeps contains calls low, e.g. sizes 3 and 100 give 3 lookups.
    // Output order follows the smaller set, or i_s2 on equal sizes.
    if (i_s1.size() < i_s2.size()) {
      itr = i_s1.iterator();
      s = i_s2;
    } else {
      itr = i_s2.iterator();
      s = i_s1;
    }

    while (itr.hasNext()) {
      Object u = itr.next();
      if (s.contains(u))
        addUser(i_collector, (DemoUser)u);
    }
  }

  /**
   * Provides a UI level feature for looking up existing usernames
   */
  public void getUsernames(NameCollector i_collector, String i_pattern)
    throws Exception {
    // Null or empty matches all; "*x*" is a substring match, "*x" a suffix, and both "x*" and "x"
    // prefixes. Matching is case-sensitive and looks at usernames only.
    Iterator itr = config.getUserIterator();
    while (itr.hasNext()) {
      DemoUser u = (DemoUser)itr.next();
      String s = u.getUsername();
      if (i_pattern == null || i_pattern.length() == 0)
        i_collector.add(s);
      else if (i_pattern.charAt(0) == '*') {
        // A lone "*" has its leading and trailing star at the same index, so it is handled before
        // the "*...*" branch, which needs two separate stars.
        if (i_pattern.length() == 1)
          i_collector.add(s); // match everything
        else if (i_pattern.charAt(i_pattern.length() - 1) == '*') {
          // check for a contained pattern ("**" matches everything)
          if (i_pattern.length() == 2
            || s.indexOf(i_pattern.substring(1, i_pattern.length() - 1)) >= 0)
            i_collector.add(s);
        } else {
          // strip the wild card and check to see if the username ends with the
          // remaining pattern.
          if (s.endsWith(i_pattern.substring(1)))
            i_collector.add(s);
        }
      } else if (i_pattern.charAt(i_pattern.length() - 1) == '*') {
        // check for prefix match
        if (s.startsWith(i_pattern.substring(0, i_pattern.length() - 1)))
          i_collector.add(s);
      } else {
        // without wild cards the pattern is matched as a prefix
        if (s.startsWith(i_pattern))
          i_collector.add(s);
      }
    }
  }

  public boolean userExists(String i_username) throws Exception {
    // Checks usernames only; unlike authenticate, a canonical name is not accepted here.
    return config.getUser(i_username) != null;
  }

  ///////////////////////////////////////////////////////////////////////////
  //
  // property name set method declarations
  //

  public String getFirstNamePropertyName() {
    return DemoUser.FIRST_NAME;
  }

  public String getLastNamePropertyName() {
    return DemoUser.LAST_NAME;
  }

  public String getEmailPropertyName() {
    return DemoUser.EMAIL;
  }

  public String getSalutationPropertyName() {
    return DemoUser.SALUTATION;
  }
}
