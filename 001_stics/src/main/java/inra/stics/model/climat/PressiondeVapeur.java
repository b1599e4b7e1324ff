/*
 * Holds one daily humidity reading given as relative humidity, vapour pressure or dew point, and
 * convert turns it into vapour pressure in millibars. The relative-humidity units need the day's
 * maximum and minimum temperatures, which setTx and setTn must supply before convert is called.
 * tvar then gives the saturation pressure at their mean.
 */
package inra.stics.model.climat;

import inra.stics.lang.I18n;

public class PressiondeVapeur extends VariableClimatique {

    private VariableClimatique Tx;

    private VariableClimatique Tn;

    public PressiondeVapeur(String uniteSelectionne) {

	super(I18n.get("clim.name.Pression"));

	this.setMinBound(0);
	this.setMaxBound(50);

	this.unites = PressiondeVapeur.getUnit();

	this.uniteSelectionne = uniteSelectionne;

    }

    public static String[] getUnit() {

	return new String[] { "Relative humidity in %", "Relative humidity 1/100 %",
		"Vapor pressure mb", "Vapor pressure Pascal", "Vapor pressure KPascal",
		"Dew point temperature °C", "Dew point temperature 1/10°C" };

    }

    @Override
    public void convert() {

	// Percent scales the saturation pressure at the mean temperature: at 0 °C tvar gives 6.107 mb,
	// so 50 % becomes about 3.05 mb. Pascal is divided by 100 and kilopascal multiplied by 10, dew
	// points go through tvar, and "Vapor pressure mb" keeps its value.
	if (getSelectedUnit().equalsIgnoreCase(unites[0])) {

	    this.setValue(tvar((Tn.getValue() + Tx.getValue()) / 2) * getValue() / 100);

	} else if (getSelectedUnit().equalsIgnoreCase(unites[1])) {
	    this.setValue(tvar((Tn.getValue() + Tx.getValue()) / 2.0) * getValue() / 10000);
	} else if (getSelectedUnit().equalsIgnoreCase(unites[3])) {
	    this.setValue(getValue() / 100);
	} else if (getSelectedUnit().equalsIgnoreCase(unites[4])) {
	    this.setValue(getValue() * 10);
	} else if (getSelectedUnit().equalsIgnoreCase(unites[5])) {
	    this.setValue(tvar(getValue()));
	} else if (getSelectedUnit().equalsIgnoreCase(unites[6])) {
	    this.setValue(tvar(getValue() / 10));
	}

    }

    @Override
    public String toString() {
	return I18n.get("clim.name.Pression");
    }

    // Saturation vapour pressure (mb) at temperature x (°C)
    public float tvar(double x) {
	// Degrees are turned into radians before the sine is taken.
	Double xInRad = x * 0.017453293;
	return Double.valueOf(6.107 * Math.pow(1 + Math.sqrt(2) * Math.sin(xInRad / 3), 8.827)).floatValue();
    }

    public void setTx(VariableClimatique tx) {

	Tx = tx;
    }

    public void setTn(VariableClimatique tn) {
	Tn = tn;
    }

    @Override
    public String getSticsDefaultUnit() {
	return "Vapor pressure mb";
    }

    @Override
    public boolean checkValue() {
	this.logValue();
	// Unlike the base check, zero fails here, because the value must be strictly above the lower
	// bound.
	return (getValue() > getMinBound() && getValue() <= getMaxBound());
    }
}
