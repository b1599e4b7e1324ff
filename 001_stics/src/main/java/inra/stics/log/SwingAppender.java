/*
 * log4j appender that writes each formatted event into a Swing editor pane, letting the pane's
 * EditorKit read the text and insert it at the end of its document, so an HTML kit renders markup
 * in messages. A filter admits only events at INFO or above.
 */
package inra.stics.log;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

public class SwingAppender extends AppenderSkeleton {

    JEditorPane editor;
    PatternLayout layout;

    public SwingAppender(PatternLayout layout, JEditorPane editor) {
        this.setLayout(layout);
        this.editor = editor;
        this.addFilter(new Filter() {
            @Override
            public int decide(LoggingEvent e) {
                if (e.getLevel().isGreaterOrEqual(Level.INFO))
                    return Filter.ACCEPT;
                return Filter.DENY;
            }
        });
    }

    @Override
    public void close() {
    }

    @Override
    public boolean requiresLayout() {
        // append still formats with getLayout(), so the layout passed to the constructor is relied
        // on.
        return false;
    }

    @Override
    public void append(LoggingEvent event) {
        try {
            EditorKit kit = this.editor.getEditorKit();
            Document doc = this.editor.getDocument();
            // Inserting at doc.getLength() puts the text after existing content; read and location
            // errors are only printed, so that event is lost.
            kit.read(new StringReader(this.getLayout().format(event)), doc, doc.getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
