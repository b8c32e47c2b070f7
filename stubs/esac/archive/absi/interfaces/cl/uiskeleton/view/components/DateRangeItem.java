// Stand-in for the archive framework's uiskeleton.view.components: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.view.components;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Two text fields for a begin and an end date. Every edit is parsed at once and the observers
 * are told; {@link #getErrorMsg()} then says what is wrong, if anything.
 */
public class DateRangeItem extends JPanel implements Observable {

    private static final long serialVersionUID = 1L;

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private final List<Observer> observers = new ArrayList<Observer>();

    /** Whether both dates must be given. */
    private final boolean required;

    /** Whether a time of day may follow the date. */
    private final boolean withTime;

    private final JTextField beginField = new JTextField(14);

    private final JTextField endField = new JTextField(14);

    private Date beginDate;

    private Date endDate;

    private String errorMsg = "";

    /** True while {@link #setDates(Date, Date)} fills the fields (one notification at the end). */
    private boolean settingDates;

    /**
     * Builds the panel and attaches the observer.
     *
     * @param observer told on every change of the dates
     * @param required true when both dates must be filled in
     * @param withTime true to accept "yyyy-MM-dd HH:mm:ss" besides "yyyy-MM-dd"
     * @param title    title of the panel border
     */
    public DateRangeItem(Observer observer, boolean required, boolean withTime, String title) {
        super(new FormLayout("right:pref, 4dlu, pref, 10dlu, right:pref, 4dlu, pref", "pref, 2dlu, pref"));
        this.required = required;
        this.withTime = withTime;
        setBorder(ViewUtils.createThinPanelBorder(getFont(), title));
        String format = withTime ? DATE_TIME_PATTERN : DATE_PATTERN;
        beginField.setToolTipText(format);
        endField.setToolTipText(format);
        CellConstraints cc = new CellConstraints();
        add(new JLabel("Begin"), cc.xy(1, 1));
        add(beginField, cc.xy(3, 1));
        add(new JLabel("End"), cc.xy(5, 1));
        add(endField, cc.xy(7, 1));
        add(new JLabel("(" + format + ")"), cc.xyw(3, 3, 5));
        DocumentListener listener = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                datesChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                datesChanged();
            }

            public void changedUpdate(DocumentEvent e) {
                datesChanged();
            }
        };
        beginField.getDocument().addDocumentListener(listener);
        endField.getDocument().addDocumentListener(listener);
        attach(observer);
    }

    /**
     * Parses both fields, works out the error text and notifies the observers.
     */
    private void datesChanged() {
        if (settingDates) {
            return;
        }
        errorMsg = "";
        beginDate = null;
        endDate = null;
        try {
            beginDate = parse(beginField.getText());
        } catch (ParseException e) {
            errorMsg = "Begin date is not a valid date";
        }
        try {
            endDate = parse(endField.getText());
        } catch (ParseException e) {
            if (errorMsg.length() == 0) {
                errorMsg = "End date is not a valid date";
            }
        }
        if (errorMsg.length() == 0) {
            if (required && (beginDate == null || endDate == null)) {
                errorMsg = "Begin and end dates are required";
            } else if (beginDate != null && endDate != null && beginDate.after(endDate)) {
                errorMsg = "Begin date is after end date";
            }
        }
        doNotify();
    }

    /**
     * @return the date typed in text, or null when it is blank
     */
    private Date parse(String text) throws ParseException {
        String trimmed = text.trim();
        if (trimmed.length() == 0) {
            return null;
        }
        if (withTime && trimmed.indexOf(' ') > 0) {
            return strict(DATE_TIME_PATTERN).parse(trimmed);
        }
        return strict(DATE_PATTERN).parse(trimmed);
    }

    /**
     * @return a non-lenient format for the pattern
     */
    private static SimpleDateFormat strict(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format;
    }

    /**
     * Shows the given dates (null clears a field) and notifies the observers.
     *
     * @param begin the begin date, may be null
     * @param end   the end date, may be null
     */
    public void setDates(Date begin, Date end) {
        String pattern = withTime ? DATE_TIME_PATTERN : DATE_PATTERN;
        settingDates = true;
        beginField.setText(begin == null ? "" : new SimpleDateFormat(pattern).format(begin));
        endField.setText(end == null ? "" : new SimpleDateFormat(pattern).format(end));
        settingDates = false;
        datesChanged();
    }

    /**
     * @return the begin date, null when blank or invalid
     */
    public Date getBeginDate() {
        return beginDate;
    }

    /**
     * @return the end date, null when blank or invalid
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * @return what is wrong with the dates, "" when they are valid
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    /** {@inheritDoc} */
    public void attach(Observer observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /** {@inheritDoc} */
    public void detach(Observer observer) {
        observers.remove(observer);
    }

    /** {@inheritDoc} */
    public void doNotify() {
        for (Observer observer : new ArrayList<Observer>(observers)) {
            observer.update(this);
        }
    }
}
