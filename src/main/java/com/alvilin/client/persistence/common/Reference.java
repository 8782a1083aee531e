package com.alvilin.client.persistence.common;

import java.io.Serializable;

/**
 * A reference to a persistent object of type T, as seen from a project: the path of dependencies
 * (toolkits) the object is reached through, "" for the project itself, and the object's id.
 */
public final class Reference<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String dependencyPath;
    private final ID<T> id;

    public Reference(String dependencyPath, ID<T> id) {
        // A null path is stored as "", so null and empty give equal references and equals,
        // hashCode and toString never see null.
        this.dependencyPath = dependencyPath == null ? "" : dependencyPath;
        this.id = id;
    }

    /**
     * A reference to an object of the project itself.
     */
    public Reference(ID<T> id) {
        this("", id);
    }

    /**
     * @return the reference, seen from one step further out: dependencyPath comes before its own path
     */
    public static <T> Reference<T> prepend(String dependencyPath, Reference<T> reference) {
        // A null or empty outer path returns the given instance unchanged.
        if (dependencyPath == null || dependencyPath.length() == 0) {
            return reference;
        }
        // No separator for an empty inner path: prepend("a", ref with "") gives "a", not "a/".
        if (reference.dependencyPath.length() == 0) {
            return new Reference<T>(dependencyPath, reference.id);
        }
        // The outer path goes first: prepend("a", ref with "b") gives "a/b".
        return new Reference<T>(dependencyPath + "/" + reference.dependencyPath, reference.id);
    }

    public String getDependencyPath() {
        return dependencyPath;
    }

    public ID<T> getId() {
        return id;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Reference)) {
            return false;
        }
        Reference<?> other = (Reference<?>) obj;
        // Both parts count: one id reached through two paths gives two unequal references.
        return dependencyPath.equals(other.dependencyPath) && id.equals(other.id);
    }

    public int hashCode() {
        return 31 * dependencyPath.hashCode() + id.hashCode();
    }

    public String toString() {
        // Path "a/b" with id TWClass.5 prints "a/b/TWClass.5"; an empty path prints "TWClass.5".
        return dependencyPath.length() == 0 ? id.toString() : dependencyPath + "/" + id;
    }
}
