/*
 * Represents one demo user as a map keyed by property name, with the password held apart and the
 * group names built in two phases. While the file loads, addGroup fills a set stored under Group;
 * finalizeGroups then replaces that set with a String array and blocks further adds. Equality and
 * hashing use only the username, so user sets treat same-named objects as one.
 */
package com.torrovo.nxj.security.provider.demo;

import com.torrovo.nxj.security.provider.SecurityProvider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

public class DemoUser {

  static final String FIRST_NAME = "first-name";
  static final String LAST_NAME = "last-name";
  static final String EMAIL = "email";
  static final String SALUTATION = "salutation";
  static final String PASSWORD = "password";

  private boolean groupsFinalized = false;
  private final HashMap propertyMap;
  private final String pw, username;

  public DemoUser(HashMap i_propertyMap) {
    propertyMap = i_propertyMap;
    // Removing the password keeps it out of getProperty, and so out of any property map built from
    // it.
    pw = (String)i_propertyMap.remove(PASSWORD);
    username = (String)i_propertyMap.get(SecurityProvider.USERNAME);
    i_propertyMap.put(SecurityProvider.GROUP,
      new HashSet()); // to be replaced once all group data has been compiled
  }

  public final String getCanonicalUsername() {
    return ((String)propertyMap.get(SecurityProvider.CANONICALNAME));
  }

  public final String getUsername() {
    return username;
  }

  public final String getFirstName() {
    Object o = propertyMap.get(FIRST_NAME);
    String firstName = null;
    // An absent property and a NULL_VALUE property both read as null, so callers see a single form
    // for unset.
    if (o != null && o != SecurityProvider.NULL_VALUE)
      firstName = (String)o;
    return firstName;
  }

  public final String getLastName() {
    Object o = propertyMap.get(LAST_NAME);
    String lastName = null;
    if (o != null && o != SecurityProvider.NULL_VALUE)
      lastName = (String)o;
    return lastName;
  }

  public final String getEmail() {
    Object o = propertyMap.get(EMAIL);
    String email = null;
    if (o != null && o != SecurityProvider.NULL_VALUE)
      email = (String)o;
    return email;
  }

  public final String getSalutation() {
    Object o = propertyMap.get(SALUTATION);
    String salutation = null;
    if (o != null && o != SecurityProvider.NULL_VALUE)
      salutation = (String)o;
    return salutation;
  }

  public final String getPassword() {
    return pw;
  }

  public final Serializable getProperty(String i_name) {
    return (Serializable)propertyMap.get(i_name);
  }

  void addGroup(String i_group) {
    // Throws once groups are finalized, because the Group entry is then an array and the HashSet
    // cast would fail.
    if (groupsFinalized)
      throw new IllegalStateException();
    ((HashSet)propertyMap.get(SecurityProvider.GROUP)).add(i_group);
  }

  void finalizeGroups() {
    groupsFinalized = true;
    HashSet s = (HashSet)propertyMap.get(SecurityProvider.GROUP);
    // e.g. a user added to A and B ends with a two-element array in HashSet order; a user with no
    // groups gets an empty array.
    propertyMap.put(SecurityProvider.GROUP,
      (String[])s.toArray(new String[s.size()]));
  }

  /**
   * Uses only the username, matching equals, so two users with the same name are equal even when
   * their other properties differ.
   */
  public int hashCode() {
    return username.hashCode();
  }

  public boolean equals(Object o) {
    if (this == o)
      return true;

    if (o instanceof DemoUser)
      return username.equals(((DemoUser)o).username);

    return false;
  }

  public String toString() {
    return username;
  }

}
