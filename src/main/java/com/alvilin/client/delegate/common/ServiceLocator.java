package com.alvilin.client.delegate.common;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Looks up EJB homes in JNDI. The default instance works on {@code new InitialContext()},
 * so its settings come from the system properties or jndi.properties.
 */
public class ServiceLocator {
    private static ServiceLocator defaultInstance;

    private Context context;

    protected ServiceLocator() {
    }

    /**
     * Synchronized on the class, so concurrent first callers share one instance.
     */
    public static synchronized ServiceLocator getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new ServiceLocator();
        }
        return defaultInstance;
    }

    protected synchronized Context getContext() throws NamingException {
        // Built on first use. If InitialContext throws, context stays null and the next call tries
        // again.
        if (context == null) {
            context = new InitialContext();
        }
        return context;
    }

    public Object lookup(String name) throws NamingException {
        return getContext().lookup(name);
    }

    /**
     * @return a home of the same interfaces that passes each call on to the given home
     */
    public Object proxyEJBHome(final Object home) {
        // getInterfaces lists only the interfaces the home's class declares directly, not those of
        // its superclasses.
        return Proxy.newProxyInstance(home.getClass().getClassLoader(), home.getClass().getInterfaces(),
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        try {
                            return method.invoke(home, args);
                        } catch (InvocationTargetException e) {
                            // Rethrows the home's own exception instead of
                            // InvocationTargetException. A checked exception the interface does
                            // not declare reaches callers as UndeclaredThrowableException.
                            throw e.getCause();
                        }
                    }
                });
    }
}
