package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.psapi.AuthorizationAPIFacadeHome;
import com.alvilin.server.ejb.psapi.AuthorizationAPIFacadeInterface;
import com.alvilin.utility.ApplicationServerPlatform;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
* AlraNo Authorization API.  Provides access to information about users permission to perform various actions.
*/
public class AuthorizationAPIFacadeDelegateDefault implements AuthorizationAPIFacadeDelegate
{
	private static final Logger logger = Logger.getLogger(AuthorizationAPIFacadeDelegateDefault.class.getName());

	/**
	 * When jndiScope is null, getStub uses this as the PROVIDER_URL of a new InitialContext in
	 * preference to any locator.
	 */
	private String providerUrl;
	/**
	 * getStub uses this only when both jndiScope and providerUrl are null. If it is also null,
	 * getStub falls back to ServiceLocator.getDefaultInstance(). It is also the locator handed to
	 * WebsphereDelegateHelper on the WebSphere 6.1 path.
	 */
	private ServiceLocator locator;
	/**
	 * When true, every call goes through the EJB stub even inside the core process, skipping the
	 * Registry dispatch. It defaults to false.
	 */
	private boolean forceEjbCall;
	
	/**
	 * When non-null, getStub prefixes this to "ejb/AuthorizationAPIFacade" for a lookup in the
	 * default InitialContext and ignores providerUrl and locator.
	 */
	private String jndiScope;
	/**
	 * Holds the object that produced cachedStub: the scope string, the provider URL string or the
	 * locator. getStub compares it by reference to decide whether the cached stub can be reused.
	 * It stays null until the first create succeeds.
	 */
	private Object cacheContext;
	/**
	 * This is the stub last created by getStub. It is meaningful only together with cacheContext.
	 */
	private AuthorizationAPIFacadeInterface cachedStub;

	
	///////////////////////////////////////////////////
	//  Constructors
	///////////////////////////////////////////////////
	public AuthorizationAPIFacadeDelegateDefault()
	{
	}

	/**
	 * With only a provider URL, locator stays null, so getStub looks up through the URL, and the
	 * WebSphere path receives a null locator.
	 */
	public AuthorizationAPIFacadeDelegateDefault(String providerUrl)
	{
		this.providerUrl = providerUrl;
	}
	
	/**
	 * Builds a new delegate with the given JNDI scope.
	 * @param jndiScope is the JNDI scope to look up the delegate in.
	 * @param forceEjbCall indicates if we want to force the delegate to always make an ejb call.
	 * 			That is, do not dispatch through the Registry.
	 */
	public AuthorizationAPIFacadeDelegateDefault(String providerUrl, String jndiScope, boolean forceEjbCall)
	{
		this.providerUrl = providerUrl;
		this.jndiScope = jndiScope;
		this.forceEjbCall = forceEjbCall;
	}

	/**
	 * With only a locator, getStub always looks up through it, or through the default
	 * ServiceLocator if it is null.
	 */
	public AuthorizationAPIFacadeDelegateDefault(ServiceLocator locator)
	{
		this.locator = locator;
	}

	public AuthorizationAPIFacadeDelegateDefault(String providerUrl, boolean forceEjbCall)
	{
		this.providerUrl = providerUrl;
		this.forceEjbCall = forceEjbCall;
	}
	
	public AuthorizationAPIFacadeDelegateDefault(ServiceLocator locator, boolean forceEjbCall)
	{
		this.locator = locator;
		this.forceEjbCall = forceEjbCall;
	}
	
	/**
	 * Returns the remote stub, creating it at most once for each source. The source is chosen by
	 * precedence: jndiScope if set, else providerUrl, else the given locator, else the default
	 * ServiceLocator. The method is synchronized so that two threads cannot both look up and
	 * create a stub and race on cachedStub and cacheContext. Only stub acquisition is serialized;
	 * the remote calls made with the stub are not.
	 */
	protected synchronized AuthorizationAPIFacadeInterface getStub() throws ServiceLocatorException
	{
		try
		{
			logger.entering(getClass().getName(), "getStub()");
			
			logger.fine("JNDIScope =" + jndiScope);
			logger.fine("ProviderURL =" + providerUrl);

			if(jndiScope != null)
			{
				// The cache is keyed on reference identity, not equals(). jndiScope is never
				// reassigned after construction, so every call after the first successful create
				// finds the same String object here and reuses the stub without another JNDI
				// lookup.
				if(jndiScope == cacheContext)
				{
					return cachedStub;
				}
				logger.fine("JNDI Scope Found, value = " + jndiScope);
				InitialContext ctx = new InitialContext();
				logger.fine("Default Initial Context Created");
				// The scope is a prefix of the lookup name. For a scope "cell/cluster1" the name
				// becomes "cell/cluster1/ejb/AuthorizationAPIFacade".
				String lookupString = jndiScope + "/" + "ejb/AuthorizationAPIFacade";
				logger.fine("JNDI lookupString Value =" + lookupString);
				// narrow is needed because the lookup may return an RMI-IIOP reference that cannot
				// be cast straight to the home interface. create() then makes the remote object
				// that is cached.
				cachedStub = ((AuthorizationAPIFacadeHome) PortableRemoteObject.narrow(ctx.lookup(lookupString), AuthorizationAPIFacadeHome.class)).create();
				// This is set only after create() has returned. A failed lookup or create leaves
				// the cache unmarked, and the next call retries from the start.
				cacheContext = jndiScope;
			}
			else if(providerUrl != null)
			{
				// This is the same identity check as for the scope. The providerUrl String object
				// given to the constructor hits the cache on every later call.
				if(providerUrl == cacheContext)
				{
					return cachedStub;
				}
				logger.fine("Provider URL Found, value = " + providerUrl);
				Hashtable jndiProps = new Hashtable();
				// Only the provider URL is set here. Other JNDI settings, such as the initial
				// context factory, come from the defaults InitialContext reads from its
				// environment.
				jndiProps.put(InitialContext.PROVIDER_URL, providerUrl);
				InitialContext ctx = new InitialContext(jndiProps);
				logger.fine("Initial Context Created with jndi property Map created.");
				logger.fine("JNDI lookupString Value =" + "ejb/AuthorizationAPIFacade");
				cachedStub = ((AuthorizationAPIFacadeHome) PortableRemoteObject.narrow(ctx.lookup("ejb/AuthorizationAPIFacade"), AuthorizationAPIFacadeHome.class)).create();
				cacheContext = providerUrl;
			}
			else
			{
				ServiceLocator actualLocator = locator == null ? ServiceLocator.getDefaultInstance() : locator;
				// With no locator given, the cache hits only if getDefaultInstance() returns the
				// same object as on the previous call. A different instance forces a new lookup
				// and create.
				if(actualLocator == cacheContext)
				{
				  return cachedStub;
				}
				// Unlike the scope and URL branches, the narrowed home goes through
				// actualLocator.proxyEJBHome, and create() is called on what that returns.
				cachedStub = ((AuthorizationAPIFacadeHome) actualLocator.proxyEJBHome((AuthorizationAPIFacadeHome) PortableRemoteObject.narrow(actualLocator.lookup("ejb/AuthorizationAPIFacade"), AuthorizationAPIFacadeHome.class))).create();
				cacheContext = actualLocator;
			}
			// This is reached only after a fresh create, because cache hits return earlier.
			return cachedStub;
		}
		catch(NamingException e)
		{
			// All three checked failures of lookup and create are wrapped in
			// ServiceLocatorException, so callers handle one type. cachedStub and cacheContext
			// keep their previous values.
			logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
			throw new ServiceLocatorException(e);
		}
		catch (CreateException e)
		{
			logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
			throw new ServiceLocatorException(e);
		}
		catch(RemoteException e)
		{
			logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
			throw new ServiceLocatorException(e);
		}
		finally
		{
			// This runs on every exit, including the early cache-hit returns and thrown
			// exceptions, so the entering and exiting log records stay paired.
			logger.exiting(getClass().getName(), "getStub()");
		}
	}


	/**
	* Gets whether the current logged in user has permission to perform a people search on user with given id.
	 * @param userid id of the user to perform people search on
	* @return boolean true If user has appropriate permission to perform people-query on user whose id is userid, otherwise false.
	 * @throws BusinessDelegateException
	 * @throws AlraNoException
	*/
	public boolean canSearchOnUser(final BigDecimal userid)
		throws com.alvilin.core.AlraNoException, BusinessDelegateException
	{
		try
		{
			// Inside the core process the call goes straight to the locally registered core
			// implementation, with no EJB call; forceEjbCall turns this off. The same three-way
			// dispatch (local core, WebSphere 6.1 subject context, plain stub call) is repeated in
			// every method below.
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				AuthorizationAPIFacadeDelegate delegate = Registry.getInstance().getEjbCore("AuthorizationAPIFacadeCore", AuthorizationAPIFacadeDelegate.class);
				return delegate.canSearchOnUser(userid);
			}
		
			// On WebSphere 6.1 the stub lookup and the remote call both run inside the action, so
			// both happen under the current subject's context. On other platforms they run
			// directly on the calling thread.
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				// userid is final so the anonymous action can capture it. The locator passed here
				// is null when the delegate was built from a provider URL or scope.
				Boolean objValue =  (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						AuthorizationAPIFacadeInterface stub = getStub();
						return  stub.canSearchOnUser(userid);
					}
				});
				// The action returns the remote boolean boxed. Unboxing a null result would throw
				// NullPointerException, which the catch below converts like any other failure.
				return objValue.booleanValue();
			}
			else
			{
				AuthorizationAPIFacadeInterface stub = getStub();
				return stub.canSearchOnUser(userid);
			}
		}
		catch (Exception e)
		{
			// Every exception is passed to asBusinessDelegateException and rethrown from there.
			// This includes ServiceLocatorException from getStub and any failure from the Registry
			// lookup.
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}
	
	
	/**
	* Gets whether the current logged in user has permission to perform a people search on given users.
	 * @param userids Collection of users ids of users on which search needs to be performed
	* @return boolean true If user has appropriate permission to perform people-query on given users, otherwise false.
	 * @throws BusinessDelegateException
	 * @throws AlraNoException
	*/
	public boolean canSearchOnUsers(final Collection userids)
		throws com.alvilin.core.AlraNoException, BusinessDelegateException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				AuthorizationAPIFacadeDelegate delegate = Registry.getInstance().getEjbCore("AuthorizationAPIFacadeCore", AuthorizationAPIFacadeDelegate.class);
				return delegate.canSearchOnUsers(userids);
			}
		
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				Boolean objValue =  (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						AuthorizationAPIFacadeInterface stub = getStub();
						return  stub.canSearchOnUsers(userids);
					}
				});
				return objValue.booleanValue();
			}
			else
			{
				AuthorizationAPIFacadeInterface stub = getStub();
				return stub.canSearchOnUsers(userids);
			}
		}
		catch (Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}
	
	
	/**
	* Gets whether the current logged in user has permission to perform a people search on given role.
	 * @param roleid id of the role to perform people search on
	* @return boolean true If user has appropriate permission to perform people-query on role with given id, otherwise false.
	 * @throws BusinessDelegateException
	 * @throws AlraNoException
	*/
	public boolean canSearchOnRole(final BigDecimal roleid)
		throws com.alvilin.core.AlraNoException, BusinessDelegateException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				AuthorizationAPIFacadeDelegate delegate = Registry.getInstance().getEjbCore("AuthorizationAPIFacadeCore", AuthorizationAPIFacadeDelegate.class);
				return delegate.canSearchOnRole(roleid);
			}
		
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				Boolean objValue =  (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						AuthorizationAPIFacadeInterface stub = getStub();
						return  stub.canSearchOnRole(roleid);
					}
				});
				return objValue.booleanValue();
			}
			else
			{
				AuthorizationAPIFacadeInterface stub = getStub();
				return stub.canSearchOnRole(roleid);
			}
		}
		catch (Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}
	
	
	/**
	* Gets whether the current logged in user has permission to perform a people search on given roles.
	 * @param roleids Collection of roles ids of roles on which search needs to be performed
	* @return boolean true If user has appropriate permission to perform people-query on given roles, otherwise false.
	 * @throws BusinessDelegateException
	 * @throws AlraNoException
	*/
	public boolean canSearchOnRoles(final Collection roleids)
		throws com.alvilin.core.AlraNoException, BusinessDelegateException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				AuthorizationAPIFacadeDelegate delegate = Registry.getInstance().getEjbCore("AuthorizationAPIFacadeCore", AuthorizationAPIFacadeDelegate.class);
				return delegate.canSearchOnRoles(roleids);
			}
		
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				Boolean objValue =  (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						AuthorizationAPIFacadeInterface stub = getStub();
						return  stub.canSearchOnRoles(roleids);
					}
				});
				return objValue.booleanValue();
			}
			else
			{
				AuthorizationAPIFacadeInterface stub = getStub();
				return stub.canSearchOnRoles(roleids);
			}
		}
		catch (Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}
	
	
	/**
	* Gets whether the current logged in user has permission to perform instance view.
	 * @param instanceid id of the instance to view
	* @return boolean true If user has appropriate permission to view instance whose id is instanceid, otherwise false.
	 * @throws BusinessDelegateException
	 * @throws AlraNoException
	*/
	public boolean canViewInstance(final BigDecimal instanceid)
		throws com.alvilin.core.AlraNoException, BusinessDelegateException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				AuthorizationAPIFacadeDelegate delegate = Registry.getInstance().getEjbCore("AuthorizationAPIFacadeCore", AuthorizationAPIFacadeDelegate.class);
				return delegate.canViewInstance(instanceid);
			}
		
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				Boolean objValue =  (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						AuthorizationAPIFacadeInterface stub = getStub();
						return  stub.canViewInstance(instanceid);
					}
				});
				return objValue.booleanValue();
			}
			else
			{
				AuthorizationAPIFacadeInterface stub = getStub();
				return stub.canViewInstance(instanceid);
			}
		}
		catch (Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}
	
	
	/**
	* Gets whether the current logged in user has permission to perform view on given instances.
	 * @param instancesids Collection of instances ids of instances on which view needs to be performed
	* @return boolean true If user has appropriate permission to perform view on given instances, otherwise false.
	 * @throws BusinessDelegateException
	 * @throws AlraNoException
	*/
	public boolean canViewInstances(final Collection instancesids)
		throws com.alvilin.core.AlraNoException, BusinessDelegateException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				AuthorizationAPIFacadeDelegate delegate = Registry.getInstance().getEjbCore("AuthorizationAPIFacadeCore", AuthorizationAPIFacadeDelegate.class);
				return delegate.canViewInstances(instancesids);
			}
		
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				Boolean objValue =  (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						AuthorizationAPIFacadeInterface stub = getStub();
						return  stub.canViewInstances(instancesids);
					}
				});
				return objValue.booleanValue();
			}
			else
			{
				AuthorizationAPIFacadeInterface stub = getStub();
				return stub.canViewInstances(instancesids);
			}
		}
		catch (Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}
	
	
	/**
	* Gets whether the current logged in user has permission to perform task view.
	 * @param taskid id of the task to view
	* @return boolean true If user has appropriate permission to view task whose id is taskid, otherwise false.
	 * @throws BusinessDelegateException
	 * @throws AlraNoException
	*/
	public boolean canViewTask(final BigDecimal taskid)
		throws com.alvilin.core.AlraNoException, BusinessDelegateException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				AuthorizationAPIFacadeDelegate delegate = Registry.getInstance().getEjbCore("AuthorizationAPIFacadeCore", AuthorizationAPIFacadeDelegate.class);
				return delegate.canViewTask(taskid);
			}
		
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				Boolean objValue =  (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						AuthorizationAPIFacadeInterface stub = getStub();
						return  stub.canViewTask(taskid);
					}
				});
				return objValue.booleanValue();
			}
			else
			{
				AuthorizationAPIFacadeInterface stub = getStub();
				return stub.canViewTask(taskid);
			}
		}
		catch (Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}
	
	
	/**
	* Gets whether the current logged in user has permission to perform view on given tasks.
	 * @param tasksids Collection of tasks ids of tasks on which view needs to be performed
	* @return boolean true If user has appropriate permission to perform view on given tasks, otherwise false.
	 * @throws BusinessDelegateException
	 * @throws AlraNoException
	*/
	public boolean canViewTasks(final Collection tasksids)
		throws com.alvilin.core.AlraNoException, BusinessDelegateException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				AuthorizationAPIFacadeDelegate delegate = Registry.getInstance().getEjbCore("AuthorizationAPIFacadeCore", AuthorizationAPIFacadeDelegate.class);
				return delegate.canViewTasks(tasksids);
			}
		
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				Boolean objValue =  (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						AuthorizationAPIFacadeInterface stub = getStub();
						return  stub.canViewTasks(tasksids);
					}
				});
				return objValue.booleanValue();
			}
			else
			{
				AuthorizationAPIFacadeInterface stub = getStub();
				return stub.canViewTasks(tasksids);
			}
		}
		catch (Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}
	
	
	/**
	* Gets whether the current logged in user has permission to perform task reassignment to a user.
	 * @param userid id of the user to which task is to be reassigned
	 * @param taskid id of the task that is to be reassigned
	* @return boolean true If user has appropriate permission to reassign task to given user, otherwise false.
	 * @throws BusinessDelegateException
	 * @throws AlraNoException
	*/
	public boolean canReassignToUser(final BigDecimal userid, final BigDecimal taskid)
		throws com.alvilin.core.AlraNoException, BusinessDelegateException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				AuthorizationAPIFacadeDelegate delegate = Registry.getInstance().getEjbCore("AuthorizationAPIFacadeCore", AuthorizationAPIFacadeDelegate.class);
				return delegate.canReassignToUser(userid,taskid);
			}
		
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				Boolean objValue =  (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						AuthorizationAPIFacadeInterface stub = getStub();
						return  stub.canReassignToUser(userid,taskid);
					}
				});
				return objValue.booleanValue();
			}
			else
			{
				AuthorizationAPIFacadeInterface stub = getStub();
				return stub.canReassignToUser(userid,taskid);
			}
		}
		catch (Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}
	
	
	/**
	* Gets whether the current logged in user has permission to perform reassignment of given tasks to a user.
	 * @param userid id of the user to which tasks are to be reassigned
	 * @param taskids Collection of tasks ids of tasks that are to be reassigned
	* @return boolean true If user has appropriate permission to reassign given tasks to given user, otherwise false.
	 * @throws BusinessDelegateException
	 * @throws AlraNoException
	*/
	public boolean canReassignsToUser(final BigDecimal userid, final Collection taskids)
		throws com.alvilin.core.AlraNoException, BusinessDelegateException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				AuthorizationAPIFacadeDelegate delegate = Registry.getInstance().getEjbCore("AuthorizationAPIFacadeCore", AuthorizationAPIFacadeDelegate.class);
				return delegate.canReassignsToUser(userid,taskids);
			}
		
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				Boolean objValue =  (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						AuthorizationAPIFacadeInterface stub = getStub();
						return  stub.canReassignsToUser(userid,taskids);
					}
				});
				return objValue.booleanValue();
			}
			else
			{
				AuthorizationAPIFacadeInterface stub = getStub();
				return stub.canReassignsToUser(userid,taskids);
			}
		}
		catch (Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}
	
	
	/**
	* Gets whether the current logged in user has permission to perform task reassignment to a role.
	 * @param roleid id of the role to which task is to be reassigned
	 * @param taskid id of the task that is to be reassigned
	* @return boolean true If user has appropriate permission to reassign task to given role, otherwise false.
	 * @throws BusinessDelegateException
	 * @throws AlraNoException
	*/
	public boolean canReassignToRole(final BigDecimal roleid, final BigDecimal taskid)
		throws com.alvilin.core.AlraNoException, BusinessDelegateException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				AuthorizationAPIFacadeDelegate delegate = Registry.getInstance().getEjbCore("AuthorizationAPIFacadeCore", AuthorizationAPIFacadeDelegate.class);
				return delegate.canReassignToRole(roleid,taskid);
			}
		
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				Boolean objValue =  (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						AuthorizationAPIFacadeInterface stub = getStub();
						return  stub.canReassignToRole(roleid,taskid);
					}
				});
				return objValue.booleanValue();
			}
			else
			{
				AuthorizationAPIFacadeInterface stub = getStub();
				return stub.canReassignToRole(roleid,taskid);
			}
		}
		catch (Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}
	
	
	/**
	* Gets whether the current logged in user has permission to perform reassignment of given tasks to a role.
	 * @param roleid id of the role to which tasks are to be reassigned
	 * @param taskids Collection of tasks ids of tasks that are to be reassigned
	* @return boolean true If user has appropriate permission to reassign given tasks to given role, otherwise false.
	 * @throws BusinessDelegateException
	 * @throws AlraNoException
	*/
	public boolean canReassignsToRole(final BigDecimal roleid, final Collection taskids)
		throws com.alvilin.core.AlraNoException, BusinessDelegateException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				AuthorizationAPIFacadeDelegate delegate = Registry.getInstance().getEjbCore("AuthorizationAPIFacadeCore", AuthorizationAPIFacadeDelegate.class);
				return delegate.canReassignsToRole(roleid,taskids);
			}
		
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				Boolean objValue =  (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						AuthorizationAPIFacadeInterface stub = getStub();
						return  stub.canReassignsToRole(roleid,taskids);
					}
				});
				return objValue.booleanValue();
			}
			else
			{
				AuthorizationAPIFacadeInterface stub = getStub();
				return stub.canReassignsToRole(roleid,taskids);
			}
		}
		catch (Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}
	
	
	/**
	* Gets whether the current logged in user has permission to perform given action.
	 * @param action the action to be executed. Possible values are AuthorizationAPIFacade.REASSIGN_TO_USER, AuthorizationAPIFacade.REASSIGN_TO_ROLE, AuthorizationAPIFacade.VIEW_TASK, AuthorizationAPIFacade.VIEW_INSTANCE, AuthorizationAPIFacade.PEOPLE_SEARCH_ON_USER, and AuthorizationAPIFacade.PEOPLE_SEARCH_ON_ROLE
	 * @param data the data on which action  is to be performed. Types of data depend on action as follows:&lt;br&gt;If action is AuthorizationAPIFacade.REASSIGN_TO_USER,data can contain maximum 2 nulls. If AuthorizationAPIFacade.REASSIGN_TO_USER is not mandatory then at least one is required to be non null, in this case at index 0 insert user id value.&lt;br&gt;If AuthorizationAPIFacade.REASSIGN_TO_USER is mandatory then both need to be non null, in this case at index 0 insert task id value and at index 1 user id value.&lt;br&gt;&lt;br&gt;If action is AuthorizationAPIFacade.REASSIGN_TO_ROLE,data can contain maximum 2 nulls. If AuthorizationAPIFacade.REASSIGN_TO_ROLE is not mandatory then at least one is required to be non null, in this case at index 0 insert role id value.&lt;br&gt;If AuthorizationAPIFacade.REASSIGN_TO_ROLE is mandatory then both need to be non null, in this case at index 0 insert task id value and at index 1 role id value.&lt;br&gt;&lt;br&gt;If action is AuthorizationAPIFacade.VIEW_TASK, data can contain maximum 1 null. At least one is required to be non null. In this case at index 0 insert task id value.&lt;br&gt;&lt;br&gt;If action is AuthorizationAPIFacade.VIEW_INSTANCE, data can contain maximum 1 null. At least one is required to be non null. In this case at index 0 insert instance id value.&lt;br&gt;&lt;br&gt;If action is AuthorizationAPIFacade.PEOPLE_SEARCH_ON_USER, data can contain maximum 1 null. At least one is required to be non null. In this case at index 0 insert user id value.&lt;br&gt;&lt;br&gt;If action is AuthorizationAPIFacade.PEOPLE_SEARCH_ON_ROLE, data can contain maximum 1 null. At least one is required to be non null. In this case at index 0 insert role id value.
	* @return boolean true If user can execute the operation, otherwise false.
	 * @throws BusinessDelegateException
	 * @throws AlraNoException
	*/
	public boolean canExecuteAction(final int action, final Object data)
		throws com.alvilin.core.AlraNoException, BusinessDelegateException
	{
		try
		{
			// data is forwarded as is. The layout described above for each action is not checked
			// in this delegate.
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				AuthorizationAPIFacadeDelegate delegate = Registry.getInstance().getEjbCore("AuthorizationAPIFacadeCore", AuthorizationAPIFacadeDelegate.class);
				return delegate.canExecuteAction(action,data);
			}
		
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				Boolean objValue =  (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						AuthorizationAPIFacadeInterface stub = getStub();
						return  stub.canExecuteAction(action,data);
					}
				});
				return objValue.booleanValue();
			}
			else
			{
				AuthorizationAPIFacadeInterface stub = getStub();
				return stub.canExecuteAction(action,data);
			}
		}
		catch (Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}
	
	
	/**
	* Refer the documentation for canExecuteAction(int action, Object data)
	*/
	public Set canExecuteActionBulk(final int action, final Collection data)
		throws com.alvilin.core.AlraNoException, BusinessDelegateException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				AuthorizationAPIFacadeDelegate delegate = Registry.getInstance().getEjbCore("AuthorizationAPIFacadeCore", AuthorizationAPIFacadeDelegate.class);
				return delegate.canExecuteActionBulk(action,data);
			}
		
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
			  // The bulk variant returns the action's Set without unboxing, so a null result
			  // reaches the caller as null rather than failing here.
			  return (Set)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						AuthorizationAPIFacadeInterface stub = getStub();
						return  stub.canExecuteActionBulk(action,data);
					}
				});
			}
			else
			{
				AuthorizationAPIFacadeInterface stub = getStub();
				return stub.canExecuteActionBulk(action,data);
			}
		}
		catch (Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}
	
	
	/**
	* Gets whether the current logged in user has permission to perform given actions.
	 * @param action the id of the action to be executed. See com.alvilin.webservice.api.AuthorizationAPI interface for possible values.For supported actions and data types refer AuthorizationAPI.canExecuteAction API documentation.
	 * @param data the Collection of data on which action  is to be performed.
	* @return boolean true If user can perform the given operations, otherwise false.
	 * @throws BusinessDelegateException
	 * @throws AlraNoException
	*/
	public boolean canExecutesAction(final int action, final Collection data)
		throws com.alvilin.core.AlraNoException, BusinessDelegateException
	{
		// This returns a single boolean for the whole collection, while canExecuteActionBulk
		// returns a Set.
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				AuthorizationAPIFacadeDelegate delegate = Registry.getInstance().getEjbCore("AuthorizationAPIFacadeCore", AuthorizationAPIFacadeDelegate.class);
				return delegate.canExecutesAction(action,data);
			}
		
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				Boolean objValue =  (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						AuthorizationAPIFacadeInterface stub = getStub();
						return  stub.canExecutesAction(action,data);
					}
				});
				return objValue.booleanValue();
			}
			else
			{
				AuthorizationAPIFacadeInterface stub = getStub();
				return stub.canExecutesAction(action,data);
			}
		}
		catch (Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}
	
	
	/**
	* This method is used to authorize users to view process web view help
	 * @param userId userId for which checking permission
	* @return boolean true if the user is authorized, otherwise false.
	 * @throws BusinessDelegateException
	 * @throws AlraNoException
	*/
	public boolean processHelp_canView(final BigDecimal userId)
		throws com.alvilin.core.AlraNoException, BusinessDelegateException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				AuthorizationAPIFacadeDelegate delegate = Registry.getInstance().getEjbCore("AuthorizationAPIFacadeCore", AuthorizationAPIFacadeDelegate.class);
				return delegate.processHelp_canView(userId);
			}
		
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				Boolean objValue =  (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						AuthorizationAPIFacadeInterface stub = getStub();
						return  stub.processHelp_canView(userId);
					}
				});
				return objValue.booleanValue();
			}
			else
			{
				AuthorizationAPIFacadeInterface stub = getStub();
				return stub.processHelp_canView(userId);
			}
		}
		catch (Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}
	
	
	/**
	* This method is used to authorize users to edit process web view help
	* @param userId userId for which checking permission
	* @return boolean true if the user is authorized, otherwise false.
	 * @throws BusinessDelegateException
	 * @throws AlraNoException
	*/
	public boolean processHelp_canEdit(final BigDecimal userId)
		throws com.alvilin.core.AlraNoException, BusinessDelegateException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				AuthorizationAPIFacadeDelegate delegate = Registry.getInstance().getEjbCore("AuthorizationAPIFacadeCore", AuthorizationAPIFacadeDelegate.class);
				return delegate.processHelp_canEdit(userId);
			}
		
			if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				Boolean objValue =  (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						AuthorizationAPIFacadeInterface stub = getStub();
						return  stub.processHelp_canEdit(userId);
					}
				});
				return objValue.booleanValue();
			}
			else
			{
				AuthorizationAPIFacadeInterface stub = getStub();
				return stub.processHelp_canEdit(userId);
			}
		}
		catch (Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}
	
	
}
