/*
 * Routes process-instance, help-request and document operations either to an in-process core
 * object from the registry or to a remote EJB stub, choosing the route on each call. Each public
 * method first checks whether the code runs inside the core and the EJB path is not forced; if so,
 * it calls the registry object directly. Otherwise it gets a stub from getStub and invokes the
 * same operation on it, wrapped in a privileged action run through the WebSphere helper when the
 * configured platform is WEBSPHERE61. getStub looks the home up by JNDI scope, provider URL or
 * service locator, in that order of preference, and keeps the created stub with the source it came
 * from so later calls reuse it. Every Exception raised on any route is passed to
 * BusinessDelegateException.asBusinessDelegateException, and the result is thrown.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.data.DocumentShell;
import com.alvilin.psapi.data.BPDInstanceStatus;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Task;
import com.alvilin.server.ejb.psapi.ProcessAPIFacadeHome;
import com.alvilin.server.ejb.psapi.ProcessAPIFacadeInterface;
import com.alvilin.utility.ApplicationServerPlatform;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * This Business Delegate facilitates access to a remote stub of the
 * ProcessAPIFacade EJB Enterprise Java Bean.
 */

public class ProcessAPIFacadeDelegateDefault implements ProcessAPIFacadeDelegate {

   /**
    * Logger named after this class; getStub writes entry, exit and lookup details to it at FINE
    * level.
    */
   private static final Logger logger = Logger.getLogger(ProcessAPIFacadeDelegateDefault.class.getName());

   /**
    * JNDI provider URL used to build a dedicated InitialContext in getStub; it is consulted only
    * when jndiScope is null.
    */
   private String providerUrl;

   /**
    * Service locator for the fallback lookup when both jndiScope and providerUrl are null; if it
    * is left null, getStub uses ServiceLocator.getDefaultInstance() instead. Every method passes
    * this field itself, null or not, to the WebSphere helper.
    */
   private ServiceLocator locator;

   /**
    * When true, the in-core registry shortcut is skipped and calls go through an EJB stub even
    * inside the core. Only constructors set it, and it defaults to false.
    */
   private boolean forceEjbCall;

   /**
    * Prefix for the home lookup in the default InitialContext; it takes precedence over both
    * providerUrl and locator. Only the three-argument constructor sets it.
    */
   private String jndiScope;

   /**
    * Holds the scope string, URL string or locator object that cachedStub was created from;
    * getStub compares it by reference with the current source to decide whether the cached stub
    * can be returned.
    */
   private Object cacheContext;
   /**
    * Stub created by the last successful lookup; it is meaningful only together with cacheContext,
    * and both are written inside the synchronized getStub.
    */
   private ProcessAPIFacadeInterface cachedStub;

   /**
    * Leaves every lookup source null, so getStub falls back to the default service locator, and
    * forceEjbCall stays false.
    */
   public ProcessAPIFacadeDelegateDefault() { }

   /**
    * With a provider URL and no scope, getStub builds an InitialContext pointed at that URL;
    * locator stays null, so the WebSphere helper receives null.
    */
   public ProcessAPIFacadeDelegateDefault(String providerUrl) {
      this.providerUrl = providerUrl;
   }

   /**
    * Sets all three settings; because jndiScope is checked first, a non-null scope means
    * providerUrl is never used for lookup.
    */
   public ProcessAPIFacadeDelegateDefault(String providerUrl, String jndiScope, boolean forceEjbCall) {
      this.providerUrl = providerUrl;
      this.jndiScope = jndiScope;
      this.forceEjbCall = forceEjbCall;
   }

   /**
    * A null locator here behaves like the no-argument constructor, since getStub then falls back
    * to the default instance.
    */
   public ProcessAPIFacadeDelegateDefault(ServiceLocator locator) {
      this.locator = locator;
   }


   /**
    * For example, new ProcessAPIFacadeDelegateDefault(url, true) skips the registry even inside
    * the core and looks the home up at url under the name ejb/ProcessAPIFacade.
    */
   public ProcessAPIFacadeDelegateDefault(String providerUrl, boolean forceEjbCall) {
      this.providerUrl = providerUrl;
      this.forceEjbCall = forceEjbCall;
   }

   /**
    * Combines a caller-supplied locator with the forced EJB path; the same locator is also handed
    * to the WebSphere helper on that platform.
    */
   public ProcessAPIFacadeDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
      this.locator = locator;
      this.forceEjbCall = forceEjbCall;
   }

   /**
    * Returns a business delegate stub, looked up through the JNDI scope, the provider URL or the
    * service locator, and caches it for the context it was created from.
    *
    * @throws com.alvilin.client.delegate.common.ServiceLocatorException
    *          if there was an error looking up or creating the ejb.
    */

   protected synchronized ProcessAPIFacadeInterface getStub() throws ServiceLocatorException {
      // The method is synchronized so that the cache check and the writes of cachedStub and
      // cacheContext happen as one step per instance; concurrent callers wait while a lookup and
      // create are in progress.
      try {
         logger.entering(this.getClass().getName(), "getStub()");
         logger.fine("JNDIScope ="+ jndiScope);
         logger.fine("ProviderURL ="+ providerUrl);
         // Sources are tried in a fixed precedence: a non-null jndiScope wins, then a non-null
         // providerUrl, then the locator. Only the first applicable source is used, with no
         // fallback to the next if its lookup fails.
         if ( jndiScope != null ){
          //check to see if we already have a stub created for the given context
          if ( jndiScope ==  this.cacheContext)
             return this.cachedStub;
          else{
             logger.fine("JNDI Scope Found, value = "+jndiScope);
             // The scope is resolved against a default InitialContext, so the environment's own
             // JNDI settings decide where the lookup goes.
             InitialContext ctx = new InitialContext();
             logger.fine("Default Initial Context Created"); 
             // For a scope of appScope, the lookup string becomes appScope/ejb/ProcessAPIFacade.
             String lookupString = jndiScope + "/" + "ejb/ProcessAPIFacade";
             logger.fine("JNDI lookupString Value ="+lookupString);
             // The looked-up object is narrowed to the home interface, as RMI-IIOP requires, and
             // create() returns the stub. If lookup, narrow or create throws, neither cache field
             // is written, so the next call retries the whole lookup.
             this.cachedStub = ((ProcessAPIFacadeHome) PortableRemoteObject.narrow(ctx.lookup(lookupString), ProcessAPIFacadeHome.class)).create();
             // The comparison above is by reference; since jndiScope is set only in the
             // constructor, every call after the first success on this instance takes the cached
             // branch.
             this.cacheContext = jndiScope;
             return this.cachedStub;

          }
         }else{
           // Reached only when jndiScope is null; the same reference-based cache test as in the
           // scope branch applies to the URL.
           if (  providerUrl != null ){
             //check to see if we already have a stub created for the given context
             if ( providerUrl ==  this.cacheContext )
                return this.cachedStub;
             else{
                logger.fine("Provider URL Found, value = "+ providerUrl);
                // The table holds only PROVIDER_URL, so other JNDI settings, such as the initial
                // context factory, come from the standard environment sources that InitialContext
                // reads.
                Hashtable jndiProps = new Hashtable();
                jndiProps.put(Context.PROVIDER_URL,  providerUrl);
                InitialContext ctx = new InitialContext(jndiProps);
                logger.fine("Initial Context Created with jndi property Map created.");
                logger.fine("JNDI lookupString Value =ejb/ProcessAPIFacade");
                // Unlike the scope branch, the name is looked up unprefixed, relative to the
                // provider's root context.
                this.cachedStub = ((ProcessAPIFacadeHome) PortableRemoteObject.narrow(ctx.lookup("ejb/ProcessAPIFacade"), ProcessAPIFacadeHome.class)).create();
                this.cacheContext =  providerUrl;
                return this.cachedStub;
             }

           } else{         
              // The local variable shadows the field, so a null field is replaced by the default
              // locator without changing this.locator; the WebSphere helper still receives the
              // field's value.
              ServiceLocator locator = this.locator ==  null ? ServiceLocator.getDefaultInstance() : this.locator;
              // If getDefaultInstance returns a different object on a later call, this reference
              // test fails and a fresh lookup and create occur.
              if ( locator ==  this.cacheContext )
                 return this.cachedStub;
              else{
                 // The narrowed home is passed through locator.proxyEJBHome, and create() is then
                 // called on whatever that returns, not on the raw home.
                 ProcessAPIFacadeHome home = (ProcessAPIFacadeHome) locator.proxyEJBHome(
                        (ProcessAPIFacadeHome) PortableRemoteObject.narrow(
                              locator.lookup("ejb/ProcessAPIFacade"), ProcessAPIFacadeHome.class));
                 this.cachedStub = home.create();
                 // Caches the locator actually used, which may be the default instance rather than
                 // the possibly null field.
                 this.cacheContext = locator;
                 return this.cachedStub;

              }
          }
         }

      } catch (NamingException e) {
         // Each checked failure from lookup or create is logged at FINE and rethrown wrapped in
         // ServiceLocatorException; the public methods then wrap that again through
         // BusinessDelegateException.
         logger.fine("Naming Exception during service locator lookup, Exception = "+ e.getMessage());
         throw new ServiceLocatorException(e);
      } catch (CreateException e) {
         logger.fine("Naming Exception during service locator lookup, Exception = "+ e.getMessage());
         throw new ServiceLocatorException(e);
      } catch (RemoteException e) {
         logger.fine("Naming Exception during service locator lookup, Exception = "+ e.getMessage());
         throw new ServiceLocatorException(e);
      } finally {
         // Runs on every exit, including cached returns and thrown exceptions, so the entry and
         // exit log records stay paired.
         logger.exiting(this.getClass().getName(), "getStub()");
      }
   }

    /**
     * Aborts one instance by id. The same three-way dispatch recurs in every public method below
     * (in-core registry call, privileged stub call on WEBSPHERE61, or direct stub call), so a
     * change to the routing rule has to be repeated in each of them.
     */
    @Override
    public void abortInstance( final BigDecimal instanceId ) throws BusinessDelegateException, AlraNoException {
       try {
          // The registry object is fetched under the key ProcessAPIFacadeCore and typed as the
          // delegate interface, so the core path runs without JNDI or getStub.
          if (TWEnvironment.isInsideCore() && !forceEjbCall) {
             Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).abortInstance(instanceId);
	   } else {
 	       // The platform is read through valueOfFromProperty on each call; the delegate does not
 	       // keep it.
 	       if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
		       // instanceId is final so the anonymous action can capture it; getStub is called
		       // inside run(), so the lookup itself also executes within whatever context the
		       // helper sets up.
		       PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
			       public Object run() throws Exception {
			          ProcessAPIFacadeInterface stub = getStub();
 		              stub.abortInstance(instanceId);
                      return null;
 		           }
              };

              // The action returns null because abort has no result, and the helper's return value
              // is ignored.
              WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,action);
		
		    } else {  
                // Off WebSphere 6.1, the stub is fetched and called on the current thread with no
                // wrapping.
                ProcessAPIFacadeInterface stub = getStub();
                stub.abortInstance(instanceId);
		    }
 	     }
      }  catch (Exception e) {
		   // Catching Exception also covers ServiceLocatorException from getStub and runtime
		   // exceptions, so every such failure leaves through asBusinessDelegateException.
		   throw BusinessDelegateException.asBusinessDelegateException(e);
	   }
   }

    /**
     * Suspends one instance using the same dispatch as abortInstance; no value is returned on any
     * route.
     */
    @Override
    public void suspendInstance( final BigDecimal instanceId ) throws BusinessDelegateException, AlraNoException {
       try {
	      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
             Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).suspendInstance(instanceId);
	      } else {
 	       if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
 		       PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
 		           public Object run() throws Exception {
		              ProcessAPIFacadeInterface stub = getStub();
		              stub.suspendInstance(instanceId);
		              return null;
 		           }
              };

              // Passes this.locator, which is null after a provider-URL or scope constructor,
              // rather than the default locator that getStub may have chosen.
              WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,action);
		
		    } else {   
                ProcessAPIFacadeInterface stub = getStub();
	            stub.suspendInstance(instanceId);
		    }
 		}
      }  catch (Exception e) {
		   throw BusinessDelegateException.asBusinessDelegateException(e);
	   }
   }

    /**
     * Resumes one instance with the same dispatch; the id reaches the core object or stub
     * unchanged.
     */
    @Override
    public void resumeInstance( final BigDecimal instanceId ) throws BusinessDelegateException, AlraNoException {
       try {
 	      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
             Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).resumeInstance(instanceId);
	      } else {
 	       if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
		       PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
		           public Object run() throws Exception {
                      ProcessAPIFacadeInterface stub = getStub();
 		              stub.resumeInstance(instanceId);
                      return null;
 		           }
 		       };
              WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,action);
		    } else {  
           	    ProcessAPIFacadeInterface stub = getStub();
	            stub.resumeInstance(instanceId);
		    }
        }
    }  catch (Exception e) {
		   throw BusinessDelegateException.asBusinessDelegateException(e);
	   }
   }

    /**
     * Changes the due date of one instance; the Calendar is forwarded as given, with no check or
     * conversion in this class.
     */
    @Override
    public void changeInstanceDueDate( final BigDecimal instanceId, final java.util.Calendar date ) throws BusinessDelegateException, AlraNoException {
       try {
   	      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
             Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).changeInstanceDueDate(instanceId, date);
	      } else {
 	       if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
  		       PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
		           public Object run() throws Exception {
                      ProcessAPIFacadeInterface stub = getStub();
 		              stub.changeInstanceDueDate(instanceId,date);
                      return null;
 		           }
             };

              WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,action);
		    } else {
                ProcessAPIFacadeInterface stub = getStub();
  	            stub.changeInstanceDueDate(instanceId,date);
		    }
         }
      }  catch (Exception e) {
		   throw BusinessDelegateException.asBusinessDelegateException(e);
	   }
	}

    /**
     * Returns the int produced by the core object or stub for the whole collection; this class
     * does not count, filter or split the ids itself.
     */
    @Override
    public int abortInstances( final java.util.Collection<java.math.BigDecimal> instanceIds ) throws BusinessDelegateException, AlraNoException {
       try {
   	      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
             return Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).abortInstances(instanceIds);
	      } else {
 	       if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
  		       PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
		           public Object run() throws Exception {
                      ProcessAPIFacadeInterface stub = getStub();
 		              return stub.abortInstances(instanceIds);
 		           }
             };

              // Inside run() the int result is autoboxed to Integer, so this cast matches it; if
              // the helper yielded null, intValue() would throw NullPointerException, which the
              // catch below wraps like any other failure.
              Integer objValue = (Integer) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,action);
              return objValue.intValue();
		    } else {
                ProcessAPIFacadeInterface stub = getStub();
  	            return stub.abortInstances(instanceIds);
		    }
         }
      }  catch (Exception e) {
		   throw BusinessDelegateException.asBusinessDelegateException(e);
	   }
	}

    /**
     * Bulk form of suspendInstance; on the WebSphere route the count travels back as an Integer
     * and is unboxed, as in abortInstances.
     */
    @Override
    public int suspendInstances( final java.util.Collection<java.math.BigDecimal> instanceIds ) throws BusinessDelegateException, AlraNoException {
       try {
   	      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
             return Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).suspendInstances(instanceIds);
	      } else {
 	       if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
  		       PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
		           public Object run() throws Exception {
                      ProcessAPIFacadeInterface stub = getStub();
 		              return stub.suspendInstances(instanceIds);
 		           }
             };

              Integer objValue = (Integer) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,action);
              return objValue.intValue();
		    } else {
                ProcessAPIFacadeInterface stub = getStub();
  	            return stub.suspendInstances(instanceIds);
		    }
         }
      }  catch (Exception e) {
		   throw BusinessDelegateException.asBusinessDelegateException(e);
	   }
	}

    /**
     * Bulk form of resumeInstance; the collection is passed by reference to whichever target
     * handles the call.
     */
    @Override
    public int resumeInstances( final java.util.Collection<java.math.BigDecimal> instanceIds ) throws BusinessDelegateException, AlraNoException {
       try {
   	      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
               return Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).resumeInstances(instanceIds);
	      } else {
 	       if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
  		       PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
		           public Object run() throws Exception {
                      ProcessAPIFacadeInterface stub = getStub();
                      return stub.resumeInstances(instanceIds);
    		      }
             };

              Integer objValue = (Integer) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,action);
              return objValue.intValue();
		    } else {
                ProcessAPIFacadeInterface stub = getStub();
                return stub.resumeInstances(instanceIds);
		    }
         }
      }  catch (Exception e) {
		   throw BusinessDelegateException.asBusinessDelegateException(e);
	   }
	}

    /**
     * Applies one date to every id in the collection and returns the int reported by the target.
     */
    @Override
    public int changeInstancesDueDate( final java.util.Collection<java.math.BigDecimal> instanceIds, final java.util.Calendar date ) throws BusinessDelegateException, AlraNoException {
       try {
   	      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
              return Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).changeInstancesDueDate(instanceIds, date);
	      } else {
 	       if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
  		       PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
		           public Object run() throws Exception {
                      ProcessAPIFacadeInterface stub = getStub();
                      return stub.changeInstancesDueDate(instanceIds, date);
     		      }
               };

               Integer objValue = (Integer) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, action);
		       return objValue.intValue();
		    } else {
            ProcessAPIFacadeInterface stub = getStub();
 	        return stub.changeInstancesDueDate(instanceIds, date);
		    }
         }
      }  catch (Exception e) {
		   throw BusinessDelegateException.asBusinessDelegateException(e);
	   }
	}

    /**
     * Takes no argument, so the privileged action captures nothing from the caller and depends
     * only on the stub.
     */
    @Override
    public Collection<BPDInstanceStatus> getInstanceStatuses() throws BusinessDelegateException, AlraNoException {
        try {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall ) {
                return Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).getInstanceStatuses();
            } else {
                if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty( ) ) ) {
                    PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            ProcessAPIFacadeInterface stub = getStub();
                            return stub.getInstanceStatuses();
                        }
                    };

                    // The helper returns Object, and this unchecked cast does not verify element
                    // types; a wrong element type would surface only when an element is used.
                    return ( Collection<BPDInstanceStatus> ) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( locator, action );
                } else {
                    ProcessAPIFacadeInterface stub = getStub();
                    return stub.getInstanceStatuses();
                }
            }
        } catch ( Exception e ) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Forwards the instance id and column sorter together; this class does no sorting of the
     * returned tasks itself.
     */
    @Override
    public Collection<Task> getSpecialTasks(final BigDecimal instanceid, final ColumnSorter columnSorter) throws BusinessDelegateException, AlraNoException {
        try {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall ) {
                return Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).getSpecialTasks(instanceid, columnSorter);
            } else {
                if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty( ) ) ) {
                    PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            ProcessAPIFacadeInterface stub = getStub();
                            return stub.getSpecialTasks(instanceid, columnSorter);
                        }
                    };

                    return ( Collection<Task> ) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive( locator, action );
                } else {
                    ProcessAPIFacadeInterface stub = getStub();
                    return stub.getSpecialTasks(instanceid, columnSorter);
                }
            }
        } catch ( Exception e ) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Adds a comment to an instance; both arguments are captured as finals for the privileged
     * action, and nothing is returned.
     */
    @Override
    public void addComment(final BigDecimal instanceid, final String comment) throws BusinessDelegateException, AlraNoException {
        try {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall ) {
                Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).addComment(instanceid, comment);
            } else {
                if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty( ) ) ) {
                    PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            ProcessAPIFacadeInterface stub = getStub();
                            stub.addComment(instanceid, comment);
                            return null;
                        }
                    };

                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, action);
                } else {
                    ProcessAPIFacadeInterface stub = getStub();
                    stub.addComment(instanceid, comment);
                }
            }
        } catch ( Exception e ) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Forwards the instance id, recipient and description unchanged; no argument is checked here
     * before dispatch.
     */
    @Override
    public void addHelpRequest(final BigDecimal instanceid, final String sendto, final String description) throws BusinessDelegateException, AlraNoException {
        try {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall ) {
                Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).addHelpRequest(instanceid, sendto, description);
            } else {
                if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty( ) ) ) {
                    PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            ProcessAPIFacadeInterface stub = getStub();
                            stub.addHelpRequest(instanceid, sendto, description);
                            return null;
                        }
                    };

                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, action);
                } else {
                    ProcessAPIFacadeInterface stub = getStub();
                    stub.addHelpRequest(instanceid, sendto, description);
                }
            }
        } catch ( Exception e ) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Takes a help-request id rather than an instance id; otherwise it follows the same void
     * dispatch as addHelpRequest.
     */
    @Override
    public void replyHelpRequest(final BigDecimal helprequestid, final String description) throws BusinessDelegateException, AlraNoException {
        try {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall ) {
                Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).replyHelpRequest(helprequestid, description);
            } else {
                if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty( ) ) ) {
                    PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            ProcessAPIFacadeInterface stub = getStub();
                            stub.replyHelpRequest(helprequestid, description);
                            return null;
                        }
                    };

                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, action);
                } else {
                    ProcessAPIFacadeInterface stub = getStub();
                    stub.replyHelpRequest(helprequestid, description);
                }
            }
        } catch ( Exception e ) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Mirrors replyHelpRequest, using the same help-request id and description, but calls
     * ignoreHelpRequest on the target.
     */
    @Override
    public void ignoreHelpRequest(final BigDecimal helprequestid, final String description) throws BusinessDelegateException, AlraNoException {
        try {
            if ( TWEnvironment.isInsideCore() && !forceEjbCall ) {
                Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).ignoreHelpRequest(helprequestid, description);
            } else {
                if ( ApplicationServerPlatform.WEBSPHERE61.equals( ApplicationServerPlatform.valueOfFromProperty( ) ) ) {
                    PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            ProcessAPIFacadeInterface stub = getStub();
                            stub.ignoreHelpRequest(helprequestid, description);
                            return null;
                        }
                    };

                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, action);
                } else {
                    ProcessAPIFacadeInterface stub = getStub();
                    stub.ignoreHelpRequest(helprequestid, description);
                }
            }
        } catch ( Exception e ) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }


    /**
     * Passes the Document object to the target; on the remote routes it crosses the EJB call as an
     * argument, so any changes the server makes are not seen through this reference.
     */
    @Override
    public void createDocument(final Document document) throws BusinessDelegateException, AlraNoException {
        try {
	          if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).createDocument(document);
	          } else {
 	           if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
   		       PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
 			      public Object run() throws Exception {
                         ProcessAPIFacadeInterface stub = getStub();
 			           stub.createDocument(document);
                         return null;
     		           }
                };

                 WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, action);
		    } else {
                ProcessAPIFacadeInterface stub = getStub();
  	            stub.createDocument(document);
		    }
         }
      }  catch (Exception e) {
		   throw BusinessDelegateException.asBusinessDelegateException(e);
	   }
	}

    /**
     * Same routing as createDocument, but invokes createDocumentVersion with the given document.
     */
    @Override
    public void createDocumentVersion(final Document document) throws BusinessDelegateException, AlraNoException {
        try {
	          if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).createDocumentVersion(document);
	          } else {
 	           if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
   		       PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
 			      public Object run() throws Exception {
                         ProcessAPIFacadeInterface stub = getStub();
 			           stub.createDocumentVersion(document);
                         return null;
 		           }
              };

              WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, action);
		    } else {
                ProcessAPIFacadeInterface stub = getStub();
  	            stub.createDocumentVersion(document);
		    }
         }
     }  catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
     }
	}

    /**
     * Updates a document through the same dispatch; no result is returned to confirm the update.
     */
    @Override
    public void updateDocument(final Document document) throws BusinessDelegateException, AlraNoException {
        try {
	          if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).updateDocument(document);
	          } else {
 	           if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
   		       PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
 			      public Object run() throws Exception {
                         ProcessAPIFacadeInterface stub = getStub();
 			           stub.updateDocument(document);
                         return null;
     		           }
                };

                 WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, action);
		    } else {
                ProcessAPIFacadeInterface stub = getStub();
  	            stub.updateDocument(document);
		    }
         }
      }  catch (Exception e) {
		   throw BusinessDelegateException.asBusinessDelegateException(e);
	   }
	}

    /**
     * The single id, named parentId, is forwarded unchanged to deleteDocument on the target.
     */
    @Override
    public void deleteDocument(final BigDecimal parentId) throws BusinessDelegateException, AlraNoException {
        try {
	          if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).deleteDocument(parentId);
	          } else {
 	           if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
   		       PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
 			      public Object run() throws Exception {
                         ProcessAPIFacadeInterface stub = getStub();
 			           stub.deleteDocument(parentId);
                         return null;
 		           }
             };

             WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, action);
		    } else {
                ProcessAPIFacadeInterface stub = getStub();
  	            stub.deleteDocument(parentId);
		    }
         }
      }  catch (Exception e) {
		   throw BusinessDelegateException.asBusinessDelegateException(e);
	   }
	}

    /**
     * Returns the document for an id; on the WebSphere route the helper's Object result is cast to
     * Document, and a mismatch would be wrapped by the catch like other failures.
     */
    @Override
    public Document getDocumentById(final BigDecimal documentId) throws BusinessDelegateException, AlraNoException {
 	   try {
	          if (TWEnvironment.isInsideCore() && !forceEjbCall) {
              return Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).getDocumentById(documentId);
	          } else {
 	       if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
		       PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
		           public Object run() throws Exception {
                      ProcessAPIFacadeInterface stub = getStub();
 		              return stub.getDocumentById( documentId);
   		      }
 	      };

          return (Document) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, action);
		 } else {
               ProcessAPIFacadeInterface stub = getStub();
 	           return stub.getDocumentById( documentId);
		 }
         }
      }  catch (Exception e) {
		   throw BusinessDelegateException.asBusinessDelegateException(e);
	   }
    }

    /**
     * Returns the document shells for a process instance; on the WebSphere route the collection is
     * cast without checking its elements.
     */
    @Override
    public Collection<DocumentShell> getDocumentsByBPDInstanceId(final BigDecimal bpdInstanceId) throws BusinessDelegateException, AlraNoException {
 	   try {
	          if (TWEnvironment.isInsideCore() && !forceEjbCall) {
              return Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).getDocumentsByBPDInstanceId(bpdInstanceId);
	          } else {
 	       if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
		       PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
		           public Object run() throws Exception {
                      ProcessAPIFacadeInterface stub = getStub();
 		              return stub.getDocumentsByBPDInstanceId( bpdInstanceId);
    		      }
 	      };

          return (Collection<DocumentShell>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, action);
		 } else {
               ProcessAPIFacadeInterface stub = getStub();
 	           return stub.getDocumentsByBPDInstanceId( bpdInstanceId);
		 }
         }
      }  catch (Exception e) {
		   throw BusinessDelegateException.asBusinessDelegateException(e);
	   }
    }

    /**
     * Same shape as getDocumentsByBPDInstanceId, but forwards the id to
     * getDocumentVersionsByBPDInstanceId on the target.
     */
    @Override
    public Collection<DocumentShell> getDocumentVersionsByBPDInstanceId(final BigDecimal parentId) throws BusinessDelegateException, AlraNoException {
	   try {
	          if (TWEnvironment.isInsideCore() && !forceEjbCall) {
              return Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).getDocumentVersionsByBPDInstanceId(parentId);
	          } else {
	           if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
		       PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
		           public Object run() throws Exception {
                      ProcessAPIFacadeInterface stub = getStub();
 		              return stub.getDocumentVersionsByBPDInstanceId( parentId);
  		      }
           };

           return (Collection<DocumentShell>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, action);

		   } else {
               ProcessAPIFacadeInterface stub = getStub();
  	           return stub.getDocumentVersionsByBPDInstanceId( parentId);
		  }
		 }
      }  catch (Exception e) {
		   throw BusinessDelegateException.asBusinessDelegateException(e);
	   }
    }

    /**
     * Returns the versions of a parent document; the id is forwarded as is, and the collection is
     * cast unchecked on the WebSphere route.
     */
    @Override
    public Collection<DocumentShell> getDocumentVersions(final BigDecimal parentDocId) throws BusinessDelegateException, AlraNoException {
 	   try {
	          if (TWEnvironment.isInsideCore() && !forceEjbCall) {
              return Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).getDocumentVersions(parentDocId);
	          } else {
 	       if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
		       PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
		           public Object run() throws Exception {

                      ProcessAPIFacadeInterface stub = getStub();
 		              return stub.getDocumentVersions( parentDocId);
  		      }
          };
          return (Collection<DocumentShell>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, action);

	   } else {
               ProcessAPIFacadeInterface stub = getStub();
  	           return stub.getDocumentVersions( parentDocId);
		  }
		 }
      }  catch (Exception e) {
		   throw BusinessDelegateException.asBusinessDelegateException(e);
	   }
     }

    /**
     * Forwards all four arguments, including the property map and both match flags, unchanged;
     * matching by properties is done by the target, not here.
     */
    @Override
    public Collection<DocumentShell> getDocumentsByProperties(final BigDecimal bpdInstanceId, final Map<String, String> properties,  final boolean matchAllProperties, final boolean matchAllDocuments) throws BusinessDelegateException, AlraNoException {
 		   try {
	          if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("ProcessAPIFacadeCore", ProcessAPIFacadeDelegate.class).getDocumentsByProperties(bpdInstanceId, properties, matchAllProperties, matchAllDocuments);
	          } else {
 	       if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
		       PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
		           public Object run() throws Exception {
                      ProcessAPIFacadeInterface stub = getStub();
 		              return stub.getDocumentsByProperties( bpdInstanceId, properties, matchAllProperties, matchAllDocuments);
		           }
             };
             return ( Collection<DocumentShell>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, action);

       } else {
              ProcessAPIFacadeInterface stub = getStub();
 	           return stub.getDocumentsByProperties( bpdInstanceId, properties, matchAllProperties, matchAllDocuments);
		 }
		 }
      }  catch (Exception e) {
		   throw BusinessDelegateException.asBusinessDelegateException(e);
	   }
     }



}
