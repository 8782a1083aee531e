/*
 * Lets a client call the process search API either directly on the in-process core or through a
 * remote EJB stub. Each public method first checks TWEnvironment.isInsideCore() and forceEjbCall;
 * the Registry shortcut is taken only inside the core when the flag is off. Otherwise the method
 * gets a stub from getStub, and runs that call inside WebsphereDelegateHelper's action wrapper
 * when the configured platform is WEBSPHERE61. getStub builds the stub along one of three lookup
 * routes chosen from the constructor-set fields and caches it together with the key it was built
 * from. Every exception a method raises is passed through
 * BusinessDelegateException.asBusinessDelegateException before being thrown.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.data.api.QueryResultWithCount;
import com.alvilin.data.query.Constraint;
import com.alvilin.psapi.data.Query;
import com.alvilin.server.ejb.api.ProcessSearchAPIHome;
import com.alvilin.server.ejb.api.ProcessSearchAPIInterface;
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

public class ProcessSearchAPIDelegateDefault implements ProcessSearchAPIDelegate {
    private final static Logger logger = Logger.getLogger(ProcessSearchAPIDelegateDefault.class.getName());
    /**
     * Consulted only when jndiScope is null; it becomes the PROVIDER_URL of a fresh InitialContext
     * on a cache miss.
     */
    private String providerUrl;
    /**
     * Used by the third lookup route, when both jndiScope and providerUrl are null; if null,
     * ServiceLocator.getDefaultInstance() is fetched on every getStub call. It is also handed to
     * the WebSphere helper, null or not.
     */
    private ServiceLocator locator;
    /**
     * When true, calls go through the EJB stub even inside the core, skipping the Registry
     * shortcut.
     */
    private boolean forceEjbCall;
    /**
     * Takes precedence over providerUrl and locator in getStub, and is prefixed to the lookup
     * name.
     */
    private String jndiScope;
    
    // Locator/Scope that the cachedStub is tied to
    private Object cacheContext;
    /**
     * Stub last created by getStub; it is reused only while cacheContext still matches the current
     * lookup key.
     */
    private ProcessSearchAPIInterface cachedStub;

    public ProcessSearchAPIDelegateDefault()
    {
    }
    
    public ProcessSearchAPIDelegateDefault(String providerUrl){
        this.providerUrl = providerUrl; 
    }
    
    /**
     * If both providerUrl and jndiScope are non-null, getStub uses jndiScope and never reads
     * providerUrl.
     */
    public ProcessSearchAPIDelegateDefault(String providerUrl,String jndiScope, boolean forceEjbCall){
    	this.providerUrl = providerUrl;
    	this.jndiScope = jndiScope;
    	this.forceEjbCall = forceEjbCall;
    }

    /**
     * Leaves providerUrl and jndiScope null, so getStub always takes the locator route.
     */
    public ProcessSearchAPIDelegateDefault(ServiceLocator locator)
    {
    	this.locator = locator;
    }
    
    public ProcessSearchAPIDelegateDefault(String providerUrl, boolean forceEjbCall){
        this.providerUrl = providerUrl; 
        this.forceEjbCall = forceEjbCall;
    }
    
    public ProcessSearchAPIDelegateDefault(ServiceLocator locator, boolean forceEjbCall)
    {
    	this.locator = locator;
        this.forceEjbCall = forceEjbCall;    	
    }

    /**
     * Synchronized so the cachedStub and cacheContext pair is read and replaced as a unit; the
     * anonymous actions below call this method too and so lock this delegate.
     */
    protected synchronized ProcessSearchAPIInterface getStub() throws ServiceLocatorException {
        try{
            logger.entering(this.getClass().getName(), "getStub()");
            logger.fine("JNDIScope =" + this.jndiScope);
            logger.fine("ProviderURL =" + this.providerUrl);
            if (this.jndiScope != null){
                // The cache check uses reference identity (==), not equals; the fields are set
                // only in constructors, so the same String object matches on every later call.
                if (this.jndiScope==this.cacheContext)
                    return this.cachedStub;
                
                logger.fine("JNDI Scope Found, value = " + this.jndiScope);
                InitialContext ctx = new InitialContext();
                logger.fine("Default Initial Context Created");
                // For example, a jndiScope of "cell/app" gives the lookup name
                // "cell/app/ejb/ProcessSearchAPI".
                String lookupString = jndiScope +  "/"  + "ejb/ProcessSearchAPI";
                logger.fine("JNDI lookupString Value =" + lookupString);
                // narrow casts the looked-up object to the home type and create() makes the stub;
                // cacheContext is assigned only after create succeeds, so a failed lookup leaves
                // the previous cache entry untouched.
                this.cachedStub = ((ProcessSearchAPIHome) PortableRemoteObject.narrow(ctx.lookup(lookupString), ProcessSearchAPIHome.class)).create();
                this.cacheContext = this.jndiScope;
                return this.cachedStub;
            }else if (this.providerUrl != null){
                if (this.providerUrl==this.cacheContext)
                    return this.cachedStub;

                logger.fine("Provider URL Found, value = " + this.providerUrl);
                // Only PROVIDER_URL is set here; any other JNDI environment comes from the usual
                // defaults that InitialContext merges in.
                Hashtable jndiProps = new Hashtable();
                jndiProps.put(InitialContext.PROVIDER_URL,this.providerUrl);
                InitialContext ctx = new InitialContext(jndiProps);
                logger.fine("Initial Context Created with jndi property Map created.");
                logger.fine("JNDI lookupString Value =" + "ejb/ProcessSearchAPI");

                this.cachedStub = ((ProcessSearchAPIHome) PortableRemoteObject.narrow(ctx.lookup("ejb/ProcessSearchAPI"), ProcessSearchAPIHome.class)).create();
                this.cacheContext = this.providerUrl;
                return this.cachedStub;
            }else {
            	// When the default instance is used, it is compared by identity, so a different
            	// instance returned on a later call forces a new lookup and stub.
            	ServiceLocator usedLocator = (locator == null ? ServiceLocator.getDefaultInstance() : locator);

                if (usedLocator == this.cacheContext)
                    return this.cachedStub;

            	// The narrowed home is passed through the locator's proxyEJBHome, and create() is
            	// called on what that returns.
            	this.cachedStub = ((ProcessSearchAPIHome) usedLocator.proxyEJBHome((ProcessSearchAPIHome) PortableRemoteObject.narrow(usedLocator.lookup("ejb/ProcessSearchAPI"), ProcessSearchAPIHome.class))).create();
                this.cacheContext = usedLocator;
                return this.cachedStub;
            }
        }catch(NamingException e){
            // NamingException, CreateException and RemoteException are each wrapped in a
            // ServiceLocatorException that carries the original as its cause.
            logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
            throw new ServiceLocatorException(e);
        }catch(CreateException e){
            logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
            throw new ServiceLocatorException(e);
        }catch(RemoteException e){
            logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
            throw new ServiceLocatorException(e);
        }finally{
            // Runs on every exit, including cache hits and thrown exceptions.
            logger.exiting(this.getClass().getName(), "getStub()");
        }
    }

   @Override
   public Query getQueryForSavedSearch(final String savedSearchName) throws  BusinessDelegateException, AlraNoException {
   	try {
	      // This path needs no stub, no JNDI and no platform check; it goes straight to the
	      // Registry's ProcessSearchAPICore implementation.
	      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
	          return Registry.getInstance().getEjbCore("ProcessSearchAPICore", ProcessSearchAPIDelegate.class).getQueryForSavedSearch(savedSearchName);
	      } else
	      {
	      	// The platform is read from its property on every call, not cached; only WEBSPHERE61
	      	// gets the wrapped call.
	      	if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
	      		// getStub runs inside the action, so both the stub lookup and the remote call
	      		// happen within the helper's context.
	      		return (Query)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
							@Override
							public Object run() throws Exception {
								ProcessSearchAPIInterface stub = getStub();
					        	return stub.getQueryForSavedSearch(savedSearchName);
							}
	      		});
	      	}
	      	else {
	      		ProcessSearchAPIInterface stub = getStub();
	      		return stub.getQueryForSavedSearch(savedSearchName);
	      	}
	      }
   	} catch (Exception e) {
   		// This also catches ServiceLocatorException from getStub and any runtime exception, so all
   		// failures leave through the same conversion.
   		throw BusinessDelegateException.asBusinessDelegateException(e);
   	}
   }

   @Override
   public QueryResultWithCount executeQuery(final Query query, final ID<POType.User> userId, final int startIndex, final int endIndex, final UserPreference userPreference, final boolean autoFilterByCurrentUser) throws  BusinessDelegateException, AlraNoException {
   	// Parameters are final so the anonymous action can capture them; startIndex, endIndex and the
   	// other arguments are forwarded unchanged to whichever implementation is chosen.
   	try {
	      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
	          return Registry.getInstance().getEjbCore("ProcessSearchAPICore", ProcessSearchAPIDelegate.class).executeQuery(query, userId, startIndex, endIndex, userPreference, autoFilterByCurrentUser);
	      } else
	      {
	      	if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
	      		return (QueryResultWithCount)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
							@Override
							public Object run() throws Exception {
								ProcessSearchAPIInterface stub = getStub();
					        	return stub.executeQuery( query, userId, startIndex, endIndex, userPreference, autoFilterByCurrentUser);
							}
	      		});
	      	}
	      	else {
	      		ProcessSearchAPIInterface stub = getStub();
	      		return stub.executeQuery( query, userId, startIndex, endIndex, userPreference, autoFilterByCurrentUser );
	      	}
	      }
   	} catch (Exception e) {
   		throw BusinessDelegateException.asBusinessDelegateException(e);
   	}
   }
   
   @Override
   public QueryResultWithCount executeQuery(final Query query, final List<Constraint> filterOptions, final ID<POType.User> userId, final int startIndex, final int endIndex, final UserPreference userPreference, final boolean autoFilterByCurrentUser) throws  BusinessDelegateException, AlraNoException {
   	// Same three-way dispatch as the other overload, with filterOptions passed along as an extra
   	// constraint list.
   	try {
	      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
	          return Registry.getInstance().getEjbCore("ProcessSearchAPICore", ProcessSearchAPIDelegate.class).executeQuery(query, filterOptions, userId, startIndex, endIndex, userPreference, autoFilterByCurrentUser);
	      } else
	      {
	      	if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
	      		return (QueryResultWithCount)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
							@Override
							public Object run() throws Exception {
								ProcessSearchAPIInterface stub = getStub();
					        	return stub.executeQuery(query, filterOptions, userId, startIndex, endIndex, userPreference, autoFilterByCurrentUser);
							}
	      		});
	      	}
	      	else {
		      	ProcessSearchAPIInterface stub = getStub();
		      	return stub.executeQuery( query, filterOptions, userId, startIndex, endIndex, userPreference, autoFilterByCurrentUser);
	      	} 	
	      }
   	} catch (Exception e) {
   		throw BusinessDelegateException.asBusinessDelegateException(e);
   	}
   }

    @Override
    public int executeCountQuery(final Query query, final List<Constraint> filterOptions, final ID<POType.User> userId, final int startIndex, final int endIndex, final UserPreference userPreference, final boolean autoFilterByCurrentUser) throws BusinessDelegateException, AlraNoException {
    	try {
	        if (TWEnvironment.isInsideCore() && !forceEjbCall) {
	            return Registry.getInstance().getEjbCore("ProcessSearchAPICore", ProcessSearchAPIDelegate.class).executeCountQuery(query, filterOptions, userId, startIndex, endIndex, userPreference, autoFilterByCurrentUser);
	        } else
		      {
		      	if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
		      		 // The action returns Object, so the int from the stub is boxed to Integer
		      		 // inside run() and unboxed by intValue() below.
		      		 Integer objValue = (Integer)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
								@Override
								public Object run() throws Exception {
									ProcessSearchAPIInterface stub = getStub();
						        	return stub.executeCountQuery(query, filterOptions, userId, startIndex, endIndex, userPreference, autoFilterByCurrentUser);
								}
		      		});
		      		return objValue.intValue();
		      	}
		      	else {
			      	ProcessSearchAPIInterface stub = getStub();
			      	return stub.executeCountQuery( query, filterOptions, userId, startIndex, endIndex, userPreference, autoFilterByCurrentUser);
		      	} 	
		      }
	   	} catch (Exception e) {
	   		throw BusinessDelegateException.asBusinessDelegateException(e);
	   	}
    }

}
