package esac.archive.hsa.cl.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.helper.ExceptionHandler;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.DataDownloadHandler;
import esac.archive.absi.interfaces.cl.uiskeleton.model.PresentationModelView;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.geometry.AngleUnit;
import esac.archive.absi.modules.common.querybean.geometry.EquatorialCoordinates;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.hsa.cl.remoting.client.HSAServiceClient;
import esac.archive.hsa.cl.ui.StandInServer;
import esac.archive.hsa.cl.ui.model.geometry.CircleModel;
import esac.archive.hsa.cl.ui.model.geometry.CoordinatesModel;
import esac.archive.hsa.cl.ui.model.geometry.CoordinatesType;
import esac.archive.hsa.cl.ui.model.geometry.GeometryModel;
import esac.archive.hsa.cl.ui.model.geometry.ValidationState;
import esac.archive.hsa.cl.ui.model.search.SearchModel;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;
import esac.archive.hsa.common.model.transferobjects.controls.OnDemandResultTO;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The archive-server jobs through ActionHandler, as the views call it, against the stand-in server.
 */
public class ActionHandlerServerTest {

    private static final ExceptionHandler ERRORS = ExceptionHandler.getInstance("esac.archive.hsa.cl.ui.resource.ErrorMap");

    /** Orion KL (catalogue observations 1, 2 and 5 lie within 5 arcmin). */
    private static final String ORION_RA = "5 35 14.5";
    private static final String ORION_DEC = "-5 22 30";

    private static UserTO user;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
        user = ActionHandler.doLoginUser(new UserTO("jdoe", "secret1"));
    }

    @Test
    public void loginGivesTheUserOrNamesTheFault() throws Exception {
        assertEquals("jdoe", user.getUserName());
        assertEquals("secret1", user.getPassword());
        assertEquals("jdoe@example.org", user.getEmail());
        assertLoginFails("jdoe", "wrong", "invalid.pwd", "password is not valid");
        assertLoginFails("nobody", "secret1", "unknown.user", "user name is not known");
    }

    @Test
    public void loginWithoutServerSaysServerDown() throws Exception {
        String url = System.getProperty(HSAServiceClient.SERVER_URL_KEY);
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(HSAServiceClient.SERVER_URL_KEY, "http://localhost:" + closedPort + "/hsa");
        try {
            assertLoginFails("jdoe", "secret1", "server.down", "cannot be reached");
        } finally {
            System.setProperty(HSAServiceClient.SERVER_URL_KEY, url);
        }
    }

    @Test
    public void coneSearchPagesTheObservationsInsideTheCircleByStartTime() throws Exception {
        // Arp 220: observations 14 (2012) and 22 (2010), listed in that order in the catalogue.
        SearchModel model = coneSearchModel("15 34 57.1", "23 30 11", "2");
        QueryBean query = (QueryBean) model.createQueryBeanListAssociated(1, user.getUserName()).values().iterator().next();

        ResultBean page1 = ActionHandler.doExecuteInTwoStepsQuery(query, model.getCoreEntity(), user);
        assertEquals(Integer.valueOf(2), page1.getPaginationRB().getCountItems());
        assertEquals(Integer.valueOf(1), page1.getPaginationRB().getPageSize());
        assertEquals(Arrays.asList(22), oids(page1));

        query.setPaginationQB(new PaginationQB(2, 1));
        assertEquals(Arrays.asList(14), oids(ActionHandler.doExecuteInTwoStepsQuery(query, model.getCoreEntity(), user)));
    }

    @Test
    public void targetNameResolvesToHoursAndDegreesOrNull() throws Exception {
        EquatorialCoordinates m51 = ActionHandler.doResolveTargetName("M 51", "S");
        assertEquals(13.497972, m51.getRa().getValue(AngleUnit.HOURS), 1e-6);
        assertEquals(47.195258, m51.getDec().getValue(AngleUnit.DEGREES), 1e-6);
        assertNull(ActionHandler.doResolveTargetName("No Such Target 42", "SN"));
    }

    @Test
    public void directRetrievalOfOwnProprietaryDataDownloadsWithTheUsersCredentials() throws Exception {
        // TMC-1 (observation 7) is jdoe's and proprietary until 2040.
        ObservationTO tmc1 = searchRows("4 41 42.5", "25 41 27", "1").get(0);
        assertEquals(Integer.valueOf(7), tmc1.getObservationOid());
        Hashtable element = new Hashtable();
        element.put("OBSERVATION.OBSERVATION_OID", Integer.valueOf(tmc1.getObservationOid().intValue()));
        element.put("RetrievalType", "OBSERVATION");
        element.put("PRODUCT_LEVEL", new Vector(Arrays.asList("Level2")));
        HashSet elements = new HashSet();
        elements.add(new RetrievalElement(element));

        String url = ActionHandler.doRetrieveData(new RetrievalBean(user.getUserName(), "TAR", elements), user, true)
                .getDataLocation().toString();
        assertFalse(url, url.contains("/pub/") || url.contains("_public/"));
        File file = File.createTempFile("ahst", ".tar");
        file.deleteOnExit();
        DataDownloadHandler.getInstance().downloadData(url, file.getPath(), user.getUserName(), user.getPassword());
        assertTrue(file.length() > 0);
    }

    @Test
    public void checkoutAndOnDemandRequestGiveIdsAndTheMonitorListsTheRequest() throws Exception {
        List<ObservationTO> orion = searchRows(ORION_RA, ORION_DEC, "5");
        String checkout = ActionHandler.doShoppingBasketCheckOut(basketBean(orion, "TARGZ", "All"), user);
        assertFalse(checkout.trim().isEmpty());

        List<ObservationTO> one = orion.subList(0, 1);
        String request = ActionHandler.doOnDemandReprocessing(basketBean(one, "TAR", "Systematic"), user);
        assertFalse(request.equals(checkout));

        OnDemandResultTO found = null;
        for (ResultBeanItem item : ActionHandler.doGetOnDemandMonitorResults(user).getResultBeanItems()) {
            if (request.equals(((OnDemandResultTO) item).getRequestId())) {
                found = (OnDemandResultTO) item;
            }
        }
        assertNotNull("request " + request + " not in the monitor", found);
        assertEquals(one.get(0).getObservationOid(), found.getObservationOid());
        assertEquals("Working", found.getStatusValues());
        assertEquals("systematic", found.getProfile());
    }

    private static void assertLoginFails(String name, String password, String key, String text) {
        try {
            ActionHandler.doLoginUser(new UserTO(name, password));
            fail("login of " + name + " succeeded");
        } catch (Exception e) {
            assertEquals(key, ((UIArchiveException) e).getAssociatedProperty());
            String shown = ERRORS.getMessageUser(e);
            assertTrue(shown, shown.contains(text));
        }
    }

    /** The search form with an equatorial cone, set as the Search tab's views set it. */
    private static SearchModel coneSearchModel(String ra, String dec, String radiusArcmin) {
        SearchModel model = new SearchModel();
        model.setPmView(new PresentationModelView(model));
        model.reset();
        GeometryModel geometry = model.getGeometryPanelModel();
        geometry.setCoordinates(CoordinatesType.EQUATORIAL.getType());
        CircleModel circle = (CircleModel) geometry.getCoordinatesPanelModel();
        CoordinatesModel centre = new CoordinatesModel();
        centre.reset();
        circle.setCenterCoordinates(centre);
        circle.setCoordinatesType(CoordinatesType.EQUATORIAL.getType());
        centre.setCoordinates(CoordinatesType.EQUATORIAL.getType());
        centre.setRa(ra);
        centre.setDec(dec);
        centre.setState(ValidationState.FILLED);
        circle.setCenterCoordState(ValidationState.FILLED);
        circle.setRadius(radiusArcmin);
        return model;
    }

    /** The observations of a cone search's first page, as the result tabs read them. */
    private static List<ObservationTO> searchRows(String ra, String dec, String radiusArcmin) throws Exception {
        SearchModel model = coneSearchModel(ra, dec, radiusArcmin);
        QueryBean query = (QueryBean) model.createQueryBeanListAssociated(25, user.getUserName()).values().iterator().next();
        List<ObservationTO> rows = new ArrayList<ObservationTO>();
        for (ResultBeanItem item : HsaUtils.getOldResultBean(
                ActionHandler.doExecuteInTwoStepsQuery(query, model.getCoreEntity(), user)).getResultBeanItems()) {
            rows.add((ObservationTO) item);
        }
        return rows;
    }

    private static List<Integer> oids(ResultBean bean) {
        List<Integer> oids = new ArrayList<Integer>();
        for (ResultBeanItem item : HsaUtils.getOldResultBean(bean).getResultBeanItems()) {
            oids.add(((ObservationTO) item).getObservationOid());
        }
        return oids;
    }

    /** A basket request as ShoppingObservationsView / ReprocessingObservationsView build it. */
    private static RetrievalBean basketBean(List<ObservationTO> rows, String format, String level) {
        HashSet elements = new HashSet();
        for (ObservationTO o : rows) {
            Hashtable element = new Hashtable();
            element.put("OBSERVATION.OBSERVATION_OID", Integer.valueOf(o.getObservationOid().intValue()));
            element.put("INSTRUMENT.INSTRUMENT_NAME", o.getInstrumentName());
            element.put("OBSERVATION.OBSERVATION_ID", o.getObservationId());
            element.put("ON_DEMAND_RESULT.PROFILE", "systematic");
            element.put("RetrievalType", "OBSERVATION");
            element.put("PRODUCT_LEVEL", new Vector(Arrays.asList(level)));
            elements.add(new RetrievalElement(element));
        }
        return new RetrievalBean(user.getUserName(), format, elements);
    }
}
