/*
 * Runs the coordinates, circle, geometry and search validators on models built directly. Each test
 * checks the joined message text and the ValidationState the validator writes back to the model.
 * The coords helper writes both strings into the RA/Dec and the longitude/latitude fields, so one
 * helper serves any coordinate type. The circle helper validates the centre and copies its state
 * into the circle first, the order CircleValidator needs.
 */
package esac.archive.hsa.cl.ui.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.jgoodies.validation.ValidationMessage;
import com.jgoodies.validation.ValidationResult;

import esac.archive.hsa.cl.ui.model.geometry.AbstractShapeModel;
import esac.archive.hsa.cl.ui.model.geometry.CircleModel;
import esac.archive.hsa.cl.ui.model.geometry.CoordinatesModel;
import esac.archive.hsa.cl.ui.model.geometry.CoordinatesType;
import esac.archive.hsa.cl.ui.model.geometry.GeometryModel;
import esac.archive.hsa.cl.ui.model.geometry.ValidationState;
import esac.archive.hsa.cl.ui.model.search.SearchModel;
import esac.archive.hsa.cl.ui.validator.geometry.CircleValidator;
import esac.archive.hsa.cl.ui.validator.geometry.CoordinatesValidator;
import esac.archive.hsa.cl.ui.validator.geometry.GeometryValidator;
import esac.archive.hsa.cl.ui.validator.search.SearchValidator;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

/** The geometry and search validators: good input, each mistake they check, the state they set. */
public class ValidatorsTest {

    private static final CoordinatesType EQ = CoordinatesType.EQUATORIAL;
    private static final CoordinatesType GAL = CoordinatesType.GALACTIC;
    /**
     * One instance is shared by all tests; its "CentreCoord" prefix starts every coordinate
     * message.
     */
    private final CoordinatesValidator coordinatesValidator = new CoordinatesValidator("CentreCoord");

    /**
     * Joins the formatted texts with "; ", so "" means no messages and several errors read as one
     * string.
     */
    private static String messages(ValidationResult result) {
        return result.getMessages().stream().map(ValidationMessage::formattedText).collect(Collectors.joining("; "));
    }

    /**
     * Only the pair matching the chosen type is read, so filling both is harmless.
     */
    private static CoordinatesModel coords(CoordinatesType type, String a, String b) {
        CoordinatesModel model = new CoordinatesModel();
        model.reset();
        model.setCoordinates(type.getType());
        model.setRa(a);
        model.setDec(b);
        model.setLongit(a);
        model.setLat(b);
        return model;
    }

    private String check(CoordinatesType type, String a, String b) {
        return messages(coordinatesValidator.validate(coords(type, a, b)));
    }

    @Test
    public void coordinates() {
        CoordinatesModel good = coords(EQ, "05:34:31.9", "+22:00:52");
        assertEquals("", messages(coordinatesValidator.validate(good)));
        // Validation writes the state back into the model: FILLED here, EMPTY for two blanks, with
        // no message in either case.
        assertEquals(ValidationState.FILLED, good.getState());
        CoordinatesModel empty = coords(EQ, "", "");
        assertEquals("", messages(coordinatesValidator.validate(empty)));
        assertEquals(ValidationState.EMPTY, empty.getState());

        // "25" is rejected as out of range for RA while "10" passes, and the state becomes ERROR.
        CoordinatesModel bad = coords(EQ, "25", "10");
        assertEquals("CentreCoord.RA out of range", messages(coordinatesValidator.validate(bad)));
        assertEquals(ValidationState.ERROR, bad.getState());
        assertEquals("CentreCoord.RA invalid", check(EQ, "abc", "10"));
        assertEquals("CentreCoord.DEC out of range", check(EQ, "10", "-91"));
        assertEquals("CentreCoord.DEC invalid", check(EQ, "10", "x1"));
        // One value filled and the other blank is an error of its own.
        assertEquals("CentreCoord.RA and DEC must be all filled or none", check(EQ, "10", ""));

        // Galactic ranges: the first value passes at 359.9 and fails at 361, the second passes at
        // -89 and fails at 95. The messages use the labels the validator gives.
        assertEquals("", check(GAL, "359.9", "-89"));
        assertEquals("CentreCoord.Bii out of range", check(GAL, "361", "0"));
        assertEquals("CentreCoord.Bii invalid", check(GAL, "a", "0"));
        assertEquals("CentreCoord.Lii out of range", check(GAL, "10", "95"));
        assertEquals("CentreCoord.Lii invalid", check(GAL, "10", "b"));
        assertEquals("CentreCoord.Lii and Bii must be all filled or none", check(GAL, "", "5"));
    }

    /** A circle with a validated centre, as CircleView joins them. */
    private CircleModel circle(String ra, String dec, String radius) {
        CircleModel circle = new CircleModel();
        circle.reset();
        circle.setCenterCoordinates(coords(EQ, ra, dec));
        // The centre must be validated and its state copied before CircleValidator runs, since the
        // circle judges its centre by that copied state.
        coordinatesValidator.validate(circle.getCenterCoordinates());
        circle.setCenterCoordState(circle.getCenterCoordinates().getState());
        circle.setRadius(radius);
        return circle;
    }

    @Test
    public void circle() {
        CircleValidator validator = new CircleValidator();
        CircleModel good = circle("10", "20", "5");
        assertEquals("", messages(validator.validate(good)));
        assertEquals(ValidationState.FILLED, good.getState());
        // A comma decimal such as "1,5" is not accepted as a radius.
        CircleModel badRadius = circle("10", "20", "1,5");
        assertEquals("Circle.Radius is an invalid number", messages(validator.validate(badRadius)));
        assertEquals(ValidationState.ERROR, badRadius.getState());
        // Centre filled but radius blank.
        assertEquals("Circle.Params must be all filled or none", messages(validator.validate(circle("10", "20", ""))));
        // A centre in error is reported as it is.
        CircleModel badCentre = circle("10", "100", "5");
        assertSame(badCentre.getCenterCoordinates().getValidationResult(), validator.validate(badCentre));
        assertEquals(ValidationState.ERROR, badCentre.getState());
    }

    @Test
    public void geometry() {
        GeometryValidator validator = new GeometryValidator();
        GeometryModel geometry = new GeometryModel();
        geometry.reset();
        // The shape state is set by hand instead of validating a shape; with it FILLED, the
        // geometry gets no messages and becomes FILLED too.
        AbstractShapeModel circle = geometry.getCoordinatesPanelModel();
        circle.setState(ValidationState.FILLED);
        assertEquals("", messages(validator.validate(geometry)));
        assertEquals(ValidationState.FILLED, geometry.getState());
    }

    /** The proposal id ("Reference") may hold up to 200 characters. */
    @Test
    public void search() {
        SearchModel search = new SearchModel();
        search.reset();
        // 200 characters is the upper bound that passes; one more gives the length message.
        char[] text = new char[200];
        Arrays.fill(text, 'x');
        search.setProposalId(new String(text));
        assertEquals("", messages(SearchValidator.getInstance().validate(search)));
        search.setProposalId(new String(text) + "x");
        assertEquals("Search.Reference string of length [0, 200]", messages(SearchValidator.getInstance().validate(search)));
    }
}
