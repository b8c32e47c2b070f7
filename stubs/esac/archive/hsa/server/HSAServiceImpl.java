// Stand-in for the archive server (HSA): a small working replacement written from its client's calls.
package esac.archive.hsa.server;

import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.InvalidPasswordException;
import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.geometry.Angle;
import esac.archive.absi.modules.common.querybean.geometry.AngleUnit;
import esac.archive.absi.modules.common.querybean.geometry.EquatorialCoordinates;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.hsa.cl.remoting.client.IHSAService;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;
import esac.archive.hsa.common.model.transferobjects.controls.OnDemandResultTO;
import esac.archive.hsa.common.model.transferobjects.controls.QControlReportTO;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * The stand-in server's implementation of {@link IHSAService}: every answer is computed from the
 * {@link Catalogue}. A caller counts as the user it names only when the password matches;
 * otherwise it is the guest, who sees public data only.
 */
final class HSAServiceImpl implements IHSAService {

    private static final Logger logger = Logger.getLogger(HSAServiceImpl.class);

    private static final String OID_KEY = "OBSERVATION.OBSERVATION_OID";
    private static final String OBSERVATION_ID_KEY = "OBSERVATION.OBSERVATION_ID";
    private static final String POSTCARD_KEY = "observation";
    private static final String LEVEL_KEY = "PRODUCT_LEVEL";
    private static final String PROFILE_KEY = "ON_DEMAND_RESULT.PROFILE";

    private final Catalogue catalogue;
    private final ServerFiles files;
    private final QueryEvaluator evaluator;
    private final Path directory;

    /**
     * @param catalogue the data
     * @param files the served files
     * @param directory where the logs are appended
     */
    HSAServiceImpl(Catalogue catalogue, ServerFiles files, Path directory) {
        this.catalogue = catalogue;
        this.files = files;
        this.evaluator = new QueryEvaluator(catalogue);
        this.directory = directory;
    }

    /** {@inheritDoc} */
    @Override
    public UserTO doLogin(UserTO user) throws InvalidPasswordException, UnknownUserException {
        Catalogue.User known = catalogue.getUser(user == null ? null : user.getUserName());
        if (known == null) {
            throw new UnknownUserException("Unknown user " + (user == null ? null : user.getUserName()));
        }
        if (!known.password.equals(user.getPassword() == null ? "" : user.getPassword())) {
            throw new InvalidPasswordException("Wrong password for user " + known.name);
        }
        UserTO result = new UserTO(known.name, known.password);
        result.setEmail(known.email);
        logger.info("User " + known.name + " logged in");
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public EquatorialCoordinates doResolveTarget(String targetName, String service) {
        String wanted = normalise(targetName);
        for (Catalogue.Target target : catalogue.getTargets()) {
            if (!knownBy(target, service)) {
                continue;
            }
            for (String name : target.names) {
                if (normalise(name).equals(wanted)) {
                    return new EquatorialCoordinates(new Angle(target.raHours, AngleUnit.HOURS),
                            new Angle(target.decDegrees, AngleUnit.DEGREES), EquatorialCoordinates.EPOCH_J2000);
                }
            }
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public ResultBean doExecuteTwoStepsQuery(QueryBean query, IEntity filterEntity, UserTO user) {
        return evaluator.execute(query);
    }

    /** {@inheritDoc} */
    @Override
    public ResultBean doExecuteQuery(QueryBean query, UserTO user) {
        return evaluator.execute(query);
    }

    /** {@inheritDoc} */
    @Override
    public void doInsertAccessLog(UserTO user) throws RemoteServiceException {
        appendLog("access.log", user);
    }

    /** {@inheritDoc} */
    @Override
    public void doInsertQueryLog(UserTO user) throws RemoteServiceException {
        appendLog("query.log", user);
    }

    /** {@inheritDoc} */
    @Override
    public String doRetrieveData(RetrievalBean bean, UserTO user) throws RemoteServiceException {
        try {
            return retrieve(bean, user);
        } catch (AuthorizationException e) {
            throw new RemoteServiceException(e.getMessage(), e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public RetrievalResultbean doRetrieveData(RetrievalBean bean, UserTO user, boolean async)
            throws RemoteServiceException, AuthorizationException {
        return new RetrievalResultbean(retrieve(bean, user));
    }

    /** {@inheritDoc} */
    @Override
    public void doDeleteRetrieval(RetrievalResultbean result) throws RemoteServiceException {
        try {
            if (result == null || result.getDataLocation() == null
                    || !files.deleteArchive(result.getDataLocation().toString())) {
                throw new RemoteServiceException("No such retrieval: " + result);
            }
        } catch (IOException e) {
            throw new RemoteServiceException(e.getMessage(), e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public String doSendToExternalApplication(String observationOid, UserTO user, String productLevel)
            throws RemoteServiceException {
        Catalogue.Observation o = observation(parseOid(observationOid));
        if (!o.hasAccess(userName(user))) {
            throw new RemoteServiceException(new AuthorizationException(
                    "User " + userName(user) + " may not access observation " + o.observationId));
        }
        String level = productLevel == null || productLevel.isEmpty() ? "All" : productLevel;
        if (!"All".equals(level) && !o.levels.contains(level)) {
            throw new RemoteServiceException("Observation " + o.observationId + " has no " + level + " products");
        }
        return files.votableUrl(o, level);
    }

    /** {@inheritDoc} */
    @Override
    public String doShoppingBasketCheckOut(RetrievalBean bean, UserTO user) throws RemoteServiceException {
        Map<Catalogue.Observation, List<String>> products = checkedProducts(bean, user);
        String id = catalogue.nextRequestId();
        StringBuilder line = new StringBuilder("checkout " + id + " " + userName(user) + " " + bean.getFormat());
        for (Map.Entry<Catalogue.Observation, List<String>> e : products.entrySet()) {
            line.append(' ').append(e.getKey().observationId).append(e.getValue());
        }
        appendLine("requests.log", line.toString());
        return id;
    }

    /** {@inheritDoc} */
    @Override
    public String doOnDemandReprocessing(RetrievalBean bean, UserTO user) throws RemoteServiceException {
        Map<Catalogue.Observation, List<String>> products = checkedProducts(bean, user);
        String id = catalogue.nextRequestId();
        Timestamp now = new Timestamp(System.currentTimeMillis());
        for (Object element : bean.getRetrievalElementSet()) {
            Hashtable table = ((RetrievalElement) element).getHashtable();
            Object profile = table.get(PROFILE_KEY);
            catalogue.addOnDemandRequest(new Catalogue.OnDemandRequest(id, userName(user),
                    observation(table).oid, profile == null ? "systematic" : profile.toString(), "Working", now, null));
        }
        appendLine("requests.log", "on-demand " + id + " " + userName(user) + " " + products.keySet().size()
                + " observation(s)");
        return id;
    }

    /** {@inheritDoc} */
    @Override
    public String getHasAccessForObservation(RetrievalElement element, UserTO user) throws RemoteServiceException {
        return observation(element.getHashtable()).hasAccess(userName(user)) ? "1" : "2";
    }

    /** {@inheritDoc} */
    @Override
    public List doGetODRequestsByUserName(UserTO user) {
        List<OnDemandResultTO> list = new ArrayList<OnDemandResultTO>();
        for (Catalogue.OnDemandRequest r : catalogue.getOnDemandRequests(userName(user))) {
            Catalogue.Observation o = catalogue.getObservation(r.oid);
            OnDemandResultTO to = new OnDemandResultTO();
            to.setRequestId(r.requestId);
            to.setObservationOid(r.oid);
            to.setObservationId(o == null ? null : Long.valueOf(o.observationId));
            to.setInstrument(o == null ? null : o.instrument);
            to.setStartTime(r.start);
            to.setEndTime(r.end);
            to.setProfile(r.profile);
            to.setStatusValues(r.status);
            to.setFtpPath("Finished".equals(r.status) ? "ondemand/" + r.userName + "/" + r.requestId + "/" : null);
            list.add(to);
        }
        return list;
    }

    /** {@inheritDoc} */
    @Override
    public QControlReportTO doGetObservationsQualityReport(ObservationTO observation, UserTO user) {
        Catalogue.Observation o = null;
        if (observation != null && observation.getObservationOid() != null) {
            o = catalogue.getObservation(observation.getObservationOid());
        } else if (observation != null && observation.getObservationId() != null) {
            o = catalogue.getObservationById(observation.getObservationId());
        }
        Catalogue.Report report = o == null ? null : catalogue.getReport(o.oid);
        if (report == null) {
            return null;
        }
        QControlReportTO to = new QControlReportTO();
        to.setObservationId(o.observationId);
        to.setInstrument(o.instrument);
        to.setLevel(report.level);
        to.setCreator(report.creator);
        to.setState(report.state);
        to.setAction(report.action);
        to.setComments(report.comments);
        to.setFlagsAndValues(new LinkedHashMap<String, String>(report.flags));
        return to;
    }

    /** {@inheritDoc} */
    @Override
    public List<String> doRetrievePostcards(RetrievalBean bean, UserTO user)
            throws RemoteServiceException, AuthorizationException {
        List<String> urls = new ArrayList<String>();
        for (Object element : bean.getRetrievalElementSet()) {
            Catalogue.Observation o = observation(((RetrievalElement) element).getHashtable());
            // An observation the user may not access is answered as one without postcards.
            for (int n = 1; o.hasAccess(userName(user)) && n <= o.postcards; n++) {
                urls.add(files.postcardUrl(o, n));
            }
        }
        return urls;
    }

    /** Builds the archive of a retrieval and returns its URL. */
    private String retrieve(RetrievalBean bean, UserTO user) throws RemoteServiceException, AuthorizationException {
        Map<Catalogue.Observation, List<String>> products = products(bean, user);
        boolean anyProprietary = false;
        for (Catalogue.Observation o : products.keySet()) {
            anyProprietary |= o.isProprietary();
        }
        try {
            return files.createArchive(products, bean.getFormat(), anyProprietary ? userName(user) : null);
        } catch (IOException e) {
            throw new RemoteServiceException(e.getMessage(), e);
        }
    }

    /**
     * The observations of a retrieval bean with their requested product levels ("All" = every
     * level the observation has).
     */
    private Map<Catalogue.Observation, List<String>> products(RetrievalBean bean, UserTO user)
            throws RemoteServiceException, AuthorizationException {
        if (bean == null || bean.getRetrievalElementSet().isEmpty()) {
            throw new RemoteServiceException("Empty request");
        }
        String name = userName(user);
        Map<Catalogue.Observation, List<String>> products = new LinkedHashMap<Catalogue.Observation, List<String>>();
        for (Object element : bean.getRetrievalElementSet()) {
            Hashtable table = ((RetrievalElement) element).getHashtable();
            Catalogue.Observation o = observation(table);
            if (!o.hasAccess(name)) {
                throw new AuthorizationException("User " + name + " may not access observation " + o.observationId);
            }
            List<String> levels = products.containsKey(o) ? products.get(o) : new ArrayList<String>();
            Object requested = table.get(LEVEL_KEY);
            Collection<?> wanted = requested instanceof Collection ? (Collection<?>) requested
                    : Collections.singletonList(requested == null ? "All" : requested);
            for (Object level : wanted) {
                for (String available : o.levels) {
                    if (("All".equals(level) || available.equals(level)) && !levels.contains(available)) {
                        levels.add(available);
                    }
                }
            }
            products.put(o, levels);
        }
        return products;
    }

    /** As {@link #products}, reporting a missing access right as RemoteServiceException. */
    private Map<Catalogue.Observation, List<String>> checkedProducts(RetrievalBean bean, UserTO user)
            throws RemoteServiceException {
        try {
            return products(bean, user);
        } catch (AuthorizationException e) {
            throw new RemoteServiceException(e.getMessage(), e);
        }
    }

    /** The observation an element names by OID (Integer or text) or by observation id. */
    private Catalogue.Observation observation(Hashtable table) throws RemoteServiceException {
        Object oid = table.get(OID_KEY);
        if (oid == null) {
            oid = table.get(POSTCARD_KEY);
        }
        if (oid != null) {
            return observation(parseOid(oid.toString()));
        }
        Object observationId = table.get(OBSERVATION_ID_KEY);
        Catalogue.Observation o = observationId == null ? null : catalogue.getObservationById(observationId.toString());
        if (o == null) {
            throw new RemoteServiceException("Request names no known observation: " + table);
        }
        return o;
    }

    private Catalogue.Observation observation(int oid) throws RemoteServiceException {
        Catalogue.Observation o = catalogue.getObservation(oid);
        if (o == null) {
            throw new RemoteServiceException("Unknown observation OID " + oid);
        }
        return o;
    }

    private static int parseOid(String text) throws RemoteServiceException {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            throw new RemoteServiceException("Not an observation OID: " + text);
        }
    }

    /** The user a caller counts as: the named user when the password matches, else the guest. */
    private String userName(UserTO user) {
        Catalogue.User known = catalogue.getUser(user == null ? null : user.getUserName());
        String password = user == null || user.getPassword() == null ? "" : user.getPassword();
        return known != null && known.password.equals(password) ? known.name : Catalogue.GUEST;
    }

    private static boolean knownBy(Catalogue.Target target, String service) {
        if (service == null || service.isEmpty()) {
            return true;
        }
        for (char c : service.toUpperCase(Locale.ROOT).toCharArray()) {
            if (target.services.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Name comparison key: upper case without blanks. */
    private static String normalise(String name) {
        return name == null ? "" : name.replaceAll("\\s+", "").toUpperCase(Locale.ROOT);
    }

    private void appendLog(String log, UserTO user) throws RemoteServiceException {
        if (user == null) {
            throw new RemoteServiceException("No user to log");
        }
        appendLine(log, user.getUserName() + "\t" + user.getOrigin() + "\t" + user.getEnvironment() + "\t"
                + user.getInternetSite() + "\t" + user.getDnsName());
    }

    /** Appends a time-stamped line to a log file of the server's directory. */
    private synchronized void appendLine(String log, String text) throws RemoteServiceException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try (Writer out = Files.newBufferedWriter(directory.resolve(log), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
            out.write(format.format(new Date()) + "\t" + text + System.lineSeparator());
        } catch (IOException e) {
            throw new RemoteServiceException(e.getMessage(), e);
        }
    }
}
