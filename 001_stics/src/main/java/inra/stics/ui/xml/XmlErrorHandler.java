package inra.stics.ui.xml;

import inra.stics.lang.I18n;
import inra.stics.tools.FileUtilities;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.net.URISyntaxException;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Implementation of {@link ErrorHandler} for xstics.
 * 
 */
public class XmlErrorHandler implements ErrorHandler {

    /**
     * Single viewer shared by all errors, null when none is open. Reads and writes hold this
     * handler's lock.
     */
    private XmlErrorViewer m_frame;

    /**
     * Add an error to the XmlErrorViewer.
     * 
     * @param title
     *            the title.
     * @param content
     *            the content.
     * @param errorType
     *            the errorType (must be one of the type defined in
     *            {@link XmlErrorViewer}).
     */
    private synchronized void showError(String title, String content,
            int errorType) {
        // If m_frame is null, we create a new one.
        if (m_frame == null) {
            m_frame = new XmlErrorViewer();
            // The reset takes the same lock as showError, so the null check there and this reset
            // do not interleave. A closed viewer is replaced by a new one on the next error.
            m_frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    // If the error window has been closed, we set m_frame
                    // to null so that other errors will generate a new
                    // XmlErrorViewer.
                    synchronized (XmlErrorHandler.this) {
                        m_frame = null;
                    }
                }
            });
            m_frame.setVisible(true);
        }

        // Add the error.
        m_frame.addError(title, content, errorType);
    }

    /**
     * Extract a filename from a URI location.
     * 
     * @param location
     *            the URI location.
     * @return Returns the base name of the file if the {@link URI.getScheme()}
     *         of the location is "file". Returns null in all other cases.
     */
    private String extractFile(String location) {
        // A null location gives no file name, so the title falls back to the plain key.
        if (location == null) {
            return null;
        }
        try {
            URI uri = new URI(location);
            // Only file URIs give a name. Other schemes, no scheme and strings that are not valid
            // URIs give null.
            if (!"file".equalsIgnoreCase(uri.getScheme())) {
                return null;
            } else {
                return FileUtilities.getBaseName(uri.getPath());
            }
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * Create the title of the <code>SAXParseException</code>.
     * 
     * @param key
     *            the key of the title in {@link I18n}.
     * @param e
     *            the <code>SAXParseException</code>.
     * @return Returns the title. If {@link SAXParseException.getPublicId()} or
     * {@link SAXParseException.getSystemId()} is different that null, it'll add
     *         the file base name to the title.
     */
    private String createTitle(String key, SAXParseException e) {
        // The public id is tried first. The system id is used only when the public id yields no
        // file name. Either way the ".file" variant of the key receives the name.
        String fileName = extractFile(e.getPublicId());
        if (fileName != null) {
            return I18n.get(key + ".file", fileName);
        }

        fileName = extractFile(e.getSystemId());
        if (fileName != null) {
            return I18n.get(key + ".file", fileName);
        }

        return I18n.get(key);
    }

    /**
     * Create the content of the exception.
     * 
     * @param e
     *            the <code>SAXParseException</code>.
     * @return Returns an Html formated error message.
     */
    private String createContent(SAXParseException e) {
        // Line and column always appear. Each id gets its own line only when non-null. The parser
        // message goes last in a highlighted span.
        String publicId = e.getPublicId();
        String systemId = e.getSystemId();
        String html = "<html>"
                + I18n.get("xmlError.handler.content.location", e
                        .getLineNumber(), e.getColumnNumber());
        if (publicId != null) {
            html += "<br />"
                    + I18n.get("xmlError.handler.content.publicId", publicId);
        }
        if (systemId != null) {
            html += "<br />"
                    + I18n.get("xmlError.handler.content.systemId", systemId);
        }
        html += "<br /><span style=\"background-color: #ffdddd;\">"
                + e.getLocalizedMessage() + "</span></html>";
        return html;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
     */
    @Override
    public void error(SAXParseException e) throws SAXException {
        // No callback rethrows, so each problem is only displayed and collected in the same
        // viewer.
        this.showError(createTitle("xmlError.handler.error.title", e),
                createContent(e), XmlErrorViewer.DEFAULT_ERROR);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
     */
    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        // Only fatal errors are shown as special panes.
        this.showError(createTitle("xmlError.handler.fatalError.title", e),
                createContent(e), XmlErrorViewer.SPECIAL_ERROR);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
     */
    @Override
    public void warning(SAXParseException e) throws SAXException {
        // Warnings look the same as ordinary errors apart from the title key.
        this.showError(createTitle("xmlError.handler.warning.title", e),
                createContent(e), XmlErrorViewer.DEFAULT_ERROR);
    }

}
