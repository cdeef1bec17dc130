/*
 * Stand-in for Android-Binding's gueei.binding.Binder, which no package registry serves:
 * a small working replacement with only the member this app calls.
 */
package gueei.binding;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Inflates a layout whose views carry attributes in the binding namespace, such as
 * binding:background="wallpaperDrawable", and sets each such view property to the value of
 * the model's public Observable field of that name.
 */
public class Binder {
    private static final String bindingNamespace = "http://www.gueei.com/android-binding/";

    public static View setAndBindContentView(Activity activity, int layoutId, final Object model) {
        final LayoutInflater inflater = activity.getLayoutInflater().cloneInContext(activity);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return onCreateView(name, context, attrs);
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                List<String> properties = new ArrayList<String>();
                for (int i = 0; i < attrs.getAttributeCount(); i++) {
                    if (attrs.getAttributeValue(bindingNamespace, attrs.getAttributeName(i)) != null) {
                        properties.add(attrs.getAttributeName(i));
                    }
                }
                if (properties.isEmpty()) return null;
                try {
                    View view = createView(inflater, name, attrs);
                    for (String property : properties) {
                        String field = attrs.getAttributeValue(bindingNamespace, property);
                        bind(view, property, (Observable<?>) model.getClass().getField(field).get(model));
                    }
                    return view;
                } catch (Exception e) {
                    throw new IllegalStateException("cannot bind " + name + " to " + model, e);
                }
            }
        });
        View root = inflater.inflate(layoutId, null);
        activity.setContentView(root);
        return root;
    }

    private static View createView(LayoutInflater inflater, String name, AttributeSet attrs) throws ClassNotFoundException {
        if (name.indexOf('.') >= 0) return inflater.createView(name, null, attrs);
        try {
            return inflater.createView(name, "android.widget.", attrs);
        } catch (ClassNotFoundException e) {
            return inflater.createView(name, "android.view.", attrs);
        }
    }

    /* Calls the view's setter for the property with the observable's value. */
    private static void bind(View view, String property, Observable<?> observable) throws Exception {
        String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method method : view.getClass().getMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            if (method.getName().equals(setter) && parameters.length == 1 && parameters[0].isAssignableFrom(observable.getType())) {
                // In this stub the value is set once, and later set calls on the Observable do not
                // reach the view, unlike Android-Binding, which keeps bound views updated as the
                // observable changes.
                method.invoke(view, observable.get());
                return;
            }
        }
        throw new NoSuchMethodException(view.getClass().getName() + "." + setter);
    }
}
