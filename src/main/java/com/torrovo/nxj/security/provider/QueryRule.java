package com.torrovo.nxj.security.provider;

/**
* A simple value class to represent an ACL filter rule for use with queryUsers method of
* SecurityProvider.
*/
public class QueryRule
{
   /**
    * Immutable; matchValues packs several values into one string, separated by newlines, and each
    * is matched as its own condition.
    */
   private final String propertyName;
   private final String matchValues;

   public QueryRule(String propertyName, String matchValues)
   {
      this.propertyName = propertyName;
      this.matchValues = matchValues;
   }

   /** @return the name of an EXISTING RulePropertyDef */
   public final String getPropertyName()
   {
      return propertyName;
   }

   /** @return the \n delimited values the rule will match against */
   public final String getMatchValues()
   {
      return matchValues;
   }
}
