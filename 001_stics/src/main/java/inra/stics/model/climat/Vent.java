/*
 * Holds one daily wind speed, bounded to 0–30, and convert brings it to metres per second. The
 * no-argument constructor leaves the unit null until setSelectedUnit is called.
 */
package inra.stics.model.climat;

import inra.stics.lang.I18n;

public class Vent extends VariableClimatique {

    public Vent(String uniteSelectionne) {

        this();
        this.uniteSelectionne = uniteSelectionne;

    }

    public Vent() {

        super(I18n.get("clim.name.Vent"));
        this.setMinBound(0);
        this.setMaxBound(30);
        this.unites = getUnit();

    }

    public static String[] getUnit() {

        return new String[] { "m/s", "1/10 m/s", "Km/hour", "Km/day" };
    }

    @Override
    public void convert() {

        if (getSelectedUnit().equalsIgnoreCase(unites[1])) {
            setValue(getValue() / 10);
        } else if (getSelectedUnit().equalsIgnoreCase(unites[2])) {
            // Kilometres become metres and hours become seconds, so 36 km/hour gives 10 m/s, and
            // 864 km/day also gives 10.
            setValue((getValue() * 1000) / 3600);
        } else if (getSelectedUnit().equalsIgnoreCase(unites[3])) {
            setValue((getValue() * 1000) / 86400);
        }

    }

    @Override
    public String getSticsDefaultUnit() {

        return "m/s";
    }
}
