/*
 * Client-side delegate that forwards task operations (assigning, reassigning, changing due dates
 * and priorities, and reading priorities and statuses) to a task facade and wraps every failure in
 * BusinessDelegateException. Each public method picks one of three routes on every call: the
 * in-process core object from Registry when running inside the core and no EJB call is forced, a
 * remote stub called inside the WebSphere helper's subject context when the platform property says
 * WebSphere 6.1, or the same remote stub called directly. The remote stub comes from getStub,
 * which locates the EJB home by JNDI scope, by provider URL or through a ServiceLocator, calls
 * create(), and caches the stub together with the object used to find it. The fields are set only
 * by the constructors, so the lookup route and cache key stay fixed for the delegate's lifetime.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.Priority;
import com.alvilin.psapi.data.TaskStatus;
import com.alvilin.server.ejb.psapi.TaskAPIFacadeHome;
import com.alvilin.server.ejb.psapi.TaskAPIFacadeInterface;
import com.alvilin.utility.ApplicationServerPlatform;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Every public method repeats the same route choice, so a new facade operation should copy that
 * shape, including the final catch that converts any exception.
 */
public class TaskAPIFacadeDelegateDefault implements TaskAPIFacadeDelegate 
{
    /**
     * Used only by getStub, for the entering/exiting trace and fine-level messages about the
     * chosen lookup route.
     */
    private static final Logger logger = Logger.getLogger(TaskAPIFacadeDelegateDefault.class.getName());

	/**
	 * Consulted by getStub only when jndiScope is null; it becomes the PROVIDER_URL of a fresh
	 * InitialContext.
	 */
	private String providerUrl;
	/**
	 * Used by getStub only when both jndiScope and providerUrl are null, with
	 * ServiceLocator.getDefaultInstance() taken in its place when null. Every method also passes
	 * this raw field, even when null, to the WebSphere helper.
	 */
	private ServiceLocator locator;
	/**
	 * Defaults to false. When true, the in-core Registry route is skipped even inside the core, so
	 * calls always go through the remote stub.
	 */
	private boolean forceEjbCall;
	/**
	 * Highest-precedence lookup route in getStub: when non-null it wins over providerUrl and
	 * locator, and it is prefixed to the JNDI name.
	 */
	private String jndiScope;

	/**
	 * Leaves every route field null and forceEjbCall false, so remote calls fall to
	 * ServiceLocator.getDefaultInstance() in getStub.
	 */
	public TaskAPIFacadeDelegateDefault()
	{
	}

	/**
	 * Remote lookups go through an InitialContext pointed at this URL, since jndiScope stays null.
	 */
	public TaskAPIFacadeDelegateDefault(String providerUrl)
	{
		this.providerUrl = providerUrl;
	}

	/**
	 * If jndiScope is non-null, providerUrl is never consulted by getStub, because the scope
	 * branch is checked first.
	 */
	public TaskAPIFacadeDelegateDefault(String providerUrl, String jndiScope, boolean forceEjbCall){
		this.providerUrl = providerUrl;
		this.jndiScope = jndiScope;
		this.forceEjbCall = forceEjbCall;
	}

	/**
	 * Remote lookups use this locator; a null argument behaves like the no-arg constructor.
	 */
	public TaskAPIFacadeDelegateDefault(ServiceLocator locator)
	{
		this.locator = locator;
	}
    /**
     * Same URL route as the one-argument URL constructor, with the option to bypass the in-core
     * route.
     */
    public TaskAPIFacadeDelegateDefault(String providerUrl, boolean forceEjbCall){
      this.providerUrl = providerUrl;
      this.forceEjbCall = forceEjbCall;
    }
    /**
     * Same locator route as the one-argument locator constructor, with the option to bypass the
     * in-core route.
     */
    public TaskAPIFacadeDelegateDefault(ServiceLocator locator, boolean forceEjbCall){
   	 this.locator = locator;
   	 this.forceEjbCall = forceEjbCall;
    }

   /**
    * Holds the exact object (the jndiScope string, the providerUrl string, or the resolved
    * locator) that produced cachedStub, compared with == so a cache hit needs the very same
    * reference. It is written only after create() succeeds, so a failed lookup leaves the cache
    * empty and the next call retries.
    */
   private Object cacheContext;
   /**
    * Remote stub reused across calls for as long as cacheContext matches the current lookup key;
    * it is shared by every thread that uses this delegate.
    */
   private TaskAPIFacadeInterface cachedStub;

     /**
      * Returns the remote facade stub, building it at most once per lookup key. Precedence is
      * jndiScope, then providerUrl, then the locator; whichever route applies does lookup, narrow
      * to TaskAPIFacadeHome and create(). It is synchronized so concurrent first callers do not
      * each create a stub or see cachedStub and cacheContext half-updated. NamingException,
      * CreateException and RemoteException are each wrapped in ServiceLocatorException; other
      * runtime failures pass through unwrapped.
      */
     protected synchronized TaskAPIFacadeInterface getStub() throws ServiceLocatorException
    {
        try
        {
            logger.entering(this.getClass().getName(), "getStub()");
            logger.fine("JNDIScope ="+ jndiScope);
            logger.fine("ProviderURL ="+ providerUrl);
      // The scope route uses the default InitialContext and a scoped name, so providerUrl and
      // locator are ignored here even if they are set.
      if(jndiScope!=null){

        // Because jndiScope is never reassigned after construction, the same String reference
        // comes back on every call, so this identity check hits on every call after the first
        // successful create.
        if (jndiScope == cacheContext)
           return cachedStub;
        logger.fine("JNDI Scope Found, value = " + jndiScope);
        InitialContext ctx = new InitialContext();
        logger.fine("Default Initial Context Created");
        // For example, a scope of "cell/app" gives the lookup name "cell/app/ejb/TaskAPIFacade".
        String lookupString =jndiScope+"/"+"ejb/TaskAPIFacade";
        logger.fine("JNDI lookupString Value ="+lookupString);
        //call home here..
        cachedStub = ((TaskAPIFacadeHome)PortableRemoteObject.narrow(ctx.lookup(lookupString),
            TaskAPIFacadeHome.class)).create() ;
        // Recorded only after create() returned, keeping the cache key and stub consistent with
        // each other.
        cacheContext = jndiScope;
        return cachedStub;

      }else if(providerUrl!=null){

        // Same identity-based cache check as the scope branch, keyed on the unchanging providerUrl
        // reference.
        if (providerUrl == cacheContext)
           return cachedStub;
        logger.fine("Provider URL Found, value = " + providerUrl);
        // Only the provider URL is set in the environment, so all other context settings come from
        // the JNDI defaults; the name looked up is the unscoped "ejb/TaskAPIFacade".
        Hashtable jndiProps = new Hashtable();
        jndiProps.put(InitialContext.PROVIDER_URL, providerUrl);
        InitialContext ctx = new InitialContext(jndiProps);
        logger.fine("Initial Context Created with jndi property Map created.");
        logger.fine("JNDI lookupString Value ="+"ejb/TaskAPIFacade");

        cachedStub = ((TaskAPIFacadeHome)PortableRemoteObject.narrow(ctx.lookup("ejb/TaskAPIFacade"),
            TaskAPIFacadeHome.class)).create();
        cacheContext = providerUrl;
        return cachedStub;
      }else{

        // The resolved locator is the cache key. With a null field, the cache hits only if
        // getDefaultInstance returns the same instance on every call; otherwise a new stub is
        // created each time.
        ServiceLocator locator = this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator;
        if (locator == cacheContext)
           return cachedStub;

          // The narrowed home is passed through locator.proxyEJBHome and cast back to
          // TaskAPIFacadeHome before create(), so proxyEJBHome must return an object of that type
          // or the cast throws.
          cachedStub =  ((TaskAPIFacadeHome)locator.proxyEJBHome((TaskAPIFacadeHome)PortableRemoteObject.narrow(
				locator.lookup("ejb/TaskAPIFacade"),TaskAPIFacadeHome.class))).create() ;

        // Stored as the key so the next call with the same locator skips lookup and create().
        cacheContext = locator;
        return cachedStub;
      }
        }
        catch (NamingException e)
        {
            // Every failure is logged at fine level and rethrown wrapped, so callers see only
            // ServiceLocatorException from this method.
            logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
			throw new ServiceLocatorException(e);
        }
        catch (CreateException e)
        {
            logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
			throw new ServiceLocatorException(e);
        }
        catch (RemoteException e)
        {
            logger.fine("Naming Exception during service locator lookup, Exception = " + e.getMessage());
			throw new ServiceLocatorException(e);
        }
        finally
        {
            // Runs on success, cache hit and failure alike, so every entering trace gets its
            // matching exit.
            logger.exiting(this.getClass().getName(), "getStub()");
        }
    }


    
				/**
				 * Assigns one task through one of three routes. Inside the core, without
				 * forceEjbCall, it calls the core object from Registry directly and no stub is
				 * created. On WebSphere 6.1 the stub call runs inside the helper's subject-context
				 * action. Otherwise it calls the stub on the current thread. Any exception from
				 * any route, including ServiceLocatorException from getStub, is turned into the
				 * exception that asBusinessDelegateException returns.
				 */
				public void assignTask( final BigDecimal taskId) 
    throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Both conditions are re-evaluated on each call; forceEjbCall true sends even in-core
            // callers to the remote branch below.
            if(TWEnvironment.isInsideCore() && !forceEjbCall){
                // The core object is fetched by the name "TaskAPIFacadeCore" and typed as the
                // delegate interface, so the in-core route has the same method set as this class.
                Registry.getInstance().getEjbCore( 
                                        "TaskAPIFacadeCore", TaskAPIFacadeDelegate.class)
                .assignTask(taskId);
            }else{

            // The platform property is read on every call, so the choice of route is not fixed
            // when the delegate is built.
            if(ApplicationServerPlatform.WEBSPHERE61.equals(
               ApplicationServerPlatform.valueOfFromProperty())){

              // getStub runs inside the action, so the stub lookup and the remote call both happen
              // under the context the helper sets up; the locator field is passed as is and may be
              // null.
              WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction (){
              public Object run() throws Exception{

            // The enclosing taskId is final so the anonymous action can capture it.
            TaskAPIFacadeInterface stub = getStub();
                stub.assignTask(taskId);
            // A void operation returns null from run(), and the helper's result is discarded.
            return null;
                }});

             }else{
            // The non-WebSphere remote route: same stub and same call, without a wrapping security
            // context.
            TaskAPIFacadeInterface stub = getStub();
            stub.assignTask(taskId);
            }
           }
        }
        catch (Exception exc)
        {
            // A single catch for every route means callers never see checked remote or naming
            // exceptions directly.
            throw BusinessDelegateException.asBusinessDelegateException(exc);
        }
    }

    
				/**
				 * Same three routes as assignTask, but returns the int count produced by the core
				 * or remote facade for the whole collection in one call.
				 */
				public int assignTasks( final Collection taskIds) 
    throws BusinessDelegateException, AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall){
                return Registry.getInstance().getEjbCore( 
                                        "TaskAPIFacadeCore", TaskAPIFacadeDelegate.class)
                .assignTasks(taskIds);
            }else{
            
            if(ApplicationServerPlatform.WEBSPHERE61.equals(
               ApplicationServerPlatform.valueOfFromProperty())){
               
              // The helper returns Object, so the int from the stub is autoboxed to Integer inside
              // run() and cast back here.
              Integer objValue = (Integer)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(
              locator, new PrivilegedExceptionAction (){
              public Object run() throws Exception{
            
            TaskAPIFacadeInterface stub = getStub();
            return stub.assignTasks(taskIds);
                }});
               
             // Unboxing the helper's result; if the helper returned null, this throws
             // NullPointerException, which the catch below converts like any other failure.
             return objValue.intValue();
              
             }else{
            TaskAPIFacadeInterface stub = getStub();
            return stub.assignTasks(taskIds);
            }
           }
        }
        catch (Exception exc)
        {
            throw BusinessDelegateException.asBusinessDelegateException(exc);
        }
    }

    
				/**
				 * Single-task reassignment using the same route choice as assignTask; nothing is
				 * returned from any route.
				 */
				public void reassignTask( final BigDecimal taskId) 
    throws BusinessDelegateException, AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall){
                Registry.getInstance().getEjbCore( 
                                        "TaskAPIFacadeCore", TaskAPIFacadeDelegate.class)
                .reassignTask(taskId);
            }else{
            
            if(ApplicationServerPlatform.WEBSPHERE61.equals(
               ApplicationServerPlatform.valueOfFromProperty())){
            
              // The result of the privileged action is ignored because reassignTask returns
              // nothing.
              WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction (){
              public Object run() throws Exception{
            
            TaskAPIFacadeInterface stub = getStub();
                stub.reassignTask(taskId);
            return null;
                }});
              
             }else{
             
            TaskAPIFacadeInterface stub = getStub();
            stub.reassignTask(taskId);
            }
           }
        }
        catch (Exception exc)
        {
            throw BusinessDelegateException.asBusinessDelegateException(exc);
        }
    }

    
				/**
				 * Batch reassignment that returns the facade's int result, boxed and cast back on
				 * the WebSphere route exactly as in assignTasks.
				 */
				public int reassignTasks( final Collection taskIds) 
    throws BusinessDelegateException, AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall){
                return Registry.getInstance().getEjbCore( 
                                        "TaskAPIFacadeCore", TaskAPIFacadeDelegate.class)
                .reassignTasks(taskIds);
            }else{
            
            if(ApplicationServerPlatform.WEBSPHERE61.equals(
               ApplicationServerPlatform.valueOfFromProperty())){
               
              // Cast to Integer relies on run() autoboxing the int from reassignTasks.
              Integer objValue =(Integer)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(
              locator, new PrivilegedExceptionAction (){
              public Object run() throws Exception{
              
            TaskAPIFacadeInterface stub = getStub();
            return stub.reassignTasks(taskIds);
                }});
                
            return objValue.intValue();
            
             }else{
             
            TaskAPIFacadeInterface stub = getStub();
            return stub.reassignTasks(taskIds);
            }
           }
        }
        catch (Exception exc)
        {
            throw BusinessDelegateException.asBusinessDelegateException(exc);
        }
    }

    
				/**
				 * Reassigns one task to the given user; both ids are final so the WebSphere action
				 * can capture them, and they are forwarded unchanged on all three routes.
				 */
				public void reassignTaskToUser( final BigDecimal taskId, 
final BigDecimal userId) 
    throws BusinessDelegateException, AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall){
                Registry.getInstance().getEjbCore( 
                                        "TaskAPIFacadeCore", TaskAPIFacadeDelegate.class)
                .reassignTaskToUser(taskId, userId);
            }else{
            
            if(ApplicationServerPlatform.WEBSPHERE61.equals(
               ApplicationServerPlatform.valueOfFromProperty())){
               
              WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction (){
              public Object run() throws Exception{
              
            TaskAPIFacadeInterface stub = getStub();
                stub.reassignTaskToUser(taskId, userId);
            return null;
                }});
                
             }else{
             
            TaskAPIFacadeInterface stub = getStub();
            stub.reassignTaskToUser(taskId, userId);
            }
           }
        }
        catch (Exception exc)
        {
            throw BusinessDelegateException.asBusinessDelegateException(exc);
        }
    }

    
				/**
				 * Batch reassignment to one user; the int result comes straight from the core or
				 * stub, or is unboxed from the WebSphere helper's Integer.
				 */
				public int reassignTasksToUser( final Collection taskIds, 
final BigDecimal userId) 
    throws BusinessDelegateException, AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall){
                return Registry.getInstance().getEjbCore( 
                                        "TaskAPIFacadeCore", TaskAPIFacadeDelegate.class)
                .reassignTasksToUser(taskIds, userId);
            }else{
            
            if(ApplicationServerPlatform.WEBSPHERE61.equals(
               ApplicationServerPlatform.valueOfFromProperty())){
              // Boxing round-trip: int from the stub, Integer from run(), back to int below.
              Integer objValue =(Integer) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(
              locator,new PrivilegedExceptionAction (){
              public Object run() throws Exception{
              
            TaskAPIFacadeInterface stub = getStub();
            return stub.reassignTasksToUser(taskIds, userId);
                }});
                
              return objValue.intValue();
              
             }else{
             
            TaskAPIFacadeInterface stub = getStub();
            return stub.reassignTasksToUser(taskIds, userId);
            }
           }
        }
        catch (Exception exc)
        {
            throw BusinessDelegateException.asBusinessDelegateException(exc);
        }
    }

    
				/**
				 * Reassigns one task to the given role, following the same route choice and
				 * exception wrapping as the user variant.
				 */
				public void reassignTaskToRole( final BigDecimal taskId, 
final BigDecimal roleId) 
    throws BusinessDelegateException, AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall){
                Registry.getInstance().getEjbCore( 
                                        "TaskAPIFacadeCore", TaskAPIFacadeDelegate.class)
                .reassignTaskToRole(taskId, roleId);
            }else{
            
            if(ApplicationServerPlatform.WEBSPHERE61.equals(
               ApplicationServerPlatform.valueOfFromProperty())){
               
              // The role call runs inside the helper's action, and its null result is dropped.
              WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction (){
              public Object run() throws Exception{
              
            TaskAPIFacadeInterface stub = getStub();
                stub.reassignTaskToRole(taskId, roleId);
            
            return null;
                }});
                
             }else{
            
            TaskAPIFacadeInterface stub = getStub();
            stub.reassignTaskToRole(taskId, roleId);
            }
           }
        }
        catch (Exception exc)
        {
            throw BusinessDelegateException.asBusinessDelegateException(exc);
        }
    }

    
				/**
				 * Batch reassignment to one role, returning the facade's int result through
				 * whichever route is chosen.
				 */
				public int reassignTasksToRole( final Collection taskIds, 
final BigDecimal roleId) 
    throws BusinessDelegateException, AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall){
                return Registry.getInstance().getEjbCore( 
                                        "TaskAPIFacadeCore", TaskAPIFacadeDelegate.class)
                .reassignTasksToRole(taskIds, roleId);
            }else{
            
            if(ApplicationServerPlatform.WEBSPHERE61.equals(
               ApplicationServerPlatform.valueOfFromProperty())){
               
              // Cast to Integer relies on run() autoboxing the int from reassignTasksToRole.
              Integer objValue =(Integer)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(
              locator, new PrivilegedExceptionAction (){
              public Object run() throws Exception{
            
            TaskAPIFacadeInterface stub = getStub();
            return stub.reassignTasksToRole(taskIds, roleId);
                }});
               
             return objValue.intValue();
              
             }else{
            
            TaskAPIFacadeInterface stub = getStub();
            return stub.reassignTasksToRole(taskIds, roleId);
            }
           }
        }
        catch (Exception exc)
        {
            throw BusinessDelegateException.asBusinessDelegateException(exc);
        }
    }

    
				/**
				 * Forwards the task id, due date and force flag unchanged to the chosen route;
				 * this delegate does no date validation of its own.
				 */
				public void changeTaskDueDate( final BigDecimal taskId, 
final Date dueDate, 
final boolean force) 
    throws BusinessDelegateException, AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall){
                Registry.getInstance().getEjbCore( 
                                        "TaskAPIFacadeCore", TaskAPIFacadeDelegate.class)
                .changeTaskDueDate(taskId, dueDate, force);
            }else{
            
            if(ApplicationServerPlatform.WEBSPHERE61.equals(
               ApplicationServerPlatform.valueOfFromProperty())){
               
              // All three arguments are final so the anonymous action can use them.
              WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction (){
              public Object run() throws Exception{
              
            TaskAPIFacadeInterface stub = getStub();
                stub.changeTaskDueDate(taskId, dueDate, force);
            return null;
                }});
                
             }else{
             
            TaskAPIFacadeInterface stub = getStub();
            stub.changeTaskDueDate(taskId, dueDate, force);
            }
           }
        }
        catch (Exception exc)
        {
            throw BusinessDelegateException.asBusinessDelegateException(exc);
        }
    }

    
				/**
				 * Batch due-date change whose int result is returned from the core, the stub or
				 * the unboxed helper result.
				 */
				public int changeTasksDueDate( final Collection taskIds, 
final Date dueDate, 
final boolean force) 
    throws BusinessDelegateException, AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall){
                return Registry.getInstance().getEjbCore( 
                                        "TaskAPIFacadeCore", TaskAPIFacadeDelegate.class)
                .changeTasksDueDate(taskIds, dueDate, force);
            }else{
            
            if(ApplicationServerPlatform.WEBSPHERE61.equals(
               ApplicationServerPlatform.valueOfFromProperty())){
               
              // Same Integer cast and unboxing as the other batch methods.
              Integer objValue =(Integer)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(
              locator, new PrivilegedExceptionAction (){
              public Object run() throws Exception{
              
            TaskAPIFacadeInterface stub = getStub();
            return stub.changeTasksDueDate(taskIds, dueDate, force);
                }});
            
               return objValue.intValue();
              
             }else{
             
            TaskAPIFacadeInterface stub = getStub();
            return stub.changeTasksDueDate(taskIds, dueDate, force);
            }
           }
        }
        catch (Exception exc)
        {
            throw BusinessDelegateException.asBusinessDelegateException(exc);
        }
    }

    
				/**
				 * Boolean query answered by the core or remote facade; the date is passed
				 * unchanged and not checked here.
				 */
				public boolean dueDateOkForTask( final BigDecimal taskId, 
final Date dueDate) 
    throws BusinessDelegateException, AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall){
                return Registry.getInstance().getEjbCore( 
                                        "TaskAPIFacadeCore", TaskAPIFacadeDelegate.class)
                .dueDateOkForTask(taskId, dueDate);
            }else{
            
            if(ApplicationServerPlatform.WEBSPHERE61.equals(
               ApplicationServerPlatform.valueOfFromProperty())){
              // The boolean from the stub is autoboxed to Boolean in run(), so the cast matches; a
              // null from the helper would make booleanValue() throw, and the catch below would
              // convert it.
              Boolean objValue =(Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(
              locator, new PrivilegedExceptionAction (){
              public Object run() throws Exception{
              
            TaskAPIFacadeInterface stub = getStub();
            return stub.dueDateOkForTask(taskId, dueDate);
                }});
                
              return objValue.booleanValue();
              
             }else{
             
            TaskAPIFacadeInterface stub = getStub();
            return stub.dueDateOkForTask(taskId, dueDate);
            }
           }
        }
        catch (Exception exc)
        {
            throw BusinessDelegateException.asBusinessDelegateException(exc);
        }
    }

    
				/**
				 * Changes one task's priority by priority ID through the usual three-way route,
				 * returning nothing.
				 */
				public void changeTaskPriority( final BigDecimal taskId, 
final ID priorityId) 
    throws BusinessDelegateException, AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall){
                Registry.getInstance().getEjbCore( 
                                        "TaskAPIFacadeCore", TaskAPIFacadeDelegate.class)
                .changeTaskPriority(taskId, priorityId);
            }else{
            
            if(ApplicationServerPlatform.WEBSPHERE61.equals(
               ApplicationServerPlatform.valueOfFromProperty())){
              
              // The void priority change runs inside the helper's action, and the helper's result
              // is discarded.
              WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction (){
              public Object run() throws Exception{
              
            TaskAPIFacadeInterface stub = getStub();
                stub.changeTaskPriority(taskId, priorityId);
            return null;
                }});
                
             }else{
             
            TaskAPIFacadeInterface stub = getStub();
            stub.changeTaskPriority(taskId, priorityId);
            }
           }
        }
        catch (Exception exc)
        {
            throw BusinessDelegateException.asBusinessDelegateException(exc);
        }
    }

    
				/**
				 * Batch priority change returning the facade's int result; the same ID is applied
				 * to every task in the collection by the callee.
				 */
				public int changeTasksPriority( final Collection taskIds, 
final ID priorityId) 
    throws BusinessDelegateException, AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall){
                return Registry.getInstance().getEjbCore( 
                                        "TaskAPIFacadeCore", TaskAPIFacadeDelegate.class)
                .changeTasksPriority(taskIds, priorityId);
            }else{
            
            if(ApplicationServerPlatform.WEBSPHERE61.equals(
               ApplicationServerPlatform.valueOfFromProperty())){
              
              // Integer cast relies on run() autoboxing the int from changeTasksPriority.
              Integer objValue =(Integer) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(
              locator, new PrivilegedExceptionAction (){
              public Object run() throws Exception{
              
            TaskAPIFacadeInterface stub = getStub();
            return stub.changeTasksPriority(taskIds, priorityId);
                }});
            
              return objValue.intValue();
              
             }else{
             
            TaskAPIFacadeInterface stub = getStub();
            return stub.changeTasksPriority(taskIds, priorityId);
            }
           }
        }
        catch (Exception exc)
        {
            throw BusinessDelegateException.asBusinessDelegateException(exc);
        }
    }

    
				/**
				 * Returns the priority collection produced by the core or the remote stub; this
				 * delegate neither copies nor filters it.
				 */
				public Collection<Priority> getTaskPriorities( ) 
    throws BusinessDelegateException, AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall){
                return Registry.getInstance().getEjbCore( 
                                        "TaskAPIFacadeCore", TaskAPIFacadeDelegate.class)
                .getTaskPriorities( );
            }else{
            
            if(ApplicationServerPlatform.WEBSPHERE61.equals(
               ApplicationServerPlatform.valueOfFromProperty())){
               
              // Unchecked cast of the helper's Object result; the element type is not verified
              // here, so a wrong element type would surface only when the caller reads elements.
              return (Collection<Priority>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(
              locator, new PrivilegedExceptionAction (){
              public Object run() throws Exception{
             
            TaskAPIFacadeInterface stub = getStub();
            return stub.getTaskPriorities();
                }});
                
             }else{
             
            TaskAPIFacadeInterface stub = getStub();
            return stub.getTaskPriorities();
            }
           }
        }
        catch (Exception exc)
        {
            throw BusinessDelegateException.asBusinessDelegateException(exc);
        }
    }

    
				/**
				 * Looks up a single priority by ID and returns whatever the core or stub returns,
				 * which this method does not check for null.
				 */
				public Priority findTaskPriorityById( final ID id) 
    throws BusinessDelegateException, AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall){
                return Registry.getInstance().getEjbCore( 
                                        "TaskAPIFacadeCore", TaskAPIFacadeDelegate.class)
                .findTaskPriorityById(id);
            }else{
            
            if(ApplicationServerPlatform.WEBSPHERE61.equals(
               ApplicationServerPlatform.valueOfFromProperty())){
              
                // Cast to Priority of the helper's result; a null result passes through as null.
                return (Priority)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(
                locator, new PrivilegedExceptionAction (){
                public Object run() throws Exception{
            
            TaskAPIFacadeInterface stub = getStub();
            return stub.findTaskPriorityById(id);
              }});
        
             }else{
             
            TaskAPIFacadeInterface stub = getStub();
            return stub.findTaskPriorityById(id);
            }
           }
        }
        catch (Exception exc)
        {
            throw BusinessDelegateException.asBusinessDelegateException(exc);
        }
    }

    
				/**
				 * Returns the task status collection produced by the core or the remote stub, with
				 * the same route choice as every other method.
				 */
				public Collection<TaskStatus> getTaskStatuses( ) 
    throws BusinessDelegateException, AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall){
                return Registry.getInstance().getEjbCore( 
                                        "TaskAPIFacadeCore", TaskAPIFacadeDelegate.class)
                .getTaskStatuses( );
            }else{
            
            if(ApplicationServerPlatform.WEBSPHERE61.equals(
               ApplicationServerPlatform.valueOfFromProperty())){
               
              // Unchecked cast like getTaskPriorities: the collection's element type is not
              // verified before it reaches the caller.
              return (Collection<TaskStatus>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(
              locator, new PrivilegedExceptionAction (){
              public Object run() throws Exception{
            
            TaskAPIFacadeInterface stub = getStub();
            return stub.getTaskStatuses();
                }});
              
             }else{
             
            TaskAPIFacadeInterface stub = getStub();
            return stub.getTaskStatuses();
            }
           }
        }
        catch (Exception exc)
        {
            throw BusinessDelegateException.asBusinessDelegateException(exc);
        }
    }

    
}
