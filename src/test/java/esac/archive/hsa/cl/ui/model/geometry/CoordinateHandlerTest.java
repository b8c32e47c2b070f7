package esac.archive.hsa.cl.ui.model.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.absi.modules.common.querybean.geometry.Angle;
import esac.archive.absi.modules.common.querybean.geometry.AngleUnit;
import esac.archive.absi.modules.common.querybean.geometry.EquatorialCoordinates;
import esac.archive.hsa.cl.ui.model.ResultDisplayItem;
import esac.archive.hsa.common.entitymodel.EHSAModel;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * The selection items a coordinate search adds: the user's HAS_ACCESS test and the DISTANCE from
 * the search centre (RA and Dec in degrees), selected as "Distance".
 */
public class CoordinateHandlerTest {

    /** A centre model as the coordinates panel sets it up. */
    private static CoordinatesModel centre(String type, String user) {
        CoordinatesModel model = new CoordinatesModel();
        model.reset();
        model.setCoordinates(type);
        model.setUserName(user);
        return model;
    }

    private static SelectionItem[] items(CoordinatesModel model) {
        return model.getHandler().getFunction(new ResultDisplayItem(EHSAModel.getInstance().OBSERVATION));
    }

    @Test
    public void equatorialCentre() {
        CoordinatesModel model = centre(CoordinatesType.EQUATORIAL.getType(), "jdoe");
        model.setRa("05:30:00");
        model.setDec("+22:00:00");
        assertEquals("[Entity[OBSERVATION], HAS_ACCESS('jdoe'), DISTANCE(82.5, 22.0) AS Distance]",
                Arrays.toString(items(model)));
    }

    /** A centre with a coordinate missing (one of two typed, or fields left empty) gives no handler. */
    @Test
    public void missingCoordinateGivesNoHandler() {
        CoordinatesModel ecliptic = centre(CoordinatesType.ECLIPTIC.getType(), "jdoe");
        ecliptic.setLongit("82.973");
        assertNull(ecliptic.getHandler());
        CoordinatesModel galactic = centre(CoordinatesType.GALACTIC.getType(), "jdoe");
        galactic.setLat("-19.38");
        assertNull(galactic.getHandler());
        galactic.setLongit("");
        assertNull(galactic.getHandler());
        assertNull(centre(CoordinatesType.EQUATORIAL.getType(), "jdoe").getHandler());
    }

    /** A type made from a constant's string finds the constant in a hash set. */
    @Test
    public void typeFromItsStringIsTheConstant() {
        assertTrue(new HashSet<CoordinatesType>(Arrays.asList(CoordinatesType.GALACTIC))
                .contains(new CoordinatesType("galactic")));
    }

    /** A target name gives a handler only once it is resolved (resolver answers in hours). */
    @Test
    public void targetNameOnceResolved() {
        CoordinatesModel model = centre(CoordinatesType.TARGET_NAME_TO_RESOLVE.getType(), "asmith");
        assertNull(model.getHandler());
        model.setTarget("Crab");
        assertNull(model.getHandler());
        model.updateTargetNameToResolveCoordinates(new EquatorialCoordinates(
                new Angle(5.5, AngleUnit.HOURS), new Angle(22.0145, AngleUnit.DEGREES)));
        assertEquals("[Entity[OBSERVATION], HAS_ACCESS('asmith'), DISTANCE(82.5, 22.0145) AS Distance]",
                Arrays.toString(items(model)));
    }
}
