// Stand-in for the SDK's service lookup: binders are created by the registered factory, one per name
// and application (the app's "process"), and kept for later lookups.
package app.collect;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class ServiceRegistry {

    public interface BinderFactory {
        IBinder create(Context context, String name);
    }

    public interface BinderConverter {
        IInterface convert(IBinder binder);
    }

    private static volatile BinderFactory factory;
    private static final Map<Context, Map<String, IBinder>> binders = new WeakHashMap<Context, Map<String, IBinder>>();

    private ServiceRegistry() {
    }

    public static void setBinderFactory(BinderFactory binderFactory) {
        factory = binderFactory;
    }

    /** The service under name, or null when there is no context, no factory or no binder for it. */
    public static IInterface getService(Context context, String name, BinderConverter converter) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        IBinder binder;
        synchronized (binders) {
            Map<String, IBinder> byName = binders.get(app);
            if (byName == null) {
                byName = new HashMap<String, IBinder>();
                binders.put(app, byName);
            }
            binder = byName.get(name);
            BinderFactory f = factory;
            if (binder == null && f != null) {
                binder = f.create(app, name);
                if (binder != null) {
                    byName.put(name, binder);
                }
            }
        }
        return binder == null ? null : converter.convert(binder);
    }
}
