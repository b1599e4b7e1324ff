package inra.stics.ui.xml;

import inra.stics.lang.I18n;
import inra.stics.ui.utils.ComponentUtilities;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;

/**
 * A {@link JFrame} that show messages of sax parsing errors.
 * 
 */
public class XmlErrorViewer extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * To indicate that the error is a default one.
     */
    public static final int DEFAULT_ERROR = 0;
    /**
     * To indicate that the error is a special one.
     */
    public static final int SPECIAL_ERROR = 1;

    /**
     * Counts the panes added and drives the choice between a full pack and a width-only pack.
     */
    private int m_errorCounter;
    private JXTaskPaneContainer m_container;
    private JScrollPane m_scrollPane;

    /**
     * Default constructor.
     */
    public XmlErrorViewer() {
        super(I18n.get("xmlError.viewer.windowTitle"));
        // Disposing on close still fires windowClosing, which the handler uses to forget this
        // frame.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        m_errorCounter = 0;
        m_container = new JXTaskPaneContainer();
        m_scrollPane = new JScrollPane(m_container);

        this.setLayout(new HorizontalLayout());
        this.add(m_scrollPane);
    }

    /**
     * Add an error to the viewer.
     * 
     * @param title
     *            the title.
     * @param content
     *            the content.
     * @param errorType
     *            the errorType (must be one of the type defined in
     *            {@link XmlErrorViewer}).
     */
    public void addError(String title, String content, int errorType) {
        // Create the error pane.
        JXTaskPane errorPane;
        JEditorPane editorPane;

        switch (errorType) {
        case XmlErrorViewer.DEFAULT_ERROR:
        // Both valid types build the same pane. SPECIAL_ERROR only marks it special.
        case XmlErrorViewer.SPECIAL_ERROR:
            editorPane = new JEditorPane("text/html", content);
            editorPane.setEditable(false);
            errorPane = new JXTaskPane();
            errorPane.setTitle(title);
            errorPane.add(editorPane);

            if (errorType == XmlErrorViewer.SPECIAL_ERROR) {
                errorPane.setSpecial(true);
            }

            // Add the pane to the container and update its UI.
            m_container.add(errorPane);
            // Incremented after the pane is added, so the first error sees 1 and gets the full
            // pack.
            m_errorCounter++;
            m_container.revalidate();

            // Pack the frame.
            if (m_errorCounter == 1) {
                // if it is the first packing, we pack the frame.
                pack();
            } else {
                // else, we pack only the width.
                ComponentUtilities.widthPack(this);
            }
            break;

        // Any other type throws before anything is added or counted.
        default:
            throw new IllegalArgumentException(
                    "errorType is invalid must be DEFAULT_ERROR or SPECIAL_ERROR.");
        }
    }

}
