/*
 * Routes search, saved-search, process-instance, task and business-data requests either to an
 * in-process core implementation or to a remote EJB, and chooses the route on every call. Each
 * public method checks TWEnvironment.isInsideCore and the forceEjbCall flag; when local dispatch
 * is allowed it fetches "SearchAPIFacadeCore" from the Registry, otherwise it gets a remote stub
 * from getStub and calls the method of the same name on it. On the WebSphere 6.1 platform the
 * remote call is wrapped in a PrivilegedExceptionAction and run by WebsphereDelegateHelper with
 * this.locator, so both the stub lookup and the call run inside that helper. getStub builds the
 * stub from a JNDI scope, a provider URL or a ServiceLocator, in that order of preference, and
 * caches it under the key it was built from. Any exception from any route is passed to
 * BusinessDelegateException.asBusinessDelegateException, and its result is thrown.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.psapi.data.BPD;
import com.alvilin.psapi.data.BPDInstance;
import com.alvilin.psapi.data.BusinessDataAlias;
import com.alvilin.psapi.data.BusinessDataType;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.QueryResult;
import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.psapi.data.Task;
import com.alvilin.server.ejb.psapi.SearchAPIFacadeHome;
import com.alvilin.server.ejb.psapi.SearchAPIFacadeInterface;
import com.alvilin.utility.ApplicationServerPlatform;

import java.rmi.RemoteException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Holds no lock across remote calls: only getStub is synchronized. Once the stub is cached,
 * threads that share one delegate instance call the same stub concurrently.
 */
public class SearchAPIFacadeDelegateDefault implements SearchAPIFacadeDelegate {

    /* Static Section */
    private static final Logger logger = Logger.getLogger(SearchAPIFacadeDelegateDefault.class.getName());

    /* Data Section */
    private String providerUrl;
    /**
     * May stay null. getStub then falls back to ServiceLocator.getDefaultInstance(), but the
     * WebSphere path still passes this raw field to WebsphereDelegateHelper.
     */
    private ServiceLocator locator;
    /**
     * When true, calls go to the remote EJB even inside the core, which lets callers in the same
     * process still take the EJB path. It defaults to false with the constructors that do not take
     * it.
     */
    private boolean forceEjbCall;
    /**
     * When non-null it takes priority over providerUrl and locator in getStub. It becomes the
     * prefix of the lookup name, so a scope of "scopeX" gives the name
     * "scopeX/ejb/SearchAPIFacade".
     */
    private String jndiScope;
    
    /* Cached EJB stub and the context it was created for */
    private Object                       cacheContext;
    /**
     * Valid only while cacheContext holds the same reference as the key getStub would use now. It
     * is replaced whenever that key differs by identity.
     */
    private SearchAPIFacadeInterface cachedStub;
    
    /* Constructor Section */
    public SearchAPIFacadeDelegateDefault() {
        // Leaves all connection fields null and forceEjbCall false, so remote calls resolve the
        // stub through ServiceLocator.getDefaultInstance().
        super();
    }

    /**
     * Remote calls look the home up at "ejb/SearchAPIFacade" in an InitialContext whose
     * PROVIDER_URL is this value. A null value falls through to the default ServiceLocator.
     */
    public SearchAPIFacadeDelegateDefault(String providerUrl) {
        super();
        this.providerUrl = providerUrl;
    }

    /**
     * If both jndiScope and providerUrl are non-null, getStub uses only jndiScope. It builds a
     * default InitialContext, so providerUrl is ignored for the lookup.
     */
    public SearchAPIFacadeDelegateDefault(String providerUrl, String jndiScope, boolean forceEJBCall) {
        super();
        this.providerUrl = providerUrl;
        this.jndiScope = jndiScope;
        this.forceEjbCall = forceEJBCall;
    }

    /**
     * The locator is used both for the stub lookup and as the subject-context argument on the
     * WebSphere path. A null locator makes getStub use the default instance.
     */
    public SearchAPIFacadeDelegateDefault(ServiceLocator locator) {
        super();
        this.locator = locator;
    }
    
    /**
     * Same as the provider-URL constructor, but forceEjbCall can make calls bypass the in-core
     * Registry route.
     */
    public SearchAPIFacadeDelegateDefault(String providerUrl,boolean forceEjbCall) {
        super();
        this.providerUrl = providerUrl;
        this.forceEjbCall = forceEjbCall;
    }

    /**
     * Same as the locator constructor, but forceEjbCall can make calls go over the EJB even when
     * TWEnvironment reports running inside the core.
     */
    public SearchAPIFacadeDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
        super();
        this.locator = locator;
        this.forceEjbCall = forceEjbCall;
    }
    
    /* Get EJB Stub */
    protected synchronized SearchAPIFacadeInterface getStub() throws ServiceLocatorException {
        // Builds the remote stub and caches it per instance. The JNDI scope is tried first, then
        // the provider URL, then a ServiceLocator. The synchronized modifier keeps two threads
        // from creating stubs at once and from seeing cachedStub and cacheContext out of step.
        try {
        	logger.entering(this.getClass().getName(), "getStub()");
            logger.fine("JNDIScope =" + jndiScope);
            logger.fine("ProviderURL =" + providerUrl);
            // The branch is picked by which field is non-null, not by which constructor was used.
            // Because the fields are set only in constructors, the same branch is taken on every
            // call.
            if (jndiScope != null) {
                // The test is by reference: the cache hits because cacheContext was set to this
                // very String object. Example: the first call stores jndiScope, so on the second
                // call jndiScope == cacheContext and the stored stub comes back with no JNDI
                // traffic.
                if(jndiScope == this.cacheContext) {
                    return  cachedStub;
                }
                
                logger.fine("JNDI Scope Found, value = " + jndiScope);
                // Uses the default JNDI environment, so the scope string alone decides where the
                // home is found.
                InitialContext ctx = new InitialContext();
                logger.fine("Default Initial Context Created");
                // Example: a jndiScope of "scopeX" gives the lookup name
                // "scopeX/ejb/SearchAPIFacade".
                String lookupString = jndiScope + "/" + "ejb/SearchAPIFacade";
                logger.fine("JNDI lookupString Value =" + lookupString);
                // PortableRemoteObject.narrow is needed because an RMI-IIOP lookup can return a
                // CORBA reference that a plain cast would reject. create() then returns a new
                // remote stub from the home.
                cachedStub = (
                        (SearchAPIFacadeHome)PortableRemoteObject.narrow(
                                ctx.lookup(lookupString), SearchAPIFacadeHome.class)).create();
                // Set only after create() succeeds. If the lookup or create() throws, cacheContext
                // keeps its old value and the next call tries again.
                this.cacheContext = jndiScope;
                return cachedStub;
            }
            else if (providerUrl != null) {
                // Matches the same String reference stored below, so repeat calls on one instance
                // reuse the stub.
                if(providerUrl == this.cacheContext) {
                    return  cachedStub;
                }
                
                logger.fine("Provider URL Found, value = " + providerUrl);
                // Only PROVIDER_URL is set. Other JNDI settings, such as the initial context
                // factory, come from the usual JNDI defaults like system properties or
                // jndi.properties.
                Hashtable jndiProps = new Hashtable();
                jndiProps.put(Context.PROVIDER_URL, providerUrl);
                // A new InitialContext is made on each cache miss and is not kept. It is needed
                // only until the home is narrowed and create() is called.
                InitialContext ctx = new InitialContext(jndiProps);
                logger.fine("Initial Context Created with jndi property Map created.");
                // The name has no scope prefix, unlike the jndiScope branch. It is resolved
                // relative to the server named by providerUrl.
                String lookupString = "ejb/SearchAPIFacade";
                logger.fine("JNDI lookupString Value =" + lookupString);
                cachedStub = (
                        (SearchAPIFacadeHome)PortableRemoteObject.narrow(
                                ctx.lookup(lookupString), SearchAPIFacadeHome.class)).create();
                // Caches against providerUrl. If jndiScope were later non-null, the first branch
                // would compare against this and miss, then rebuild the stub.
                this.cacheContext = providerUrl;
                return cachedStub;
            }
            else {
                // ServiceLocator.getDefaultInstance() is called on every call when locator is
                // null. The cache below hits only while it keeps returning the same object.
                ServiceLocator myLocator = locator == null ? ServiceLocator.getDefaultInstance() : locator;    
                
                // The cache key here is the locator object itself, compared by identity. A
                // different default instance forces a new lookup and a new stub.
                if(myLocator == this.cacheContext) {
                    return  cachedStub;
                }
                
                // The lookup goes through the locator rather than an InitialContext built here.
                // The result is narrowed to SearchAPIFacadeHome the same way as in the other
                // branches.
                SearchAPIFacadeHome home = (
                        (SearchAPIFacadeHome)PortableRemoteObject.narrow(
                                myLocator.lookup("ejb/SearchAPIFacade"), SearchAPIFacadeHome.class));
                
                // The narrowed home is replaced by whatever proxyEJBHome returns, cast back to
                // SearchAPIFacadeHome. create() is then called on that replacement, not on the
                // looked-up home.
                home = (SearchAPIFacadeHome)myLocator.proxyEJBHome(home);
                
                // A RemoteException or CreateException here leaves cachedStub and cacheContext as
                // they were, since the assignment does not complete.
                cachedStub = home.create();
                // Recording the locator last means a failed lookup or create never leaves a key
                // that would later return a stale or null stub.
                this.cacheContext = myLocator;
                
                return cachedStub;
            }
        } catch (NamingException e) {
            // Every failure to build a stub reaches callers as a ServiceLocatorException that
            // wraps the cause. The public methods then hand it to
            // BusinessDelegateException.asBusinessDelegateException.
            logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
            throw new ServiceLocatorException(e);
        } catch (CreateException e) {
            logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
            throw new ServiceLocatorException(e);
        } catch (RemoteException e) {
            logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
            throw new ServiceLocatorException(e);        
        } finally {
            // Runs on cache hits and on failures too, so every entering record is paired with an
            // exiting one.
            logger.exiting(this.getClass().getName(), "getStub()");        	
        }
    }
    
    /**
     * Returns the saved searches visible through the facade. The result comes from the in-core
     * implementation, the WebSphere wrapped stub call or a plain stub call, and the routing
     * pattern used here repeats in each public method below.
     */
    public java.util.List<SavedSearch> getSavedSearches() throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try { 
            // Both conditions are checked on every call. forceEjbCall set to true sends the call
            // over the EJB even inside the core.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                // The Registry returns the core implementation typed as SearchAPIFacadeDelegate,
                // so the call goes in-process with no stub, no JNDI and no subject handling.
                return Registry.getInstance().getEjbCore(
                                "SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).getSavedSearches();
            } 
            else {
                // The platform is read from a property on every call, not once. It selects the
                // WebSphere 6.1 route only when the value equals WEBSPHERE61.
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		// getStub is called inside run, so the JNDI lookup and home.create() also
                		// happen under whatever context WebsphereDelegateHelper sets up, not only
                		// the remote method.
                		public Object run() throws Exception {
                        	// getStub is synchronized on the outer instance, because the anonymous
                        	// class calls it through the enclosing this.
                        	SearchAPIFacadeInterface stub = getStub();                    
                            return stub.getSavedSearches();
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	return (List<SavedSearch>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);                	
                } else {
                	// Outside WebSphere 6.1 the stub is fetched and called directly on the
                	// caller's thread and context.
                	SearchAPIFacadeInterface stub = getStub();                    
                	return stub.getSavedSearches();
                }
            }
        } catch (Exception e) {
            // This single catch covers core calls, stub lookup failures, remote errors and
            // anything thrown from the privileged action, so callers see one exception type from
            // the conversion.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Same routing as getSavedSearches, but calls getAllSavedSearches on whichever target is
     * chosen. The WebSphere path casts the helper's Object result to List<SavedSearch>.
     */
    public java.util.List<SavedSearch> getAllSavedSearches() throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try { 
            // In-core dispatch unless forceEjbCall is set, as in every public method here.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                                "SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).getAllSavedSearches();
            } 
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		// Runs under the helper. Any checked exception from getStub or the remote
                		// call propagates out of run and ends in the catch below.
                		public Object run() throws Exception { 
                        	SearchAPIFacadeInterface stub = getStub();                    
                            return stub.getAllSavedSearches();
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	return (List<SavedSearch>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);                	
                } else {
                	// Reuses the cached stub when the cache key still matches by identity.
                	SearchAPIFacadeInterface stub = getStub();                    
                	return stub.getAllSavedSearches();
                }
            }
        } catch (Exception e) {
            // Wraps the failure the same way as the other methods, so callers need not tell apart
            // in-core and remote failures.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Runs the saved search with the given name and returns its rows as maps from column name to
     * value. name is final so the anonymous action can capture it.
     */
    public java.util.List<java.util.Map<String,Object>> executeSavedSearch(final java.lang.String name) throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try { 
            // The core call receives name unchanged. No check is made on it here, so null or
            // unknown names are left to the target.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                                "SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).executeSavedSearch(name);
            } 
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		public Object run() throws Exception {
                        	SearchAPIFacadeInterface stub = getStub();                    
                            // name is read from the captured final parameter at the moment the
                            // helper runs the action.
                            return stub.executeSavedSearch(name);
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	return (List<Map<String,Object>>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);                	
                } else {
                	SearchAPIFacadeInterface stub = getStub();                    
                	// The plain remote path returns whatever list the stub deserialized.
                	return stub.executeSavedSearch(name);
                }
            }
        } catch (Exception e) {
            // Also catches a ClassCastException from the WebSphere path cast and converts it like
            // any other failure.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Looks up a saved search by name and returns it as a Query, which can then be passed to
     * executeSearch.
     */
    public com.alvilin.psapi.data.Query findSavedSearchByName(final java.lang.String name) throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try { 
            // Local dispatch when running inside the core and forceEjbCall is false.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                                "SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).findSavedSearchByName(name);
            } 
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		public Object run() throws Exception {
                        	SearchAPIFacadeInterface stub = getStub();                    
                            // Returns the stub's Query, or null if the remote side returns null.
                            // The cast below accepts null.
                            return stub.findSavedSearchByName(name);
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	return (Query)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);                	
                } else {
                	SearchAPIFacadeInterface stub = getStub();                    
                	// The direct remote path returns the stub's result unchanged.
                	return stub.findSavedSearchByName(name);
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Runs a Query with no extra constraints, dispatching the same way as the other public
     * methods.
     */
    public com.alvilin.psapi.data.QueryResult executeSearch(final com.alvilin.psapi.data.Query query) throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try { 
            // The in-core implementation receives the same Query object reference, while the
            // remote path sends a serialized copy over RMI.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                                "SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).executeSearch(query);
            } 
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		public Object run() throws Exception {
                        	SearchAPIFacadeInterface stub = getStub();                    
                            // query is final so the anonymous action can capture it.
                            return stub.executeSearch(query);
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	return (QueryResult)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);                	
                } else {
                	SearchAPIFacadeInterface stub = getStub();                    
                	return stub.executeSearch(query);
                }
            }
        } catch (Exception e) {
            // Conversion of every failure as in the other methods.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Overload that also passes a list of Constraint filters with the query. The list goes to the
     * target unchanged.
     */
    public com.alvilin.psapi.data.QueryResult executeSearch(final com.alvilin.psapi.data.Query query,final java.util.List<com.alvilin.data.query.Constraint> filterOptions) throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try { 
            // Chosen by the same two flags, so the overload changes only the arguments forwarded.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                                "SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).executeSearch(query,filterOptions);
            } 
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		public Object run() throws Exception {
                        	SearchAPIFacadeInterface stub = getStub();                    
                            // Both captured final parameters are forwarded in the same order to
                            // the stub.
                            return stub.executeSearch(query,filterOptions);
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	return (QueryResult)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);                	
                } else {
                	SearchAPIFacadeInterface stub = getStub();                    
                	// Direct stub call outside WebSphere 6.1.
                	return stub.executeSearch(query,filterOptions);
                }
            }
        } catch (Exception e) {
            // Failure conversion as elsewhere.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Forwards to executeSearchUnfiltered, a different remote operation from executeSearch with
     * the same query argument.
     */
    public com.alvilin.psapi.data.QueryResult executeSearchUnfiltered(final com.alvilin.psapi.data.Query query) throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try { 
            // Core dispatch, passing the query through unchanged.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                                "SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).executeSearchUnfiltered(query);
            } 
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		public Object run() throws Exception {
                        	SearchAPIFacadeInterface stub = getStub();                    
                            // Captured query is forwarded when the helper runs the action.
                            return stub.executeSearchUnfiltered(query);
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	return (QueryResult)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);                	
                } else {
                	SearchAPIFacadeInterface stub = getStub();                    
                	// Direct stub call outside WebSphere 6.1.
                	return stub.executeSearchUnfiltered(query);
                }
            }
        } catch (Exception e) {
            // Failure conversion as elsewhere.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Returns a count for the query and filters. On the WebSphere path the int crosses an
     * Object-returning API, so it is boxed and then unboxed.
     */
    public int executeCountSearch(final com.alvilin.psapi.data.Query query,final java.util.List<com.alvilin.data.query.Constraint> filterOptions) throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try {
            // The core call returns an int directly.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                                "SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).executeCountSearch(query,filterOptions);
            } 
            else {
            	if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		public Object run() throws Exception {
                        	SearchAPIFacadeInterface stub = getStub();                    
                            // run returns Object, so the stub's int result is autoboxed to an
                            // Integer here.
                            return stub.executeCountSearch(query,filterOptions);
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	Integer objValue = (Integer)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);
                	// Unboxes the helper result. If the helper returned null this line would throw
                	// a NullPointerException, which the catch below would then convert.
                	return objValue.intValue();
                } else {
                	SearchAPIFacadeInterface stub = getStub();                    
                	// The direct path returns the int without boxing.
                	return stub.executeCountSearch(query,filterOptions);
                }
            }
        } catch (Exception e) {
            // Failure conversion as elsewhere.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Same boxing pattern as executeCountSearch, but calls executeCountSearchUnfiltered with the
     * same pair of arguments.
     */
    public int executeCountSearchUnfiltered(final com.alvilin.psapi.data.Query query,final java.util.List<com.alvilin.data.query.Constraint> filterOptions) throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try {
            // Core dispatch passes both the query and filterOptions.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                                "SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).executeCountSearchUnfiltered(query,filterOptions);
            } 
            else {
            	if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		public Object run() throws Exception {
                        	SearchAPIFacadeInterface stub = getStub();                    
                            // The int result is autoboxed to satisfy run's Object return type.
                            return stub.executeCountSearchUnfiltered(query,filterOptions);
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	Integer objValue = (Integer)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);
                	// Unboxed back to int for the method's return type.
                	return objValue.intValue();
                } else {
                	SearchAPIFacadeInterface stub = getStub();                    
                	// Direct stub call returning int.
                	return stub.executeCountSearchUnfiltered(query,filterOptions);
                }
            }
        } catch (Exception e) {
            // Failure conversion as elsewhere.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Overload of executeSearchUnfiltered that also forwards Constraint filters.
     */
    public com.alvilin.psapi.data.QueryResult executeSearchUnfiltered(final com.alvilin.psapi.data.Query query,final java.util.List<com.alvilin.data.query.Constraint> filterOptions) throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try { 
            // Core dispatch with both arguments.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                                "SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).executeSearchUnfiltered(query,filterOptions);
            } 
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		public Object run() throws Exception {
                        	SearchAPIFacadeInterface stub = getStub();                    
                            // Forwards both captured arguments to the remote operation.
                            return stub.executeSearchUnfiltered(query,filterOptions);
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	return (QueryResult)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);                	
                } else {
                	SearchAPIFacadeInterface stub = getStub();                    
                	// Direct stub call outside WebSphere 6.1.
                	return stub.executeSearchUnfiltered(query,filterOptions);
                }
            }
        } catch (Exception e) {
            // Failure conversion as elsewhere.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Runs a search and passes a user ID alongside the query and filters. This delegate forwards
     * the ID and does not interpret it.
     */
    public com.alvilin.psapi.data.QueryResult executeSearchOnBehalfOfUser(final com.alvilin.psapi.data.Query query,final java.util.List<com.alvilin.data.query.Constraint> filterOptions,final com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.User> userId) throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try { 
            // The userId travels unchanged on both the core and remote routes.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                                "SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).executeSearchOnBehalfOfUser(query,filterOptions,userId);
            } 
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		public Object run() throws Exception {
                        	SearchAPIFacadeInterface stub = getStub();                    
                            // All three captured final parameters are forwarded in declared order.
                            return stub.executeSearchOnBehalfOfUser(query,filterOptions,userId);
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	return (QueryResult)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);                	
                } else {
                	SearchAPIFacadeInterface stub = getStub();                    
                	// Direct remote call outside WebSphere 6.1.
                	return stub.executeSearchOnBehalfOfUser(query,filterOptions,userId);
                }
            }
        } catch (Exception e) {
            // Failure conversion as elsewhere.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Fetches one BPDInstance by its BigDecimal ID through the usual routing.
     */
    public com.alvilin.psapi.data.BPDInstance findBPDInstanceById(final java.math.BigDecimal bpdInstanceId) throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try { 
            // Core dispatch with the ID unchanged.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                                "SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).findBPDInstanceById(bpdInstanceId);
            } 
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		public Object run() throws Exception {
                        	SearchAPIFacadeInterface stub = getStub();                    
                            // The captured ID is forwarded to the stub.
                            return stub.findBPDInstanceById(bpdInstanceId);
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	return (BPDInstance)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);                	
                } else {
                	SearchAPIFacadeInterface stub = getStub();                    
                	// Direct remote lookup outside WebSphere 6.1.
                	return stub.findBPDInstanceById(bpdInstanceId);
                }
            }
        } catch (Exception e) {
            // Failure conversion as elsewhere.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Takes a BPD instance ID and returns the BPD for that instance, not the instance itself.
     */
    public com.alvilin.psapi.data.BPD findBPDByBPDInstanceId(final java.math.BigDecimal bpdInstanceId) throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try { 
            // Core dispatch.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                                "SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).findBPDByBPDInstanceId(bpdInstanceId);
            } 
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		public Object run() throws Exception {
                        	SearchAPIFacadeInterface stub = getStub();                    
                            // Forwards the captured instance ID.
                            return stub.findBPDByBPDInstanceId(bpdInstanceId);
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	return (BPD)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);                	
                } else {
                	SearchAPIFacadeInterface stub = getStub();                    
                	// Direct remote call.
                	return stub.findBPDByBPDInstanceId(bpdInstanceId);
                }
            }
        } catch (Exception e) {
            // Failure conversion as elsewhere.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Fetches a single Task by its BigDecimal ID.
     */
    public com.alvilin.psapi.data.Task findTaskById(final java.math.BigDecimal taskId) throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try { 
            // Core dispatch.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                                "SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).findTaskById(taskId);
            } 
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                 	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		public Object run() throws Exception {
                        	SearchAPIFacadeInterface stub = getStub();                    
                            // Forwards the captured task ID.
                            return stub.findTaskById(taskId);
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	return (Task)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);                	
                } else {
                	SearchAPIFacadeInterface stub = getStub();                    
                	// Direct remote call.
                	return stub.findTaskById(taskId);
                }
            }
        } catch (Exception e) {
            // Failure conversion as elsewhere.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Returns the tasks of one BPD instance, with ordering described by the ColumnSorter and no
     * paging.
     */
    public java.util.List<Task> findTasksByBPDInstanceId(final java.math.BigDecimal bpdInstanceId,final com.alvilin.psapi.data.ColumnSorter taskSorter) throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try { 
            // Core dispatch with the instance ID and sorter.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                                "SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).findTasksByBPDInstanceId(bpdInstanceId,taskSorter);
            } 
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		public Object run() throws Exception {
                        	SearchAPIFacadeInterface stub = getStub();                    
                            // The sorter is passed to the target as is, so its ordering is applied
                            // there, not here.
                            return stub.findTasksByBPDInstanceId(bpdInstanceId,taskSorter);
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	return (List)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);                	
                } else {
                	// Direct remote call returning the stub's list.
                	SearchAPIFacadeInterface stub = getStub();                    
                	return stub.findTasksByBPDInstanceId(bpdInstanceId,taskSorter);
                }
            }
        } catch (Exception e) {
            // Failure conversion as elsewhere.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Paged overload. startIndex and pageSize are forwarded unchecked, so negative or zero values
     * are left to the target to handle.
     */
    public java.util.List<Task> findTasksByBPDInstanceId(final java.math.BigDecimal bpdInstanceId,final com.alvilin.psapi.data.ColumnSorter taskSorter,final int startIndex,final int pageSize) throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try { 
            // Core dispatch with all four arguments.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                                "SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).findTasksByBPDInstanceId(bpdInstanceId,taskSorter,startIndex,pageSize);
            } 
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		public Object run() throws Exception {
                        	SearchAPIFacadeInterface stub = getStub();                    
                            // The int paging arguments are captured as final values and forwarded
                            // with the ID and sorter.
                            return stub.findTasksByBPDInstanceId(bpdInstanceId,taskSorter,startIndex,pageSize);
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	return (List)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);                	
                } else {
                	SearchAPIFacadeInterface stub = getStub();                    
                	// Direct remote call with paging.
                	return stub.findTasksByBPDInstanceId(bpdInstanceId,taskSorter,startIndex,pageSize);
                }
            }
        } catch (Exception e) {
            // Failure conversion as elsewhere.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Takes a raw Collection of BPD IDs and returns business data for them. The element type of
     * bpdIds is not checked here.
     */
    public java.util.Collection<com.alvilin.data.api.BusinessData> findBusinessDataByBPDId(final java.util.Collection bpdIds) throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try { 
            // Core dispatch with the collection reference. The remote route sends a serialized
            // copy.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                                "SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).findBusinessDataByBPDId(bpdIds);
            } 
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		public Object run() throws Exception {
                        	SearchAPIFacadeInterface stub = getStub();                    
                            // Forwards the captured collection to the stub.
                            return stub.findBusinessDataByBPDId(bpdIds);
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	return (Collection)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);                	
                } else {
                	SearchAPIFacadeInterface stub = getStub();                    
                	// Direct remote call.
                	return stub.findBusinessDataByBPDId(bpdIds);
                }
            }
        } catch (Exception e) {
            // Failure conversion as elsewhere.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Stores a saved search for a user, with a shared flag. It returns nothing, so every route
     * only forwards the four arguments.
     */
    public void saveSavedSearch(final java.lang.String searchName,final java.lang.String searchQuery,final long userId,final boolean shared) throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try { 
            // Core dispatch. There is no result to return, so control falls out of the try.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                Registry.getInstance().getEjbCore("SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).saveSavedSearch(searchName,searchQuery,userId,shared);
            } 
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		public Object run() throws Exception {
                        	SearchAPIFacadeInterface stub = getStub();                    
                            // The four captured arguments are passed to the remote save in
                            // declared order.
                            stub.saveSavedSearch(searchName,searchQuery,userId,shared);
                            // void must return something
                            return null;
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);                	
                } else {
                	SearchAPIFacadeInterface stub = getStub();                    
                	// Direct remote save outside WebSphere 6.1.
                	stub.saveSavedSearch(searchName,searchQuery,userId,shared);
                }
            }
        } catch (Exception e) {
            // Failure conversion as elsewhere, so a failed save is reported only through the
            // thrown exception.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Lists the business data aliases that can be searched for a BPD name and an int engine
     * version, both forwarded unchanged.
     */
    public java.util.List<com.alvilin.psapi.data.BusinessDataAlias> findSearchableBusinessDataAliases(final java.lang.String bpdName,final int engineVersion) throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try { 
            // Core dispatch.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                                "SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).findSearchableBusinessDataAliases(bpdName,engineVersion);
            } 
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		public Object run() throws Exception {
                        	SearchAPIFacadeInterface stub = getStub();                    
                            // Forwards both captured arguments.
                            return stub.findSearchableBusinessDataAliases(bpdName,engineVersion);
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	return (List<BusinessDataAlias>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);                	
                } else {
                	SearchAPIFacadeInterface stub = getStub();                    
                	// Direct remote call.
                	return stub.findSearchableBusinessDataAliases(bpdName,engineVersion);
                }
            }
        } catch (Exception e) {
            // Failure conversion as elsewhere.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Resolves a type name to a BusinessDataType through the same routing.
     */
    public com.alvilin.psapi.data.BusinessDataType resolveBusinessDataType(final java.lang.String typeName) throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try { 
            // Core dispatch.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                                "SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).resolveBusinessDataType(typeName);
            } 
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		public Object run() throws Exception {
                        	SearchAPIFacadeInterface stub = getStub();                    
                            // Forwards the captured type name.
                            return stub.resolveBusinessDataType(typeName);
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	return (BusinessDataType)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);                	
                } else {
                	SearchAPIFacadeInterface stub = getStub();                    
                	// Direct remote call.
                	return stub.resolveBusinessDataType(typeName);
                }
            }
        } catch (Exception e) {
            // Failure conversion as elsewhere.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Returns a raw List for a milestone name, an instance ID and a CPPreviewData object. The
     * list's element type is not fixed by this signature.
     */
    public java.util.List findActivitiesByMilestone(final java.lang.String milestoneName,final java.math.BigDecimal instanceId,final com.alvilin.data.criticalpath.CPPreviewData previewData) throws com.alvilin.client.delegate.BusinessDelegateException,com.alvilin.core.AlraNoException {

        try { 
            // Core dispatch with all three arguments.
            if(TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore(
                                "SearchAPIFacadeCore",SearchAPIFacadeDelegate.class).findActivitiesByMilestone(milestoneName,instanceId,previewData);
            } 
            else {
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                	// define an action to run as a privileged action
                	PrivilegedExceptionAction pe = new PrivilegedExceptionAction() {
                		public Object run() throws Exception {
                        	SearchAPIFacadeInterface stub = getStub();                    
                            // Forwards the three captured arguments to the stub.
                            return stub.findActivitiesByMilestone(milestoneName,instanceId,previewData);
                	    }
                	};
                	 
                	// run the action with the appropriate subject context
                	return (List)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, pe);                	
                } else {
                	SearchAPIFacadeInterface stub = getStub();                    
                	// Direct remote call.
                	return stub.findActivitiesByMilestone(milestoneName,instanceId,previewData);
                }
            }
        } catch (Exception e) {
            // Failure conversion, the same as every other public method in this class.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
}
