/*
 * Client-side delegate that sends each user and group query to one of three targets. Each public
 * method first checks whether the code runs inside the core with forceEjbCall false, and if so
 * calls the in-process object registered as UserGroupAPIFacadeCore. Otherwise it gets a remote EJB
 * stub from getStub, and runs that call inside
 * WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive when the configured platform is
 * WEBSPHERE61. getStub tries jndiScope, then providerUrl, then a ServiceLocator, and caches the
 * stub it creates together with the value it came from. Every exception on any path is passed to
 * BusinessDelegateException.asBusinessDelegateException, and the result is thrown.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.User;
import com.alvilin.psapi.data.UserGroup;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.psapi.UserGroupAPIFacadeHome;
import com.alvilin.server.ejb.psapi.UserGroupAPIFacadeInterface;
import com.alvilin.utility.ApplicationServerPlatform;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * The configuration fields are set only by constructors, and the two cache fields are written only
 * inside getStub.
 */
public class UserGroupAPIFacadeDelegateDefault implements UserGroupAPIFacadeDelegate
{
  private static final Logger logger = Logger.getLogger(UserGroupAPIFacadeDelegateDefault.class.getName());
  /**
   * Used by getStub only when jndiScope is null, as the PROVIDER_URL of a new InitialContext.
   */
  private String providerUrl;
  private ServiceLocator locator;
  /**
   * When true, the methods never take the in-core registry path, even when
   * TWEnvironment.isInsideCore() returns true.
   */
  private boolean forceEjbCall;
  /**
   * Takes precedence over providerUrl and the locator in getStub; the lookup name is this value
   * followed by /ejb/UserGroupAPIFacade.
   */
  private String jndiScope;
  /**
   * Holds the jndiScope string, providerUrl string or ServiceLocator that cachedStub was created
   * from. getStub compares it with ==, so a cache hit needs the very same object, not just an
   * equal one.
   */
  private Object cacheContext;
  /**
   * Null until the first successful getStub call; after that it is returned as long as
   * cacheContext matches.
   */
  private UserGroupAPIFacadeInterface cachedStub;

  /**
   * With no fields set, getStub falls through to ServiceLocator.getDefaultInstance(), and inside
   * the core the methods use the registry.
   */
  public UserGroupAPIFacadeDelegateDefault()
  {
  }

  public UserGroupAPIFacadeDelegateDefault(String providerUrl)
  {
    this.providerUrl = providerUrl;
  }

  /**
   * If jndiScope is non-null, getStub never reads providerUrl, because the scope branch returns
   * first.
   */
  public UserGroupAPIFacadeDelegateDefault(String providerUrl, String jndiScope, boolean forceEjbCall)
  {
    this.providerUrl = providerUrl;
    this.jndiScope = jndiScope;
    this.forceEjbCall = forceEjbCall;
  }

  /**
   * forceEjbCall stays false, so inside the core this locator is bypassed in favour of the
   * registry.
   */
  public UserGroupAPIFacadeDelegateDefault(ServiceLocator locator)
  {
    this.locator = locator;
  }

  public UserGroupAPIFacadeDelegateDefault(String providerUrl, boolean forceEjbCall)
  {
    this.providerUrl = providerUrl;
    this.forceEjbCall = forceEjbCall;
  }

  public UserGroupAPIFacadeDelegateDefault(ServiceLocator locator, boolean forceEjbCall)
  {
    this.locator = locator;
    this.forceEjbCall = forceEjbCall;
  }

  /**
   * Synchronized so that concurrent callers on one instance see cachedStub and cacheContext change
   * together and do not create stubs in parallel. Example: with jndiScope null and providerUrl
   * set, the first call looks up ejb/UserGroupAPIFacade at that URL, creates the stub and stores
   * providerUrl in cacheContext. Later calls return that same stub without any lookup.
   */
  protected synchronized UserGroupAPIFacadeInterface getStub() throws ServiceLocatorException
  {
    try
    {
      logger.entering(getClass().getName(), "getStub()");
      logger.fine("JNDIScope =" + this.jndiScope);
      logger.fine("ProviderURL =" + this.providerUrl);

      // The order of the branches fixes precedence: jndiScope, then providerUrl, then a locator.
      if (this.jndiScope != null)
      {
        if (this.jndiScope == this.cacheContext) {
          return this.cachedStub;
        }

        logger.fine("JNDI Scope Found, value = " + this.jndiScope);

        // The no-argument InitialContext uses the default JNDI environment, so only the scope
        // prefix picks the target.
        InitialContext ctx = new InitialContext();
        logger.fine("Default Initial Context Created");

        // Example: a jndiScope of "scopeA" gives the lookup name scopeA/ejb/UserGroupAPIFacade.
        String lookupString = this.jndiScope + "/" + "ejb/UserGroupAPIFacade";
        logger.fine("JNDI lookupString Value =" + lookupString);

        // PortableRemoteObject.narrow turns the looked-up reference into the home type where a
        // plain cast may fail for RMI-IIOP objects; create() then returns the remote interface.
        UserGroupAPIFacadeHome userGroupAPIFacadeHome = (UserGroupAPIFacadeHome)PortableRemoteObject.narrow(ctx.lookup(lookupString), UserGroupAPIFacadeHome.class);
        this.cachedStub = userGroupAPIFacadeHome.create();

        // cacheContext is set only after create() succeeds, so a failed lookup or create leaves
        // the earlier cache unchanged.
        this.cacheContext = this.jndiScope;
        return this.cachedStub;
      }if (this.providerUrl != null)
      {
        if (this.providerUrl == this.cacheContext) {
          return this.cachedStub;
        }

        logger.fine("Provider URL Found, value = " + this.providerUrl);
        Hashtable jndiProps = new Hashtable();
        // Only PROVIDER_URL is supplied; every other JNDI property comes from the default
        // environment.
        jndiProps.put(InitialContext.PROVIDER_URL, this.providerUrl);

        InitialContext ctx = new InitialContext(jndiProps);
        logger.fine("Initial Context Created with jndi property Map created.");

        logger.fine("JNDI lookupString Value =" + "ejb/UserGroupAPIFacade");

        // Unlike in the scope branch, the lookup name here has no prefix.
        UserGroupAPIFacadeHome userGroupAPIFacadeHome = (UserGroupAPIFacadeHome)PortableRemoteObject.narrow(ctx.lookup("ejb/UserGroupAPIFacade"), UserGroupAPIFacadeHome.class);
        this.cachedStub = userGroupAPIFacadeHome.create();
        this.cacheContext = this.providerUrl;
        return this.cachedStub;
      }

      // With no locator given, the shared default instance is used. Because it is compared by
      // identity, the cache holds only while getDefaultInstance() keeps returning the same object.
      ServiceLocator locator = this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator;
      if (locator == this.cacheContext) {
        return this.cachedStub;
      }
      // The narrowed home goes through locator.proxyEJBHome before create(), a step the other two
      // branches skip.
      UserGroupAPIFacadeHome userGroupAPIFacadeHome = (UserGroupAPIFacadeHome)locator.proxyEJBHome((UserGroupAPIFacadeHome)PortableRemoteObject.narrow(locator.lookup("ejb/UserGroupAPIFacade"), UserGroupAPIFacadeHome.class));
      this.cachedStub = userGroupAPIFacadeHome.create();
      this.cacheContext = locator;
      return this.cachedStub;
    }
    catch (NamingException e)
    {
      // Each of the three checked failures is logged at fine level and wrapped in
      // ServiceLocatorException, so callers of getStub handle one exception type.
      logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
      throw new ServiceLocatorException(e);
    }
    catch (CreateException e) {
      logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
      throw new ServiceLocatorException(e);
    }
    catch (RemoteException e) {
      logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
      throw new ServiceLocatorException(e);
    } finally {
      // Runs on every exit, including the early cache-hit returns and the rethrows.
      logger.exiting(getClass().getName(), "getStub()");
    }
  }

  /**
   * This is the dispatch every method below repeats. Inside the core with forceEjbCall false, the
   * call goes straight to the registry's UserGroupAPIFacadeCore object and no stub is made.
   * Outside the core, or with forceEjbCall true, the stub path runs, wrapped in the helper only on
   * WEBSPHERE61.
   */
  public User findUserByName(final String userName)
    throws BusinessDelegateException, AlraNoException
  {
    try
    {
      // Both conditions must hold: setting forceEjbCall to true sends even in-core callers down
      // the EJB path.
      if ((TWEnvironment.isInsideCore()) && (!this.forceEjbCall)) {
        // The registry is asked for an object typed as this delegate interface, so the in-core
        // call takes the same arguments and returns the same type.
        UserGroupAPIFacadeDelegate service = Registry.getInstance().getEjbCore("UserGroupAPIFacadeCore", UserGroupAPIFacadeDelegate.class);
        return service.findUserByName(userName);
      }if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        // On WEBSPHERE61, both getStub and the remote call run inside the privileged action, so
        // any lookup that getStub needs also runs in the context the helper sets up. this.locator
        // is passed exactly as configured.
        return (User)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction(){ 
          public Object run() throws Exception { UserGroupAPIFacadeInterface service = UserGroupAPIFacadeDelegateDefault.this.getStub();
            return service.findUserByName(userName); }
        }
        );
      }UserGroupAPIFacadeInterface service = getStub();
      // Default path: a direct call on the cached or newly created stub, in the caller's own
      // context.
      return service.findUserByName(userName);
    }
    catch (Exception e)
    {
      // The catch takes every Exception, so failures from the registry, getStub, the helper and
      // the remote call all end here.
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same three-way dispatch as findUserByName, passing userId unchanged to whichever target is
   * chosen.
   */
  public User findUserById(final BigDecimal userId)
    throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if ((TWEnvironment.isInsideCore()) && (!this.forceEjbCall)) {
        UserGroupAPIFacadeDelegate service = Registry.getInstance().getEjbCore("UserGroupAPIFacadeCore", UserGroupAPIFacadeDelegate.class);
        return service.findUserById(userId);
      }if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        return (User)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction(){ 
          public Object run() throws Exception { UserGroupAPIFacadeInterface service = UserGroupAPIFacadeDelegateDefault.this.getStub();
            return service.findUserById(userId); }
        }
        );
      }UserGroupAPIFacadeInterface service = getStub();
      return service.findUserById(userId);
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same dispatch; the group name goes unchanged to the core object or the remote stub.
   */
  public UserGroup findUserGroupByName(final String userGroupName)
    throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if ((TWEnvironment.isInsideCore()) && (!this.forceEjbCall)) {
        UserGroupAPIFacadeDelegate service = Registry.getInstance().getEjbCore("UserGroupAPIFacadeCore", UserGroupAPIFacadeDelegate.class);
        return service.findUserGroupByName(userGroupName);
      }if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        return (UserGroup)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction(){ 
          public Object run() throws Exception { UserGroupAPIFacadeInterface service = UserGroupAPIFacadeDelegateDefault.this.getStub();
            return service.findUserGroupByName(userGroupName); }
        }
        );
      }UserGroupAPIFacadeInterface service = getStub();
      return service.findUserGroupByName(userGroupName);
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same dispatch, keyed by the numeric group id.
   */
  public UserGroup findUserGroupById(final BigDecimal userGroupId)
    throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if ((TWEnvironment.isInsideCore()) && (!this.forceEjbCall)) {
        UserGroupAPIFacadeDelegate service = Registry.getInstance().getEjbCore("UserGroupAPIFacadeCore", UserGroupAPIFacadeDelegate.class);
        return service.findUserGroupById(userGroupId);
      }if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        return (UserGroup)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction(){ 
          public Object run() throws Exception { UserGroupAPIFacadeInterface service = UserGroupAPIFacadeDelegateDefault.this.getStub();
            return service.findUserGroupById(userGroupId); }
        }
        );
      }UserGroupAPIFacadeInterface service = getStub();
      return service.findUserGroupById(userGroupId);
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same dispatch with no arguments. On the WEBSPHERE61 path, the helper's Object result is cast
   * to the collection type without any check of its elements.
   */
  public Collection<UserGroup> getUserGroups()
    throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if ((TWEnvironment.isInsideCore()) && (!this.forceEjbCall)) {
        UserGroupAPIFacadeDelegate service = Registry.getInstance().getEjbCore("UserGroupAPIFacadeCore", UserGroupAPIFacadeDelegate.class);
        return service.getUserGroups();
      }if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        return (Collection<UserGroup>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction(){ 
          public Object run() throws Exception { UserGroupAPIFacadeInterface service = UserGroupAPIFacadeDelegateDefault.this.getStub();
            return service.getUserGroups(); }
        }
        );
      }UserGroupAPIFacadeInterface service = getStub();
      return service.getUserGroups();
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same dispatch; the Filter object is passed unchanged to the chosen target.
   */
  public Collection<UserGroup> getUserGroupsByFilter(final Filter filter)
    throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if ((TWEnvironment.isInsideCore()) && (!this.forceEjbCall)) {
        UserGroupAPIFacadeDelegate service = Registry.getInstance().getEjbCore("UserGroupAPIFacadeCore", UserGroupAPIFacadeDelegate.class);
        return service.getUserGroupsByFilter(filter);
      }if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        return (Collection<UserGroup>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction(){ 
          public Object run() throws Exception { UserGroupAPIFacadeInterface service = UserGroupAPIFacadeDelegateDefault.this.getStub();
            return service.getUserGroupsByFilter(filter); }
        }
        );
      }UserGroupAPIFacadeInterface service = getStub();
      return service.getUserGroupsByFilter(filter);
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same dispatch with no arguments, returning the full user collection from the chosen target.
   */
  public Collection<User> getUsers()
    throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if ((TWEnvironment.isInsideCore()) && (!this.forceEjbCall)) {
        UserGroupAPIFacadeDelegate service = Registry.getInstance().getEjbCore("UserGroupAPIFacadeCore", UserGroupAPIFacadeDelegate.class);
        return service.getUsers();
      }if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        return (Collection<User>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction(){ 
          public Object run() throws Exception { UserGroupAPIFacadeInterface service = UserGroupAPIFacadeDelegateDefault.this.getStub();
            return service.getUsers(); }
        }
        );
      }UserGroupAPIFacadeInterface service = getStub();
      return service.getUsers();
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same dispatch; the String filter is passed unchanged, unlike the Filter type used for groups.
   */
  public Collection<User> getUsersByFilter(final String filter)
    throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if ((TWEnvironment.isInsideCore()) && (!this.forceEjbCall)) {
        UserGroupAPIFacadeDelegate service = Registry.getInstance().getEjbCore("UserGroupAPIFacadeCore", UserGroupAPIFacadeDelegate.class);
        return service.getUsersByFilter(filter);
      }if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        return (Collection<User>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction(){ 
          public Object run() throws Exception { UserGroupAPIFacadeInterface service = UserGroupAPIFacadeDelegateDefault.this.getStub();
            return service.getUsersByFilter(filter); }
        }
        );
      }UserGroupAPIFacadeInterface service = getStub();
      return service.getUsersByFilter(filter);
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same dispatch with no arguments; which user counts as current is decided by the chosen target,
   * not by this class.
   */
  public User getCurrentUser()
    throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if ((TWEnvironment.isInsideCore()) && (!this.forceEjbCall)) {
        UserGroupAPIFacadeDelegate service = Registry.getInstance().getEjbCore("UserGroupAPIFacadeCore", UserGroupAPIFacadeDelegate.class);
        return service.getCurrentUser();
      }if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        return (User)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction(){ 
          public Object run() throws Exception { UserGroupAPIFacadeInterface service = UserGroupAPIFacadeDelegateDefault.this.getStub();
            return service.getCurrentUser(); }
        }
        );
      }UserGroupAPIFacadeInterface service = getStub();
      return service.getCurrentUser();
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Returns ids only, as BigDecimal; getRoleUsers below returns User objects for the same role id.
   */
  public Collection<BigDecimal> getRoleUserIds(final BigDecimal roleId)
    throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if ((TWEnvironment.isInsideCore()) && (!this.forceEjbCall)) {
        UserGroupAPIFacadeDelegate service = Registry.getInstance().getEjbCore("UserGroupAPIFacadeCore", UserGroupAPIFacadeDelegate.class);
        return service.getRoleUserIds(roleId);
      }if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        return (Collection<BigDecimal>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction(){ 
          public Object run() throws Exception { UserGroupAPIFacadeInterface service = UserGroupAPIFacadeDelegateDefault.this.getStub();
            return service.getRoleUserIds(roleId); }
        }
        );
      }UserGroupAPIFacadeInterface service = getStub();
      return service.getRoleUserIds(roleId);
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same dispatch as getRoleUserIds, but the target returns User objects instead of ids.
   */
  public Collection<User> getRoleUsers(final BigDecimal roleId)
    throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if ((TWEnvironment.isInsideCore()) && (!this.forceEjbCall)) {
        UserGroupAPIFacadeDelegate service = Registry.getInstance().getEjbCore("UserGroupAPIFacadeCore", UserGroupAPIFacadeDelegate.class);
        return service.getRoleUsers(roleId);
      }if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        return (Collection<User>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction(){ 
          public Object run() throws Exception { UserGroupAPIFacadeInterface service = UserGroupAPIFacadeDelegateDefault.this.getStub();
            return service.getRoleUsers(roleId); }
        }
        );
      }UserGroupAPIFacadeInterface service = getStub();
      return service.getRoleUsers(roleId);
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * The last of the twelve dispatching methods, built the same way as findUserByName and keyed by
   * the user id.
   */
  public Collection<UserGroup> getUserMemberships(final BigDecimal userId)
    throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if ((TWEnvironment.isInsideCore()) && (!this.forceEjbCall)) {
        UserGroupAPIFacadeDelegate service = Registry.getInstance().getEjbCore("UserGroupAPIFacadeCore", UserGroupAPIFacadeDelegate.class);
        return service.getUserMemberships(userId);
      }if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        return (Collection<UserGroup>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction(){ 
          public Object run() throws Exception { UserGroupAPIFacadeInterface service = UserGroupAPIFacadeDelegateDefault.this.getStub();
            return service.getUserMemberships(userId); }
        }
        );
      }UserGroupAPIFacadeInterface service = getStub();
      return service.getUserMemberships(userId);
    }
    catch (Exception e)
    {
      // Whichever of the three targets threw, the failure is rethrown through
      // asBusinessDelegateException.
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }
}
