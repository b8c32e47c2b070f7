/*
 * Static bridge between the UI and the remote HSA service. Each method logs the request, calls the
 * service through HSAServiceClient.getInstance() and turns failures into UIArchiveException or
 * UIArchiveRuntimeException, each with a message key. Most methods share one shape: a success
 * returns from inside the try, each catch only stores a wrapped exception, and a common tail logs
 * that exception and throws it. Many methods change the passed UserTO before the remote call,
 * either by setting its origin to "UI" or by copying environment, site and DNS values into it.
 * Queries can write a query log first and can be served from CacheHandler by key. Observation
 * details chain a query, a postcard retrieval bean and postcard downloads.
 */
package esac.archive.hsa.cl.ui.helper;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveRuntimeException;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.CacheHandler;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.DataDownloadHandler;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.RetrievalBeanFactory;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.InvalidPasswordException;
import esac.archive.absi.interfaces.common.model.exceptions.QuotaExceededException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.model.exceptions.RuntimeArchiveNestedException;
import esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException;
import esac.archive.absi.interfaces.common.transferobjects.controls.AccessLogTO;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.geometry.EquatorialCoordinates;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.hsa.cl.remoting.client.HSAServiceClient;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;
import esac.archive.hsa.common.model.transferobjects.controls.QControlReportTO;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.remoting.RemoteAccessException;

public class ActionHandler {
	/**
	 * Class logger. Some methods log here and others log through HsaUtils.getLogger(), so messages
	 * from this class can reach two different loggers.
	 */
	static Logger logger = Logger.getLogger(ActionHandler.class);
	
	/**
	 * Returns the service's user only when it is non-null. A null answer becomes the key
	 * "emtpy.result", spelled as the code spells it. Each caught failure type maps to its own key
	 * so the UI can tell a bad password from an unknown user or a server that is down.
	 */
	public static UserTO doLoginUser(UserTO userObject) throws Exception {
		// Still null only on the success path, which returns early. Every path that reaches the
		// shared tail has set it in a catch or in the null-result branch.
		Exception exceptionResult = null;
		UserTO resultLoginUser = null;
		
		try {
			HsaUtils.getLogger().info("About  to  login  "+userObject.getUserName());
			
			resultLoginUser = HSAServiceClient.getInstance().doLogin(userObject);
			if(resultLoginUser!=null){
				HsaUtils.getLogger().info(userObject.getUserName()+"  logged  in  Ok");
				return resultLoginUser; 
			}
			else{
				exceptionResult =new UIArchiveException(null,"emtpy.result");
			}
		} 
		catch (InvalidPasswordException e) {
			exceptionResult =new UIArchiveException(e,"invalid.pwd");		
		} 
		catch (UnknownUserException e) {
			exceptionResult =new UIArchiveException(e,"unknown.user");
		} 
		catch (RemoteAccessException e) {
			exceptionResult =new UIArchiveException(e,"server.down");
		} 
		catch (RemoteServiceException e) {
			exceptionResult = new UIArchiveException(e, "remote.services.error");
		} 
		catch (RuntimeException e) {
			exceptionResult = new UIArchiveRuntimeException(e,"unexpected.error");
		}				
		
		// Reached only after a failure. The short message goes to the error level and the full
		// exception to debug, and the stored exception is then thrown.
		HsaUtils.getLogger().error("Login  error:  " + HsaUtils.getErrorMesssage(exceptionResult));
		HsaUtils.getLogger().debug(HsaUtils.getPathMethod("doLogin",ActionHandler.class), exceptionResult);
		throw exceptionResult;
	}
	
	/**
	 * Unlike its neighbours, this method throws directly from its catches and returns the service
	 * result as it is. A name that cannot be resolved to coordinates therefore reaches the caller
	 * as null, not as an error.
	 */
	public static EquatorialCoordinates doResolveTargetName(String targetName, String service) throws UIArchiveException {
		EquatorialCoordinates output = null;
		
		try
		{			
			logger.info("About  to  resolve  target  name:  "+targetName+"  for  "+service);
			
			output = HSAServiceClient.getInstance().doResolveTarget(targetName,service);
			
			logger.info("Target  name  resolved:  Coordinates  are:  "+(output!=null?output.toString():"null"));
			
		} catch (RemoteServiceException e) {
			throw new UIArchiveException(e, "remote.error");
		}
		catch (RuntimeException e) {	
			throw new UIArchiveRuntimeException(e,"unexpected.error");
		}
		
		return output;
	}	
	
	/**
	 * Runs a query that also takes an IEntity filter. The user is stamped as coming from the UI
	 * and the query log is written first. If doInsertQueryLog throws, the query itself is never
	 * sent.
	 */
	public static ResultBean doExecuteInTwoStepsQuery(QueryBean argHSAQueryBean, IEntity argFilter, UserTO cryptedUser) throws Exception {
		
		Exception exceptionResult = null;
		ResultBean resultQuery = null;		
		
		try {
			logger.info("About  to  perform  TwoSteps  Query  "+ argHSAQueryBean.toString() +"  -  ("+argFilter+")");
			cryptedUser.setOrigin("UI");
			
			doInsertQueryLog(cryptedUser);
			resultQuery = HSAServiceClient.getInstance().doExecuteTwoStepsQuery(argHSAQueryBean,argFilter, cryptedUser);
			
			// The first line logs the number of items in the returned bean. The second logs the
			// count held by its pagination data, so the two numbers can differ.
			logger.info("TwoSteps  Query  performed  Ok.  Number  of  results:  "+resultQuery.getResultBeanItems().size());
			logger.info("TwoSteps  Query  performed  Ok.  Number  of  results:  "+resultQuery.getPaginationRB().getCountItems());
			
			return resultQuery;
		} 
		catch (AuthorizationException e) {		
			// Built without a cause, so the AuthorizationException is not attached to the error
			// the UI receives.
			exceptionResult = new UIArchiveException(null,"unauthorized.action");
		}
		catch (RemoteAccessException e) {
			exceptionResult = new UIArchiveException(e,"server.down");
		}
		catch (RemoteServiceException e) {
			exceptionResult = new UIArchiveException(e, "remote.services.error");
		}
		catch (RuntimeException e) {
			exceptionResult = new UIArchiveRuntimeException(e,"unexpected.server.error");
		}
		
		logger.error("TwoSteps  Query  error:  " + HsaUtils.getErrorMesssage(exceptionResult));
		logger.debug("TwoSteps  Query  error:  ", exceptionResult);
		throw exceptionResult;
	}
	
	/**
	 * Shared body of both public query methods. When writeLog is true, the user is stamped and the
	 * query log is written before anything else. A non-empty keyCache that already holds an entry
	 * returns that entry without calling the service. Otherwise the service is queried, and the
	 * result is cached under the key when one is given. Example: two calls to
	 * doExecuteQueryWhithNoLog(q, "k") fetch on the first call and return the cached object on the
	 * second. The key alone decides, so a different query passed with the same key still gets the
	 * cached bean.
	 */
	private static ResultBean doExecuteQuery(QueryBean argHSAQueryBean, boolean writeLog, String keyCache, UserTO cryptedUser ) throws Exception{
		
		Exception exceptionResult=null;
		
		try
		{			
			if (writeLog) {
				cryptedUser.setOrigin("UI");
				doInsertQueryLog(cryptedUser);
			}
			HsaUtils.getLogger().info("About  to  perform  Query  "+argHSAQueryBean.toString());
			// The lookup happens before the remote call. On a hit, whatever object was stored
			// under the key is cast to ResultBean and returned. A null keyCache skips both reading
			// and writing the cache.
			if (!Utils.isEmpty(keyCache)&&(CacheHandler.get(keyCache)!=null)){
				HsaUtils.getLogger().info("Reading  from  cache  "+keyCache);
				return (ResultBean)CacheHandler.get(keyCache);
			}else{
				ResultBean output = HSAServiceClient.getInstance().doExecuteQuery(argHSAQueryBean, cryptedUser);
				
				HsaUtils.getLogger().info("Query  performed  Ok.  Number  of  results:  "+output.getResultBeanItems().size());
				
				// A result is stored only when a key was supplied, so logged queries made through
				// the public overload are never cached.
				if (!Utils.isEmpty(keyCache))
					CacheHandler.put(keyCache, output);
				
				
				return output;
			}
		} 
		catch (AuthorizationException e) {		
			exceptionResult = new UIArchiveException(null,"unauthorized.action");
		}
		catch (RemoteAccessException e) {
			exceptionResult = new UIArchiveException(e,"server.down");
		}
		catch (RemoteServiceException e) {
			exceptionResult = new UIArchiveException(e, "remote.services.error");
		}
		catch (RuntimeException e) {
			// In this method, unexpected runtime failures map to "invalid.data", not the
			// "unexpected.error" key the other methods use.
			exceptionResult = new UIArchiveRuntimeException(e,"invalid.data");
		}		
		
		HsaUtils.getLogger().error("Query  error:  " + HsaUtils.getErrorMesssage(exceptionResult));
		HsaUtils.getLogger().debug(HsaUtils.getPathMethod("doExecuteQuery",ActionHandler.class), exceptionResult);
		throw exceptionResult;		
	}
	
	/**
	 * Logged query with no cache. The user is stamped with origin "UI" and a query log entry is
	 * written before the query runs.
	 */
	public static ResultBean doExecuteQuery(QueryBean argHSAQueryBean, UserTO cryptedUser)throws Exception {
		
		return doExecuteQuery(argHSAQueryBean,true, null,cryptedUser);

	}
	
	
	/**
	 * Unlogged query served through the cache key. The service receives a null user, so this path
	 * depends on the service accepting an anonymous query.
	 */
	public static ResultBean doExecuteQueryWhithNoLog(QueryBean argHSAQueryBean, String keyCache)throws Exception {
		
		return doExecuteQuery(argHSAQueryBean,false, keyCache,null);

	}
	
	/**
	 * Copies environment, internet site and DNS name from a freshly built AccessLogTO into the
	 * user object and sends that object as the access-log record. The origin is not set here.
	 */
	public static void doInsertAccessLog(UserTO cryptedUser)throws Exception {
		
		Exception exceptionResult=null;
		
		try
		{			
			
			HsaUtils.getLogger().info("About  to  write  access  log");			
			AccessLogTO accesLogTO = Utils.createAccessLogTO();
			
			cryptedUser.setEnvironment(accesLogTO.getEnvironment());
			cryptedUser.setInternetSite(accesLogTO.getInternetSite());
			cryptedUser.setDnsName(accesLogTO.getDnsName());

		
			
			HSAServiceClient.getInstance().doInsertAccessLog(cryptedUser);
		
			HsaUtils.getLogger().info("Access  log  written  Ok");
			return;
		}
		catch (RemoteServiceException e) {			
			exceptionResult = new UIArchiveException(e, "remote.error");
		} catch (RemoteAccessException e) {
			exceptionResult = new UIArchiveException(e, "server.down");
		}
		catch (RuntimeException e) {			
			exceptionResult = new UIArchiveRuntimeException(e,"unexpected.error");
		}
		
		HsaUtils.getLogger().error("Insert Access Log error:  " + HsaUtils.getErrorMesssage(exceptionResult));
		HsaUtils.getLogger().debug(HsaUtils.getPathMethod("doInsertAccessLog",ActionHandler.class), exceptionResult);
		throw exceptionResult;
	} 	
   /**
    * Same enrichment as the access log, but the record goes to the query-log endpoint. The query
    * methods set the origin to "UI" before calling this.
    */
   public static void doInsertQueryLog(UserTO cryptedUser)throws Exception{
		
		Exception exceptionResult=null;
		
		try
		{			
			HsaUtils.getLogger().info("About  to  write  query  log");			
			AccessLogTO accesLogTO = Utils.createAccessLogTO();
			
			cryptedUser.setEnvironment(accesLogTO.getEnvironment());
			cryptedUser.setInternetSite(accesLogTO.getInternetSite());
			cryptedUser.setDnsName(accesLogTO.getDnsName());

			HSAServiceClient.getInstance().doInsertQueryLog(cryptedUser);		
		
			HsaUtils.getLogger().info("Query log written Ok");		
			return;
		}
		catch (RemoteServiceException e) {
			
			exceptionResult = new UIArchiveException(e, "remote.error");
		}
		catch (RemoteAccessException e) {
			exceptionResult = new UIArchiveException(e, "server.down");
		}
		catch (RuntimeException e) {
			
			exceptionResult = new UIArchiveRuntimeException(e,"unexpected.error");
		}
		
		HsaUtils.getLogger().error("Insert  Query  Log  error:  " + HsaUtils.getErrorMesssage(exceptionResult));
		HsaUtils.getLogger().debug(HsaUtils.getPathMethod("doInsertQueryLog",ActionHandler.class), exceptionResult);
		throw exceptionResult;
	}  
	
	/**
	 * Retrieval that returns a data URL as a plain string. The service gets the user with origin
	 * "UI", and a null URL is turned into the "emtpy.result" error, not returned.
	 */
	public static String doRetrieveData(RetrievalBean argRetrievalBean, UserTO cryptedUser) throws Exception {
		
		Exception exceptionResult = null;
		String dataUrl = null;
		
		try
		{			
			HsaUtils.getLogger().info("About  to  retrieve  the  following  data:  "+HsaUtils.getRetrievalBeanToString(argRetrievalBean));
				
			cryptedUser.setOrigin("UI");
			
			dataUrl = HSAServiceClient.getInstance().doRetrieveData(argRetrievalBean, cryptedUser);	
			
			HsaUtils.getLogger().info("into  ActionHandler.doRetrieveData  resultBean:  " +dataUrl);
			
			if (dataUrl!=null)
			{
				HsaUtils.getLogger().info("Data  retrieved  Ok:  "+dataUrl);				
				return dataUrl;				
			}		
			else{
				exceptionResult= new UIArchiveException(null,"emtpy.result");	
			}
		} catch (RemoteServiceException e) {
			
			exceptionResult = new UIArchiveException(e, "remote.error");
		}

		catch (RemoteAccessException e) {
			exceptionResult = new UIArchiveException(e, "server.down");
		}
		catch (RuntimeException e) {
		
			exceptionResult = new UIArchiveRuntimeException(e, "unexpected.error");
		}
		
		HsaUtils.getLogger().error("Retrieve  Data  error:  "+HsaUtils.getErrorMesssage(exceptionResult));
		HsaUtils.getLogger().debug(HsaUtils.getPathMethod("doRetrieveData",ActionHandler.class), exceptionResult);
		
		throw exceptionResult;		
	}
	
	/**
	 * Performs retrieval of data.
	 * 
	 * @param argRetrievalBean
	 *            an instance of {@link RetrievalBean} which describes data
	 *            retrieved.
	 * @param cryptedUser
	 *            user for authentication.
	 * @param async
	 *            not used; the retrieval is always requested with {@code true}.
	 * @return an instance of {@link RetrievalResultbean} as a result for
	 *         performed retrieval of data
	 * @throws Exception
	 *             a {@link UIArchiveException} or
	 *             {@link UIArchiveRuntimeException} wrapping server side
	 *             errors, network failures, exceeded quota, missing
	 *             privileges or an empty result.
	 */
	public static RetrievalResultbean doRetrieveData(RetrievalBean argRetrievalBean, UserTO cryptedUser, boolean async) throws Exception {
		Exception exceptionResult = null;
		RetrievalResultbean resultBean = null;

		try {
			HsaUtils.getLogger()
					.info("About  to  retrieve  the  following  data:  "
							+ HsaUtils.getRetrievalBeanToString(argRetrievalBean));

			
			cryptedUser.setOrigin("UI");
			
			// A null bean from the service fails at the next logging call. That
			// NullPointerException lands in the RuntimeException branch as "unexpected.error".
			resultBean = HSAServiceClient.getInstance()
					.doRetrieveData(argRetrievalBean,
							cryptedUser, true);

			HsaUtils.getLogger()
					.info("into  ActionHandler.doRetrieveData  resultBean:  "
							+ resultBean.getDataLocation());

			// Success needs a non-null data location, not only a non-null bean. A bean without a
			// location is reported as an empty result.
			if (resultBean.getDataLocation() != null) {
				HsaUtils.getLogger().info(
						"Data  retrieved  Ok:  "
								+ resultBean.getDataLocation().toString());
				return resultBean;
			} else {
				exceptionResult = new UIArchiveException(null, "emtpy.result");
			}
		} catch (RemoteServiceException e) {

			exceptionResult = new UIArchiveException(e, "remote.error");
		}

		catch (RemoteAccessException e) {
			exceptionResult = new UIArchiveException(e, "server.down");
		} catch (RuntimeException e) {

			exceptionResult = new UIArchiveRuntimeException(e,
					"unexpected.error");
		} catch (QuotaExceededException e) {
			exceptionResult = new UIArchiveRuntimeException(e,
					"QuotaExceededException");
		} catch (AuthorizationException e) {
			exceptionResult = new UIArchiveRuntimeException(e,
					"AuthorizationException");
		}

		HsaUtils.getLogger().error(
				"Retrieve  Data  error:  "
						+ HsaUtils.getErrorMesssage(exceptionResult));
		HsaUtils.getLogger().debug(
				HsaUtils.getPathMethod("doRetrieveData", ActionHandler.class),
				exceptionResult);

		throw exceptionResult;
	}
	
	/**
	 * Deletes the retrieval described by the given retrieval result.
	 * 
	 * @param argRetrievalResultbean
	 *            instance of {@link RetrievalResultbean} which describes
	 *            retrieval result data.
	 * @return always {@code null}
	 * @throws RemoteServiceException
	 *             if a server side or remote error occurs
	 * @throws RemoteException
	 *             declared only; remote exceptions are rethrown as
	 *             {@link RemoteServiceException}
	 */
	public static Integer doDeleteRetrieval(
			RetrievalResultbean argRetrievalResultbean)
			throws RemoteException, RemoteServiceException {
		logger.info( "[doDeleteRetrieval] Executing Command doDeleteRetrieval");
		
		
		// Exception mapping here differs from the rest of the class. A RemoteException becomes a
		// RemoteServiceException, a RemoteServiceException passes through unchanged, and anything
		// else is wrapped in RuntimeArchiveNestedException. No UI message keys are used.
		try {
			HSAServiceClient.getInstance().doDeleteRetrieval(
					argRetrievalResultbean);
			
			
			return null;
		} catch (RemoteException e) {
			logger.error( "[doDeleteRetrieval] RemoteException", e);
			throw new RemoteServiceException(e);
		} catch (RemoteServiceException e) {
			logger.error("[doDeleteRetrieval] RemoteServiceException", e);
			throw e;
		} catch (Exception e) {
			logger.error( "[doDeleteRetrieval] UnexpetedException", e);
			throw new RuntimeArchiveNestedException(e);
		}
	}
	
	/**
	 * Asks the service for a URL that hands the observation, given by its oid and product level,
	 * to an external application. A null URL becomes "emtpy.result". The user's origin is not set.
	 */
	public static String  doSendToExternalApplication(String observationOid, UserTO cryptedUser, String productLevel) throws Exception {
		
		Exception exceptionResult = null;
		String dataUrl = null;
		
		try
		{			
			HsaUtils.getLogger().info("Getting  AIO  url");
			dataUrl = HSAServiceClient.getInstance().doSendToExternalApplication(observationOid, cryptedUser,productLevel);
			HsaUtils.getLogger().info("resultRetrieveData  "+ dataUrl);
			if (dataUrl!=null){
				HsaUtils.getLogger().info("Data  sent  Ok:  "+dataUrl);
				return dataUrl;				
			}else{
				exceptionResult= new UIArchiveException(null,"emtpy.result");	
			}			
		} 
		catch (RemoteServiceException e) {			
			exceptionResult = new UIArchiveException(e, "remote.error");
		}
		catch (RemoteAccessException e) {
			exceptionResult = new UIArchiveException(e, "server.down");
		}
		catch (RuntimeException e) {			
			exceptionResult = new UIArchiveRuntimeException(e, "unexpected.error");
		}		
		
		HsaUtils.getLogger().error("Retrieve  Data  error:  "+HsaUtils.getErrorMesssage(exceptionResult));
		HsaUtils.getLogger().info(HsaUtils.getPathMethod("doRetrieveData",ActionHandler.class), exceptionResult);		
		throw exceptionResult;	
	}
	
	/**
	 * Checks out the retrieval bean as a shopping-basket request and returns the request id from
	 * the service. A null id is treated as an empty result.
	 */
	public static String doShoppingBasketCheckOut(RetrievalBean argRetrievalBean, UserTO cryptedUser) throws Exception {
		
		Exception exceptionResult = null;
		String requestId = null;
		
		try
		{			
			HsaUtils.getLogger().info("About  to  check  out  from  Shopping  Basket  "+HsaUtils.getRetrievalBeanToString(argRetrievalBean));	
			
			cryptedUser.setOrigin("UI");
			
			requestId = HSAServiceClient.getInstance().doShoppingBasketCheckOut(argRetrievalBean, cryptedUser);	
								
			if (requestId!=null){
				HsaUtils.getLogger().info("Shopping  Basket  Checkout  Ok:  "+requestId);				
				return requestId;				
			}else{
				exceptionResult= new UIArchiveException(null,"emtpy.result");	
			}
		} catch (RemoteServiceException e) {
			
			exceptionResult = new UIArchiveException(e, "remote.error");
		}

		catch (RemoteAccessException e) {
			exceptionResult = new UIArchiveException(e, "server.down");
		}
		catch (RuntimeException e) {
		
			exceptionResult = new UIArchiveRuntimeException(e, "unexpected.error");
		}
		
		HsaUtils.getLogger().error("ShoppingBasket  Check  Out  error:  "+HsaUtils.getErrorMesssage(exceptionResult));
		HsaUtils.getLogger().debug(HsaUtils.getPathMethod("doShoppingBasketCheckOut",ActionHandler.class), exceptionResult);
		
		throw exceptionResult;		
		
		
		
	}	
	
	/**
	 * Submits the retrieval bean as an on-demand reprocessing request. The request id is returned,
	 * and a null id becomes "emtpy.result".
	 */
	public static String doOnDemandReprocessing(RetrievalBean argRetrievalBean, UserTO cryptedUser) throws Exception {
		
		Exception exceptionResult = null;
		String requestId = null;
		
		try
		{			
			HsaUtils.getLogger().info("About  to  process  On  Demand  Request  Reprocessing  "+HsaUtils.getRetrievalBeanToString(argRetrievalBean));	
		
			cryptedUser.setOrigin("UI");
			
			requestId = HSAServiceClient.getInstance().doOnDemandReprocessing(argRetrievalBean, cryptedUser);	
					
			if (requestId!=null){
				HsaUtils.getLogger().info("On  Demand  Request  Reprocessing  Ok:  "+requestId);				
				return requestId;				
			}	
			else{
				HsaUtils.getLogger().info("into  ActionHandler.doOnDemandReprocessing  -  resultBean  null");	
				exceptionResult= new UIArchiveException(null,"emtpy.result");	
			}
		} catch (RemoteServiceException e) {
			
			exceptionResult = new UIArchiveException(e, "remote.error");
		}

		catch (RemoteAccessException e) {
			exceptionResult = new UIArchiveException(e, "server.down");
		}
		catch (RuntimeException e) {
		
			exceptionResult = new UIArchiveRuntimeException(e, "unexpected.error");
		}
		
		HsaUtils.getLogger().error("On  Demand  Request  Reprocessing  error:  "+HsaUtils.getErrorMesssage(exceptionResult));
		HsaUtils.getLogger().debug(HsaUtils.getPathMethod("doOnDemandReprocessing",ActionHandler.class), exceptionResult);
		
		throw exceptionResult;		
		
		
		
	}
	
	/**
	 * Returns the access string the service reports for one retrieval element and user. This
	 * method does not stamp the user's origin. On failure it logs only the short message at error
	 * level, without the debug stack entry.
	 */
	public static String getHasAccessForObservation(RetrievalElement elem, UserTO cryptedUser) throws Exception {
		
		Exception exceptionResult = null;
		String hasAccess = null;
		
		try
		{			
			HsaUtils.getLogger().info("About  to  process  getHasAccessForObservation  "+elem);	
		
			hasAccess = HSAServiceClient.getInstance().getHasAccessForObservation(elem, cryptedUser);	
					
			if (hasAccess!=null){
				HsaUtils.getLogger().info("getHasAccessForObservation  Ok:  "+hasAccess);				
				return hasAccess;				
			}	
			else{
				HsaUtils.getLogger().info("into  getHasAccessForObservation  -  resultBean  null");	
				exceptionResult= new UIArchiveException(null,"emtpy.result");	
			}
		} catch (RemoteServiceException e) {
			
			exceptionResult = new UIArchiveException(e, "remote.error");
		}

		catch (RemoteAccessException e) {
			exceptionResult = new UIArchiveException(e, "server.down");
		}
		catch (RuntimeException e) {
		
			exceptionResult = new UIArchiveRuntimeException(e, "unexpected.error");
		}
		
		HsaUtils.getLogger().error("getHasAccessForObservation  error:  "+HsaUtils.getErrorMesssage(exceptionResult));
	
		
		throw exceptionResult;		
	}
	
	/**
	 * Fetches the user's on-demand requests as a raw list and passes the list and the user to
	 * PopulateTO.showOnDemandMonitor, which builds the ResultBean. Only remote-access and runtime
	 * failures are mapped to keys here.
	 */
	public static ResultBean doGetOnDemandMonitorResults(UserTO cryptedUser) throws Exception {
		
		Exception exceptionResult = null;
		
			
		try
		{			
			logger.info("About  to  perform  Get  On-Demand  Results  "+cryptedUser);
			
			List onDemandRequests = HSAServiceClient.getInstance().doGetODRequestsByUserName(cryptedUser);
			
			return PopulateTO.showOnDemandMonitor(onDemandRequests, cryptedUser);
		} 
				
		catch (RemoteAccessException e) {
			exceptionResult = new UIArchiveException(e,"server.down");
		}
		catch (RuntimeException e) {
			logger.info("RuntimeException  in  ActionHandler.doGetOnDemandMonitorResults");
			exceptionResult = new UIArchiveRuntimeException(e,"unexpected.error");
		}
		
		HsaUtils.getLogger().error("Query  error:  " + HsaUtils.getErrorMesssage(exceptionResult));
		HsaUtils.getLogger().debug(HsaUtils.getPathMethod("doExecuteQuery",ActionHandler.class), exceptionResult);
		throw exceptionResult;	
		
	}
	
	/**
	 * Works in two phases. The first tries to replace the passed observation with the full
	 * ObservationTO from a details query. The second asks the service for the quality-control
	 * report of whichever observation is then held.
	 */
	public static Object doGetObservationsQualityReport(ObservationTO obsTo, UserTO cryptedUser) throws Exception {
		
		Exception exceptionResult = null;
		
		QControlReportTO qcReportTO = null;			
		ResultBean resultObservationBean = null;
	
					
		
			
		
		// A failed lookup of the observation details is only logged; the report is then requested for the given observation.
		try {
		
			// Goes through the logged public overload, so this lookup also stamps the user with
			// origin "UI" and writes a query log entry.
			resultObservationBean = doExecuteQuery(QueryBeanFactory.createQueryBeanToGetObservationDetails(obsTo),
					cryptedUser);
			
			if (resultObservationBean!=null && resultObservationBean.size() != 0) {
										
				if (!(resultObservationBean.getResultBeanItems().get(0) instanceof ObservationTO)){
					HsaUtils.getLogger().info("[doGetObservationsQualityReport]  Invalid  result,  ObservationTO  expected");
					throw new UIArchiveException(null,"unexpected.server.error");
				}else{
					// The argument is replaced with the first item the server returned, so the
					// report request carries the server's full observation.
					obsTo = (ObservationTO)resultObservationBean.getResultBeanItems().get(0);
					

				}
				
			}
				else{					
					HsaUtils.getLogger().info("[doGetObservationsDetails]  No  observations  found.");					
					throw new UIArchiveException(null,"empty.result");
				}
			} 
				
			
		catch (Exception e) {
			e.printStackTrace();
			logger.error("into  ActionHandler.doGetObservationQualityReport.  Failed  executing  query");
		}
		
		
		// Any exception from the report call, checked or runtime, is logged and rethrown
		// unchanged, without being mapped to a message key.
		try
		{			
			HsaUtils.getLogger().info("About  to  Quality  Control  Report  for:    "+obsTo.getObservationId());
												
		
			qcReportTO = HSAServiceClient.getInstance().doGetObservationsQualityReport(obsTo, cryptedUser);	
						
			
			return qcReportTO;
			
		
		} 
		
		catch (Exception e) {
			logger.error("into  ActionHandler.doGetObservationQualityReport.  Failed  executing  query  "+e);
			exceptionResult = e;
		}
		
		
		HsaUtils.getLogger().error("Quality  Control  Report  error:  "+HsaUtils.getErrorMesssage(exceptionResult));
		HsaUtils.getLogger().debug(HsaUtils.getPathMethod("doGetObservationsQualityReport",ActionHandler.class), exceptionResult);
		
		throw exceptionResult;
		
		
	}
	
	/**
	 * Returns a two-element array: the details ResultBean first, then the list of decoded postcard
	 * URLs. A failure at any step is logged and rethrown as it is.
	 */
	public static Object[] doGetObservationsDetails(ObservationTO obsTo, UserTO cryptedUser) throws Exception {
		
		Exception exceptionResult = null;
		ResultBean resultObservationBean = null;

		// Stays empty for the guest user. That empty name is what the postcard retrieval bean
		// factory receives.
		String userName ="";
			
		
		try {
		HsaUtils.getLogger().info("About  to  get  observation  details  for  "+obsTo.getObservationId());				
			// Guest users keep an empty user name for the postcard retrieval and get an empty password.
			if(!cryptedUser.getUserName().equals("guest")){
				userName = cryptedUser.getUserName();										
			}			
			else{
				// Setting "guest" again leaves the name as it was. Only the password is cleared
				// before the query and the postcard download.
				cryptedUser.setUserName("guest");
				cryptedUser.setPassword("");		
			}

			// Logged query through the public overload, so the user is stamped with origin "UI"
			// and a query log is written here too.
			resultObservationBean = doExecuteQuery(QueryBeanFactory.createQueryBeanToGetObservationDetails(obsTo),
					cryptedUser);
			
			if (resultObservationBean!=null && resultObservationBean.size() != 0) {										
				if (!(resultObservationBean.getResultBeanItems().get(0) instanceof ObservationTO)){
					HsaUtils.getLogger().info("[doGetObservationsDetails]  Invalid  result,  ObservationTO  expected");
					throw new UIArchiveException(null,"unexpected.server.error");
				}else{
					
					// Unlike the quality-report flow, obsTo is not replaced by the query result.
					// The postcard oid comes from the observation that was passed in.
					HsaUtils.getLogger().info("Observation  details  gotten  Ok  for  " +obsTo.getObservationId());						
					
					List<String> postcardUrls = null;
					HsaUtils.getLogger().info("Action  handler  Trying  retrieving  postcards");										
					// The factory receives the oid formatted by HsaUtils.formatInteger. The loop
					// below sets the unformatted oid on each element under the
					// OBSERVATION.OBSERVATION_OID column.
					String observationOid = HsaUtils.formatInteger(obsTo.getObservationOid());												
					
					RetrievalBean postcardRetrievalBean = RetrievalBeanFactory.createPostcardRetrievalBean("observation", observationOid, userName);

					
					// Every element of the postcard bean gets the same observation oid, whatever
					// the factory created.
					HashSet hs = postcardRetrievalBean.getRetrievalElementSet();
					Iterator it = hs.iterator();
					while (it.hasNext()){
						RetrievalElement elem = (RetrievalElement)it.next();
						elem.setValue("OBSERVATION.OBSERVATION_OID", obsTo.getObservationOid());
					}
					
					postcardUrls = doRetrievePostcards(postcardRetrievalBean, cryptedUser);
						
					return new Object[]{resultObservationBean,postcardUrls};
					
				}
				
			}
				else{					
					HsaUtils.getLogger().info("[doGetObservationsDetails]  No  observations  found.");					
					throw new UIArchiveException(null,"empty.result");
				}
			} 
				
			
		catch (Exception e) {
			exceptionResult = e;			
			HsaUtils.getLogger().error("Observation  Details  error:  "+HsaUtils.getErrorMesssage(exceptionResult));
			HsaUtils.getLogger().debug(HsaUtils.getPathMethod("doGetObservationsDetails",ActionHandler.class), exceptionResult);
			
			throw exceptionResult;
		}	
		
		
	}
	/**
	 * Gets postcard URLs from the service and downloads each one to "tmp.file" with credentials
	 * chosen per URL. It returns the URLs, URL-decoded, in the service's order. A failed download
	 * is only printed, and its URL is still returned.
	 */
	public static List<String> doRetrievePostcards(RetrievalBean argRetrievalBean, UserTO cryptedUser) throws UIArchiveException{
		logger.info("[ActionHandler]About the retrieve postcards" +HsaUtils.getRetrievalBeanToString(argRetrievalBean));
		
		try {
			List<String> resultRetrieve = HSAServiceClient.getInstance().doRetrievePostcards(argRetrievalBean, cryptedUser);
			logger.info(resultRetrieve.size()+" postcard(s) retrieved:");
			List<String> decodedResult = new LinkedList<String>();
			// Both values are set again in each branch of the loop, so the credentials chosen for
			// one URL never carry over to the next.
			String user ="";
			String pass ="";
			for (String s : resultRetrieve){				
				
				
				// Public postcards are downloaded anonymously, the others with the user's credentials.
				if ((s.contains("_public/")) || (s.contains("/pub/"))) {
					user= "anonymous";
					pass ="";
				}else{
					user = cryptedUser.getUserName();
					pass = cryptedUser.getPassword();
				}
				
				try {			
					DataDownloadHandler.getInstance().downloadData(s, "tmp.file", user, pass);
				} catch (Exception e) {
					e.printStackTrace();
				}
							
				// Decoding happens after the download, so the download uses the encoded URL and
				// the caller gets the decoded one. Example: "data/pub/card%5F1.png" is downloaded
				// as anonymous and returned as "data/pub/card_1.png".
				decodedResult.add(URLDecoder.decode(s, "UTF-8"));
				logger.info(s);
			}
			return decodedResult;
		} catch (RemoteServiceException e) {
			// Service failures keep distinct keys, such as quota exceeded versus authorization
			// error, while encoding and runtime failures both fall back to "unexpected.error".
			throw new UIArchiveException(e, "remote.error");
		} catch (QuotaExceededException e) {
			throw new UIArchiveException(e, "quota.exceeded");
		} catch (AuthorizationException e) {
			throw new UIArchiveException(e, "authorization.error");
		} catch (UnsupportedEncodingException e) {
			throw new UIArchiveRuntimeException(e, "unexpected.error");
		}catch (RuntimeException e) {
			throw new UIArchiveRuntimeException(e, "unexpected.error");
		}
	}
	
}
