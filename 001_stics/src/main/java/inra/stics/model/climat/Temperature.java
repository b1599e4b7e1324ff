/*
 * Holds one daily temperature, bounded to −50–50, and convert rescales readings given in tenths of
 * a degree.
 */
package inra.stics.model.climat;

import inra.stics.lang.I18n;

public class Temperature extends VariableClimatique {

    public static String[] getUnit() {

	return new String[] { "° Celsius", "° 1/10 Celsius" };

    }

    public Temperature(String uniteSelectionne) {

	super(I18n.get("clim.name.Temperature"));

	this.setMinBound(-50);
	this.setMaxBound(50);

	this.unites = getUnit();

	this.uniteSelectionne = uniteSelectionne;

    }

    @Override
    public void convert() {

	// Any unit other than "° Celsius", compared ignoring case, is divided by 10, so 125 becomes
	// 12.5.
	if (!getSelectedUnit().equalsIgnoreCase(unites[0]))
	    this.setValue((getValue() / 10));

    }

    @Override
    public String getSticsDefaultUnit() {

	return "° 1/10 Celsius";
    }

}
