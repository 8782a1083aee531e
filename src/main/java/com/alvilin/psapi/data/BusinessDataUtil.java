package com.alvilin.psapi.data;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class contains some useful method used during work with business data aliases and types.
 */
public class BusinessDataUtil
{
    private static final Logger log = Logger.getLogger(BusinessDataUtil.class.getName());


    private BusinessDataUtil() {
    }

    /**
     * Method extracts the type of a business data alias from its name (the part after the last '@')
     * and resolves it. If there is no type in the name, or the type cannot be resolved,
     * it resolves to BusinessDataType.UNKNOWN.
     *
     * @param name is full name of alias with type
     * @return business data type or UNKNOWN if there is no type given
     */
    public static BusinessDataType extractBDTypeFromName(String name) {
        // Uses the last '@', so "a@b@c" yields type name "c".
        int index = name.lastIndexOf('@');
        if (index == -1) {
            return BusinessDataType.UNKNOWN;
        }
        String type = name.substring(index + 1);
        // valueOf already maps an unresolved custom name to UNKNOWN. This catch additionally turns
        // an IllegalArgumentException from resolving into UNKNOWN.
        try {
            return BusinessDataType.valueOf(type);
        }
        catch (IllegalArgumentException ex) {
            return BusinessDataType.UNKNOWN;
        }
    }

    /**
     * Method removes type from full name of business data.
     *
     * @return name without type
     */
    public static String removeBDTypeFromName(String name) {
        int index = name.lastIndexOf('@');
        if (index == -1) {
            return name;
        }
        // The suffix may name a custom type, in which case this check can make a remote call.
        String type = name.substring(index + 1);
        try {
            // Called only for its exception. The suffix is kept when resolving throws
            // IllegalArgumentException. Example: "firstName@String" gives "firstName", and
            // "firstName" is returned unchanged.
            BusinessDataType.valueOf(type);
        }
        catch (IllegalArgumentException ex) {
            return name;
        }
        return name.substring(0, index);
    }

    /**
     * Defines if business data has any type.
     *
     * @param name of business date
     * @return true if business data has type
     */
    public static boolean containsType(String name) {
        // True exactly when removeBDTypeFromName shortened the name, so it carries the same
        // remote-resolution cost.
        return !removeBDTypeFromName(name).equals(name);
    }

    /**
     * Extracts part of full variable name without type if any, so after call firstName@String and firstName
     * will return firstName. A leading "businessData." prefix is removed as well.
     *
     * @param qualifiedName qualified name of a variable.
     * @return variable name without type.
     */
    public static String extractPureName(String qualifiedName) {
        String name = qualifiedName;
        // The prefix is removed before the type. Example: "businessData.firstName@String" gives
        // "firstName".
        if (name.startsWith("businessData.")) {
            name = name.substring("businessData.".length());
        }
        return removeBDTypeFromName(name);
    }


    /**
     * Enum-like mode constant with a single value. readResolve and valueOf keep one instance per
     * name.
     */
    public static class MergingMode implements java.io.Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * If merged aliases collide with different data types, the resulting alias
         * is resolved to unknown type.
         */
        public static MergingMode ALL_COLLISIONS_TO_UNKNOWN = new MergingMode("ALL_COLLISIONS_TO_UNKNOWN");

        private String name;

        private MergingMode(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }

        public String name() {
            return name;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof MergingMode)) {
                return false; // normal assignable equals behavior
            }
            return ((MergingMode)obj).name.equals(this.name);
        }

        /**
         * Throws IllegalArgumentException for any name not in values(). A null argument throws
         * NullPointerException.
         */
        public static MergingMode valueOf(String s) {
            MergingMode[] values = values();
            for (int i = 0; i < values.length; i++) {
                MergingMode t = values[i];
                if (s.equals(t.name())) {
                    return t;
                }
            }
            throw new IllegalArgumentException("Invalid merging mode '" + s + "'.");
        }

        public static final MergingMode[] values() {
            return new MergingMode[]{ALL_COLLISIONS_TO_UNKNOWN};
        }

        /**
         * Required by serialization.
         */
        public Object readResolve() throws ObjectStreamException {
            return valueOf(this.name);
        }
    }


    /**
     * Always applies AllCollisionsToUnknownMerger, the only mode that MergingMode.values() lists.
     * The result has one alias per name, in HashMap order.
     */
    public static List<BusinessDataAlias> mergeCollisionalAliases(Collection<BusinessDataAlias> aliases, MergingMode mode) {
        AllCollisionsToUnknownMerger merger = new AllCollisionsToUnknownMerger();
        merger.merge(aliases);
        return merger.complete();
    }

    /**
     * Merges aliases by name; the first alias seen for a name is kept unless a conflicting type
     * arrives. Repeated merge calls accumulate into the same map. A null alias throws
     * NullPointerException.
     */
    public static class AllCollisionsToUnknownMerger
    {
        private Map<String, BusinessDataAlias> mergedAliasesMap = new HashMap<String, BusinessDataAlias>();

        public void merge(Collection<BusinessDataAlias> aliases) {
            for (BusinessDataAlias alias : aliases) {
                if (log.isLoggable(Level.FINE)) {
                    log.fine("mergeCollisionalAliases: alias = " + alias);
                }

                BusinessDataAlias currAlias = mergedAliasesMap.get(alias.getName());
                if (currAlias != null) {
                    // two aliases with same name collision, we try to solve the conflict

                    BusinessDataType currAliasDataType = currAlias.getType();
                    BusinessDataType aliasDataType = alias.getType();

                    // Equal JavaScript names alone are not enough, because the base type names
                    // must match too. For a custom type, getBaseTypeName may trigger remote
                    // resolution.
                    if (currAliasDataType.equals(aliasDataType) &&
                        currAliasDataType.getBaseTypeName().equals(aliasDataType.getBaseTypeName())) {
                        // current alias has the same type as alias being merged

                    }
                    else if (currAliasDataType.equals(BusinessDataType.UNKNOWN)) {
                        // if current alias has UNKNOWN type

                    }
                    else {
                        // current alias has other type
                        // we resolve alias type to UNKNOWN
                        mergedAliasesMap.put(alias.getName(), new BusinessDataAlias(alias.getName(), BusinessDataType.UNKNOWN));
                    }
                }
                else {
                    mergedAliasesMap.put(alias.getName(), alias);
                }
            }
        }

        /**
         * Returns a new list, so later merges do not change it. The order is not defined.
         */
        public List<BusinessDataAlias> complete() {
            return new ArrayList<BusinessDataAlias>(mergedAliasesMap.values());
        }
    }

}
