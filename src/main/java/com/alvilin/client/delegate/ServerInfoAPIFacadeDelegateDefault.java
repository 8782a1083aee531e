/*
 * Gets the database date from the ServerInfoAPIFacade session EJB, either in-process or through a
 * remote stub. getStub resolves the home interface by JNDI scope, provider URL or service locator,
 * in that order of preference, then creates a stub and caches it with the object that produced it.
 * getDatabaseDate decides whether to bypass the stub, run it under the current WebSphere subject,
 * or call it directly. The cache fields are shared across calls, so getStub is synchronized.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.psapi.ServerInfoAPIFacadeHome;
import com.alvilin.server.ejb.psapi.ServerInfoAPIFacadeInterface;
import com.alvilin.utility.ApplicationServerPlatform;

import java.rmi.RemoteException;
import java.security.PrivilegedExceptionAction;
import java.util.Date;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Provides client-transparent access to the 
 * ServerInfoAPIFacade session EJB.
 */
public class ServerInfoAPIFacadeDelegateDefault 
	implements ServerInfoAPIFacadeDelegate
{
	private static final Logger logger = Logger.getLogger(ServerInfoAPIFacadeDelegateDefault.class.getName());
		
	private String providerUrl;
	private ServiceLocator locator;
	/**
	 * When true, getDatabaseDate skips the in-core registry shortcut and goes through a stub even
	 * inside the core.
	 */
	private boolean forceEjbCall;
	private String jndiScope;
	/**
	 * The jndiScope, providerUrl or locator used to build cachedStub, compared by reference to
	 * decide whether the cached stub can be reused.
	 */
	private Object cacheContext;
	/**
	 * Stub created by the last lookup; valid only while cacheContext matches the current lookup
	 * source.
	 */
	private ServerInfoAPIFacadeInterface cachedStub;


    /**
     * With every field left null, getStub falls through to the default service locator.
     */
    public ServerInfoAPIFacadeDelegateDefault() {

        super();
		
	}

	
	public ServerInfoAPIFacadeDelegateDefault(String providerUrl) {

		super();
		
		this.providerUrl = providerUrl;
		
	}


	/**
	 * A non-null jndiScope takes priority over providerUrl in getStub, so providerUrl is then not
	 * used for lookups.
	 */
	public ServerInfoAPIFacadeDelegateDefault(String providerUrl, String jndiScope, boolean forceEjbCall) {

		super();
		
		this.providerUrl = providerUrl;
		this.jndiScope = jndiScope;		
		this.forceEjbCall = forceEjbCall;
		
	}

	
	public ServerInfoAPIFacadeDelegateDefault(ServiceLocator locator) {
		
		super();
		
		this.locator = locator;
		
	}

	
	public ServerInfoAPIFacadeDelegateDefault(String providerUrl, boolean forceEjbCall) {

		super();
		
		this.providerUrl = providerUrl;
		this.forceEjbCall = forceEjbCall;
		
	}

	
	public ServerInfoAPIFacadeDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
		
		super();
		
		this.locator = locator;
		this.forceEjbCall = forceEjbCall;
		
	}


	/**
	 * Returns the cached stub when the current lookup source is the same object as cacheContext,
	 * otherwise looks up the home, creates a stub, and records both. Synchronized so the cache
	 * check and the update of the two cache fields happen together.
	 */
	protected synchronized ServerInfoAPIFacadeInterface getStub() throws ServiceLocatorException {

        try {
        	
            logger.entering(this.getClass().getName(), "getStub()");

            logger.fine("JNDIScope =" + jndiScope);
            logger.fine("ProviderURL =" + providerUrl);
            
            // For example, with jndiScope "cell" the lookup is "cell/ejb/ServerInfoAPIFacade". A
            // second call finds jndiScope == cacheContext and returns the cached stub without a
            // lookup.
            if (jndiScope != null) {

            	// path for a specific JNDI scope
	            
	            if (jndiScope == cacheContext) {
	                
	                return cachedStub;
	                
	            }
                            	
            	logger.fine("JNDI Scope Found, value = " + jndiScope);
            	
            	// No properties are passed, so the default JNDI environment is used and the scope
            	// prefix selects the namespace.
            	InitialContext ctx = new InitialContext();
            	logger.fine("Default Initial Context Created");

	            String lookupString = jndiScope + "/" + "ejb/ServerInfoAPIFacade";

	            logger.fine("JNDI lookupString Value =" + lookupString);
	            	            
	            Object objref = ctx.lookup(lookupString);
	
	            ServerInfoAPIFacadeHome home = (ServerInfoAPIFacadeHome) PortableRemoteObject.narrow(objref, ServerInfoAPIFacadeHome.class);
	
	            cachedStub = home.create();
	
	            cacheContext = jndiScope;
	            	            
				return cachedStub;

            } else if (providerUrl != null) {

            	// path for a specific remote provider URL
            	
	            if (providerUrl == cacheContext) {
	                
	                return cachedStub;
	                
	            }
                
            	logger.fine("Provider URL Found, value = " + providerUrl);
            	
            	// Only PROVIDER_URL is set, so the context points at that remote server and the
            	// name is looked up unprefixed.
            	Hashtable jndiProps = new Hashtable();
            	jndiProps.put(InitialContext.PROVIDER_URL, providerUrl);
            	
            	InitialContext ctx = new InitialContext(jndiProps);
            	logger.fine("Initial Context Created with jndi property Map created.");

	            String lookupString = "ejb/ServerInfoAPIFacade";

	            logger.fine("JNDI lookupString Value =" + lookupString);
	            	            
	            Object objref = ctx.lookup(lookupString);
	
	            ServerInfoAPIFacadeHome home = (ServerInfoAPIFacadeHome) PortableRemoteObject.narrow(objref, ServerInfoAPIFacadeHome.class);
	
	            cachedStub = home.create();
	
	            cacheContext = providerUrl;
	            	            
				return cachedStub;

			} else {

            	// standard path using service locator instead of a 
            	// specific provider; the field itself is left unchanged
	            ServiceLocator locator = this.locator;

	            // A null locator field means the shared default instance is used for this call.
	            if (locator == null) {
	
	                locator = ServiceLocator.getDefaultInstance();
	                
	            }
	
	            // The locator is compared by reference, so a cached stub is reused only while the
	            // same default or injected instance is returned.
	            if (locator == cacheContext) {
	                
	                return cachedStub;
	                
	            }
	
	            // The narrowed home is passed through the locator's proxyEJBHome before create is
	            // called.
	            ServerInfoAPIFacadeHome home = 
	            	(ServerInfoAPIFacadeHome) locator.proxyEJBHome((ServerInfoAPIFacadeHome) PortableRemoteObject.narrow(locator.lookup("ejb/ServerInfoAPIFacade"), ServerInfoAPIFacadeHome.class));
	
	            cachedStub = home.create();
	
	            cacheContext = locator;
	            	            
				return cachedStub;

            }
            
        } catch (NamingException e) {
        	
        	logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
        	
            // Lookup, create and remote failures all surface to callers as
            // ServiceLocatorException, with the cause kept.
            throw new ServiceLocatorException(e);
            
        } catch (CreateException e) {
        
        	logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
        	
            throw new ServiceLocatorException(e);
            
        } catch (RemoteException e) {
        	
        	logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
        	
            throw new ServiceLocatorException(e);
            
        } finally {
			// Runs on every exit path, including the early cached returns.
			logger.exiting(this.getClass().getName(), "getStub()");
        }
    }

	@Override
	public Date getDatabaseDate() throws BusinessDelegateException, AlraNoException {
		try {
			// Inside the core, unless forced, the call goes to the registered core implementation
			// and no EJB stub is created.
			if (TWEnvironment.isInsideCore() && !forceEjbCall) {
				ServerInfoAPIFacadeDelegate delegate = Registry.getInstance().getEjbCore("ServerInfoAPIFacadeCore", ServerInfoAPIFacadeDelegate.class);
				
				return delegate.getDatabaseDate();	
			} else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
				// On WebSphere 6.1 the stub is obtained and called inside a privileged action run
				// by the helper, which is given the locator field.
				return (Date) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {

					public Object run() throws Exception {
						ServerInfoAPIFacadeInterface stub = getStub();

						return stub.getDatabaseDate();
					}
    			
				});
			} else {
		        // Default path: the stub is fetched or reused and called directly on the calling
		        // thread.
		        ServerInfoAPIFacadeInterface stub = getStub();
		
		        return stub.getDatabaseDate();
			}
		} catch(Exception e) {
			// Any failure from the three paths, including ServiceLocatorException, is converted
			// here so callers see a BusinessDelegateException.
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}	
	}


}
