package esac.archive.hsa.cl.ui.view.panel.details;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;
import esac.archive.hsa.common.model.transferobjects.ObservationTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

/**
 *
 * Abstract class for creating each type of details for showing.
 *
 *  Should to be a JPanel with a function to create its content.
 *
 */
public abstract class AbstractDetailsView extends JPanel {

  private static final long serialVersionUID = -7758986662469330094L;

  /**
   *  Class defining an Item to show in the view. Store a tuple
   *   < attribute, value>
   */
  protected class ItemDetailsModel {
    String attribute;

    String value;

    String toolTip;

    /**
     *  Constructor without tooltip
     * @param attribute
     * @param value
     */
    public ItemDetailsModel(final String attribute, final String value) {
      setAttribute(attribute);
      setValue(value);
      setToolTip(null);
    }
    /**
     * Constructor with tooltip
     * @param attribute
     * @param value
     * @param tooltip
     */
    public ItemDetailsModel(final String attribute, final String value, final String tooltip) {
      setAttribute(attribute);
      setValue(value);
      setToolTip(tooltip);
    }

    public String getAttribute() {
      return attribute;
    }

    public void setAttribute(final String attribute) {
      this.attribute = attribute;
    }

    public String getValue() {
      return value;
    }

    public void setValue(final String value) {
      this.value = value;
    }

    public String getToolTip() {
      return toolTip;
    }

    public void setToolTip(final String toolTip) {
      this.toolTip = toolTip;
    }

  }

  /**
   * The current state we want to show.
   */
  private ResultBeanItem itemToShow;

  /**
   * The constraints used for placing the components.
   */
  protected final static CellConstraints cc = new CellConstraints();

  /**
   * The item is stored before the panel is built because initViewComponent calls the subclass's
   * getItemDetails, which may read it. Subclass field initializers have not run yet at this point.
   */
  public AbstractDetailsView(final UIHsa mainObject, final ResultBeanItem item) {
    setItemToShow(item);
    initViewComponent();
  }

  public void initViewComponent() {
    // Starts with one growing column and no rows. DefaultFormBuilder adds a row for each append,
    // so getRowCount is the index the next appended panel will get.
    final FormLayout layout = new FormLayout("pref:grow", "");
    final DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
    this.setBorder(ViewUtils.createPanelBorder(getDetailsTitle()));

    // Add common details
    addCommonDetails(builder, builder.getRowCount());

    // Add parameters info
    final List data = getItemDetails();
    // Each panel receives its own row index. This is the value handed to
    // ViewUtils.getColorBackgroundItemPanel for its background.
    int cont = builder.getRowCount();
    for (final Iterator it = data.iterator(); it.hasNext();) {
      // Every element of the list must be an ItemDetailsModel, or the cast throws
      // ClassCastException. A null list fails on iterator().
      final ItemDetailsModel dataUnit = (ItemDetailsModel) it.next();
      builder.append(createItemPanel(dataUnit, cont++));
    }
  }

  abstract public String getDetailsTitle();

  /**
   * This method allows organizing the data to show by placing each parameter
   * in a position of a List (pair of string). The view will put them in the correct place.
   *
   * @return A List with all the data to be shown in the view.
   */
  protected abstract List getItemDetails();

  /**
   * @param builder
   * @param cont
   */
  private void addCommonDetails(final DefaultFormBuilder builder, int cont) {
    final List data = new ArrayList();

    for (final Iterator it = data.iterator(); it.hasNext();) {
      final ItemDetailsModel dataUnit = (ItemDetailsModel) it.next();
      builder.append(createItemPanel(dataUnit, cont++));
    }
  }

  /**
   * Create a panel that contains the value for the item.
   *
   * @param item
   * @return
   */
  private JPanel createItemPanel(final ItemDetailsModel item, final int index) {
    // Five columns: a 5dlu margin, a right-aligned 50dlu attribute label, a 2dlu gap, the value
    // growing left-aligned, and a 5dlu margin. cc.xy(2, 1) and cc.xy(4, 1) place the label and the
    // value in columns 2 and 4.
    final JPanel itemPanel = new JPanel(new FormLayout(
        "5dlu, right:50dlu, 2dlu, left:pref:grow, 5dlu",
        "pref"));

    itemPanel.add(HsaViewUtils.createColouredLabel(item.getAttribute(),
                                                        item.getToolTip()),

        cc.xy(2, 1));

    itemPanel.add(ComponentFactory.createLabel(item.getValue()),
                  cc.xy(4, 1));

    itemPanel.setBackground(ViewUtils.getColorBackgroundItemPanel(index));
    return itemPanel;
  }

  public ResultBeanItem getItemToShow() {
    return itemToShow;
  }

  public void setItemToShow(final ResultBeanItem itemToShow) {
    this.itemToShow = itemToShow;
  }

  /**
   * The base class always returns null here.
   */
  public ObservationTO getObservationAssociated() {
		return null;
  }

}
