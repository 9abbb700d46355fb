/*
 * Tests DemoProviderFactory and the SecurityProvider it gives on the sample XML database, one test
 * per job. Before any test, bindUnifyHome binds UNIFY_HOME to the project root, which holds
 * lib/dtd like an install folder. Each test builds its own provider through provider(). The
 * helpers users and names turn the callbacks of queryUsers and getUsernames into lists, so the
 * assertions also check the order in which the provider reports users.
 */
package com.torrovo.nxj.security.provider.demo;

import static org.junit.Assert.*;

import com.torrovo.nxj.security.provider.AuthData;
import com.torrovo.nxj.security.provider.QueryRule;
import com.torrovo.nxj.security.provider.RulePropertyDef;
import com.torrovo.nxj.security.provider.SecurityProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test a job of ../shared/jobs.md, through DemoProviderFactory as the host uses it, on the
 * sample database that the example shares.
 */
public class DemoProviderFactoryTest {

  /**
   * A relative path, so the tests must run from the project root.
   */
  static final File SAMPLE = new File("src/test/resources/demo-users.xml");
  static final String UNIFY_HOME = "java:comp/env/UNIFY_HOME";

  /**
   * JUnit creates a fresh folder for each test and deletes it afterwards.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void bindUnifyHome() throws Exception {
    // the host server binds UNIFY_HOME; the project root holds lib/dtd like an install folder
    System.setProperty("java.naming.factory.initial", "org.osjava.sj.MemoryContextFactory");
    // With shared set, every InitialContext sees one in-memory namespace, so the provider's own
    // lookups find the binding made here.
    System.setProperty("org.osjava.sj.jndi.shared", "true");
    // rebind, unlike bind, replaces an existing binding rather than failing, so running this setup
    // again is harmless.
    new InitialContext().rebind(UNIFY_HOME, new File(".").getCanonicalPath());
  }

  /**
   * A fresh factory and init on each call, so no test sees state left by another.
   */
  static SecurityProvider provider() throws Exception {
    DemoProviderFactory f = new DemoProviderFactory();
    f.init(SAMPLE);
    return f.getInstance();
  }

  static List users(SecurityProvider p, String n1, String v1, String n2, String v2)
    throws Exception {
    List l = new ArrayList();
    p.queryUsers((u, c, f, la, e, s) -> l.add(u), n1, v1, n2, v2);
    return l;
  }

  static List names(SecurityProvider p, String i_pattern) throws Exception {
    List l = new ArrayList();
    p.getUsernames(n -> l.add(n), i_pattern);
    return l;
  }

  @Test
  public void initLoadsTheDatabaseAndNamesAFileThatBreaksTheDtd() throws Exception {
    assertTrue(provider().userExists("carol"));

    // The file breaks the DTD because this user has no password.
    File bad = tmp.newFile("bad.xml");
    // a user without the required password
    Files.writeString(bad.toPath(),
      "<demo-db><users><user name='x'/></users><groups/></demo-db>");
    try {
      new DemoProviderFactory().init(bad);
      fail();
    } catch (IOException e) {
      // The message must name the failing file, and the parser's error must be kept as the cause.
      assertTrue(e.getMessage(), e.getMessage().contains(bad.toString()));
      assertNotNull(e.getCause());
    }
  }

  @Test
  public void validateConfigFileUsesTheBundledDtdWithoutJndi() throws Exception {
    // The sample text is reused, so this test checks the same data without reading it from a file
    // path.
    String text = Files.readString(SAMPLE.toPath());
    // a DOCTYPE of the text's own is replaced by the provider's
    String withDocType = text.replace("<demo-db>",
      "<!DOCTYPE demo-db SYSTEM 'missing.dtd' [ <!-- ] > --> ]>\n<demo-db>");
    InitialContext ctx = new InitialContext();
    // Unbinding shows that validateConfigFile needs no JNDI. The finally block rebinds the name so
    // tests that run later still find it.
    ctx.unbind(UNIFY_HOME);
    try {
      DemoProviderFactory f = new DemoProviderFactory();
      // The internal subset holds a comment containing ']' and '>'. If the declaration were cut
      // off at either of them, the leftover text would break the parse.
      f.validateConfigFile(withDocType);
      // Once validated, the text is the database that getInstance serves.
      assertTrue(f.getInstance().userExists("alice"));
      try {
        // A member placed straight under groups breaks the DTD. Any exception is accepted.
        f.validateConfigFile(text.replace("<groups>", "<groups><member username='bob'/>"));
        fail();
      } catch (Exception expected) {
      }
    } finally {
      ctx.rebind(UNIFY_HOME, new File(".").getCanonicalPath());
    }
  }

  @Test
  public void authenticateByUsernameOrCanonicalName() throws Exception {
    SecurityProvider p = provider();
    AuthData a = p.authenticate("alice", "secret");
    assertEquals("alice", a.getUsername());
    assertEquals("asmith", a.getCanonicalUsername());
    // A canonical name logs in too, and the result still carries the username.
    assertEquals("alice", p.authenticate("asmith", "secret").getUsername());
    // bob has no separate canonical name, so it is the same as his username.
    assertEquals("bob", p.authenticate("bob", "builder").getCanonicalUsername());

    // A wrong password, a null password, an unknown user and a null name all give null rather than
    // an exception.
    assertNull(p.authenticate("alice", "builder"));
    assertNull(p.authenticate("alice", null));
    assertNull(p.authenticate("nobody", "secret"));
    assertNull(p.authenticate(null, "secret"));
  }

  @Test
  public void createAuthDataForKnownUsersOnly() throws Exception {
    SecurityProvider p = provider();
    assertEquals("asmith", p.createAuthData("alice").getCanonicalUsername());
    assertNull(p.createAuthData("nobody"));
  }

  @Test
  public void userProperties() throws Exception {
    SecurityProvider p = provider();
    AuthData carol = p.createAuthData("carol");
    assertEquals("Carol", p.getUserProperty(carol, p.getFirstNamePropertyName()));
    assertEquals("White", p.getUserProperty(carol, p.getLastNamePropertyName()));
    assertEquals("Dr.", p.getUserProperty(carol, p.getSalutationPropertyName()));
    assertSame(SecurityProvider.NULL_VALUE, p.getUserProperty(carol, p.getEmailPropertyName()));
    // NULL_VALUE marks a property the user has but has no value for; null marks one the provider
    // does not give at all, such as TITLE or password.
    assertNull(p.getUserProperty(carol, SecurityProvider.TITLE));
    assertNull(p.getUserProperty(carol, "password"));

    HashMap m = p.getUserProperties(p.createAuthData("alice"),
      new String[] {SecurityProvider.GROUP, SecurityProvider.TITLE});
    // TITLE has no value, so only GROUP is returned. Group order is not fixed, so the groups are
    // compared as sets.
    assertEquals(1, m.size());
    assertEquals(new HashSet(Arrays.asList("admins", "staff")),
      new HashSet(Arrays.asList((String[])m.get(SecurityProvider.GROUP))));

    m = p.getDefaultUserProperties(carol);
    // Seven default properties; carol's email appears as NULL_VALUE rather than being left out.
    assertEquals(7, m.size());
    assertEquals("carol", m.get(SecurityProvider.CANONICALNAME));
    assertSame(SecurityProvider.NULL_VALUE, m.get("email"));
  }

  @Test
  public void rulePropertyDefs() throws Exception {
    RulePropertyDef[] d = provider().getRulePropertyDefs();
    assertEquals(SecurityProvider.USERNAME, d[0].getName());
    // Usernames and canonical names need remote validation. Groups do not, because their allowed
    // values are listed, joined with ';'.
    assertTrue(d[0].getMustDoRemoteValidation());
    assertEquals(SecurityProvider.CANONICALNAME, d[1].getName());
    assertTrue(d[1].getMustDoRemoteValidation());
    assertEquals(SecurityProvider.GROUP, d[2].getName());
    assertFalse(d[2].getMustDoRemoteValidation());
    assertEquals(new HashSet(Arrays.asList("admins", "staff")),
      new HashSet(Arrays.asList(d[2].getAllowedValues().split(";"))));
  }

  @Test
  public void validateRulePropertyValuesGivesTheUnknownOnes() throws Exception {
    SecurityProvider p = provider();
    // Only the unknown values come back, in input order. asmith is a canonical name, not a
    // username, so it counts as unknown here.
    assertArrayEquals(new String[] {"dave", "asmith"},
      p.validateRulePropertyValues(SecurityProvider.USERNAME, "alice\ndave\nasmith"));
    assertArrayEquals(new String[] {"alice"},
      p.validateRulePropertyValues(SecurityProvider.CANONICALNAME, "asmith\r\nalice\r\nbob"));
    // null, not an empty array, when every value is known.
    assertNull(p.validateRulePropertyValues(SecurityProvider.USERNAME, "alice\nbob"));
    try {
      // GROUP values are checked locally, so remote validation of them throws.
      p.validateRulePropertyValues(SecurityProvider.GROUP, "staff");
      fail();
    } catch (IllegalStateException expected) {
    }
  }

  @Test
  public void queryUsersByConditions() throws Exception {
    SecurityProvider p = provider();
    assertEquals(Arrays.asList("alice", "bob", "carol"), users(p, null, null, null, null));
    // Group members arrive in the provider's order, here bob, carol, alice, not sorted.
    assertEquals(Arrays.asList("bob", "carol", "alice"),
      users(p, SecurityProvider.GROUP, "staff", null, null));
    List l = new ArrayList();
    p.queryUsers((u, c, f, la, e, s) -> l.add(Arrays.asList(u, c, f, la, e, s)),
      SecurityProvider.CANONICALNAME, "carol");
    // A missing email reaches the callback as null, not NULL_VALUE.
    assertEquals(Arrays.asList(Arrays.asList("carol", "carol", "Carol", "White", null, "Dr.")), l);
    // Two conditions must both hold.
    assertEquals(Arrays.asList("alice"),
      users(p, SecurityProvider.GROUP, "staff", SecurityProvider.GROUP, "admins"));
    assertEquals(Arrays.asList("bob"),
      users(p, SecurityProvider.USERNAME, "bob", SecurityProvider.GROUP, "staff"));
    assertEquals(Arrays.asList(),
      users(p, SecurityProvider.USERNAME, "bob", SecurityProvider.GROUP, "admins"));
    // a group or user that the database does not define matches no user
    assertEquals(Arrays.asList(), users(p, SecurityProvider.GROUP, "guests", null, null));
    assertEquals(Arrays.asList(), users(p, SecurityProvider.USERNAME, "dave", null, null));
  }

  @Test
  public void queryUsersForAccessRules() throws Exception {
    SecurityProvider p = provider();
    ArrayList rules = new ArrayList();
    // The rules together name carol, bob and alice (through asmith). The staff group adds no one
    // outside them.
    rules.add(new QueryRule(SecurityProvider.USERNAME, "carol\nbob"));
    rules.add(new QueryRule(SecurityProvider.CANONICALNAME, "asmith"));
    List l = new ArrayList();
    p.queryUsers((u, c, f, la, e, s) -> l.add(u), rules, SecurityProvider.GROUP, "staff");
    assertEquals(Arrays.asList("bob", "carol", "alice"), l);

    rules.remove(0);
    l.clear();
    p.queryUsers((u, c, f, la, e, s) -> l.add(u), rules, SecurityProvider.USERNAME, "bob");
    // With only the asmith rule left, the condition username bob matches no one.
    assertEquals(Arrays.asList(), l);
  }

  @Test
  public void getUsernamesByPattern() throws Exception {
    SecurityProvider p = provider();
    assertEquals(Arrays.asList("alice"), names(p, "al*"));
    // A pattern without '*' still matches alice.
    assertEquals(Arrays.asList("alice"), names(p, "al"));
    assertEquals(Arrays.asList("bob"), names(p, "*ob"));
    assertEquals(Arrays.asList("alice", "carol"), names(p, "*l*"));
    assertEquals(Arrays.asList("alice", "bob", "carol"), names(p, "*"));
    // An empty pattern matches every user.
    assertEquals(Arrays.asList("alice", "bob", "carol"), names(p, ""));
  }

  @Test
  public void userExistsForUsernamesOnly() throws Exception {
    SecurityProvider p = provider();
    assertTrue(p.userExists("alice"));
    // userExists checks usernames only; a canonical name does not count.
    assertFalse(p.userExists("asmith"));
    assertFalse(p.userExists("nobody"));
  }
}
