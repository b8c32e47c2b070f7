// Stand-in for the archive framework's uiskeleton.view.components: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.view.components;

import esac.archive.absi.modules.common.resultbean.PaginationRB;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Paging bar of a result list: first / previous / next / last page, rows per page and the number
 * of items, optionally preceded by extra buttons. When the user changes page or page size the
 * bar holds a new {@link PaginationRB} and notifies its observers; {@link #getPagination()}
 * returns it.
 */
public class PaginationItem extends JPanel implements Observable {

    private static final long serialVersionUID = 1L;

    /** Page sizes offered (the current one is added when missing). */
    private static final Integer[] PAGE_SIZES = {10, 25, 50, 100, 200, 500};

    private final List<Observer> observers = new ArrayList<Observer>();

    private final JButton firstButton = new JButton("|<");

    private final JButton previousButton = new JButton("<");

    private final JButton nextButton = new JButton(">");

    private final JButton lastButton = new JButton(">|");

    private final JLabel pageLabel = new JLabel();

    private final JComboBox pageSizeCombo = new JComboBox();

    private final JLabel itemsLabel = new JLabel();

    /** Extra components shown before the paging controls. */
    private final List<JComponent> icons = new ArrayList<JComponent>();

    /** The pagination shown; null when there is none. */
    private PaginationRB pagination;

    /** True while the controls are disabled by {@link #freeze()}. */
    private boolean frozen;

    /** True while the combo is filled by code (its events are then ignored). */
    private boolean updating;

    /**
     * @param observer told when the user changes page or page size
     */
    public PaginationItem(Observer observer) {
        this(null, observer, null);
    }

    /**
     * @param pagination the pagination to show, may be null
     * @param observer   told when the user changes page or page size
     * @param icons      extra components shown first, may be null
     */
    public PaginationItem(PaginationRB pagination, Observer observer, List<JComponent> icons) {
        super(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        setOpaque(false);
        if (icons != null) {
            for (JComponent icon : icons) {
                this.icons.add(icon);
                add(icon);
            }
            add(new JSeparator(SwingConstants.VERTICAL));
        }
        firstButton.setToolTipText("First page");
        previousButton.setToolTipText("Previous page");
        nextButton.setToolTipText("Next page");
        lastButton.setToolTipText("Last page");
        pageSizeCombo.setToolTipText("Rows per page");
        firstButton.addActionListener(pageListener(0));
        previousButton.addActionListener(pageListener(1));
        nextButton.addActionListener(pageListener(2));
        lastButton.addActionListener(pageListener(3));
        pageSizeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pageSizeChanged();
            }
        });
        add(firstButton);
        add(previousButton);
        add(pageLabel);
        add(nextButton);
        add(lastButton);
        add(new JLabel("Rows per page:"));
        add(pageSizeCombo);
        add(itemsLabel);
        attach(observer);
        updatePagination(pagination);
    }

    /**
     * @param move 0 first, 1 previous, 2 next, 3 last
     * @return a listener moving to that page
     */
    private ActionListener pageListener(final int move) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int page = currentPage();
                int last = lastPage();
                int newPage = (move == 0) ? 1 : (move == 1) ? page - 1 : (move == 2) ? page + 1 : last;
                newPage = Math.max(1, Math.min(last, newPage));
                if (newPage != page) {
                    changePagination(new PaginationRB(pageSize(), newPage, pagination.getCountItems()));
                }
            }
        };
    }

    /**
     * A new page size starts again at page 1.
     */
    private void pageSizeChanged() {
        if (updating || pagination == null) {
            return;
        }
        Integer size = (Integer) pageSizeCombo.getSelectedItem();
        if (size != null && size.intValue() != pageSize()) {
            changePagination(new PaginationRB(size, 1, pagination.getCountItems()));
        }
    }

    /**
     * Holds and shows the user's new pagination, then notifies the observers.
     */
    private void changePagination(PaginationRB newPagination) {
        updatePagination(newPagination);
        doNotify();
    }

    /**
     * Shows a pagination (e.g. the one of new results) without notifying anybody.
     *
     * @param newPagination the pagination, null to show none
     */
    public void updatePagination(PaginationRB newPagination) {
        this.pagination = newPagination;
        updating = true;
        pageSizeCombo.removeAllItems();
        if (pagination != null) {
            boolean listed = false;
            for (Integer size : PAGE_SIZES) {
                if (size.intValue() == pageSize()) {
                    listed = true;
                } else if (!listed && size.intValue() > pageSize()) {
                    pageSizeCombo.addItem(Integer.valueOf(pageSize()));
                    listed = true;
                }
                pageSizeCombo.addItem(size);
            }
            if (!listed) {
                pageSizeCombo.addItem(Integer.valueOf(pageSize()));
            }
            pageSizeCombo.setSelectedItem(Integer.valueOf(pageSize()));
            pageLabel.setText("Page " + currentPage() + " of " + lastPage());
            itemsLabel.setText("(" + count() + " items)");
        } else {
            pageLabel.setText("");
            itemsLabel.setText("(no items)");
        }
        updating = false;
        updateEnabled();
    }

    /**
     * @return the pagination shown (the user's choice after a notification), may be null
     */
    public PaginationRB getPagination() {
        return pagination;
    }

    /**
     * Disables every control while a task runs.
     */
    public void freeze() {
        frozen = true;
        updateEnabled();
    }

    /**
     * Enables the controls again after {@link #freeze()}.
     */
    public void unFreeze() {
        frozen = false;
        updateEnabled();
    }

    /**
     * Enables the controls that make sense for the current page.
     */
    private void updateEnabled() {
        boolean active = !frozen && pagination != null;
        int page = currentPage();
        firstButton.setEnabled(active && page > 1);
        previousButton.setEnabled(active && page > 1);
        nextButton.setEnabled(active && page < lastPage());
        lastButton.setEnabled(active && page < lastPage());
        pageSizeCombo.setEnabled(active);
        for (Component icon : icons) {
            icon.setEnabled(!frozen);
        }
    }

    private int pageSize() {
        Integer size = pagination.getPageSize();
        return (size == null || size.intValue() < 1) ? 1 : size.intValue();
    }

    private int currentPage() {
        Integer page = (pagination == null) ? null : pagination.getPage();
        return (page == null) ? 1 : page.intValue();
    }

    private int count() {
        Integer count = pagination.getCountItems();
        return (count == null) ? 0 : count.intValue();
    }

    /**
     * @return the number of pages, at least 1
     */
    private int lastPage() {
        if (pagination == null) {
            return 1;
        }
        return Math.max(1, (count() + pageSize() - 1) / pageSize());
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
