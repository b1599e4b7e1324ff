/*
 * Holds one daily evapotranspiration value, bounded to 0–20, with the unit it was read in; convert
 * rescales it to millimetres.
 */
package inra.stics.model.climat;

import inra.stics.lang.I18n;

public class Evapotranspiration extends VariableClimatique {

	public Evapotranspiration(String uniteSelectionne) {
		
		super(I18n.get("clim.name.ETP"));
		
		this.setMinBound(0);
		this.setMaxBound((float) 20.0);
		
		this.unites = Evapotranspiration.getUnit();
		
		this.uniteSelectionne = uniteSelectionne;	
	}

	public static String[] getUnit(){

		return new String[]{
		
			"mm",
			"1/10 mm", 
			"1/100 mm"
		};
	
	}
	
	
	
	@Override
	public void convert() {
		
		// Matching ignores case, so 25 in "1/10 mm" becomes 2.5; "mm" or an unlisted unit leaves
		// the value unchanged.
		if(getSelectedUnit().equalsIgnoreCase(unites[1]))
			setValue( getValue() / 10);
		else if(getSelectedUnit().equalsIgnoreCase(unites[2])) 
			setValue( getValue() / 100);
		
	}

	@Override
	public String getSticsDefaultUnit() {		
		return "mm";		
	}
}
