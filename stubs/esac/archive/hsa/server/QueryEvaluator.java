// Stand-in for the archive server (HSA): a small working replacement written from its client's calls.
package esac.archive.hsa.server;

import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.modules.common.querybean.AliasItem;
import esac.archive.absi.modules.common.querybean.AttributeItem;
import esac.archive.absi.modules.common.querybean.Between;
import esac.archive.absi.modules.common.querybean.Comparison;
import esac.archive.absi.modules.common.querybean.Condition;
import esac.archive.absi.modules.common.querybean.EntityItem;
import esac.archive.absi.modules.common.querybean.FunctionItem;
import esac.archive.absi.modules.common.querybean.Inclusion;
import esac.archive.absi.modules.common.querybean.Like;
import esac.archive.absi.modules.common.querybean.LiteralItem;
import esac.archive.absi.modules.common.querybean.LogicalCondition;
import esac.archive.absi.modules.common.querybean.OrderBy;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.geometry.Angle;
import esac.archive.absi.modules.common.querybean.geometry.AngleUnit;
import esac.archive.absi.modules.common.querybean.geometry.Box;
import esac.archive.absi.modules.common.querybean.geometry.Circle;
import esac.archive.absi.modules.common.querybean.geometry.Coordinates2D;
import esac.archive.absi.modules.common.querybean.geometry.EquatorialCoordinates;
import esac.archive.absi.modules.common.querybean.geometry.GeometricalCondition;
import esac.archive.absi.modules.common.querybean.geometry.IShape;
import esac.archive.absi.modules.common.resultbean.PaginationRB;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.resultbean.ScalarTO;
import esac.archive.absi.modules.common.skycoords.SkyCoordinates;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Evaluates a QueryBean against the catalogue: filter tree, functions HAS_ACCESS and DISTANCE,
 * ORDER BY, paging. Rows are the observations, or the instruments when only INSTRUMENT attributes
 * are selected. Selecting only attributes gives their distinct values.
 */
final class QueryEvaluator {

    private static final Logger logger = Logger.getLogger(QueryEvaluator.class);

    private final Catalogue catalogue;

    QueryEvaluator(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    /** One row under evaluation: the values by "ENTITY.ATTRIBUTE" and its observation (or null). */
    private static final class Row {
        final Map<String, Object> values;
        final Catalogue.Observation observation;

        Row(Map<String, Object> values, Catalogue.Observation observation) {
            this.values = values;
            this.observation = observation;
        }
    }

    /**
     * Runs the query.
     *
     * @return the requested page of rows with a PaginationRB counting every matching row
     */
    ResultBean execute(QueryBean query) {
        List selection = query.getSelectionItems();
        boolean onlyAttributes = !selection.isEmpty();
        boolean onlyInstrument = !selection.isEmpty();
        for (Object item : selection) {
            onlyAttributes &= item instanceof AttributeItem;
            onlyInstrument &= item instanceof AttributeItem
                    && "INSTRUMENT".equals(((AttributeItem) item).getEntityName());
        }

        List<Row> rows = new ArrayList<Row>();
        for (Row row : source(onlyInstrument)) {
            if (matches(query.getSearchFilter(), row, query)) {
                rows.add(row);
            }
        }
        rows.sort(comparator(query));

        List<Object> results = new ArrayList<Object>();
        if (onlyAttributes) {
            Set<List<Object>> distinct = new LinkedHashSet<List<Object>>();
            for (Row row : rows) {
                List<Object> tuple = new ArrayList<Object>();
                for (Object item : selection) {
                    tuple.add(value(item, row, query));
                }
                distinct.add(tuple);
            }
            results.addAll(distinct);
        } else {
            results.addAll(rows);
        }

        int count = results.size();
        int page = 1;
        int pageSize = Math.max(1, count);
        PaginationQB pagination = query.getPaginationQB();
        if (pagination != null && pagination.getPageSize() != null && pagination.getPageSize() > 0) {
            pageSize = pagination.getPageSize();
            page = pagination.getPage() == null || pagination.getPage() < 1 ? 1 : pagination.getPage();
        }
        int from = Math.min(count, (page - 1) * pageSize);
        int to = Math.min(count, from + pageSize);

        ResultBean bean = new ResultBean();
        for (Object result : results.subList(from, to)) {
            if (onlyAttributes) {
                bean.addItem(tupleItem(selection, (List<?>) result));
            } else {
                bean.addItem(rowItem(selection, (Row) result, query));
            }
        }
        bean.setPaginationRB(new PaginationRB(pageSize, page, count));
        logger.debug("Query " + query + " -> " + count + " rows, page " + page);
        return bean;
    }

    /** The rows a query ranges over. */
    private List<Row> source(boolean instruments) {
        List<Row> rows = new ArrayList<Row>();
        if (instruments) {
            for (Map.Entry<Integer, String> e : catalogue.getInstruments().entrySet()) {
                Map<String, Object> v = new LinkedHashMap<String, Object>();
                v.put("INSTRUMENT.INSTRUMENT_OID", e.getKey());
                v.put("INSTRUMENT.INSTRUMENT_NAME", e.getValue());
                rows.add(new Row(v, null));
            }
        } else {
            for (Catalogue.Observation o : catalogue.getObservations()) {
                rows.add(new Row(o.values(), o));
            }
        }
        return rows;
    }

    /** A result row of selected attributes: a ScalarTO for one attribute, else a map row. */
    private ResultBeanItem tupleItem(List selection, List<?> tuple) {
        if (selection.size() == 1) {
            LiteralType type = ((AttributeItem) selection.get(0)).getLiteralType();
            return new ScalarTO(tuple.get(0), type == null ? null : type.name());
        }
        ResultBeanItem item = new ResultBeanItem();
        for (int i = 0; i < selection.size(); i++) {
            item.setAttribute(selection.get(i), tuple.get(i));
        }
        return item;
    }

    /**
     * A result row of a query selecting an entity: the ObservationTO itself when the entity is
     * all that is selected, else a map selection item → value with the entity first.
     */
    private ResultBeanItem rowItem(List selection, Row row, QueryBean query) {
        if (selection.size() == 1 && selection.get(0) instanceof EntityItem) {
            return observationTO(row.observation);
        }
        ResultBeanItem item = new ResultBeanItem();
        ObservationTO to = null;
        for (Object selected : selection) {
            Object value;
            if (selected instanceof EntityItem) {
                to = observationTO(row.observation);
                value = to;
            } else {
                value = value(selected, row, query);
            }
            item.setAttribute(selected, value);
        }
        if (to != null) {
            for (Object selected : selection) {
                if (selected instanceof FunctionItem) {
                    String name = ((FunctionItem) selected).getFunction().getFunctionName();
                    Object value = item.getAttribute(selected);
                    if ("HAS_ACCESS".equals(name)) {
                        to.setHasAccess(String.valueOf(value));
                    } else if ("DISTANCE".equals(name)) {
                        to.setDistance(String.valueOf(value));
                    }
                }
            }
        }
        return item;
    }

    /** The transfer object of an observation. */
    ObservationTO observationTO(Catalogue.Observation o) {
        if (o == null) {
            throw new IllegalArgumentException("Only OBSERVATION rows can be selected as an entity");
        }
        ObservationTO to = new ObservationTO();
        to.setObservationOid(o.oid);
        to.setObservationId(o.observationId);
        to.setTargetName(o.targetName);
        to.setInstrumentName(o.instrument);
        to.setObservingModeName(o.observingMode);
        to.setRa(o.ra);
        to.setDec(o.dec);
        to.setPa(o.pa);
        to.setStartTime(o.start);
        to.setEndTime(o.end);
        to.setDuration(o.durationMs);
        to.setOdNumber(o.odNumber());
        to.setPropEnd(o.propEnd);
        to.setObserver(o.observer);
        to.setProposalId(o.proposalId);
        to.setAor(o.aor);
        to.setSpgId(o.spgId);
        to.setObsState(o.obsState());
        to.setStatus(o.status);
        to.setUrnVersion(o.urnVersion);
        to.setIsActiveVersion(Boolean.TRUE);
        to.setQualityReportLocation(catalogue.getReport(o.oid) == null ? "" : "qcreport/" + o.observationId);
        if (o.postcards > 0) {
            to.setIconImage(ServerFiles.blankPng(64, 48));
        }
        return to;
    }

    /** Whether a row satisfies a condition (null = no condition). */
    private boolean matches(Condition condition, Row row, QueryBean query) {
        if (condition == null) {
            return true;
        }
        if (condition instanceof LogicalCondition) {
            LogicalCondition logical = (LogicalCondition) condition;
            for (Condition operand : logical.getOperands()) {
                boolean m = matches(operand, row, query);
                if (logical.isAnd() && !m) {
                    return false;
                }
                if (!logical.isAnd() && m) {
                    return true;
                }
            }
            return logical.isAnd();
        }
        if (condition instanceof Comparison) {
            Comparison c = (Comparison) condition;
            Object left = value(c.getLeftOperand(), row, query);
            Object right = literal(c.getRightOperand());
            return left != null && right != null && c.getComparisonType().matches(compare(left, right));
        }
        if (condition instanceof Between) {
            Between b = (Between) condition;
            Object v = value(b.getItem(), row, query);
            return v != null && compare(v, literal(b.getLowerBound())) >= 0
                    && compare(v, literal(b.getUpperBound())) <= 0;
        }
        if (condition instanceof Like) {
            Like like = (Like) condition;
            return like.matches(value(like.getItem(), row, query));
        }
        if (condition instanceof Inclusion) {
            Inclusion in = (Inclusion) condition;
            Object v = value(in.getItem(), row, query);
            for (LiteralItem candidate : in.getValues()) {
                if (v != null && literal(candidate) != null && compare(v, literal(candidate)) == 0) {
                    return true;
                }
            }
            return false;
        }
        if (condition instanceof GeometricalCondition) {
            return overlaps(((GeometricalCondition) condition).getLeftOperand(), row);
        }
        throw new IllegalArgumentException("Unsupported condition " + condition.getClass().getName());
    }

    /** Whether the row's position lies in the shape. */
    private boolean overlaps(IShape shape, Row row) {
        if (row.observation == null) {
            return false;
        }
        double ra = row.observation.ra;
        double dec = row.observation.dec;
        if (shape instanceof Circle) {
            Circle circle = (Circle) shape;
            if (circle.getCentre() == null) {
                logger.warn("Circle without centre: no positional constraint");
                return true;
            }
            Coordinates2D centre = equatorial(circle.getCentre());
            double radius = circle.getRadii().getValue(AngleUnit.DEGREES);
            return Math.toDegrees(distance(ra, dec, centre.getLongitude(), centre.getLatitude())) <= radius;
        }
        if (shape instanceof Box) {
            Box box = (Box) shape;
            Coordinates2D sw = equatorial(box.getSouthWest());
            Coordinates2D ne = equatorial(box.getNorthEast());
            double decMin = Math.min(sw.getLatitude(), ne.getLatitude());
            double decMax = Math.max(sw.getLatitude(), ne.getLatitude());
            if (dec < decMin || dec > decMax) {
                return false;
            }
            double west = sw.getLongitude();
            double east = ne.getLongitude();
            return west <= east ? (ra >= west && ra <= east) : (ra >= west || ra <= east);
        }
        throw new IllegalArgumentException("Unsupported shape " + shape);
    }

    /**
     * Only equatorial coordinates (RA/Dec in degrees via getLongitude/getLatitude) are understood;
     * B1950 ones are precessed to J2000, the epoch of the catalogue.
     */
    private static Coordinates2D equatorial(Coordinates2D c) {
        if (!(c instanceof EquatorialCoordinates)) {
            throw new IllegalArgumentException("Only equatorial coordinates are supported: " + c);
        }
        if (((EquatorialCoordinates) c).getEpoch() != EquatorialCoordinates.EPOCH_B1950) {
            return c;
        }
        SkyCoordinates j2000 = new esac.archive.absi.modules.common.skycoords.EquatorialCoordinates(
                c.getLongitude() / 15.0, c.getLatitude(), EquatorialCoordinates.EPOCH_B1950).toEquatorial();
        return new EquatorialCoordinates(new Angle(j2000.getLongitude(), AngleUnit.HOURS),
                new Angle(j2000.getLatitude(), AngleUnit.DEGREES));
    }

    /** The value of a selection item / operand for a row. */
    private Object value(Object item, Row row, QueryBean query) {
        if (item instanceof AttributeItem) {
            return row.values.get(((AttributeItem) item).getCompleteName());
        }
        if (item instanceof LiteralItem) {
            return literal((LiteralItem) item);
        }
        if (item instanceof FunctionItem) {
            return function((FunctionItem) item, row, query);
        }
        if (item instanceof AliasItem) {
            for (Object selected : query.getSelectionItems()) {
                if (selected instanceof FunctionItem && item.equals(((FunctionItem) selected).getAlias())) {
                    return function((FunctionItem) selected, row, query);
                }
            }
            throw new IllegalArgumentException("Unknown alias " + item);
        }
        if (item instanceof EntityItem) {
            return row.observation == null ? null : row.observation.oid;
        }
        throw new IllegalArgumentException("Unsupported item " + item);
    }

    /** HAS_ACCESS(userName) → "true"/"false"; DISTANCE(raDeg, decDeg) → radians. */
    private Object function(FunctionItem f, Row row, QueryBean query) {
        String name = f.getFunction().getFunctionName();
        List operands = f.getOperands();
        if (row.observation == null) {
            return null;
        }
        if ("HAS_ACCESS".equals(name)) {
            Object user = value(operands.get(0), row, query);
            return String.valueOf(row.observation.hasAccess(user == null ? null : user.toString()));
        }
        if ("DISTANCE".equals(name)) {
            double ra = toDouble(value(operands.get(0), row, query));
            double dec = toDouble(value(operands.get(1), row, query));
            return distance(row.observation.ra, row.observation.dec, ra, dec);
        }
        throw new IllegalArgumentException("Unknown function " + name);
    }

    /** The ORDER BY of the query (nulls last), then catalogue order. */
    private Comparator<Row> comparator(final QueryBean query) {
        Comparator<Row> result = (a, b) -> 0;
        for (Object o : query.getOrderByList()) {
            final OrderBy orderBy = (OrderBy) o;
            Comparator<Row> term = (a, b) -> {
                Object va = value(orderBy.getItem(), a, query);
                Object vb = value(orderBy.getItem(), b, query);
                if (va == null || vb == null) {
                    return va == null ? (vb == null ? 0 : 1) : -1;
                }
                int c = compare(va, vb);
                return orderBy.isAscending() ? c : -c;
            };
            result = result.thenComparing(term);
        }
        return result;
    }

    /** Angular distance between two positions given in degrees, in radians. */
    static double distance(double ra1, double dec1, double ra2, double dec2) {
        double d1 = Math.toRadians(dec1);
        double d2 = Math.toRadians(dec2);
        double sinDec = Math.sin((d2 - d1) / 2);
        double sinRa = Math.sin(Math.toRadians(ra2 - ra1) / 2);
        double h = sinDec * sinDec + Math.cos(d1) * Math.cos(d2) * sinRa * sinRa;
        return 2 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    private static Object literal(LiteralItem item) {
        return item == null ? null : item.getLiteral();
    }

    /**
     * Compares a value with another of possibly different type: numbers numerically (numeric text
     * too), dates by time (date text parsed), anything else as text ignoring case.
     */
    static int compare(Object a, Object b) {
        if (a instanceof Date || b instanceof Date) {
            Date da = toDate(a);
            Date db = toDate(b);
            if (da != null && db != null) {
                return Long.compare(da.getTime(), db.getTime());
            }
        }
        Double na = number(a);
        Double nb = number(b);
        if (na != null && nb != null) {
            return Double.compare(na, nb);
        }
        return a.toString().compareToIgnoreCase(b.toString());
    }

    private static Date toDate(Object o) {
        if (o instanceof Date) {
            return (Date) o;
        }
        if (o instanceof Number) {
            return new Date(((Number) o).longValue());
        }
        try {
            return (Date) LiteralType.DATE.parse(o.toString());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Double number(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            return Double.valueOf(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double toDouble(Object o) {
        Double d = o == null ? null : number(o);
        if (d == null) {
            throw new IllegalArgumentException("Not a number: " + o);
        }
        return d;
    }
}
