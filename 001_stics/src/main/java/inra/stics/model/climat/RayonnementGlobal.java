/*
 * Holds one daily global radiation value, bounded to 0–40, and convert rescales it to MJ/m2 from
 * any of twelve units. Each per-cm2 unit is computed like its per-m2 twin and then multiplied by
 * 10^4, the number of cm2 in a m2.
 */
package inra.stics.model.climat;

import inra.stics.lang.I18n;

public class RayonnementGlobal extends VariableClimatique {

    /**
     * Leaves the selected unit null, so setSelectedUnit must be called before convert.
     */
    public RayonnementGlobal() {
	super(I18n.get("clim.name.RG"));

	this.setMinBound(0);
	this.setMaxBound(40);
	this.unites = getUnit();
    }

    public static String[] getUnit() {

	return new String[] { "MJ/m2", "MJ/cm2", "joules/m2", "joules/cm2", "DecaJoules/m2",
		"Decajoules/cm2", "1/10MJ/m2", "1/10MJ/cm2", "calories/m2", "calories/cm2",
		"microeinstein/m2", "microeinstein/cm2" };
    }

    public RayonnementGlobal(String uniteSelectionne) {

	this();
	this.uniteSelectionne = uniteSelectionne;
    }

    @Override
    public void convert() {

	// Matching ignores case, so "Decajoules/cm2" still matches. Joules are divided by 10^6 and
	// decajoules by 10^5. Calories are first multiplied by 4.186 to give joules, so 10^6
	// calories/m2 become 4.186 MJ/m2. "MJ/m2" or an unknown unit is left unchanged.
	if (getSelectedUnit().equalsIgnoreCase(unites[1]))
	    setValue(getValue() * (float) Math.pow(10, 4));
	else if (getSelectedUnit().equalsIgnoreCase(unites[2]))
	    setValue(getValue() / (float) Math.pow(10, 6));
	else if (getSelectedUnit().equalsIgnoreCase(unites[3]))
	    setValue((getValue() * (float) Math.pow(10, 4)) / (float) (Math.pow(10, 6)));
	else if (getSelectedUnit().equalsIgnoreCase(unites[4]))
	    setValue(getValue() / (float) Math.pow(10, 5));
	else if (getSelectedUnit().equalsIgnoreCase(unites[5]))
	    setValue((getValue() * (float) Math.pow(10, 4)) / (float) (Math.pow(10, 5)));
	else if (getSelectedUnit().equalsIgnoreCase(unites[6]))
	    setValue(getValue() / 10);
	else if (getSelectedUnit().equalsIgnoreCase(unites[7]))
	    setValue(getValue() / 10 * (float) Math.pow(10, 4));
	else if (getSelectedUnit().equalsIgnoreCase(unites[8]))
	    setValue((getValue() * 4.186f) / (float) (Math.pow(10, 6)));
	else if (getSelectedUnit().equalsIgnoreCase(unites[9]))
	    setValue(((getValue() * 4.186f) / (float) (Math.pow(10, 6))) * (float) Math.pow(10, 4));
	else if (getSelectedUnit().equalsIgnoreCase(unites[10]))
	    setValue((getValue() * 0.21f) / (float) (Math.pow(10, 6)));
	else if (getSelectedUnit().equalsIgnoreCase(unites[11]))
	    setValue(((getValue() * 0.21f) / (float) (Math.pow(10, 6))) * (float) Math.pow(10, 4));

    }

    @Override
    public String getSticsDefaultUnit() {

	return "MJ/m2";
    }
}
