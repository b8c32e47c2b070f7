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
import esac.archive.hsa.common.model.transferobjects.ObservationTO;
import esac.archive.hsa.common.model.transferobjects.controls.QControlReportTO;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Remote interface of the HSA archive server, served over Spring's HTTP invoker. Every argument
 * and result travels by Java serialization.
 */
public interface IHSAService {

    /** Checks the user's credentials and returns the full user record (name, password, e-mail). */
    UserTO doLogin(UserTO user) throws InvalidPasswordException, UnknownUserException, RemoteServiceException;

    /** Resolves a target name with the given resolver service ("S", "N", "SN"); null if unknown. RA in hours, Dec in degrees, J2000. */
    EquatorialCoordinates doResolveTarget(String targetName, String service) throws RemoteServiceException;

    /** Runs a query and returns one page of rows together with a pagination bean counting all matches. */
    ResultBean doExecuteTwoStepsQuery(QueryBean query, IEntity filterEntity, UserTO user)
            throws AuthorizationException, RemoteServiceException;

    /** Runs a query; the user may be null. */
    ResultBean doExecuteQuery(QueryBean query, UserTO user) throws AuthorizationException, RemoteServiceException;

    /** Records a login. */
    void doInsertAccessLog(UserTO user) throws RemoteServiceException;

    /** Records a query. */
    void doInsertQueryLog(UserTO user) throws RemoteServiceException;

    /** Prepares an archive of the requested products and returns its URL. */
    String doRetrieveData(RetrievalBean bean, UserTO user) throws RemoteServiceException;

    /** Prepares an archive of the requested products and returns a bean holding its URL. */
    RetrievalResultbean doRetrieveData(RetrievalBean bean, UserTO user, boolean async)
            throws RemoteServiceException, QuotaExceededException, AuthorizationException;

    /** Removes a prepared archive. */
    void doDeleteRetrieval(RetrievalResultbean result) throws RemoteException, RemoteServiceException;

    /** Returns the URL of a VOTable describing the observation's products at the given level. */
    String doSendToExternalApplication(String observationOid, UserTO user, String productLevel)
            throws RemoteServiceException;

    /** Records a shopping-basket request and returns its id. */
    String doShoppingBasketCheckOut(RetrievalBean bean, UserTO user) throws RemoteServiceException;

    /** Records an on-demand reprocessing request and returns its id. */
    String doOnDemandReprocessing(RetrievalBean bean, UserTO user) throws RemoteServiceException;

    /** Returns "2" when the user may not access the observation of the element, "1" otherwise. */
    String getHasAccessForObservation(RetrievalElement element, UserTO user) throws RemoteServiceException;

    /** Returns the user's on-demand requests (OnDemandResultTO). */
    List doGetODRequestsByUserName(UserTO user);

    /** Returns the quality-control report of an observation, or null if it has none. */
    QControlReportTO doGetObservationsQualityReport(ObservationTO observation, UserTO user);

    /** Returns the URLs of the postcards of the requested observation. */
    List<String> doRetrievePostcards(RetrievalBean bean, UserTO user)
            throws RemoteServiceException, QuotaExceededException, AuthorizationException;
}
