/*
 * Detail view for a quality-control report item, built on the shared report results view with the
 * small postcard size. Metadata panels are only built for QControlReportTO items, and getItemId
 * reads the observation id from that same type.
 */
package esac.archive.hsa.cl.ui.view.panel;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.UIConfig;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.ActionException;
import esac.archive.absi.interfaces.cl.uiskeleton.exception.BuildingException;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.view.panel.details.AbstractQualityControlReportResultsView;
import esac.archive.hsa.cl.ui.view.panel.details.ObservationQualityControlReportView;
import esac.archive.hsa.common.model.transferobjects.controls.QControlReportTO;

import java.text.MessageFormat;

import javax.swing.JPanel;

import net.infonode.docking.View;

public class QualityControlReportView extends AbstractQualityControlReportResultsView
{

	private static final long serialVersionUID = 6193917514237592953L;

	public QualityControlReportView(UIHsa mainObject)
	{
		super(mainObject, UIConfig.INSTANCE.getSmallPostcardDimension());
	}

	/**
	 * After the view is detached, the main window goes back to its default frame size.
	 */
	public void doPostDetaching()
	{
		((UIHsa) getMainObject()).setDefaultFrameSize();
	}

	public View createClone() throws ActionException, BuildingException
	{
		// The clone is given the same item through updatePanel, so the detached copy shows the
		// same report, titled with this item's observation id.
		QualityControlReportView resultsDetailsClon = new QualityControlReportView((UIHsa) getMainObject());
		resultsDetailsClon.updatePanel(getItemToShow());
		resultsDetailsClon.getViewProperties().setTitle(MessageFormat.format("Detached Details for Item {0}", getItemId()));
		resultsDetailsClon.getViewProperties().setAlwaysShowTitle(false);
		return resultsDetailsClon;
	}

	public JPanel createMetadataDetailsPanel() throws BuildingException
	{
		ResultBeanItem itemToShow = getItemToShow();
		JPanel metadataPanel = null;

		if (itemToShow instanceof QControlReportTO)
		{
			metadataPanel = new ObservationQualityControlReportView((UIHsa) getMainObject(), itemToShow);
		}
		else
		{
			// Any other item type stops building with a BuildingException carrying this key.
			throw new BuildingException("unknown.exposure");
		}

		return metadataPanel;	
	}

	public String getItemId()
	{
		// Casts without checking, so the shown item must be a QControlReportTO with a non-null
		// observation id.
		return ((QControlReportTO)getItemToShow()).getObservationId().toString();
	}
}
