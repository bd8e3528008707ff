/*
 * Serves as an InvocationHandler for a java.lang.reflect.Proxy. It captures the proxied class, a
 * cache map, two v6.g_2 values and an interceptor list, and adds no logic of its own.
 */
package proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

class ProxyInvocationHandler implements InvocationHandler {
    private final Class proxiedClass;
    private final Map cache;
    private final v6.g_2 serializer;
    private final v6.g_2 deserializer;
    private final List interceptors;

    public ProxyInvocationHandler(
            Class proxiedClass,
            Map cache,
            v6.g_2 serializer,
            v6.g_2 deserializer,
            List interceptors
    ) {
        this.proxiedClass = proxiedClass;
        this.cache = cache;
        this.serializer = serializer;
        this.deserializer = deserializer;
        this.interceptors = interceptors;
    }

    @Override
    public Object invoke(Object obj, Method method, Object[] arguments) {
        // Every call, including equals, hashCode and toString on the proxy, goes to
        // ProxyDispatcher.dispatch with the same captured cache and list. Any state changes
        // therefore persist across calls.
        return ProxyDispatcher.dispatch(
                proxiedClass, cache, serializer, deserializer,
                interceptors, obj, method, arguments
        );
    }
}
