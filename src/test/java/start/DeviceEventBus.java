package start;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The device's reflection for EventBus: Android's runtime lets a public method be called through reflection
 * whatever its class (an anonymous subscriber's onEvent), where the JVM refuses a class that is not public.
 * EventBus takes only public onEvent methods; each one it finds is let through as the device lets it through.
 * Registered for all tests in robolectric.properties (with de.greenrobot.event instrumented).
 */
@Implements(className = "de.greenrobot.event.SubscriberMethodFinder", isInAndroidSdk = false)
public class DeviceEventBus {
    @RealObject
    private Object finder;

    @Implementation
    protected List<?> findSubscriberMethods(Class<?> subscriberClass) {
        List<?> found = reflector(Finder.class, finder).findSubscriberMethods(subscriberClass);
        for (Object subscriberMethod : found) {
            ReflectionHelpers.<Method>getField(subscriberMethod, "method").setAccessible(true);
        }
        return found;
    }

    @ForType(className = "de.greenrobot.event.SubscriberMethodFinder")
    interface Finder {
        @Direct
        List<?> findSubscriberMethods(Class<?> subscriberClass);
    }
}
