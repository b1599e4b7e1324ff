package inra.stics.ui.xml;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * This class links a parameter in a Xml to the component that is supposed to
 * edit it. It keeps a list of the previous and new values of the parameters.
 * 
 */

public class XmlValueChangeListener extends FocusAdapter {

    /**
     * Shared by every listener and keyed by parameter name, so a later change to the same
     * parameter replaces the earlier entry.
     */
    private static Map<String, Object> m_oldValues = new HashMap<String, Object>();
    private static Map<String, Object> m_newValues = new HashMap<String, Object>();

    public static Map<String, Object> getOldValues() {
        return m_oldValues;
    }

    public static Map<String, Object> getNewValues() {
        return m_newValues;
    }

    public static void clearValues() {
        // Replaces the maps rather than emptying them. Maps obtained earlier from the getters keep
        // their contents.
        m_oldValues = new HashMap<String, Object>();
        m_newValues = new HashMap<String, Object>();
    }

    private JComponent m_listenedComponent;
    private String m_paramName;
    private Object m_initialValue;

    /**
     * Constructor.
     * 
     * @param fieldToListen
     *            the component that is supposed to edit the parameter.
     * @param paramName
     *            the name of the parameter.
     */
    public XmlValueChangeListener(JComponent fieldToListen, String paramName) {
        m_listenedComponent = fieldToListen;
        m_paramName = paramName;
        // Captured once, so the old value recorded is the value at construction (or the one an
        // earlier change of the parameter recorded), not the value before the latest edit.
        m_initialValue = currentValue();
    }

    private Object currentValue() {
        if (m_listenedComponent instanceof JTextField) {
            return ((JTextField) m_listenedComponent).getText();
        } else if (m_listenedComponent instanceof JComboBox) {
            return ((JComboBox) m_listenedComponent).getSelectedItem();
        }
        // Other component types give null and so never record a change.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
     */
    @Override
    public void focusLost(FocusEvent e) {
        // The old value already recorded for the parameter, if any, is the one it had before the
        // first change.
        Object oldValue = m_oldValues.containsKey(m_paramName) ? m_oldValues.get(m_paramName) : m_initialValue;
        Object newValue = currentValue();
        // Null-safe inequality: both null counts as unchanged. Returning to the old value removes
        // the entry, as nothing has changed.
        if ((newValue != null && !newValue.equals(oldValue))
                || (oldValue != null && !oldValue.equals(newValue))) {
            valueChanged(oldValue, newValue);
        } else {
            m_oldValues.remove(m_paramName);
            m_newValues.remove(m_paramName);
        }
    }

    private void valueChanged(Object oldValue, Object newValue) {
        m_oldValues.put(m_paramName, oldValue);
        m_newValues.put(m_paramName, newValue);

    }

}
