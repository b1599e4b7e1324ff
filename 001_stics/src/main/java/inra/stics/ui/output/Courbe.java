/*
 * Holds one series of values indexed by x position. It draws the series as a polyline for
 * simulated values, or as one cross per non-null value for observed ones. setValeurs, also used by
 * the constructor, caches the full-range maxY and minY, while the ranged getMaxY and getMinY scan
 * a window for scaling. Pixel y is measured down from superior and pixel x from decalPanel.
 */
package inra.stics.ui.output;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class Courbe {
	
	/**
	 * Index is the x position; null means no value there, and such entries are skipped by the
	 * min/max scans and by observed drawing.
	 */
	private Float[] valeurs;
	
	private Float maxY;
	
	private Float minY;
	
	private boolean obsOrNot;
	
	private Color color;

	
	public Courbe(Float[] valeurs, Color color, boolean obsOrNot){
		this.color=color;
		this.obsOrNot=obsOrNot;
		
		this.setValeurs(valeurs);
		
	}

	
	/**
	 * Simulated curves draw segments i→i+1 for i from inferior to nombreRang - 2, and observed
	 * curves draw a cross at each non-null index below nombreRang.
	 */
	public void draw(Graphics g, float plageX, float plageY, int largeurTracable,
			int hauteurTracable, float decalPanel, float superior, int inferior, int nombreRang) {

		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(color);

		// nombreRang is an exclusive end. When it is below the length it is widened by one so the
		// last segment reaches index nombreRang. Example: length 731 and nombreRang 100 draw
		// segments up to 99→100, and crosses up to 100.
		if (inferior < 0)
			inferior = 0;
		if (nombreRang > valeurs.length)
			nombreRang = valeurs.length;
		else if (nombreRang != valeurs.length)
			nombreRang++;

		if (obsOrNot == true) {
			for (int i = inferior; i < nombreRang; i++) {
				if (valeurs[i] != null)
					traceObs(i, g2, plageX, plageY, largeurTracable,
							hauteurTracable, decalPanel, superior);
			}
		} else {
			for (int i = inferior; i < nombreRang - 1; i++) {
				trace(i, g2, plageX, plageY, largeurTracable, hauteurTracable,
						decalPanel, superior);
			}
		}
	}

	
	/**
	 * Computes x = largeurTracable*(indice-decalPanel)/plageX and y =
	 * hauteurTracable*(superior-value)/plageY, setting a zero offset to 0 directly. Example:
	 * height 200, plageY 10, superior 10 and value 5 give y 100. Both values are unboxed, so both
	 * must be non-null.
	 */
	private void trace(int indice,Graphics2D g2, float plageX, float plageY, 
						int largeurTracable, int hauteurTracable, float decalPanel, 
						float superior){
		
		
		int librebasX ; int librehauteurY; int librebaseX1; int librehauteurY1;

		if (indice-decalPanel!=0)
			librebasX=(int)(largeurTracable/(plageX/(indice-decalPanel)));
		else
			librebasX=0;

		if(superior-valeurs[indice]!=0)
			librehauteurY = (int)(hauteurTracable/(plageY/(superior-valeurs[indice])));
		else 
			librehauteurY=0;
		if (indice+1-decalPanel!=0)
			librebaseX1= (int)(largeurTracable/(plageX/(indice +1-decalPanel)));
		else
			librebaseX1=0;
		if (superior-valeurs[indice+1]!=0)
			librehauteurY1= (int)(hauteurTracable/(plageY/(superior-valeurs[indice+1])));
		else
			librehauteurY1=0 ;


		g2.drawLine(librebasX, librehauteurY, librebaseX1, librehauteurY1); 
	}
	
	private void traceObs(int indice,Graphics2D g2, float plageX, float plageY, 
			int largeurTracable, int hauteurTracable, float decalPanel, 
			float superior){

		int librebasX ; int librehauteurY;

		if (indice-decalPanel!=0)
			librebasX=(int)(largeurTracable/(plageX/(indice-decalPanel)));
		else
			librebasX=0;

		if(superior-valeurs[indice]!=0)
			librehauteurY = (int)(hauteurTracable/(plageY/(superior-valeurs[indice])));
		else 
			librehauteurY=0;
			// Observed points are drawn as a small cross
			g2.drawLine(librebasX-2, librehauteurY+2, librebasX+2, librehauteurY-2);
			g2.drawLine(librebasX-2, librehauteurY-2, librebasX+2, librehauteurY+2);
}
	
	
	/**
	 * The x range runs from 0 to the array length.
	 */
	public Float getMaxX(){
		return new Float(valeurs.length);
	}
	
	
	public Float getMaxY(){
		return maxY;
	}
/**
 * The end bound is exclusive, and out-of-range bounds fall back to the whole array. Leading nulls
 * are skipped to seed the maximum, so with no non-null value from inferior on, the result is null.
 */
public Float getMaxY(int inferior, int nombreRang){
		

	if (inferior< 0 || inferior>valeurs.length-1)
		inferior = 0;
	if (nombreRang> valeurs.length || nombreRang<0)
		nombreRang = valeurs.length;
		Float maxValeur = valeurs[inferior];


		while (maxValeur == null && inferior < valeurs.length -1) 
			maxValeur = valeurs[++inferior];
		for (int i=inferior+1;i<nombreRang;i++){
			if (valeurs[i]!=null){
				maxValeur = Math.max(maxValeur, valeurs[i]);
			}
		}
		return maxValeur;
		
	}



	public Float getMinX(){
		return 0.0F;
	}
	
	public Float getMinY(){
		return minY;
	}
	
/**
 * Unlike getMaxY, superiorBorder is inclusive, and an end at or past the length means the last
 * index.
 */
public Float getMinY(int inferiorBorder, int superiorBorder){
		

	if (inferiorBorder< 0 || inferiorBorder>valeurs.length-1)
		inferiorBorder = 0;
	if (superiorBorder>= valeurs.length || superiorBorder< 0)
		superiorBorder = valeurs.length-1;
	Float minValeur = valeurs[inferiorBorder];
	while (minValeur == null && inferiorBorder < valeurs.length-1) 
		minValeur = valeurs[++inferiorBorder];
	
		for (int i=inferiorBorder+1;i<=superiorBorder;i++){
			if (valeurs[i]!=null){
				minValeur = Math.min(minValeur , valeurs[i]);
			}
		}
		return minValeur;
		
	}

	public Float[] getValeurs(){
		return valeurs;
	}

	/**
	 * Both cached extremes cover the whole array; a null array leaves the previous cache in place.
	 */
	public void setValeurs(Float[] valeurs){
		this.valeurs = valeurs;
		if (this.valeurs!=null){
			maxY=getMaxY(0, this.valeurs.length);
			minY=getMinY(0, this.valeurs.length);
		}
	}
	
}
