package com.torrovo.nxj.security.provider;

import com.torrovo.nxj.security.NXJSecurityContextImpl;
import com.torrovo.nxj.security.NullValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contract every provider implements; nearly every method may throw, so callers must handle
 * provider errors on any lookup, not only on authentication.
 */
public interface SecurityProvider {

   // security property ID constants
   public static final String USERNAME = "UserName";

   /**
    * A second username property. It is mapped differently than USERNAME
    * when Control Center authenticates against a SecurityProvider and when UserServlet
    * authenticates.
    * <P>
    * When Control Center authenticates against a SecurityProvider, Control Center uses
    * the password typed in by the general public as the username (the ViewServer
    * public profile password must be stored as a user property named USERNAME). UserServlet
    * passes the username ('UserName') portion of 'UserName:Password'.
    * <P>
    * For historic reasons, UserServlet processes 'UserName:Password' using security context
    * property of 'UserName'.  Therefore CANONICALNAME exists as a user property so that ACLs
    * can control access to environments, and "UserName" can be used as a hard-coded security
    * context property for historic compatibility.
    */
   public static final String CANONICALNAME = "CanonicalName"; // required
   /**
    * Optional property names; the demo provider answers GROUP but stores no TITLE value, so asking
    * it for TITLE yields null.
    */
   public static final String GROUP         = "Group";
   public static final String TITLE         = "Title";

   /**
    * A NullValue object represents a user property that has an undefined or unknown value.
    * Not all SecurityProvider implementations will be able to distinguish between
    * 'undefined' and 'unknown'. The representation by this interface is intended to be
    * somewhat generic to represent both conditions.
    */
   public static final NullValue NULL_VALUE = NXJSecurityContextImpl.NULL_VALUE;

   ///////////////////////////////////////////////////////////////////////////
   //
   // SecurityProvider core usage method definitions
   //

   /**
    * Authenticates i_username with i_password.
    * @param i_username an optional string used for identifying the public profile account
    * when the user interface is used to control authentication.
    * @param i_password nullable
    * @return normally null if the authentication failed.
    */
   public AuthData authenticate (String i_username, String i_password)
      throws Exception;

   /**
    * Creates an AuthData object for i_username.
    * @return Normally null if the i_username is invalid.
    */
   public AuthData createAuthData (String i_username) throws Exception;

   /**
    * Frees resources allocated for this SecurityProvider.
    */
   public void close ();

   ///////////////////////////////////////////////////////////////////////////
   //
   // Property query method definitions
   //

   public Serializable getUserProperty (AuthData i_authData,
                                        String i_propName)
      throws Exception;

   /**
    * @param i_propNames non-null, length >= 0
    */
   public HashMap getUserProperties (AuthData i_authData, String[] i_propNames)
      throws Exception;

   /**
    * @return a HashMap containing all the defined, non-null user properties.
    */
   public HashMap getDefaultUserProperties (AuthData i_authData)
   throws Exception;

   ///////////////////////////////////////////////////////////////////////////
   //
   // Property definition method definitions
   //

   /**
    * @return an array non-null values
    */
   public RulePropertyDef[] getRulePropertyDefs () throws Exception;

   /**
    *@param i_propName non-null, loosely validated
    *@param i_propValueDelimited a string delimited by \n
    *@return an array of invalid values within i_propValueDelimited
    */
   public String[] validateRulePropertyValues (String i_propName, String i_propValueDelimited)
   throws Exception;

   ///////////////////////////////////////////////////////////////////////////
   //
   // User query method definitions
   //

   public void queryUsers (UserCollector i_collector,
                           String i_propName1, String i_value1,
                           String i_propName2, String i_value2)
      throws Exception;

   /**
    * @param i_rules a list of QueryRules with PropertyDef names that EXIST.
    * @param i_contextPropName non null
    * @param i_contextPropValueDelimited non-null
    */
   public void queryUsers (UserCollector i_collector,
                           ArrayList i_rules,
                           String i_contextPropName,
                           String i_contextPropValueDelimited)
      throws Exception;

   /**
    * Single-condition form; the demo provider forwards it to the two-condition form with the first
    * name and value set to null.
    */
   public void queryUsers (UserCollector i_collector,
                           String i_propName, String i_value)
      throws Exception;

   /**
    * In the demo provider i_pattern may carry a leading or trailing '*'; a pattern without
    * wildcards is treated as a prefix.
    */
   public void getUsernames (NameCollector i_collector, String i_pattern)
      throws Exception;

   /**
    * @return true the specified user is recognizable
    */
   public boolean userExists (String i_username) throws Exception;

   ///////////////////////////////////////////////////////////////////////////
   //
   // property name set method declarations
   //

   public String getFirstNamePropertyName ();
   /**
    * These return the keys under which first name, last name, email and salutation are stored, so
    * callers can fetch them through the generic property methods.
    */
   public String getLastNamePropertyName ();
   public String getEmailPropertyName ();
   public String getSalutationPropertyName ();


}
