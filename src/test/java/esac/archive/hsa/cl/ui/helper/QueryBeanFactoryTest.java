package esac.archive.hsa.cl.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.interfaces.cl.uiskeleton.model.FormField;
import esac.archive.absi.interfaces.cl.uiskeleton.model.PresentationModelView;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.querybean.ComparisonType;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.EntityItem;
import esac.archive.absi.modules.common.querybean.LogicalCondition;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.absi.modules.common.querybean.geometry.Angle;
import esac.archive.absi.modules.common.querybean.geometry.AngleUnit;
import esac.archive.absi.modules.common.querybean.geometry.EquatorialCoordinates;
import esac.archive.hsa.cl.ui.model.ResultViewSignature;
import esac.archive.hsa.cl.ui.model.search.SearchModel;
import esac.archive.hsa.common.entitymodel.EHSAModel;

import java.util.Date;

import org.junit.Test;

/** How QueryBeanFactory and the helpers beside it turn search input into queries and values. */
public class QueryBeanFactoryTest {

    private static final EHSAModel M = EHSAModel.getInstance();

    private static String cond(Object value, FormField field) throws Exception {
        return String.valueOf(QueryBeanFactory.createAssociatedFieldFormCondition(value, field));
    }

    /** "a||b" gives one alternative per piece, ORed; empty pieces are skipped. */
    @Test
    public void alternativesAreOred() throws Exception {
        assertEquals("(OBSERVATION.OD_NUMBER = 100 OR OBSERVATION.OD_NUMBER = 200)",
                cond("100|| ||200", new FormField(M.OBSERVATION.OD_NUMBER)));
    }

    /** "a..b" gives BETWEEN a AND b. */
    @Test
    public void rangeGivesBetween() throws Exception {
        assertEquals("OBSERVATION.OD_NUMBER BETWEEN 100 AND 200",
                cond("100..200", new FormField(M.OBSERVATION.OD_NUMBER)));
    }

    /** A leading comparator is used as typed; a field's implicit operator applies otherwise. */
    @Test
    public void leadingComparatorAndImplicitOperator() throws Exception {
        assertEquals("OBSERVATION.OD_NUMBER >= 300", cond(">= 300", new FormField(M.OBSERVATION.OD_NUMBER)));
        assertEquals("OBSERVATION.OD_NUMBER != 7", cond("!=7", new FormField(M.OBSERVATION.OD_NUMBER)));
        assertEquals("OBSERVATION.PROP_END <= '2010-05-01 00:00:00'",
                cond("2010-05-01", new FormField(M.OBSERVATION.PROP_END, ComparisonType.LE)));
        // Values that are not text (dates from the date fields) take the implicit operator.
        assertTrue(cond(new Date(0), new FormField(M.OBSERVATION.START_TIME, ComparisonType.GE))
                .startsWith("OBSERVATION.START_TIME >= '"));
    }

    /** Durations are typed in kiloseconds and searched in seconds, decimals included. */
    @Test
    public void durationIsScaled() throws Exception {
        assertEquals("OBSERVATION.DURATION > 1500.0", cond(">1.5", new FormField(M.OBSERVATION.DURATION)));
    }

    /** A tab's sub-query: the user's HAS_ACCESS, for the observation asked for. */
    @Test
    public void subQuerySelectsTheObservationForTheUser() throws Exception {
        QueryBean old = new QueryBean();
        old.setSelectionItems(new SelectionItem[] { new EntityItem(M.OBSERVATION) });
        QueryBean sub = QueryBeanFactory.createSubQuery(new ResultViewSignature("Obs", 1342185536L), 10,
                new UserTO("jdoe", "secret1"), old);
        assertEquals("[HAS_ACCESS('jdoe')]", sub.getSelectionItems().toString());
        assertEquals("OBSERVATION.OBSERVATION_ID = '1342185536'", String.valueOf(sub.getSearchFilter()));
    }

    /** J2000 coordinates asked for in B1950 are precessed: M31 comes to 00h40m00s +41°00'. */
    @Test
    public void j2000ToB1950IsPrecessed() {
        EquatorialCoordinates b1950 = CoordinatesUtils.changeToEpoch(new EquatorialCoordinates(new Angle(10.68471,
                AngleUnit.DEGREES), new Angle(41.26875, AngleUnit.DEGREES), CoordinatesUtils.EPOCH_J2000),
                CoordinatesUtils.EPOCH_B1950);
        assertEquals(CoordinatesUtils.EPOCH_B1950, b1950.getEpoch());
        assertEquals(10.0, Math.toDegrees(b1950.getRa().getValue()), 0.01);
        assertEquals(41.0, Math.toDegrees(b1950.getDec().getValue()), 0.01);
    }

    /** Text: LIKE '%value%'; an own % is kept (not for target names); * and ? stay as typed. */
    @Test
    public void textUsesLike() throws Exception {
        FormField observer = new FormField(M.OBSERVATION.OBSERVER);
        assertEquals("OBSERVATION.OBSERVER LIKE '%Smith%'", cond("Smith", observer));
        assertEquals("OBSERVATION.OBSERVER LIKE 'Sm%h'", cond("Sm%h", observer));
        assertEquals("OBSERVATION.OBSERVER LIKE '%Sm*t?%'", cond("Sm*t?", observer));
        assertEquals("OBSERVATION.TARGET_NAME LIKE '%M%31%'",
                QueryBeanFactory.createLikeCondition(M.OBSERVATION.TARGET_NAME, "M%31").toString());
    }

    /** "Given By Proposer" names: * ? and blanks become % _ %, a % goes before the number. */
    @Test
    public void givenByProposerNameGetsWildcards() {
        SearchModel model = new SearchModel();
        assertEquals("NGC%%1068", model.parseTargetName("NGC 1068"));
        assertEquals("M_%1%", model.parseTargetName("M?1*"));
        assertEquals("Crab", model.parseTargetName("'Crab\""));
    }

    /** Filled form fields are ANDed; "All" and blanks add nothing. */
    @Test
    public void filterMapJoinsFieldsWithAnd() throws Exception {
        SearchModel model = new SearchModel();
        PresentationModelView pm = new PresentationModelView(model);
        model.reset();
        assertNull(QueryBeanFactory.createConditionAssociatedToFilterMap(pm, model.getFilterMap()));
        model.setObserver("Smith");
        model.setOdNumber("100..200");
        Condition c = QueryBeanFactory.createConditionAssociatedToFilterMap(pm, model.getFilterMap());
        assertTrue(((LogicalCondition) c).isAnd());
        assertEquals(2, ((LogicalCondition) c).getOperands().size());
        assertTrue(c.toString().contains("OBSERVATION.OBSERVER LIKE '%Smith%'"));
        assertTrue(c.toString().contains("OBSERVATION.OD_NUMBER BETWEEN 100 AND 200"));
    }
}
