package com.nokia.wap.sdk.util;

/**
 * A simple enum type for Java. Constants can be defined as follows:
 * <pre>
 *   public final class MyEnum extends Enum {
 *      protected MyEnum(String name) {
 *          super(name);
 *      }
 *
 *      public static final MyEnum VALUE_1 = new MyEnum("VALUE_1");
 *      public static final MyEnum VALUE_2 = new MyEnum("VALUE_2");
 *   }
 * </pre>
 */
public abstract class Enum {

    private String name;
    
    private Enum() {
    }

    protected Enum(String name) {
        this.name = name;
    }

    /**
     * Equality compares toString() text, so instances of different subclasses with the same name
     * are equal; hashCode uses the same text to stay consistent.
     */
    public boolean equals(Object o) {
        if (o instanceof Enum) {
            return this.toString().equals(o.toString());
        }
        return false;
    }

    public final String getID() {
        return name;
    }

    public final int hashCode() {
        return this.toString().hashCode();
    }

    public String toString() {
        return getID();
    }

}
