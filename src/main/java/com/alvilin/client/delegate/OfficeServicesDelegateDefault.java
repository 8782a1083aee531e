/*
 * Routes each office-service call to one of three targets: an in-process core object from the
 * Registry when running inside the core and no EJB call is forced; the remote stub called inside a
 * privileged action when the platform property reads WEBSPHERE61; or the remote stub called
 * directly. The remote stub comes from getStub. getStub looks up the home by JNDI scope, then
 * provider URL, then service locator, and caches the created stub together with the object it was
 * built from. Every exception on any path is rethrown through
 * BusinessDelegateException.asBusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.InfoPathForm;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.office.infopath.InfoPathFormData;
import com.alvilin.server.ejb.externalclient.ClientInfo;
import com.alvilin.server.ejb.office.InfoPathLaunchData;
import com.alvilin.server.ejb.office.OfficeServices;
import com.alvilin.server.ejb.office.OfficeServicesHome;
import com.alvilin.utility.ApplicationServerPlatform;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class OfficeServicesDelegateDefault implements OfficeServicesDelegate
{
  /**
   * Static logger shared by all instances; getStub uses it for entering/exiting records and
   * fine-level tracing of the lookup values.
   */
  private static final Logger logger = Logger.getLogger(OfficeServicesDelegateDefault.class.getName());
  /**
   * Used for lookup only when jndiScope is null; getStub then builds an InitialContext whose
   * PROVIDER_URL is this value.
   */
  private String providerUrl;
  /**
   * Consulted by getStub only when both jndiScope and providerUrl are null, with
   * ServiceLocator.getDefaultInstance() taking its place if it is null; also handed as-is to
   * WebsphereDelegateHelper on the WEBSPHERE61 path.
   */
  private ServiceLocator locator;
  /**
   * When true, calls skip the in-process core path even if TWEnvironment.isInsideCore() is true
   * and go through the remote stub instead.
   */
  private boolean forceEjbCall;
  /**
   * Highest-priority lookup source: when non-null the home is looked up at jndiScope +
   * "/ejb/OfficeServices" in a default InitialContext.
   */
  private String jndiScope;
  /**
   * The object cachedStub was created from (the jndiScope string, the providerUrl string or the
   * ServiceLocator), compared by reference, so a cache hit needs that very object rather than an
   * equal one; null until the first successful getStub.
   */
  private Object cacheContext;
  /**
   * Stub made by the last successful getStub, returned again while cacheContext is still the
   * current lookup source.
   */
  private OfficeServices cachedStub;

  /**
   * With no scope, URL or locator set, getStub falls through to
   * ServiceLocator.getDefaultInstance().
   */
  public OfficeServicesDelegateDefault() {
  }

  public OfficeServicesDelegateDefault(String providerUrl) {
    this.providerUrl = providerUrl;
  }

  /**
   * A non-null jndiScope wins over providerUrl in getStub, so providerUrl is then never used for
   * lookup.
   */
  public OfficeServicesDelegateDefault(String providerUrl, String jndiScope, boolean forceEjbCall) {
    this.providerUrl = providerUrl;
    this.jndiScope = jndiScope;
    this.forceEjbCall = forceEjbCall;
  }

  public OfficeServicesDelegateDefault(ServiceLocator locator) {
    this.locator = locator;
  }

  public OfficeServicesDelegateDefault(String providerUrl, boolean forceEjbCall) {
    this.providerUrl = providerUrl;
    this.forceEjbCall = forceEjbCall;
  }

  public OfficeServicesDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
    this.locator = locator;
    this.forceEjbCall = forceEjbCall;
  }

  /**
   * Synchronized so the cacheContext check and the writes of cachedStub and cacheContext happen as
   * one step for concurrent callers of this delegate. Example: built with providerUrl p and
   * jndiScope null, the first call looks up ejb/OfficeServices under p, calls create() and stores
   * p in cacheContext; later calls see providerUrl == cacheContext and return the same stub with
   * no lookup.
   */
  protected synchronized OfficeServices getStub() throws ServiceLocatorException {
    try {
      logger.entering(getClass().getName(), "getStub()");
      logger.fine("JNDIScope =" + this.jndiScope);
      logger.fine("ProviderURL =" + this.providerUrl);
      if (this.jndiScope != null) {
        // Reference comparison: true only after this same branch has already created and cached
        // the stub.
        if (this.jndiScope == this.cacheContext) {
          return this.cachedStub;
        }
        logger.fine("JNDI Scope Found, value = " + this.jndiScope);
        InitialContext ctx = new InitialContext();
        logger.fine("Default Initial Context Created");
        String lookupString = this.jndiScope + "/" + "ejb/OfficeServices";
        logger.fine("JNDI lookupString Value =" + lookupString);
        // The looked-up object is narrowed to the home type before create() builds the remote
        // stub.
        this.cachedStub = ((OfficeServicesHome)PortableRemoteObject.narrow(ctx.lookup(lookupString), OfficeServicesHome.class)).create();
        // Written only after create() returns, so a failed lookup or create leaves the cache as it
        // was and the next call tries again.
        this.cacheContext = this.jndiScope;
        return this.cachedStub;
      }if (this.providerUrl != null) {
        if (this.providerUrl == this.cacheContext) {
          return this.cachedStub;
        }
        logger.fine("Provider URL Found, value = " + this.providerUrl);
        // Only PROVIDER_URL is set here; no other JNDI property is put in the map.
        Hashtable jndiProps = new Hashtable();
        jndiProps.put(InitialContext.PROVIDER_URL, this.providerUrl);
        InitialContext ctx = new InitialContext(jndiProps);
        logger.fine("Initial Context Created with jndi property Map created.");
        logger.fine("JNDI lookupString Value =ejb/OfficeServices");
        this.cachedStub = ((OfficeServicesHome)PortableRemoteObject.narrow(ctx.lookup("ejb/OfficeServices"), OfficeServicesHome.class)).create();
        this.cacheContext = this.providerUrl;
        return this.cachedStub;
      }
      // The cache key on this path is the locator object itself, so if getDefaultInstance returns
      // a different instance the stub is looked up and created again.
      ServiceLocator locator = this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator;
      if (locator == this.cacheContext) {
        return this.cachedStub;
      }
      // The narrowed home is passed through locator.proxyEJBHome and cast back to
      // OfficeServicesHome before create() is called on it.
      this.cachedStub = ((OfficeServicesHome)locator.proxyEJBHome((OfficeServicesHome)PortableRemoteObject.narrow(locator.lookup("ejb/OfficeServices"), OfficeServicesHome.class))).create();

      this.cacheContext = locator;
      return this.cachedStub;
    }
    catch (NamingException e) {
      logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
      throw new ServiceLocatorException(e);
    } catch (CreateException e) {
      logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
      throw new ServiceLocatorException(e);
    } catch (RemoteException e) {
      logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
      throw new ServiceLocatorException(e);
    } finally {
      // Runs on cached returns and on exception paths alike, pairing every entering record.
      logger.exiting(getClass().getName(), "getStub()");
    }
  }

  /**
   * Returns the chosen target's BigDecimal unchanged.
   */
  public BigDecimal startProcessWithInfoPathForm(final VersioningContext context, final Reference<POType.BPD> processreference, final Reference formId, final String formData, final ClientInfo clientInfo)
    throws BusinessDelegateException, AlraNoException
  {
    try
    {
      // In-process path: the core object registered as OfficeServicesCore is fetched from the
      // Registry and called directly, with no stub or lookup.
      if ((TWEnvironment.isInsideCore()) && (!this.forceEjbCall)) {
        return Registry.getInstance().getEjbCore("OfficeServicesCore", OfficeServicesDelegate.class).startProcessWithInfoPathForm(context, processreference, formId, formData, clientInfo);
      }
      // The platform is read from its property on every call, not stored in the delegate.
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // getStub and the stub call both run inside the action passed to WebsphereDelegateHelper,
        // so stub creation happens within that call too; the Object the action returns is cast to
        // BigDecimal.
        return (BigDecimal)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction()
        {
          public Object run() throws Exception {
            OfficeServices stub = OfficeServicesDelegateDefault.this.getStub();
            return stub.startProcessWithInfoPathForm(context, processreference, formId, formData, clientInfo);
          }
        });
      }
      OfficeServices stub = getStub();
      return stub.startProcessWithInfoPathForm(context, processreference, formId, formData, clientInfo);
    }
    catch (Exception e) {
      // Any exception, including ServiceLocatorException from getStub and AlraNoException from the
      // target, goes through asBusinessDelegateException and its result is thrown.
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Void form of the same routing; the if/else-if/else chain calls exactly one target.
   */
  public void submitInfoPathForm(final BigDecimal taskId, final BigDecimal userId, final String formData, final ClientInfo clientInfo) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if ((TWEnvironment.isInsideCore()) && (!this.forceEjbCall)) {
        Registry.getInstance().getEjbCore("OfficeServicesCore", OfficeServicesDelegate.class).submitInfoPathForm(taskId, userId, formData, clientInfo);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction()
        {
          public Object run() throws Exception {
            OfficeServices stub = OfficeServicesDelegateDefault.this.getStub();
            stub.submitInfoPathForm(taskId, userId, formData, clientInfo);
            // run must return an Object, so null is returned and the helper's result is discarded.
            return null;
          }
        });
      }
      else {
        OfficeServices stub = getStub();
        stub.submitInfoPathForm(taskId, userId, formData, clientInfo);
      }
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same three-way routing as the other calls, with the Object result cast to InfoPathForm on the
   * WEBSPHERE61 path.
   */
  public InfoPathForm importInfoPathForm(final InfoPathForm infoPathForm, final InfoPathFormData infoPathData) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if ((TWEnvironment.isInsideCore()) && (!this.forceEjbCall)) {
        return Registry.getInstance().getEjbCore("OfficeServicesCore", OfficeServicesDelegate.class).importInfoPathForm(infoPathForm, infoPathData);
      }
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (InfoPathForm)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction()
        {
          public Object run() throws Exception {
            OfficeServices stub = OfficeServicesDelegateDefault.this.getStub();
            return stub.importInfoPathForm(infoPathForm, infoPathData);
          }
        });
      }
      OfficeServices stub = getStub();
      return stub.importInfoPathForm(infoPathForm, infoPathData);
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Routed like the others; the launch data comes back unchanged from whichever target handled the
   * call.
   */
  public InfoPathLaunchData getInfoPathLaunchData(final BigDecimal taskId, final ID formId, final ClientInfo clientInfo)
    throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if ((TWEnvironment.isInsideCore()) && (!this.forceEjbCall)) {
        return Registry.getInstance().getEjbCore("OfficeServicesCore", OfficeServicesDelegate.class).getInfoPathLaunchData(taskId, formId, clientInfo);
      }
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (InfoPathLaunchData)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction()
        {
          public Object run() throws Exception {
            OfficeServices stub = OfficeServicesDelegateDefault.this.getStub();
            return stub.getInfoPathLaunchData(taskId, formId, clientInfo);
          }
        });
      }
      OfficeServices stub = getStub();
      return stub.getInfoPathLaunchData(taskId, formId, clientInfo);
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * The byte array comes back unchanged from the core object or the stub; on the WEBSPHERE61 path
   * it is cast from the action's Object result.
   */
  public byte[] prepareDocumentData(final BigDecimal instanceId, final BigDecimal taskId, final String documentName, final String customTaskPaneTitle, final String customTaskPaneUserControlTypeName, final String additionalData)
    throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if ((TWEnvironment.isInsideCore()) && (!this.forceEjbCall)) {
        return Registry.getInstance().getEjbCore("OfficeServicesCore", OfficeServicesDelegate.class).prepareDocumentData(instanceId, taskId, documentName, customTaskPaneTitle, customTaskPaneUserControlTypeName, additionalData);
      }
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        return (byte[])WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction()
        {
          public Object run() throws Exception
          {
            OfficeServices stub = OfficeServicesDelegateDefault.this.getStub();
            return stub.prepareDocumentData(instanceId, taskId, documentName, customTaskPaneTitle, customTaskPaneUserControlTypeName, additionalData);
          }
        });
      }
      OfficeServices stub = getStub();
      return stub.prepareDocumentData(instanceId, taskId, documentName, customTaskPaneTitle, customTaskPaneUserControlTypeName, additionalData);
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * All eleven arguments, password and lcid included, are forwarded unchanged on each of the three
   * paths.
   */
  public void createProcessInstanceSharePointSite(final String userName, final String password, final BigDecimal instanceId, final String sharepointURL, final boolean parentSiteEnabled, final String parentSiteName, final String parentSiteTemplate, final String workspaceSiteTemplate, final String workspaceSiteName, final String workspaceSiteDescription, final int lcid)
    throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if ((TWEnvironment.isInsideCore()) && (!this.forceEjbCall))
      {
        Registry.getInstance().getEjbCore("OfficeServicesCore", OfficeServicesDelegate.class).createProcessInstanceSharePointSite(userName, password, instanceId, sharepointURL, parentSiteEnabled, parentSiteName, parentSiteTemplate, workspaceSiteTemplate, workspaceSiteName, workspaceSiteDescription, lcid);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction()
        {
          public Object run() throws Exception
          {
            OfficeServices stub = OfficeServicesDelegateDefault.this.getStub();
            stub.createProcessInstanceSharePointSite(userName, password, instanceId, sharepointURL, parentSiteEnabled, parentSiteName, parentSiteTemplate, workspaceSiteTemplate, workspaceSiteName, workspaceSiteDescription, lcid);

            return null;
          }
        });
      }
      else
      {
        OfficeServices stub = getStub();
        stub.createProcessInstanceSharePointSite(userName, password, instanceId, sharepointURL, parentSiteEnabled, parentSiteName, parentSiteTemplate, workspaceSiteTemplate, workspaceSiteName, workspaceSiteDescription, lcid);
      }
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Void call routed three ways; exactly one target receives the eight arguments.
   */
  public void startSharePointDiscussionThread(final String userName, final String password, final BigDecimal instanceId, final BigDecimal taskId, final String inviteeList, final String forumName, final String threadTitle, final String threadDescription)
    throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if ((TWEnvironment.isInsideCore()) && (!this.forceEjbCall))
      {
        Registry.getInstance().getEjbCore("OfficeServicesCore", OfficeServicesDelegate.class).startSharePointDiscussionThread(userName, password, instanceId, taskId, inviteeList, forumName, threadTitle, threadDescription);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction()
        {
          public Object run() throws Exception
          {
            OfficeServices stub = OfficeServicesDelegateDefault.this.getStub();
            stub.startSharePointDiscussionThread(userName, password, instanceId, taskId, inviteeList, forumName, threadTitle, threadDescription);

            return null;
          }
        });
      }
      else
      {
        OfficeServices stub = getStub();
        stub.startSharePointDiscussionThread(userName, password, instanceId, taskId, inviteeList, forumName, threadTitle, threadDescription);
      }
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same routing as startSharePointDiscussionThread, without taskId or inviteeList.
   */
  public void replyToSharePointDiscussionThread(final String userName, final String password, final BigDecimal instanceId, final String forumName, final String threadTitle, final String threadDescription)
    throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if ((TWEnvironment.isInsideCore()) && (!this.forceEjbCall))
      {
        Registry.getInstance().getEjbCore("OfficeServicesCore", OfficeServicesDelegate.class).replyToSharePointDiscussionThread(userName, password, instanceId, forumName, threadTitle, threadDescription);
      }
      else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
      {
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new PrivilegedExceptionAction()
        {
          public Object run() throws Exception
          {
            OfficeServices stub = OfficeServicesDelegateDefault.this.getStub();
            stub.replyToSharePointDiscussionThread(userName, password, instanceId, forumName, threadTitle, threadDescription);

            return null;
          }
        });
      }
      else
      {
        OfficeServices stub = getStub();
        stub.replyToSharePointDiscussionThread(userName, password, instanceId, forumName, threadTitle, threadDescription);
      }
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }
}
