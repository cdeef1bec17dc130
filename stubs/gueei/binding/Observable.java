/*
 * Stand-in for Android-Binding's gueei.binding.Observable, which no package registry serves:
 * a small working replacement with only the members this app and the Binder stand-in use.
 */
package gueei.binding;

/**
 * A value of a given type that a view attribute can be bound to.
 */
public class Observable<T> {
    private final Class<T> type;
    private T value;

    public Observable(Class<T> type) {
        this.type = type;
    }

    public void set(T newValue) {
        value = newValue;
    }

    public T get() {
        return value;
    }

    public Class<T> getType() {
        return type;
    }
}
