/*
 * Holds one daily rainfall value, bounded to 0–250, and convert brings it to millimetres from the
 * unit chosen at construction.
 */
package inra.stics.model.climat;

import inra.stics.lang.I18n;

public class Pluie extends VariableClimatique {

	public Pluie(String uniteSelectionne) {
		
		super(I18n.get("clim.name.Pluie"));
		
		this.setMinBound(0);
		this.setMaxBound(250);
		
		this.unites = Pluie.getUnit();
		
		this.uniteSelectionne = uniteSelectionne;
		
	}
	
	public static String[] getUnit(){
			
			return new String[]{
			
					"mm",
					"1/10mm",
					"cm"
					
			};		
	}
	

	@Override
	public void convert() {
		
		// Tenths are divided by 10 and centimetres multiplied by 10, so 1.5 cm gives 15; "mm" or
		// an unknown unit is left as is.
		if(getSelectedUnit().equalsIgnoreCase(unites[1])) 
			setValue( getValue() / 10);
		
		else if(getSelectedUnit().equalsIgnoreCase(unites[2])) 
			setValue( getValue() * 10);

	}

	@Override
	public String getSticsDefaultUnit() {
		
		return "mm";
	}

}
