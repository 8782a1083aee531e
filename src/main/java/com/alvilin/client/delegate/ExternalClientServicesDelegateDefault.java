/*
 * Implements the external client services delegate by sending each call down one of three routes.
 * Inside the core, unless forceEjbCall is set, it calls the object the Registry returns for
 * "ExternalClientServicesCore". On the WebSphere 6.1 platform it wraps the remote call in
 * WebsphereDelegateHelper's current-subject action; on any other platform it calls the remote stub
 * directly. getStub finds the bean's home through a JNDI scope, a provider URL or a service
 * locator, in that priority order, creates the bean and caches the stub together with the object
 * used to find it. Every exception from any route is passed through
 * BusinessDelegateException.asBusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.bpd.runtime.engine.BPDReplyHandler;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.server.ejb.externalclient.ClientInfo;
import com.alvilin.server.ejb.externalclient.ExternalClientServices;
import com.alvilin.server.ejb.externalclient.ExternalClientServicesHome;
import com.alvilin.server.ejb.externalclient.ExternalTaskData;
import com.alvilin.utility.ApplicationServerPlatform;

import java.rmi.RemoteException;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class ExternalClientServicesDelegateDefault implements
		ExternalClientServicesDelegate {

	private static final Logger logger = Logger
			.getLogger(ExternalClientServicesDelegateDefault.class.getName());

	/**
	 * When this is set and jndiScope is null, getStub builds an InitialContext with this value as
	 * Context.PROVIDER_URL.
	 */
	private String providerUrl;
	/**
	 * getStub uses this only when jndiScope and providerUrl are both null, and a null here means
	 * ServiceLocator.getDefaultInstance(); it is also handed to WebsphereDelegateHelper on every
	 * WebSphere call.
	 */
	private ServiceLocator locator;
	/**
	 * When true, calls go to the remote bean even when running inside the core.
	 */
	private boolean forceEjbCall;
	/**
	 * Takes priority over providerUrl; getStub looks up this value followed by
	 * "/ejb/ExternalClientServices" in the default InitialContext.
	 */
	private String jndiScope;

	/*
	 * Used for caching the ejb stub, keyed by the JNDI scope, provider URL or
	 * service locator it was obtained from.
	 */

	private Object cacheContext;
	/**
	 * Valid only while cacheContext is the same object (compared with ==) as the scope, URL or
	 * locator that getStub would use; those fields are set only by the constructors, so with a
	 * fixed scope or URL, later calls reuse this stub.
	 */
	private ExternalClientServices cachedStub;

	/**
	 * Leaves every route field unset, so getStub uses the default ServiceLocator and calls made
	 * inside the core go to the Registry.
	 */
	public ExternalClientServicesDelegateDefault() {
	}

	public ExternalClientServicesDelegateDefault(final String providerUrl) {
		this.providerUrl = providerUrl;
	}

	/**
	 * If both providerUrl and jndiScope are given, jndiScope wins in getStub.
	 */
	public ExternalClientServicesDelegateDefault(final String providerUrl,
			final String jndiScope, final boolean forceEjbCall) {
		this.providerUrl = providerUrl;
		this.jndiScope = jndiScope;
		this.forceEjbCall = forceEjbCall;

	}

	/**
	 * Locator route; a null locator falls back to the default instance.
	 */
	public ExternalClientServicesDelegateDefault(final ServiceLocator locator) {
		this.locator = locator;
	}

	public ExternalClientServicesDelegateDefault(final String providerUrl,
			final boolean forceEjbCall) {
		this.providerUrl = providerUrl;
		this.forceEjbCall = forceEjbCall;
	}

	public ExternalClientServicesDelegateDefault(final ServiceLocator locator,
			final boolean forceEjbCall) {
		this.locator = locator;
		this.forceEjbCall = forceEjbCall;
	}

	/**
	 * Synchronized, so on this delegate the cachedStub and cacheContext pair is read and written
	 * by one thread at a time, and two callers cannot both create a bean for the same source.
	 * cacheContext is set only after create() succeeds, so a failed lookup leaves no cache entry
	 * and the next call tries again. Naming, create and remote failures are each wrapped in
	 * ServiceLocatorException.
	 */
	protected synchronized ExternalClientServices getStub()
			throws ServiceLocatorException {
		try {
			logger.entering(this.getClass().getName(), "getStub()");
			logger.fine("JNDIScope =" + this.jndiScope);
			logger.fine("ProviderURL =" + this.providerUrl);

			// Check if Jndi scope applied.. Return that if it exists.
			if (this.jndiScope != null) {
				if (this.jndiScope == cacheContext) {
					return cachedStub;
				}
				logger.fine("JNDI Scope Found, value = " + this.jndiScope);
				InitialContext ctx = new InitialContext();
				logger.fine("Default Initial Context Created");

				// Use JNDIScope and appended name to create the lookup String.
				final String lookupString = this.jndiScope
						+ "/" + "ejb/ExternalClientServices";
				logger.fine("JNDI lookupString Value =" + lookupString);
				// PortableRemoteObject.narrow performs the RMI-IIOP type conversion that a plain
				// cast cannot, and create() on the narrowed home then yields the bean stub.
				this.cachedStub = ((ExternalClientServicesHome) PortableRemoteObject
						.narrow(ctx.lookup(lookupString),
								ExternalClientServicesHome.class)).create();
				cacheContext = this.jndiScope;
				return cachedStub;

			}
			// If no Jndi scope, then check if provider Url was specified.. If
			// it exists, use that method.
			if (this.providerUrl != null) {
				if (this.providerUrl == cacheContext) {
					return cachedStub;
				}
				logger.fine("Provider URL Found, value = " + this.providerUrl);
				final Hashtable<String, String> jndiProps = new Hashtable<String, String>();
				// Only the provider URL is set; every other JNDI property comes from the default
				// environment.
				jndiProps.put(Context.PROVIDER_URL, this.providerUrl);
				InitialContext ctx = new InitialContext(jndiProps);
				logger
						.fine("Initial Context Created with jndi property Map created.");

				logger.fine("JNDI lookupString Value ="
						+ "ejb/ExternalClientServices");
				this.cachedStub = ((ExternalClientServicesHome) PortableRemoteObject
						.narrow(ctx
								.lookup("ejb/ExternalClientServices"),
								ExternalClientServicesHome.class)).create();
				cacheContext = this.providerUrl;
				return cachedStub;
			} else {
				final ServiceLocator loc = this.locator == null ? ServiceLocator
						.getDefaultInstance()
						: this.locator;
				// Compared by identity, so the default locator hits the cache only if
				// getDefaultInstance returns the same object each time.
				if (loc == cacheContext) {
					return cachedStub;
				}
				// The narrowed home passes through loc.proxyEJBHome and is cast back to the home
				// interface before create() is called on it.
				cachedStub = ((ExternalClientServicesHome) loc
						.proxyEJBHome((ExternalClientServicesHome) PortableRemoteObject
								.narrow(loc
										.lookup("ejb/ExternalClientServices"),
										ExternalClientServicesHome.class)))
						.create();
				cacheContext = loc;
				return cachedStub;
			}
		} catch (final NamingException ne) {
			logger
					.fine("Naming Exception during service locator lookup, Exception = "
							+ ne.getMessage());
			throw new ServiceLocatorException(ne);
		} catch (final CreateException e) {
			logger
					.fine("Naming Exception during service locator lookup, Exception = "
							+ e.getMessage());
			throw new ServiceLocatorException(e);
		} catch (final RemoteException e) {
			logger
					.fine("Naming Exception during service locator lookup, Exception = "
							+ e.getMessage());
			throw new ServiceLocatorException(e);
		} finally {
			// Runs on every exit, cache hits and thrown exceptions included.
			logger.exiting(this.getClass().getName(), "getStub()");
		}
	}

	public List<Map<String, Object>> executeSavedSearch(final ID<POType.SavedSearch> savedSearchId, final ClientInfo clientInfo,
			final boolean byTask) throws BusinessDelegateException,
			AlraNoException {
		 try {
			 // isInsideCore and the platform property are read again on every call, so the route
			 // can change between calls on one delegate; the core route never calls getStub.
			 if (TWEnvironment.isInsideCore() && !forceEjbCall) {
				return Registry
					.getInstance()
					.getEjbCore("ExternalClientServicesCore", ExternalClientServicesDelegate.class)
					.executeSavedSearch(savedSearchId, clientInfo, byTask);
			 } else if (ApplicationServerPlatform.WEBSPHERE61.equals(
					 ApplicationServerPlatform.valueOfFromProperty())) {
				// getStub runs inside the action, so both the lookup and the call happen under the
				// helper's subject context. The helper always receives this.locator, even when the
				// JNDI scope or provider URL route is in use, and its Object result is cast to the
				// return type.
				return (List<Map<String, Object>>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new  PrivilegedExceptionAction() {
					public Object run() throws Exception {
						ExternalClientServices stub = getStub();
						return stub.executeSavedSearch(savedSearchId, clientInfo, byTask);
					}
				});
			} else {

				ExternalClientServices stub = getStub();
				return stub.executeSavedSearch(savedSearchId, clientInfo, byTask);
			}
		 } catch (Exception e) {
		     // Catches everything, AlraNoException from the core route included, so callers see
		     // only what asBusinessDelegateException makes of it.
		     throw BusinessDelegateException.asBusinessDelegateException(e);
		 }
	}


	/**
	 * Uses the same three routes as executeSavedSearch and returns nothing; the values and
	 * documents are passed along as given.
	 */
	public void completeTask(final ID<POType.Task> taskId, final ID<POType.User> userId, final Map<String, Object> values,
			final List<Document> documents, final ClientInfo clientInfo) throws BusinessDelegateException,
			AlraNoException {
		 try {
			 if (TWEnvironment.isInsideCore() && !forceEjbCall) {
				 Registry.getInstance().getEjbCore("ExternalClientServicesCore", ExternalClientServicesDelegate.class)
					.completeTask(taskId, userId, values, documents, clientInfo);
			 } else if (ApplicationServerPlatform.WEBSPHERE61.equals(
					 ApplicationServerPlatform.valueOfFromProperty())) {
				WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new  PrivilegedExceptionAction() {
						public Object run() throws Exception {
							ExternalClientServices stub = getStub();
							stub.completeTask(taskId, userId, values, documents, clientInfo);
							// PrivilegedExceptionAction.run must return an Object, so the void
							// call is followed by null, which the caller ignores.
							return null;
						}
					});
			 } else {

				ExternalClientServices stub = getStub();
				stub.completeTask(taskId, userId, values, documents, clientInfo);
			 }
		 } catch (Exception e) {
		     throw BusinessDelegateException.asBusinessDelegateException(e);
		 }
	}

	/**
	 * Returns the schema text for the class with the given ID from whichever route is taken.
	 */
	public String exportXMLSchema(final ID<POType.TWClass> classId) throws BusinessDelegateException,
			AlraNoException {
		 try {
			 if (TWEnvironment.isInsideCore() && !forceEjbCall) {
				return Registry
					.getInstance()
					.getEjbCore("ExternalClientServicesCore", ExternalClientServicesDelegate.class)
					.exportXMLSchema(classId);
			 } else if (ApplicationServerPlatform.WEBSPHERE61.equals(
					 ApplicationServerPlatform.valueOfFromProperty())) {
				return (String) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new  PrivilegedExceptionAction() {
					public Object run() throws Exception {
						ExternalClientServices stub = getStub();
						return stub.exportXMLSchema(classId);
					}
				});
			} else {

				ExternalClientServices stub = getStub();
				return stub.exportXMLSchema(classId);
			}
		 } catch (Exception e) {
		     throw BusinessDelegateException.asBusinessDelegateException(e);
		 }
	}

	/**
	 * Returns the ID of the process instance that the chosen route reports as started.
	 */
	public ID<POType.BPDInstance> startProcess(final VersioningContext context,
			final Reference<POType.BPD> processRef, final Map<String, Object> values,
			final List<Document> documents, final ClientInfo clientInfo) throws BusinessDelegateException,
			AlraNoException {
		 try {
			 if (TWEnvironment.isInsideCore() && !forceEjbCall) {
				return Registry
					.getInstance()
					.getEjbCore("ExternalClientServicesCore", ExternalClientServicesDelegate.class)
					.startProcess(context, processRef, values, documents, clientInfo);
			 } else if (ApplicationServerPlatform.WEBSPHERE61.equals(
					 ApplicationServerPlatform.valueOfFromProperty())) {
				return (ID<POType.BPDInstance>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new  PrivilegedExceptionAction() {
					public Object run() throws Exception {
						ExternalClientServices stub = getStub();
						return stub.startProcess(context, processRef, values, documents, clientInfo);
					}
				});
			} else {

				ExternalClientServices stub = getStub();
				return stub.startProcess(context, processRef, values, documents, clientInfo);
			}
		 } catch (Exception e) {
		     throw BusinessDelegateException.asBusinessDelegateException(e);
		 }
	}
	
	/**
	 * Differs from the five-argument form only in passing replyHandler, unchanged, on all three
	 * routes.
	 */
	public ID<POType.BPDInstance> startProcess(final VersioningContext context,
			final Reference<POType.BPD> processRef, final Map<String, Object> values,
			final List<Document> documents, final ClientInfo clientInfo, final BPDReplyHandler replyHandler) 
	    	throws BusinessDelegateException, AlraNoException {
		 try {
			 if (TWEnvironment.isInsideCore() && !forceEjbCall) {
				return Registry
					.getInstance()
					.getEjbCore("ExternalClientServicesCore", ExternalClientServicesDelegate.class)
					.startProcess(context, processRef, values, documents, clientInfo, replyHandler);
			 } else if (ApplicationServerPlatform.WEBSPHERE61.equals(
					 ApplicationServerPlatform.valueOfFromProperty())) {
				return (ID<POType.BPDInstance>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new  PrivilegedExceptionAction() {
					public Object run() throws Exception {
						ExternalClientServices stub = getStub();
						return stub.startProcess(context, processRef, values, documents, clientInfo, replyHandler);
					}
				});
			} else {

				ExternalClientServices stub = getStub();
				return stub.startProcess(context, processRef, values, documents, clientInfo, replyHandler);
			}
		 } catch (Exception e) {
		     throw BusinessDelegateException.asBusinessDelegateException(e);
		 }
	}

	/**
	 * Loads the task's external data; on the WebSphere route the untyped result is cast to
	 * ExternalTaskData.
	 */
	public ExternalTaskData loadExternalTaskData(final ID<POType.Task> taskId) throws BusinessDelegateException,
			AlraNoException {
		 try {
			 if (TWEnvironment.isInsideCore() && !forceEjbCall) {
				return Registry
					.getInstance()
					.getEjbCore("ExternalClientServicesCore", ExternalClientServicesDelegate.class)
					.loadExternalTaskData(taskId);
			 } else if (ApplicationServerPlatform.WEBSPHERE61.equals(
					 ApplicationServerPlatform.valueOfFromProperty())) {
				return (ExternalTaskData) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new  PrivilegedExceptionAction() {
					public Object run() throws Exception {
						ExternalClientServices stub = getStub();
						return stub.loadExternalTaskData(taskId);
					}
				});
			} else {

				ExternalClientServices stub = getStub();
				return stub.loadExternalTaskData(taskId);
			}
		 } catch (Exception e) {
		     throw BusinessDelegateException.asBusinessDelegateException(e);
		 }
	}

	/**
	 * Void like completeTask; its WebSphere action likewise returns null.
	 */
	public void startTask(final ID<POType.Task> taskId, final ID<POType.User> userId, final ClientInfo clientInfo) throws BusinessDelegateException,
			AlraNoException {
		 try {
			 if (TWEnvironment.isInsideCore() && !forceEjbCall) {
				 Registry.getInstance().getEjbCore("ExternalClientServicesCore", ExternalClientServicesDelegate.class)
							.startTask(taskId, userId, clientInfo);
			 } else if (ApplicationServerPlatform.WEBSPHERE61.equals(
					 ApplicationServerPlatform.valueOfFromProperty())) {
				WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(this.locator, new  PrivilegedExceptionAction() {
						public Object run() throws Exception {
							ExternalClientServices stub = getStub();
							stub.startTask(taskId, userId, clientInfo);
							return null;
						}
					});
			 } else {

				ExternalClientServices stub = getStub();
				stub.startTask(taskId, userId, clientInfo);
			 }
		 } catch (Exception e) {
		     throw BusinessDelegateException.asBusinessDelegateException(e);
		 }
	}

}
