/*
 * Defines eleven kinds of persistent object, each as an empty nested class and a public constant
 * with the same name. The nested class only serves as a type parameter, so ID and Reference of
 * different kinds cannot be mixed up at compile time; the constant carries that kind at run time.
 * Java keeps fields and types in separate namespaces, so POType.TWClass names the constant where
 * an expression is expected and the class where a type is expected. Equality goes by name, so a
 * deserialized copy equals its constant.
 */
package com.alvilin.client.persistence.common;

import java.io.Serializable;

/**
 * The type of a persistent object. Each kind is a nested type, used as the type parameter of
 * ID and Reference, and a constant of that type, as in {@code ID.get(POType.UserGroup, id)}.
 */
public final class POType<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The private constructors mean these classes are never instantiated; they exist only to be
     * used as type parameters.
     */
    public static final class User { private User() { } }
    public static final class UserGroup { private UserGroup() { } }
    public static final class Task { private Task() { } }
    public static final class SavedSearch { private SavedSearch() { } }
    public static final class TWClass { private TWClass() { } }
    public static final class BPDInstance { private BPDInstance() { } }
    public static final class BPD { private BPD() { } }
    public static final class ExternalActivity { private ExternalActivity() { } }
    public static final class Snapshot { private Snapshot() { } }
    public static final class TWProcess { private TWProcess() { } }
    public static final class InfoPathForm { private InfoPathForm() { } }

    /**
     * The field and the nested class share a name; ID.get(POType.UserGroup, id) passes this field,
     * while ID<POType.UserGroup> names the class.
     */
    public static final POType<User> User = new POType<User>("User");
    public static final POType<UserGroup> UserGroup = new POType<UserGroup>("UserGroup");
    public static final POType<Task> Task = new POType<Task>("Task");
    public static final POType<SavedSearch> SavedSearch = new POType<SavedSearch>("SavedSearch");
    public static final POType<TWClass> TWClass = new POType<TWClass>("TWClass");
    public static final POType<BPDInstance> BPDInstance = new POType<BPDInstance>("BPDInstance");
    public static final POType<BPD> BPD = new POType<BPD>("BPD");
    public static final POType<ExternalActivity> ExternalActivity = new POType<ExternalActivity>("ExternalActivity");
    public static final POType<Snapshot> Snapshot = new POType<Snapshot>("Snapshot");
    public static final POType<TWProcess> TWProcess = new POType<TWProcess>("TWProcess");
    public static final POType<InfoPathForm> InfoPathForm = new POType<InfoPathForm>("InfoPathForm");

    private final String name;

    /**
     * Private, so the eleven constants above are the only instances built in code; deserialization
     * can still make new ones, and equals below covers them.
     */
    private POType(String name) {
        this.name = name;
    }

    /**
     * Compares by name instead of by identity, so an instance read back from a stream equals the
     * constant of the same name.
     */
    public boolean equals(Object obj) {
        return obj instanceof POType && ((POType<?>) obj).name.equals(name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
