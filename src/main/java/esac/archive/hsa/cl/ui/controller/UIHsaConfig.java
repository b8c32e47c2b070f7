/*
 * Sets Swing UIManager defaults for task panes, menus, titled borders and buttons from the archive
 * colour model's pale, medium and dark shades plus a fixed dark grey. Components read these
 * defaults when their UI is installed, so configureUI has to run before the affected components
 * are created for the colours to reach them.
 */
package esac.archive.hsa.cl.ui.controller;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.UIConfig;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.Constants;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;

import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
* Configuration for the HSA user interface.
*
*/
public final class UIHsaConfig 
{
    private static final Logger logger = Utils.getLogger(UIHsaConfig.class);
	
	/**
	 * The only instance, since the constructor is private; configureUI keeps no state, so calling
	 * it again just puts the current palette's values once more.
	 */
	public static final UIHsaConfig INSTANCE = new UIHsaConfig();

	private UIHsaConfig()
    {}

    public void configureUI()
    {       
        try 
        {
        	// The palette is read once per call, so a palette change after configuration is not
        	// seen until configureUI runs again.
        	final UIConfig.ColorsArchiveModel colors = UIConfig.INSTANCE.getColorsArchive();
        	UIManager.put("TaskPaneContainer.background", colors.getPale());
            UIManager.put("TaskPane.background", colors.getPale());
            UIManager.put("TaskPane.titleForeground", colors.getPale());
            UIManager.put("TaskPane.titleOver", Constants.DARK_GREY_COLOR);
            UIManager.put("Menu.background", colors.getDark());
            UIManager.put("Menu.foreground", colors.getPale());
            UIManager.put("TaskPane.titleBackgroundGradientStart",colors.getMedium());
            UIManager.put("TaskPane.titleBackgroundGradientEnd", colors.getMedium());
            UIManager.put("TaskPane.borderColor",colors.getMedium());
            UIManager.put("TitledBorder.titleColor", colors.getDark());
            UIManager.put("TitledBorder.subTitleColor", colors.getDark());
            UIManager.put("Button.background", colors.getMedium());
            UIManager.put("Button.darkShadow", Constants.DARK_GREY_COLOR);
            UIManager.put("Button.select", Constants.DARK_GREY_COLOR);
            UIManager.put("Button.foreground", colors.getPale());
            UIManager.put("Button.toolBarBorderBackground",colors.getDark());
            UIManager.put("Button.disabledToolBarBorderBackground", Constants.DARK_GREY_COLOR);
            UIManager.put("Button.disabledText", Constants.DARK_GREY_COLOR);
        
		
		} catch (Exception e) 
        {
            // A failure stops the remaining puts but keeps those already made; it is only logged,
            // so the UI then starts with partly default colours.
            logger.warn("[UINxsaConfig.configureUI] Exception", e);
        }
    }
}
