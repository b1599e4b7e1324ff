/*
 * Groups the widgets for one climatic variable: a label, a text field where the user types the
 * input column number, and a combo box of units. Getters expose the three widgets for layout,
 * while getColumn, checkValue and checkUnit read and check the typed column; an empty field means
 * no column and counts as valid.
 */
package inra.stics.ui.component;

import java.awt.Dimension;
import java.text.NumberFormat;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.text.NumberFormatter;

public class ClimaticVarPanel {

    private JLabel label;
    private JComboBox box;
    private JFormattedTextField value = new JFormattedTextField();
    /**
     * Units passed to the constructor, possibly null; hasUnit reports which case applies.
     */
    String[] unites;

    /**
     * Leaves the combo box in its current state.
     */
    public void setEnabled(boolean status) {
        value.setEnabled(status);
        label.setEnabled(status);
    }

    public JComboBox getBox() {
        return box;
    }

    public JLabel getLabel() {
        return label;
    }

    public JFormattedTextField getTextField() {
        return value;
    }

    public ClimaticVarPanel(String labelText, String[] units) {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumIntegerDigits(2);
        format.setMinimumIntegerDigits(1);
        NumberFormatter formatter = new NumberFormatter(format);
        formatter.setMaximum(16);
        formatter.setMinimum(0);
        formatter.setOverwriteMode(false);
        value.setHorizontalAlignment(JFormattedTextField.RIGHT);
        value.setPreferredSize(new Dimension(50, 20));
        label = new JLabel(labelText + " : ");
        box = new JComboBox();
        box.setPreferredSize(new Dimension(150, 20));
        // The field is named after the label text.
        value.setName(labelText);
        this.unites = units;
        // With null units the combo box stays empty.
        if (units != null) {
            initComboBox();
        }
    }

    public boolean isColumnSet() {
        return value.getText() != null && !"".equals(value.getText());
    }

    /**
     * Returns the typed column, or null when the field is empty or not an integer; for example 3
     * gives 3 and x gives null.
     */
    public Integer getColumn() {
        Integer s = null;
        if (checkValue() && value.getText() != null && !"".equals(value.getText())) {
            s = Integer.parseInt(value.getText());
        }
        return s;
    }

    /**
     * Empty text counts as valid, since a column may be left unset.
     */
    public boolean checkValue() {
        if (value.getText() != null && !"".equals(value.getText())) {
            try {
                Integer.parseInt(value.getText());
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        } else {
            return true;
        }
    }

    private void initComboBox() {
        for (int i = 0; i < unites.length; i++) {
            box.addItem(unites[i]);
        }
    }

    public void setSelectedUnit(String unit) {
        box.setSelectedItem(unit);
    }

    public String getSelectedUnit() {
        return (String) box.getSelectedItem();
    }

    public boolean hasUnit() {
        return unites != null;
    }

    /**
     * False only when a column is typed and no unit is selected. With null units the box is empty,
     * so any typed column makes this false; hasUnit tells that case apart.
     */
    public boolean checkUnit() {
        if (value.getText() != null && !"".equals(value.getText()) && box.getSelectedIndex() == -1) {
            return false;
        }
        return true;
    }
}
