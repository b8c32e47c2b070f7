/*
 * Turns one equatorial position into the selection items of an observation query. getFunction
 * returns, in this order, the caller's item, an access function called with the user name, and a
 * distance function of RA and Dec in degrees aliased "Distance". RA arrives in hours and is
 * converted on each call, so the handler keeps no derived state.
 */
package esac.archive.hsa.cl.ui.model.geometry;

import esac.archive.absi.interfaces.common.entitymodel.IFunction;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.modules.common.querybean.AliasItem;
import esac.archive.absi.modules.common.querybean.FunctionItem;
import esac.archive.absi.modules.common.querybean.LiteralItem;
import esac.archive.absi.modules.common.querybean.ScalarItem;
import esac.archive.absi.modules.common.querybean.SelectionItem;
import esac.archive.absi.modules.common.querybean.exceptions.InvalidLiteralItemException;
import esac.archive.hsa.cl.ui.model.ResultDisplayItem;
import esac.archive.hsa.common.entitymodel.EHSAModel;
import esac.archive.hsa.common.entitymodel.EObservation;

public class EquatorialCoordinateHandler implements CoordinateHandler {
    private double raInHours;
    private double decInDegrees;
    private String userName;

    /**
     * The boxed arguments are unboxed into primitive fields, so a null RA or Dec throws
     * NullPointerException here.
     */
    public EquatorialCoordinateHandler(final Double raInHours,
                                       final Double decInDegrees,
                                       final String userName) {
        this.raInHours = raInHours;
        this.decInDegrees = decInDegrees;
        this.userName = userName;
    }

    public SelectionItem[] getFunction(final ResultDisplayItem item) {
        final ScalarItem[] operands_eq = new ScalarItem[2];
        final ScalarItem[] username = new ScalarItem[1];

        FunctionItem function = null;
        try {
            // RA is stored in hours and converted at 15 degrees per hour, so 2.5 h becomes 37.5
            // degrees before it is wrapped as a double literal.
            final double raInDegrees = (15 * this.raInHours);
            operands_eq[0] = new LiteralItem(Double.valueOf(raInDegrees), LiteralType.DOUBLE);
            operands_eq[1] = new LiteralItem(Double.valueOf(this.decInDegrees), LiteralType.DOUBLE);
            username[0] = new LiteralItem(this.userName, LiteralType.STRING);
            final String functionName =
                    EObservation.getInstance().HAS_ACCESS.getFunctionName();
            final IFunction iFunc =
                    EHSAModel.getInstance().OBSERVATION.getFunction(functionName);
            // The access function receives only the user name; the coordinate operands go to the
            // distance function built below.
            function = new FunctionItem(iFunc, username);
        } catch (final InvalidLiteralItemException e) {
            // A literal whose value does not match its declared type is rethrown as an unchecked
            // exception, so callers need no checked handling.
            throw new IllegalArgumentException("Data and data type passed do not match", e);
        }

        final FunctionItem distanceFunction =
                new FunctionItem(EHSAModel.getInstance().OBSERVATION.DISTANCE,
                        operands_eq);
        distanceFunction.setAlias(getAlias());

        return new SelectionItem[] {
                item.getItem(), function, distanceFunction
        };
    }

    /**
     * A new alias is created on each call, and its name labels the distance column in the result.
     */
    public AliasItem getAlias() {
        return new AliasItem("Distance");
    }

}
