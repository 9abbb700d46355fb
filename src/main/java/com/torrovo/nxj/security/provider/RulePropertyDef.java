/*
 * Describes one user property that access rules may filter on: its name, one of four fixed data
 * type names, an optional list of allowed values, and whether the provider itself must check the
 * values. The constructor rejects bad input, so every instance has a non-null name and one of the
 * known type names.
 */
package com.torrovo.nxj.security.provider;

public class RulePropertyDef {

   private final String name, dataType, allowedValues;
   private final boolean mustDoRemoteValidation;

   public static final String STRING = "String";
   public static final String INTEGER = "Integer";
   public static final String BOOLEAN = "Boolean";
   public static final String BIGDECIMAL = "BigDecimal";

    /**
     * @param dataType possible values: "String", "Integer", "Boolean", "BigDecimal".
     * @throws NullPointerException
     * @throws IllegalArgumentException
     */
   public RulePropertyDef (String name, String dataType,
                           String allowedValues,
                           boolean mustDoRemoteValidation) {
      if (name == null) throw new NullPointerException();
      // The type is matched by exact string equality, so "Integer" passes but "int", "integer" or
      // null throws.
      if (!(STRING.equals (dataType) ||
            INTEGER.equals (dataType) ||
            BOOLEAN.equals (dataType) ||
            BIGDECIMAL.equals (dataType)))
         throw new IllegalArgumentException ("dataType: "+dataType);

      this.name = name;
      this.dataType = dataType;
      // allowedValues may be null; DemoConfig passes null for the name properties and a ';'-joined
      // list for groups.
      this.allowedValues = allowedValues;
      this.mustDoRemoteValidation = mustDoRemoteValidation;

   }

   public final String getName () { return name; }
   public final String getDataType () { return dataType; }
   public final String getAllowedValues () { return allowedValues; }
   public final boolean getMustDoRemoteValidation () { return mustDoRemoteValidation; }

}
