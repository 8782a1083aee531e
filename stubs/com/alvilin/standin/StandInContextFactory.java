/*
 * Stand-in for the process server (not rebuilt): its naming service, a JNDI InitialContextFactory.
 */
package com.alvilin.standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * A Context on the RMI registry at java.naming.provider.url (rmi://host:port) that looks up a name
 * whole, "ejb/SearchAPIFacade" as one string. close() and getEnvironment() work; every other
 * operation throws OperationNotSupportedException.
 */
public class StandInContextFactory implements InitialContextFactory {

    /**
     * The returned context serves only lookup, close and getEnvironment. Every other Context
     * operation throws OperationNotSupportedException, whereas the JDK's RMI registry context also
     * binds, unbinds and lists names on the registry.
     */
    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
        final Hashtable<Object, Object> env = new Hashtable<Object, Object>(environment);
        Object url = env.get(Context.PROVIDER_URL);
        if (url == null) {
            throw new ConfigurationException("No " + Context.PROVIDER_URL + " is set");
        }
        URI uri = URI.create(url.toString());
        if (!"rmi".equals(uri.getScheme()) || uri.getHost() == null) {
            throw new ConfigurationException("Not an rmi://host:port URL: " + url);
        }
        final Registry registry;
        try {
            registry = LocateRegistry.getRegistry(uri.getHost(), uri.getPort() < 0 ? 1099 : uri.getPort());
        } catch (RemoteException e) {
            throw communication(e);
        }
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[]{Context.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String name = method.getName();
                        if (name.equals("lookup")) {
                            try {
                                // An empty name is also passed to the registry as it is. A JNDI
                                // context would instead return a new instance of itself for an
                                // empty name.
                                return registry.lookup(args[0].toString());
                            } catch (NotBoundException e) {
                                throw new NameNotFoundException(args[0] + " is not bound");
                            } catch (RemoteException e) {
                                throw communication(e);
                            }
                        } else if (name.equals("close")) {
                            return null;
                        } else if (name.equals("getEnvironment")) {
                            return new Hashtable<Object, Object>(env);
                        } else if (name.equals("hashCode")) {
                            return System.identityHashCode(proxy);
                        } else if (name.equals("equals")) {
                            return proxy == args[0];
                        } else if (name.equals("toString")) {
                            return "StandInContext[" + env.get(Context.PROVIDER_URL) + "]";
                        }
                        throw new OperationNotSupportedException("The stand-in context serves only lookup: " + name);
                    }
                });
    }

    private static CommunicationException communication(RemoteException e) {
        CommunicationException ce = new CommunicationException(e.getMessage());
        ce.setRootCause(e);
        return ce;
    }
}
