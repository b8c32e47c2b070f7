/*
 * Checks the QueryBean that SearchModel builds: selection items, cone filter, form filters, paging
 * and ordering. The @Before method joins a SearchModel to its geometry and circle models and to a
 * separate CoordinatesModel used as the circle's centre. It then pushes one coordinate type down
 * that chain. The galactic test validates the centre and the circle before building, because the
 * circle takes its centre state from the validated centre model. It then checks that a galactic
 * centre of l=0, b=0 reaches both the DISTANCE function and the cone as J2000 equatorial RA
 * 266.405, Dec -28.936.
 */
package esac.archive.hsa.cl.ui.model.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.interfaces.cl.uiskeleton.model.PresentationModelView;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.FunctionItem;
import esac.archive.absi.modules.common.querybean.LiteralItem;
import esac.archive.absi.modules.common.querybean.LogicalCondition;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.geometry.AngleUnit;
import esac.archive.absi.modules.common.querybean.geometry.Circle;
import esac.archive.absi.modules.common.querybean.geometry.EquatorialCoordinates;
import esac.archive.absi.modules.common.querybean.geometry.GeometricalCondition;
import esac.archive.absi.modules.common.querybean.geometry.GeometricalOperator;
import esac.archive.hsa.cl.ui.model.geometry.CircleModel;
import esac.archive.hsa.cl.ui.model.geometry.CoordinatesModel;
import esac.archive.hsa.cl.ui.model.geometry.CoordinatesType;
import esac.archive.hsa.cl.ui.model.geometry.GeometryModel;
import esac.archive.hsa.cl.ui.model.geometry.SearchingShapeType;
import esac.archive.hsa.cl.ui.validator.geometry.CircleValidator;
import esac.archive.hsa.cl.ui.validator.geometry.CoordinatesValidator;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The query bean SearchModel builds, with the models joined as the search views join them. */
public class SearchModelTest {

    /**
     * Rebuilt before each test; the four models share state through the links made in joinModels.
     */
    private SearchModel search;
    private GeometryModel geometry;
    private CircleModel circle;
    private CoordinatesModel centre;

    @Before
    public void joinModels() {
        search = new SearchModel();
        search.setPmView(new PresentationModelView(search)); // as the search view does
        geometry = search.getGeometryPanelModel();
        circle = (CircleModel) geometry.getShapeModelAssociated(SearchingShapeType.CIRCLE);
        centre = new CoordinatesModel(); // CoordinatesView's model, given to the circle by CircleView
        // Same prefix the galactic test gives its CoordinatesValidator, so its messages name this
        // centre.
        centre.setErrorPrefix("CentreCoord");
        circle.setCenterCoordinates(centre);
        // Reset runs after the centre is attached; chooseCoordinates then copies the type the
        // geometry holds after reset, so all three models start on the same system.
        search.reset();
        chooseCoordinates(geometry.getCoordinates());
    }

    /** The coordinate system radio button: GeometryView -> CircleView -> CoordinatesView. */
    private void chooseCoordinates(String type) {
        // Each step reads the value the previous model now holds, so the three calls must run in
        // this order.
        geometry.setCoordinates(type);
        circle.setCoordinatesType(geometry.getCoordinates());
        centre.setCoordinates(circle.getCoordinatesType());
    }

    /**
     * Depth-first search of the condition tree that returns the first GeometricalCondition found,
     * or null. A null or non-logical condition that is not geometric gives null, which
     * searchWithoutCentre relies on.
     */
    private static GeometricalCondition findGeometry(Condition c) {
        GeometricalCondition found = c instanceof GeometricalCondition ? (GeometricalCondition) c : null;
        // The loop stops as soon as a match is found, so later operands are not searched.
        for (int i = 0; found == null && c instanceof LogicalCondition && i < ((LogicalCondition) c).getOperands().size(); i++) {
            found = findGeometry(((LogicalCondition) c).getOperands().get(i));
        }
        return found;
    }

    /** Cone in galactic coordinates (l=0, b=0, 3 arcmin) plus form filters; then the Contains operator. */
    @Test
    public void galacticConeSearch() throws Exception {
        // The type is chosen before the values are typed, so the centre reads them as galactic
        // longitude and latitude.
        chooseCoordinates(CoordinatesType.GALACTIC.getType());
        centre.setLongit("0");
        centre.setLat("0");
        new CoordinatesValidator("CentreCoord").validate(centre);
        // The circle keeps its own copy of the centre state, so it is copied only after validation
        // has set it.
        circle.setCenterCoordState(centre.getState());
        circle.setRadius("3");
        circle.setRadiusUnit(AngleUnit.ARCMINUTES.getName());
        new CircleValidator().validate(circle);
        search.setObserver("Smith");
        search.setOdNumber(">=100");
        ((HifiSearchModel) search.getInstrumentModelAssociated("HIFI")).setObsModeSearchKeyList(new String[] {"Mapping"});

        // Page size 50 and user "jdoe"; the map has one bean, keyed by the instrument field.
        Map beans = search.createQueryBeanListAssociated(50, "jdoe");
        assertEquals(1, beans.size());
        QueryBean qb = (QueryBean) beans.values().iterator().next();

        List items = qb.getSelectionItems();
        assertEquals(3, items.size());
        assertEquals("Entity[OBSERVATION]", items.get(0).toString());
        assertEquals("HAS_ACCESS('jdoe')", items.get(1).toString());
        // DISTANCE operands are the centre in equatorial degrees, not the galactic values typed:
        // (0, 0) becomes (266.405, -28.936).
        List distance = ((FunctionItem) items.get(2)).getOperands();
        assertEquals(266.405, (Double) ((LiteralItem) distance.get(0)).getLiteral(), 0.01);
        assertEquals(-28.936, (Double) ((LiteralItem) distance.get(1)).getLiteral(), 0.01);

        GeometricalCondition cone = findGeometry(qb.getSearchFilter());
        // OVERLAPS is the operator when none has been chosen; the observation entity is the right
        // operand.
        assertEquals(GeometricalOperator.OVERLAPS + " Entity[OBSERVATION]",
                cone.getOperator() + " " + cone.getRightOperand());
        Circle shape = (Circle) cone.getLeftOperand();
        EquatorialCoordinates c = (EquatorialCoordinates) shape.getCentre();
        assertEquals(266.405, c.getLongitude(), 0.01);
        assertEquals(-28.936, c.getLatitude(), 0.01);
        assertEquals(EquatorialCoordinates.EPOCH_J2000, c.getEpoch());
        // The radius keeps its typed value and unit: 3 arcmin read back in arcminutes.
        assertEquals(3.0, shape.getRadii().getValue(AngleUnit.ARCMINUTES), 1e-9);

        String filter = qb.getSearchFilter().toString();
        assertTrue(filter, filter.contains("OBSERVATION.OBSERVER LIKE '%Smith%'"));
        assertTrue(filter, filter.contains("OBSERVATION.OD_NUMBER >= 100"));
        assertTrue(filter, filter.contains("(INSTRUMENT.INSTRUMENT_NAME = 'HIFI' AND OBSERVING_MODE.SEARCH_KEY = 'Mapping')"));

        // The first page is numbered 1.
        assertEquals(Integer.valueOf(1), qb.getPaginationQB().getPage());
        assertEquals(Integer.valueOf(50), qb.getPaginationQB().getPageSize());
        assertEquals("[OBSERVATION.START_TIME ASC]", qb.getOrderByList().toString());

        // Changing the operator after one build is seen by the next build.
        geometry.setGeometryOperator(GeometryModel.GEOMETRY_OPERATOR_CONTAINS);
        qb = (QueryBean) search.createQueryBeanListAssociated(50, "jdoe").values().iterator().next();
        assertEquals(GeometricalOperator.CONTAINS, findGeometry(qb.getSearchFilter()).getOperator());
    }

    /** Without a centre there is no cone and no DISTANCE: the entity and the user's HAS_ACCESS only. */
    @Test
    public void searchWithoutCentre() throws Exception {
        // No centre is typed after reset, so only the entity and HAS_ACCESS are selected.
        QueryBean qb = (QueryBean) search.createQueryBeanListAssociated(25, "guest").values().iterator().next();
        assertEquals("[Entity[OBSERVATION], HAS_ACCESS('guest')]", qb.getSelectionItems().toString());
        assertNull(findGeometry(qb.getSearchFilter()));
        assertEquals(Integer.valueOf(25), qb.getPaginationQB().getPageSize());
        assertEquals("[OBSERVATION.START_TIME ASC]", qb.getOrderByList().toString());
    }
}
