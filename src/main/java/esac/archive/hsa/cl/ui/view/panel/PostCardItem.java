/*
 * Shows one postcard image, downloaded from a location string, in a panel with a title label above
 * it. The constructor stores the size and thumbnail flag before initViewComponent, which reads
 * both to choose the layout, and only then calls updatePanel, which loads the image and sets the
 * title. In thumbnail mode the image is scaled once into an icon on a bordered label panel.
 * Otherwise the inner PostCardContainer redraws the stored currentPostcard on each paint, fitted
 * to its current size.
 */
package esac.archive.hsa.cl.ui.view.panel;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import esac.archive.absi.interfaces.cl.uiskeleton.exception.UnauthorizedAccessException;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.DataDownloadHandler;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ComponentFactory;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class PostCardItem extends JPanel
{

	private static final long serialVersionUID = 6047188436558629613L;
	private static Logger logger = Utils.getLogger(PostCardItem.class);
	
	/**
	 * Only created in thumbnail mode, the only mode in which updatePanel sets its icon.
	 */
	private JLabel labelImage;
	private boolean thumbnail;
	private JPanel panelImage;
	private JLabel labelTitle;
	private Dimension dimension;
	/**
	 * Decoded full-size image, read by PostCardContainer at paint time; stays null until
	 * updatePanel loads one.
	 */
	private BufferedImage currentPostcard;

	/**
	 * Pixels added to each axis of the requested dimension for the preferred size, and taken off
	 * the container's size when fitting the image; a 200x150 dimension gives a 230x180 preferred
	 * size.
	 */
	private static final int OFFSET = 30;
	private static CellConstraints cc = new CellConstraints();

	public PostCardItem(String postCard, Dimension dimension, MouseListener listener,
	                    boolean thumbnail, String login, String pwd)
	            throws UnauthorizedAccessException, Exception
	{
		// Both values must be set before initViewComponent, which reads them to choose and size
		// the layout.
		setDimension(dimension);
		setThumbnail(thumbnail);
		initViewComponent();
		updatePanel(postCard, listener, login, pwd);
	}

	public PostCardItem(Dimension dimension)
	            throws UnauthorizedAccessException, Exception
	{
	    // With a null postcard updatePanel returns at once, so this builds an empty, non-thumbnail
	    // item with a blank title.
	    this(null, dimension, null, false, null, null);
	}

	public void initViewComponent()
	{
		// Row one holds the title, row two the growing image area and row three a 4dlu bottom gap.
		setLayout(new FormLayout("fill:pref:grow", "pref, fill:pref:grow, 4dlu"));

		panelImage = new JPanel(new FormLayout("pref:grow", "pref:grow"));
		if (isThumbnail()){
		    labelImage = ComponentFactory.createLabel("");
		    panelImage.add(labelImage, cc.xy(1, 1, "center, center"));
            panelImage.setBorder(ViewUtils.createPanelBorder(""));
            panelImage.setPreferredSize(new Dimension(new Double(getDimension().getWidth()).intValue() + OFFSET, 
        	    new Double(getDimension().getHeight()).intValue() + OFFSET));
            add(panelImage, cc.xy(1, 2));
		}
		else{
		    add(new PostCardContainer(new Dimension(new Double(getDimension().getWidth()).intValue() + OFFSET, 
	                                                new Double(getDimension().getHeight()).intValue() + OFFSET)), cc.xy(1, 2));		    
		}

		labelTitle = ComponentFactory.createColouredLabelS("", false);
		add(labelTitle, cc.xy(1, 1));
	}

	public void updatePanel(String postCard, MouseListener listener, String login, String pwd)
	            throws UnauthorizedAccessException, Exception
	{
		// A null postcard leaves the panel unchanged: no download, no title change and no
		// listener.
		if (postCard == null)
			return;

		byte[] postcardInBytes = DataDownloadHandler.getInstance().downloadDataIntoBytes(postCard, login, pwd);
		currentPostcard = ImageIO.read(new ByteArrayInputStream(postcardInBytes));
		
		// ImageIO.read returns null when no installed reader recognises the bytes, so undecodable
		// data fails here instead of painting nothing.
		if (currentPostcard ==  null)
		    throw new Exception("");
		    
		if (isThumbnail()){
		    ImageIcon scaledImage = new ImageIcon(Utils.getScaledImage(currentPostcard, getDimension()));
		    labelImage.setIcon(scaledImage);
		}

		labelTitle.setText(getPostcardTitle(postCard));
		
		// Thumbnails take clicks on the image panel only, full-size items on the whole item
		// including the title; each call adds one more listener.
		if (listener != null)
		    (isThumbnail() ? panelImage : this).addMouseListener(listener);
				
		repaint();
	}

	public Dimension getDimension()
	{
		return dimension;
	}

	public void setDimension(Dimension dimension)
	{
		this.dimension = dimension;
	}

	public boolean isThumbnail()
	{
		return thumbnail;
	}

	public void setThumbnail(boolean thumbnail)
	{
		this.thumbnail = thumbnail;
	}

	private static String getPostcardTitle(String postcard)
	{
		if (postcard == null)
			return "";
		
		try
		{
			// For "dir%2Fsub%2Fcard.png" this decodes to "dir/sub/card.png" and keeps "card.png";
			// with no slash lastIndexOf gives -1, so the whole decoded string is kept, and on an
			// encoding failure the raw string is used.
			String decodedPostcard = URLDecoder.decode(postcard, "UTF-8");
			return decodedPostcard.substring(decodedPostcard.lastIndexOf("/") + 1);
		}
		catch (UnsupportedEncodingException e)
		{
			logger.info("[PostCardItem.getPostcardTitle] UnsupportedEncodingException", e);
			return postcard;
		}
	}
	
	/**
	 * Inner, non-static class, so it reads the enclosing item's currentPostcard and thumbnail flag
	 * each time it paints.
	 */
	class PostCardContainer extends JPanel
	{
	    
	    private static final long serialVersionUID = -8409439087593810292L;
        
	    PostCardContainer(Dimension dimension)
	    {
		    setPreferredSize(dimension);
	    }

	    @Override
	    protected void paintComponent(Graphics g)
	    {
	        super.paintComponent(g);
	        if (isThumbnail())
	            return;
	        
	        int width = getWidth();
	        int height = getHeight();
	        
	        // Clears the whole area first so a smaller image leaves none of an earlier drawing
	        // visible.
	        g.setColor(getBackground());
	        g.fillRect(0, 0, width, height);
	
	        if (currentPostcard == null){
	            return;
	        }
	        
	        // The image is fitted into a box OFFSET smaller than the panel and centred; in a
	        // 230x180 panel it fits within 200x150, leaving 15 pixels per side if it fills that
	        // box.
	        Dimension dimensionNew = Utils.calculateImgDimension(currentPostcard, new Dimension(width-OFFSET, height-OFFSET));
	        // Drawing on a copy keeps the interpolation hint off the caller's Graphics; the copy
	        // is disposed once drawn.
	        Graphics2D g2 = (Graphics2D) g.create();
	        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	        g2.drawImage(currentPostcard, (width - dimensionNew.width)/2, (height - dimensionNew.height)/2, dimensionNew.width, dimensionNew.height, null);
	        g2.dispose();
	    }   
	
	}

}
