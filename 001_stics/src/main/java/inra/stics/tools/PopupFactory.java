/*
 * Shows modal confirm, question, input, info, warning and error dialogs with titles taken from
 * I18n keys. Each overload without a Component uses the shared s_mainComponent, which
 * setMainComponent must set first or the dialogs get a null parent. Warnings and errors go through
 * abstractShow to a JXErrorPane and beep first when auto-beep is on. Info, confirm, question and
 * input dialogs use JOptionPane and never beep.
 */
package inra.stics.tools;

import inra.stics.lang.I18n;

import java.awt.Component;
import java.awt.Toolkit;
import java.text.ParseException;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;

// ======================================================================
/**
 * A popup factory for generating various popups.
 * 
 */
public class PopupFactory {

    /**
     * Parent for the overloads without a Component; null until setMainComponent is called, in
     * which case JOptionPane uses its default frame.
     */
    private static Component s_mainComponent = null;
    
    /**
     * Off by default; only warnings and errors check it.
     */
    private static boolean s_autoBeep = false;
    
    public static void setMainComponent(Component c) {
        s_mainComponent = c;
    }
    
    public static void setAutoBeep(boolean autoBeep)
    {
        s_autoBeep = autoBeep;
    }
    
    private static void beepAsNeeded() {
        if (s_autoBeep) {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    // --------------------------------------------------------------------

    public static boolean confirm(String content) {
        return confirm(s_mainComponent, content);
    }

    public static boolean confirm(Component component, String content) {
        // True only for OK; Cancel or closing the window gives false.
        return JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(component,
                                                  content,
                                                  I18n.get("popup.confirm"),
                                                  JOptionPane.OK_CANCEL_OPTION);
    }

    // --------------------------------------------------------------------

    public static boolean question(String content) {
        return question(s_mainComponent, content);
    }
    
    public static boolean question(Component component, String content) {
        // True only for Yes; No or closing the window gives false.
        return JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(component,
                                                  content,
                                                  I18n.get("popup.question"),
                                                  JOptionPane.YES_NO_OPTION);
    }

    // --------------------------------------------------------------------

    public static String inputString(String content) {
        return inputString(s_mainComponent, content);
    }

    public static String inputString(String content, String defaultValue) {
        return inputString(s_mainComponent, content, defaultValue);
    }

    public static String inputString(Component component, String content) {
        // Returns null when the user cancels or closes the dialog.
        return JOptionPane.showInputDialog(component,
                                           content,
                                           I18n.get("popup.input.string"),
                                           JOptionPane.QUESTION_MESSAGE);
    }

    public static String inputString(Component component, String content, String defaultValue) {
        // This overload returns Object, hence the cast. With null selection values JOptionPane
        // shows a text field already filled with defaultValue.
        return (String) JOptionPane.showInputDialog(component,
                                                    content,
                                                    I18n.get("popup.input.string"),
                                                    JOptionPane.QUESTION_MESSAGE,
                                                    null,
                                                    null,
                                                    defaultValue);
    }
    public static String creationNouveauFichierParam(Component component, String content, JComboBox jComboBox) {
    	
    	// JOptionPane takes the choices as an array, so the combo's items are copied out in order.
    	Object[] items= new Object[jComboBox.getItemCount()];
    	for (int i = 0; i < items.length; i++)
    		items[i]=jComboBox.getItemAt(i);

    	// The combo box items are the selection values, its selected item the initial one, and the
    	// result is cast to String.
    	return (String) JOptionPane.showInputDialog(component, 
    			content,
    			I18n.get("popup.input.string"),
    			JOptionPane.QUESTION_MESSAGE,
    			null,
    			items,
    			jComboBox.getSelectedItem());
    }
    
    // --------------------------------------------------------------------

    public static Integer inputInteger(String content) {
        // A default SpinnerNumberModel starts at 0 with step 1 and no bounds.
        return inputInteger(s_mainComponent, 
                            content,
                            new SpinnerNumberModel());
    }

    public static Integer inputInteger(Component component, 
                                       String content,
                                       SpinnerNumberModel model) {
        final JSpinner spinner = new JSpinner(model);

        // Passing the content and the spinner as an array stacks them in the dialog's message
        // area.
        final int option = 
            JOptionPane.showOptionDialog(component,
                                         new Object[]{content, spinner},
                                         I18n.get("popup.input.integer"),
                                         JOptionPane.OK_CANCEL_OPTION,
                                         JOptionPane.QUESTION_MESSAGE,
                                         null,
                                         null,
                                         spinner);

        if (option == JOptionPane.OK_OPTION) {
            try {
                // Moves text typed but not yet committed into the model; text that cannot be
                // parsed gives null instead of silently keeping the old value.
                spinner.commitEdit();
            } catch(ParseException e) {
                return null;
            }

            // Reads the value back from the model; a fractional value is truncated by intValue.
            return model.getNumber().intValue();
        } else {
            return null;
        }
    }

    // --------------------------------------------------------------------
    
    private static void abstractShow(Component component, String title, String content, 
            Throwable throwable, Level level) {
        // Only title, message, throwable and level are filled in; the detail text, category and
        // state stay null, and throwable may be null too.
        final ErrorInfo ei = new ErrorInfo(title, 
                content, 
                null, 
                null, 
                throwable, 
                level, 
                null);
        JXErrorPane.showDialog(component, ei);
    }
    
    // --------------------------------------------------------------------
    
    public static void showInfo(String content) {
        showInfo(s_mainComponent, content);
    }
    
    public static void showInfo(Component component, String content) {
        // Unlike warnings and errors, info dialogs never beep.
        JOptionPane.showMessageDialog(component,
                                      content,
                                      I18n.get("popup.info"),
                                      JOptionPane.INFORMATION_MESSAGE);

    }

    // --------------------------------------------------------------------
    public static void showWarning(String content) {
        showWarning(s_mainComponent, content);
    }

    public static void showWarning(Component component, String content) {
        // Beeps before the modal dialog opens, since showDialog blocks until it is closed.
        beepAsNeeded();
        abstractShow(component, I18n.get("popup.warning"), content, null, Level.WARNING);
    }
    
    // --------------------------------------------------------------------
    
    public static void showWarning(String content, Throwable throwable) {
        showWarning(s_mainComponent, content, throwable);
    }

    public static void showWarning(Component component, String content, Throwable throwable) {
        // Same as the overload above, but the throwable is passed on to the error pane.
        beepAsNeeded();
        abstractShow(component, I18n.get("popup.warning"), content, throwable, Level.WARNING);
    }
    
    // --------------------------------------------------------------------

    public static void showError(String content) {
        showError(s_mainComponent, content);
    }

    public static void showError(Component component, String content) {
        // Severe level distinguishes errors from warnings in the error pane.
        beepAsNeeded();
        abstractShow(component, I18n.get("popup.error"), content, null, Level.SEVERE);
    }

    // --------------------------------------------------------------------
    
    public static void showError(String content, Throwable throwable) {
        showError(s_mainComponent, content, throwable);
    }

    public static void showError(Component component, String content, Throwable throwable) {
        // Same as the overload above, but the throwable is passed on to the error pane.
        beepAsNeeded();
        abstractShow(component, I18n.get("popup.error"), content, throwable, Level.SEVERE);
    }
    
    // --------------------------------------------------------------------
}
