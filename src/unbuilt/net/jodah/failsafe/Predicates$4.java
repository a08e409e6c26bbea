/*
 * Matches a throwable when any listed class is its class or a supertype of it.
 */
package net.jodah.failsafe;

import java.util.List;

public final class Predicates$4 {
    public final List val$failures;

    public Predicates$4(List list) {
        this.val$failures = list;
    }

    public final boolean test(Throwable th) {
        // A null throwable and an empty list both yield false.
        if (th != null) {
            for (Class cls : (List<Class>) this.val$failures) {
                if (cls.isAssignableFrom(th.getClass())) {
                    return true;
                }
            }
        }
        return false;
    }
}
