/*
 * Lists results per target in a scrollable panel: a header row, then one row per entry of a map
 * from target name to either a result value or an Exception. initViewComponent only supplies an
 * empty placeholder panel. updatePanel stores the map, removes the current component and has
 * createReportListPanel build the list and set it as the view's component. The header and every
 * row share the same column specs, so their columns line up.
 */
package esac.archive.hsa.cl.ui.view.panel;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.UIArchiveException;
import esac.archive.absi.interfaces.cl.uiskeleton.view.AbstractView;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;

import java.awt.Component;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ReportView extends AbstractView
{

    private static final long serialVersionUID = -5239340161062896359L;
    /**
     * Keys are cast to String when rows are built; updatePanel sets this before the list is built
     * from it.
     */
    private Map reportMap;
    private static CellConstraints cc = new CellConstraints();
    
    /**
     * The header and every row get a layout of these same columns so their columns line up. Columns
     * are a gap, a fixed 90dlu target column, a gap, a growing result column and a closing gap.
     */
    private static final ColumnSpec[] REPORT_ITEM_PANEL_COLUMNS = new ColumnSpec[]
    	  { FormFactory.UNRELATED_GAP_COLSPEC,
    	    new ColumnSpec(ColumnSpec.LEFT, Sizes.dluX(90), 
    	    ColumnSpec.NO_GROW),
    		FormFactory.LABEL_COMPONENT_GAP_COLSPEC, 
    		new ColumnSpec(ColumnSpec.LEFT, Sizes.MINIMUM, 1),
    		FormFactory.UNRELATED_GAP_COLSPEC }; 
    	
    /**
     * A single default-height row for each header or item panel.
     */
    private static final RowSpec[] REPORT_ITEM_PANEL_ROWS = new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, };    
    
	public ReportView(UIHsa mainObject)
	{
		super(mainObject, "Report Panel");
	}

	public ReportView(UIHsa mainObject, Map errorMap)
	{
		super(mainObject, "Report Panel");
	}

	/**
	 * Returns the empty placeholder; the report list replaces it only when updatePanel runs.
	 */
	public Component initViewComponent()
	{
	    Component panel = createMainPanel();
		configureComponents();
		return panel;
	}
	
	private void configureComponents(){
	    
	}

	public Component createMainPanel()
	{
	    return new JPanel();
	}

	public Map getReportMap()
	{
		return reportMap;
	}

	public void setReportMap(Map errorMap)
	{
		this.reportMap = errorMap;
	}

	private void createReportListPanel()
	{
	    // The middle column grows between two 10dlu margins; the report is pinned centre-top
	    // inside it with 10-pixel insets.
	    JPanel containerPanel = new JPanel(new FormLayout ("10dlu, pref:grow, 10dlu", "pref:grow"));
        
		JPanel reportPanel = new JPanel();
		// One growing column and no rows to start; DefaultFormBuilder adds a row for each
		// component appended.
		FormLayout layout = new FormLayout("pref:grow", "");
		DefaultFormBuilder builderPanel = new DefaultFormBuilder(layout, reportPanel);
		reportPanel.setBorder(ViewUtils.createErrorPanelBorder("Progress Report"));
		builderPanel.append(createTitleErrorItemPanel());

		Map errorMap = getReportMap();

		Object[] keys = errorMap.keySet().toArray();

		// Rows are appended from the last key to the first, and each row keeps its key-array
		// position as its background index; with three keys the rows appear with indices 2, 1, 0.
		for (int i = keys.length - 1; i >= 0; i--)
		{
			String target = (String) keys[i];
			builderPanel.append(createReportItemPanel(target, reportMap.get(target), i));
		}

		// Adds a closing gap below the last row.
		builderPanel.appendRelatedComponentsGapRow();

		containerPanel.add(builderPanel.getPanel(), new CellConstraints(2, 1, 1, 1, CellConstraints.CENTER,
		        CellConstraints.TOP, new Insets(10, 10, 10, 10)));

		super.setComponent(ViewUtils.getScrollablePanel(containerPanel));
	}

	private JPanel createReportItemPanel(String target, Object value, int index)
	{
		JPanel itemPanel = new JPanel();
		itemPanel.setLayout(new FormLayout(REPORT_ITEM_PANEL_COLUMNS, REPORT_ITEM_PANEL_ROWS));

		itemPanel.add(HsaViewUtils.createColouredLabel(target), cc.xy(2, 1));
		
		// Exceptions are wrapped as an unexpected server error and their message shown in italics;
		// any other value shows its toString, so values must be non-null.
		JLabel msg = (value instanceof Exception) ? ComponentFactory.createItalicLabel(HsaUtils
		        .getErrorMesssage(mapException((Exception) value))) : ComponentFactory.createLabel(value.toString());

		itemPanel.add(msg, cc.xy(4, 1));
		
		itemPanel.setBackground(ViewUtils.getColorBackgroundItemPanel(index));
				
		return itemPanel;
	}

	private JPanel createTitleErrorItemPanel()
	{
		JPanel itemPanel = new JPanel();
		itemPanel.setLayout(new FormLayout(REPORT_ITEM_PANEL_COLUMNS, REPORT_ITEM_PANEL_ROWS));

		itemPanel.add(HsaViewUtils.createColouredBoldLabelL("Target"), cc.xy(2, 1));
		itemPanel.add(HsaViewUtils.createColouredBoldLabelL("Result"), cc.xy(4, 1));

		// The header takes the look-and-feel's table header colour to set it apart from the rows.
		itemPanel.setBackground(UIManager.getColor("TableHeader.background"));
		
		return itemPanel;
	}

	public void updatePanel(Map errorMap)
	{
		setReportMap(errorMap);
		// Removes the component currently shown before building the new list, so repeated updates
		// replace the report instead of stacking panels.
		super.remove(super.getComponent());
		createReportListPanel();
	}

	private Exception mapException(Exception serverException)
	{
		// Every exception, whatever its type, maps to the same "unexpected.server.error" key, with
		// the server exception passed along.
		return new UIArchiveException(serverException,"unexpected.server.error");			
	}
}
