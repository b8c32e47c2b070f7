package esac.archive.hsa.cl.remoting.client;

import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.InvalidPasswordException;
import esac.archive.absi.interfaces.common.model.exceptions.QuotaExceededException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.geometry.EquatorialCoordinates;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;
import esac.archive.hsa.common.model.transferobjects.controls.QControlReportTO;

import java.rmi.RemoteException;
import java.util.List;

import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

/**
 * Gateway to the HSA archive server. Each operation is forwarded to a Spring HTTP invoker proxy of
 * {@link IHSAService}, made once on the first call. The server URL is the system property
 * {@code hsa.server.url}, or else the key {@code hsa.server.url} of the Config settings.
 * An unreachable server shows up as Spring's unchecked RemoteAccessException.
 */
public class HSAServiceClient {

    /** Name of the system property and of the Config key holding the server URL. */
    public static final String SERVER_URL_KEY = "hsa.server.url";

    private static HSAServiceClient instance;

    private final IHSAService service;

    private HSAServiceClient(String serverUrl) {
        HttpInvokerProxyFactoryBean factory = new HttpInvokerProxyFactoryBean();
        factory.setServiceUrl(serverUrl);
        factory.setServiceInterface(IHSAService.class);
        factory.afterPropertiesSet();
        this.service = (IHSAService) factory.getObject();
        HsaUtils.getLogger().info("HSA server client created for " + serverUrl);
    }

    /**
     * Returns the client; the first call reads the server URL and makes the proxy, later calls
     * reuse it.
     */
    public static synchronized HSAServiceClient getInstance() throws UIArchiveException {
        if (instance == null) {
            String url = System.getProperty(SERVER_URL_KEY);
            if (url == null || url.trim().length() == 0) {
                url = HsaUtils.getStringProperty(SERVER_URL_KEY);
            }
            instance = new HSAServiceClient(url.trim());
        }
        return instance;
    }

    /** Checks the user's credentials; returns the user with name, password and e-mail. */
    public UserTO doLogin(UserTO user) throws InvalidPasswordException, UnknownUserException, RemoteServiceException {
        return service.doLogin(user);
    }

    /** Resolves a target name; RA in hours, Dec in degrees (J2000), null if unknown. */
    public EquatorialCoordinates doResolveTarget(String targetName, String service) throws RemoteServiceException {
        return this.service.doResolveTarget(targetName, service);
    }

    /** Runs a query returning one page and the pagination bean of all matches. */
    public ResultBean doExecuteTwoStepsQuery(QueryBean query, IEntity filterEntity, UserTO user)
            throws AuthorizationException, RemoteServiceException {
        return service.doExecuteTwoStepsQuery(query, filterEntity, user);
    }

    /** Runs a query; the user may be null. */
    public ResultBean doExecuteQuery(QueryBean query, UserTO user) throws AuthorizationException, RemoteServiceException {
        return service.doExecuteQuery(query, user);
    }

    /** Records a login. */
    public void doInsertAccessLog(UserTO user) throws RemoteServiceException {
        service.doInsertAccessLog(user);
    }

    /** Records a query. */
    public void doInsertQueryLog(UserTO user) throws RemoteServiceException {
        service.doInsertQueryLog(user);
    }

    /** Prepares an archive of the requested products and returns its URL. */
    public String doRetrieveData(RetrievalBean bean, UserTO user) throws RemoteServiceException {
        return service.doRetrieveData(bean, user);
    }

    /** Prepares an archive of the requested products; the result holds its URL. */
    public RetrievalResultbean doRetrieveData(RetrievalBean bean, UserTO user, boolean async)
            throws RemoteServiceException, QuotaExceededException, AuthorizationException {
        return service.doRetrieveData(bean, user, async);
    }

    /** Removes a prepared archive. */
    public void doDeleteRetrieval(RetrievalResultbean result) throws RemoteException, RemoteServiceException {
        service.doDeleteRetrieval(result);
    }

    /** Returns the URL of a VOTable of the observation's products at the given level. */
    public String doSendToExternalApplication(String observationOid, UserTO user, String productLevel)
            throws RemoteServiceException {
        return service.doSendToExternalApplication(observationOid, user, productLevel);
    }

    /** Records a shopping-basket request and returns its id. */
    public String doShoppingBasketCheckOut(RetrievalBean bean, UserTO user) throws RemoteServiceException {
        return service.doShoppingBasketCheckOut(bean, user);
    }

    /** Records an on-demand reprocessing request and returns its id. */
    public String doOnDemandReprocessing(RetrievalBean bean, UserTO user) throws RemoteServiceException {
        return service.doOnDemandReprocessing(bean, user);
    }

    /** Returns "2" when the user may not access the element's observation, "1" otherwise. */
    public String getHasAccessForObservation(RetrievalElement element, UserTO user) throws RemoteServiceException {
        return service.getHasAccessForObservation(element, user);
    }

    /** Returns the user's on-demand requests (OnDemandResultTO). */
    public List doGetODRequestsByUserName(UserTO user) {
        return service.doGetODRequestsByUserName(user);
    }

    /** Returns the quality-control report of an observation, or null if it has none. */
    public QControlReportTO doGetObservationsQualityReport(ObservationTO observation, UserTO user) {
        return service.doGetObservationsQualityReport(observation, user);
    }

    /** Returns the URLs of the observation's postcards. */
    public List<String> doRetrievePostcards(RetrievalBean bean, UserTO user)
            throws RemoteServiceException, QuotaExceededException, AuthorizationException {
        return service.doRetrievePostcards(bean, user);
    }
}
