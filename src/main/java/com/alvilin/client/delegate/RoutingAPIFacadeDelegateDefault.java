/*
 * Routes a token-routing request either to the in-process RoutingAPIFacadeCore or to a remote
 * RoutingAPIFacade EJB. routeToken picks the Registry shortcut when running inside the core and
 * forceEjbCall is false; otherwise it calls a stub from getStub, wrapped in
 * WebsphereDelegateHelper when the platform property is WEBSPHERE61. getStub chooses its lookup by
 * jndiScope, then providerUrl, then a ServiceLocator, and keeps one created stub keyed by the
 * object it was built from.
 */
package com.alvilin.client.delegate;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.psapi.RoutingAPIFacadeHome;
import com.alvilin.server.ejb.psapi.RoutingAPIFacadeInterface;
import com.alvilin.utility.ApplicationServerPlatform;

import java.rmi.RemoteException;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class RoutingAPIFacadeDelegateDefault implements RoutingAPIFacadeDelegate {
    private final static Logger logger = Logger.getLogger(RoutingAPIFacadeDelegateDefault.class.getName());
    private String providerUrl;
    private ServiceLocator locator;
    /**
     * True sends calls through the EJB stub even when running inside the core.
     */
    private boolean forceEjbCall;
    private String jndiScope;
    
    // Locator/Scope that the cachedStub is tied to
    private Object cacheContext;
    private RoutingAPIFacadeInterface cachedStub;

    public RoutingAPIFacadeDelegateDefault()
    {
    }
    
    public RoutingAPIFacadeDelegateDefault(String providerUrl){
        this.providerUrl = providerUrl; 
    }
    
    /**
     * jndiScope wins over providerUrl in getStub when both are given.
     */
    public RoutingAPIFacadeDelegateDefault(String providerUrl,String jndiScope, boolean forceEjbCall){
    	this.providerUrl = providerUrl;
    	this.jndiScope = jndiScope;
    	this.forceEjbCall = forceEjbCall;
    }

    public RoutingAPIFacadeDelegateDefault(ServiceLocator locator)
    {
    	this.locator = locator;
    }
    
    public RoutingAPIFacadeDelegateDefault(String providerUrl, boolean forceEjbCall){
        this.providerUrl = providerUrl; 
        this.forceEjbCall = forceEjbCall;
    }
    
    public RoutingAPIFacadeDelegateDefault(ServiceLocator locator, boolean forceEjbCall)
    {
    	this.locator = locator;
        this.forceEjbCall = forceEjbCall;    	
    }

    /**
     * Synchronized because cachedStub and cacheContext must change together; calls from the
     * privileged action also take this lock.
     */
    protected synchronized RoutingAPIFacadeInterface getStub() throws ServiceLocatorException {
        try{
            logger.entering(this.getClass().getName(), "getStub()");
            logger.fine("JNDIScope =" + this.jndiScope);
            logger.fine("ProviderURL =" + this.providerUrl);
            if (this.jndiScope != null){
                // Identity comparison: a hit needs the very same object stored in cacheContext,
                // which holds because the fields never change after construction.
                if (this.jndiScope==this.cacheContext)
                    return this.cachedStub;
                
                logger.fine("JNDI Scope Found, value = " + this.jndiScope);
                InitialContext ctx = new InitialContext();
                logger.fine("Default Initial Context Created");
                // For a scope "cell/app" this yields "cell/app/ejb/RoutingAPIFacade".
                String lookupString = jndiScope +  "/"  + "ejb/RoutingAPIFacade";
                logger.fine("JNDI lookupString Value =" + lookupString);
                // cacheContext is updated only after create() returns, so a lookup failure keeps
                // whatever stub was cached before.
                this.cachedStub = ((RoutingAPIFacadeHome) PortableRemoteObject.narrow(ctx.lookup(lookupString), RoutingAPIFacadeHome.class)).create();
                this.cacheContext = this.jndiScope;
                return this.cachedStub;
            }else if (this.providerUrl != null){
                if (this.providerUrl==this.cacheContext)
                    return this.cachedStub;

                logger.fine("Provider URL Found, value = " + this.providerUrl);
                Hashtable jndiProps = new Hashtable();
                jndiProps.put(InitialContext.PROVIDER_URL,this.providerUrl);
                InitialContext ctx = new InitialContext(jndiProps);
                logger.fine("Initial Context Created with jndi property Map created.");
                logger.fine("JNDI lookupString Value =" + "ejb/RoutingAPIFacade");

                this.cachedStub = ((RoutingAPIFacadeHome) PortableRemoteObject.narrow(ctx.lookup("ejb/RoutingAPIFacade"), RoutingAPIFacadeHome.class)).create();
                this.cacheContext = this.providerUrl;
                return this.cachedStub;
            }else {
            	// A null locator means the default instance, fetched anew each call and compared
            	// by identity with the cached key.
            	ServiceLocator usedLocator = (locator == null ? ServiceLocator.getDefaultInstance() : locator);

                if (usedLocator == this.cacheContext)
                    return this.cachedStub;

            	this.cachedStub = ((RoutingAPIFacadeHome) usedLocator.proxyEJBHome((RoutingAPIFacadeHome) PortableRemoteObject.narrow(usedLocator.lookup("ejb/RoutingAPIFacade"), RoutingAPIFacadeHome.class))).create();
                this.cacheContext = usedLocator;
                return this.cachedStub;
            }
        }catch(NamingException e){
            // All three lookup and create failures become a ServiceLocatorException holding the
            // cause.
            logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
            throw new ServiceLocatorException(e);
        }catch(CreateException e){
            logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
            throw new ServiceLocatorException(e);
        }catch(RemoteException e){
            logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
            throw new ServiceLocatorException(e);
        }finally{
            logger.exiting(this.getClass().getName(), "getStub()");
        }
    }

   @Override
   public List routeToken(final int action,
		   final BPDInstanceId bpdInstanceId,
		   final String flowObjectTarget,
		   final String flowObjectSource) throws  BusinessDelegateException, AlraNoException {
    	try {
		      // Inside the core and without forceEjbCall, no stub or JNDI lookup is involved.
		      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
		          return Registry.getInstance().getEjbCore("RoutingAPIFacadeCore", RoutingAPIFacadeDelegate.class).routeToken(action, bpdInstanceId, flowObjectTarget, flowObjectSource);
		      } else
		      {
		      	if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
		      		// Both getStub and the remote routeToken run inside the helper's action; the
		      		// locator field is passed even when null.
		      		return (List)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
								@Override
								public Object run() throws Exception {
									RoutingAPIFacadeInterface stub = getStub();
						        	return stub.routeToken(action, bpdInstanceId, flowObjectTarget, flowObjectSource);
								}
		      		});
		      	}
		      	else {
		      		RoutingAPIFacadeInterface stub = getStub();
		      		return stub.routeToken(action, bpdInstanceId, flowObjectTarget, flowObjectSource);
		      	}
		      }
    	} catch (Exception e) {
    		// Every exception, including ServiceLocatorException and runtime ones, is converted
    		// here before being thrown.
    		throw BusinessDelegateException.asBusinessDelegateException(e);
    	}
   }
}
