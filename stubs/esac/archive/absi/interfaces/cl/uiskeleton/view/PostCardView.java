// Stand-in for the archive framework's uiskeleton.view: a small working replacement written from its callers.
package esac.archive.absi.interfaces.cl.uiskeleton.view;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.IUIArchive;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.DataDownloadHandler;
import esac.archive.absi.interfaces.cl.uiskeleton.helper.Utils;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Window showing the postcard images (preview images) of a result item, one at a time, with
 * buttons to step through all of them. Images are downloaded in the background.
 */
public class PostCardView extends AbstractView {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = Logger.getLogger(PostCardView.class);

    /** Size the image is fitted into. */
    private Dimension imageDimension;

    private JLabel imageLabel;

    private JLabel titleLabel;

    private JButton previousButton;

    private JButton nextButton;

    /** All postcard addresses of the item. */
    private List<String> postcards = new ArrayList<String>();

    /** Index of the postcard shown. */
    private int current;

    private String itemId;

    private String user;

    private String password;

    /**
     * @param mainObject the application controller
     * @param dimension  size the images are fitted into
     */
    public PostCardView(IUIArchive mainObject, Dimension dimension) {
        super(mainObject, "Postcard", null, false);
        this.imageDimension = dimension;
        buildView();
    }

    /**
     * Builds the image area, the title and the previous / next buttons.
     *
     * @return the panel
     */
    public Component initViewComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        titleLabel = new JLabel(" ", SwingConstants.CENTER);
        imageLabel = new JLabel("", SwingConstants.CENTER);
        imageLabel.setPreferredSize(imageDimension);
        previousButton = new JButton("<");
        previousButton.setToolTipText("Previous postcard");
        nextButton = new JButton(">");
        nextButton.setToolTipText("Next postcard");
        previousButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPostcard(current - 1);
            }
        });
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPostcard(current + 1);
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(previousButton);
        buttons.add(nextButton);
        panel.add(titleLabel, BorderLayout.NORTH);
        panel.add(imageLabel, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        updateButtons();
        return panel;
    }

    /**
     * Shows a postcard of an item; the other postcards can then be stepped through.
     *
     * @param postcard  the address to show first
     * @param allUrls   every postcard address of the item (may be null: only postcard)
     * @param itemId    identifier of the item, shown in the title
     * @param user      user name for the download (null or "anonymous" for public data)
     * @param password  password for the download
     */
    public void updatePanel(String postcard, List<String> allUrls, String itemId, String user, String password) {
        this.postcards = new ArrayList<String>();
        if (allUrls != null) {
            this.postcards.addAll(allUrls);
        }
        if (!this.postcards.contains(postcard)) {
            this.postcards.add(0, postcard);
        }
        this.itemId = itemId;
        this.user = user;
        this.password = password;
        showPostcard(this.postcards.indexOf(postcard));
    }

    /**
     * Downloads and shows postcard number index in the background.
     */
    private void showPostcard(int index) {
        if (index < 0 || index >= postcards.size()) {
            return;
        }
        current = index;
        final String url = postcards.get(index);
        final String downloadUser = user;
        final String downloadPassword = password;
        titleLabel.setText(title(url));
        imageLabel.setIcon(null);
        imageLabel.setText("Loading...");
        updateButtons();
        Thread loader = new Thread(new Runnable() {
            public void run() {
                Object shown;
                try {
                    byte[] bytes = DataDownloadHandler.getInstance().downloadDataIntoBytes(url, downloadUser,
                            downloadPassword);
                    BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
                    shown = (image == null) ? "Not an image" : new ImageIcon(Utils.getScaledImage(image,
                            imageDimension));
                } catch (Exception e) {
                    LOGGER.error("Error downloading postcard " + url, e);
                    shown = "Postcard not available";
                }
                final Object result = shown;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Another postcard may have been asked for meanwhile.
                        if (url.equals(getCurrentPostcard())) {
                            imageLabel.setText(result instanceof String ? (String) result : "");
                            imageLabel.setIcon(result instanceof ImageIcon ? (ImageIcon) result : null);
                        }
                    }
                });
            }
        }, "postcard-loader");
        loader.setDaemon(true);
        loader.start();
    }

    private void updateButtons() {
        previousButton.setEnabled(current > 0);
        nextButton.setEnabled(current < postcards.size() - 1);
    }

    /**
     * @return "Item id: file name (i/n)"
     */
    private String title(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        return (itemId == null ? "" : itemId + ": ") + name + " (" + (current + 1) + "/" + postcards.size() + ")";
    }

    /**
     * @return the address of the postcard shown, null before any
     */
    public String getCurrentPostcard() {
        return postcards.isEmpty() ? null : postcards.get(current);
    }

    /**
     * Asks for a file and downloads the postcard into it, with the credentials of the last
     * {@link #updatePanel(String, List, String, String, String)}.
     *
     * @param postcard the address to save
     */
    public void savePostcard(String postcard) {
        if (postcard == null) {
            return;
        }
        JFileChooser chooser = new JFileChooser();
        String name = postcard.substring(postcard.lastIndexOf('/') + 1);
        chooser.setSelectedFile(new File(System.getProperty("user.home"), name));
        if (chooser.showSaveDialog(getParentFrame()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            DataDownloadHandler.getInstance().downloadData(postcard, chooser.getSelectedFile().getPath(), user,
                    password);
        } catch (Exception e) {
            LOGGER.error("Error saving postcard " + postcard, e);
            ViewUtils.showDataDownloadErrorMessage(e, postcard, getParentFrame());
        }
    }
}
