/*
 * Stand-in for the process server (not rebuilt): serves its EJB facades over RMI on loopback.
 */
package com.alvilin.standin;

import com.alvilin.client.delegate.AuthorizationAPIFacadeDelegate;
import com.alvilin.client.delegate.ExternalClientServicesDelegate;
import com.alvilin.client.delegate.OfficeServicesDelegate;
import com.alvilin.client.delegate.ProcessAPIFacadeDelegate;
import com.alvilin.client.delegate.ProcessSearchAPIDelegate;
import com.alvilin.client.delegate.RoutingAPIFacadeDelegate;
import com.alvilin.client.delegate.SearchAPIFacadeDelegate;
import com.alvilin.client.delegate.ServerInfoAPIFacadeDelegate;
import com.alvilin.client.delegate.TaskAPIFacadeDelegate;
import com.alvilin.client.delegate.UserGroupAPIFacadeDelegate;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.api.ProcessSearchAPIHome;
import com.alvilin.server.ejb.externalclient.ExternalClientServicesHome;
import com.alvilin.server.ejb.office.OfficeServicesHome;
import com.alvilin.server.ejb.psapi.AuthorizationAPIFacadeHome;
import com.alvilin.server.ejb.psapi.ProcessAPIFacadeHome;
import com.alvilin.server.ejb.psapi.RoutingAPIFacadeHome;
import com.alvilin.server.ejb.psapi.SearchAPIFacadeHome;
import com.alvilin.server.ejb.psapi.ServerInfoAPIFacadeHome;
import com.alvilin.server.ejb.psapi.TaskAPIFacadeHome;
import com.alvilin.server.ejb.psapi.UserGroupAPIFacadeHome;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.ejb.EJBObject;

/**
 * Creates an RMI registry on loopback, exports one bean and one home per facade, and binds each
 * home under the name its delegate looks up, and also under SCOPE/name when the property
 * standin.jndiScope names a SCOPE. Run it with {@code main} (port from the first argument or the
 * property standin.port, default 1099; the current user from the property standin.user), or call
 * start and stop. Like the real server, the process that {@code main} starts runs inside core: it
 * registers each bean in {@link com.alvilin.core.Registry} as "&lt;Facade&gt;Core", seen through its
 * delegate interface, so that server-side code such as {@code Query.fromXmlString} calls it directly.
 */
public class StandInServer {
    public static final String PORT_PROPERTY = "standin.port";
    public static final String USER_PROPERTY = "standin.user";
    public static final String JNDI_SCOPE_PROPERTY = "standin.jndiScope";

    private final int port;
    private final StandInStore store;
    private final List<Remote> exported = new ArrayList<Remote>();
    private final Map<String, Object> cores = new LinkedHashMap<String, Object>();
    private final CountDownLatch stopped = new CountDownLatch(1);
    private Registry registry;

    private StandInServer(int port, StandInStore store) {
        this.port = port;
        this.store = store;
    }

    /** Binds server sockets to the loopback address only. */
    private static final class LoopbackServerSocketFactory implements RMIServerSocketFactory, Serializable {
        private static final long serialVersionUID = 1L;

        public ServerSocket createServerSocket(int port) throws IOException {
            return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }

        public boolean equals(Object obj) {
            return obj instanceof LoopbackServerSocketFactory;
        }

        public int hashCode() {
            return LoopbackServerSocketFactory.class.hashCode();
        }
    }

    public static StandInServer start(int port) throws RemoteException, AlraNoException {
        if (System.getProperty("java.rmi.server.hostname") == null) {
            System.setProperty("java.rmi.server.hostname", InetAddress.getLoopbackAddress().getHostAddress());
        }
        StandInServer server = new StandInServer(port, new StandInStore(System.getProperty(USER_PROPERTY)));
        server.registry = LocateRegistry.createRegistry(port, null, new LoopbackServerSocketFactory());
        server.exported.add(server.registry);
        StandInStore store = server.store;
        server.bind("ejb/SearchAPIFacade", SearchAPIFacadeHome.class, SearchAPIFacadeDelegate.class, new SearchAPIFacadeBean(store));
        server.bind("ejb/ProcessSearchAPI", ProcessSearchAPIHome.class, ProcessSearchAPIDelegate.class, new ProcessSearchAPIBean(store));
        server.bind("ejb/ExternalClientServices", ExternalClientServicesHome.class, ExternalClientServicesDelegate.class, new ExternalClientServicesBean(store));
        server.bind("ejb/UserGroupAPIFacade", UserGroupAPIFacadeHome.class, UserGroupAPIFacadeDelegate.class, new UserGroupAPIFacadeBean(store));
        server.bind("ejb/TaskAPIFacade", TaskAPIFacadeHome.class, TaskAPIFacadeDelegate.class, new TaskAPIFacadeBean(store));
        server.bind("ejb/ProcessAPIFacade", ProcessAPIFacadeHome.class, ProcessAPIFacadeDelegate.class, new ProcessAPIFacadeBean(store));
        server.bind("ejb/AuthorizationAPIFacade", AuthorizationAPIFacadeHome.class, AuthorizationAPIFacadeDelegate.class, new AuthorizationAPIFacadeBean(store));
        server.bind("ejb/RoutingAPIFacade", RoutingAPIFacadeHome.class, RoutingAPIFacadeDelegate.class, new RoutingAPIFacadeBean(store));
        server.bind("ejb/ServerInfoAPIFacade", ServerInfoAPIFacadeHome.class, ServerInfoAPIFacadeDelegate.class, new ServerInfoAPIFacadeBean(store));
        server.bind("ejb/OfficeServices", OfficeServicesHome.class, OfficeServicesDelegate.class, new OfficeServicesBean(store));
        return server;
    }

    /**
     * Exports the bean, serving one call at a time on the store, and binds a home whose create() hands
     * it out; keeps the bean as the core behind the delegate type, under the facade's name and "Core".
     */
    private void bind(String name, Class<?> homeType, Class<?> delegateType, final StandInBean bean) throws RemoteException {
        List<Class<?>> remoteTypes = new ArrayList<Class<?>>();
        for (Class<?> type : bean.getClass().getInterfaces()) {
            if (EJBObject.class.isAssignableFrom(type)) {
                remoteTypes.add(type);
            }
        }
        InvocationHandler serveOnStore = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return objectMethod(proxy, method, args);
                }
                // Every call on every bean waits for the one store lock, so no two facade calls
                // ever run at the same time. An EJB container can run calls on different beans
                // concurrently.
                synchronized (store) {
                    try {
                        // The EJBObject methods (getEJBHome, getHandle, remove and the others)
                        // also reach the StandInBean, which throws RemoteException for each of
                        // them, whereas a container serves these itself.
                        return bean.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(bean, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            }
        };
        Remote beanProxy = (Remote) Proxy.newProxyInstance(getClass().getClassLoader(), remoteTypes.toArray(new Class<?>[0]), serveOnStore);
        cores.put(name.substring("ejb/".length()) + "Core",
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{delegateType}, serveOnStore));
        final Remote beanStub = export(beanProxy);
        Remote home = (Remote) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{homeType},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return objectMethod(proxy, method, args);
                        }
                        // The home serves only create, which returns the one bean exported at bind
                        // whatever its arguments. getEJBMetaData, getHomeHandle and the remove
                        // methods throw RemoteException here, whereas an EJB container serves
                        // them.
                        if (method.getName().equals("create")) {
                            return beanStub;
                        }
                        throw new RemoteException("The process server stand-in's homes serve only create(): " + method.getName());
                    }
                });
        Remote homeStub = export(home);
        registry.rebind(name, homeStub);
        String scope = System.getProperty(JNDI_SCOPE_PROPERTY);
        if (scope != null) {
            registry.rebind(scope + "/" + name, homeStub);
        }
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args) {
        if (method.getName().equals("equals")) {
            return proxy == args[0];
        } else if (method.getName().equals("hashCode")) {
            return System.identityHashCode(proxy);
        }
        return "StandIn" + proxy.getClass().getInterfaces()[0].getSimpleName();
    }

    private Remote export(Remote object) throws RemoteException {
        Remote stub = UnicastRemoteObject.exportObject(object, 0, null, new LoopbackServerSocketFactory());
        exported.add(object);
        return stub;
    }

    public String getProviderUrl() {
        return "rmi://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port;
    }

    public void stop() {
        for (Remote object : exported) {
            try {
                UnicastRemoteObject.unexportObject(object, true);
            } catch (RemoteException ignored) {
                // not exported any more
            }
        }
        stopped.countDown();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty(PORT_PROPERTY, "1099"));
        StandInServer server = start(port);
        for (Map.Entry<String, Object> core : server.cores.entrySet()) {
            com.alvilin.core.Registry.getInstance().registerEjbCore(core.getKey(), core.getValue());
        }
        System.out.println("Process server stand-in serving at " + server.getProviderUrl());
        server.stopped.await();
    }
}
