package inra.stics.ui.output;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;

import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

/**
 * Draws the visible curves of a DrawModel between two day ranks (deb and fin, ranks past the last
 * day of the first year belong to the next year), with axes, an optional legend and the coordinates under the cursor. Type "mini"
 * has narrow margins and no axis titles; any other type has full axes. The Y range covers the visible
 * curves between deb and fin, shared by all variables.
 */
public class DrawPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final DecimalFormat FORMAT = new DecimalFormat("0.###");

	private DrawModel dm;

	private String legendeX;

	private String legendeY;

	private String type;

	private int deb;

	private int fin;

	private boolean twoVars;

	private boolean obsOrNot;

	private Color[] couleursLegende;

	private String[] legendes;

	private boolean visibleCoord = true;

	/** Cursor position, null when the cursor is outside the panel. */
	private Point souris;

	/** Y range of the last paint, used for the cursor coordinates. */
	private float minY, maxY;

	/**
	 * a, b and c are not used (callers always pass 1). twoVars and obsOrNot are kept for COPY: the
	 * model already holds the observed curves.
	 */
	public DrawPanel(DrawModel dm, float a, float b, String legendeX, String legendeY, int c, int deb,
			int fin, String type, boolean twoVars, boolean obsOrNot) {
		this.dm = dm;
		this.legendeX = legendeX;
		this.legendeY = legendeY;
		this.deb = deb;
		this.fin = fin;
		this.type = type;
		this.twoVars = twoVars;
		this.obsOrNot = obsOrNot;
		setBackground(Color.white);
		MouseInputAdapter suivi = new MouseInputAdapter() {
			public void mouseMoved(MouseEvent e) {
				souris = e.getPoint();
				repaint();
			}

			public void mouseExited(MouseEvent e) {
				souris = null;
				repaint();
			}
		};
		addMouseListener(suivi);
		addMouseMotionListener(suivi);
	}

	private Insets getMarges() {
		if ("mini".equals(type))
			return new Insets(10, 45, 20, 15);
		return new Insets(25, 55, 45, 20);
	}

	/**
	 * Min and max over the visible curves between deb and fin; a flat or empty range is widened by
	 * one so that Courbe never divides by zero.
	 */
	private void calculeY() {
		Float min = null, max = null;
		for (int i = 0; i < dm.getNbCourbes(); i++) {
			Courbe courbe = dm.getCourbe(i);
			if (!dm.isVisible(i) || courbe.getValeurs() == null)
				continue;
			Float bas = courbe.getMinY(deb, fin);
			Float haut = courbe.getMaxY(deb, fin + 1);
			if (bas != null && (min == null || bas < min))
				min = bas;
			if (haut != null && (max == null || haut > max))
				max = haut;
		}
		minY = min == null ? 0 : min;
		maxY = max == null ? minY + 1 : max;
		if (maxY <= minY)
			maxY = minY + 1;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Insets m = getMarges();
		int w = getWidth() - m.left - m.right;
		int h = getHeight() - m.top - m.bottom;
		if (w <= 0 || h <= 0)
			return;
		calculeY();
		int plageX = Math.max(1, fin - deb);

		// Not clipped to the plot area, so that crosses on its edges show whole.
		Graphics2D gc = (Graphics2D) g.create();
		gc.translate(m.left, m.top);
		for (int i = 0; i < dm.getNbCourbes(); i++) {
			Courbe courbe = dm.getCourbe(i);
			if (dm.isVisible(i) && courbe.getValeurs() != null)
				courbe.draw(gc, plageX, maxY - minY, w, h, deb, maxY, deb, fin);
		}
		gc.dispose();

		g.setColor(Color.black);
		g.drawRect(m.left, m.top, w, h);
		FontMetrics fm = g.getFontMetrics();
		int nbGraduations = "mini".equals(type) ? 4 : 8;
		int pas = 1;
		for (int p : new int[] { 1, 2, 5, 10, 20, 30, 50, 100, 200 }) {
			pas = p;
			if (plageX / p <= nbGraduations)
				break;
		}
		for (int x = (deb + pas - 1) / pas * pas; x <= fin; x += pas) {
			int px = m.left + w * (x - deb) / plageX;
			String texte = String.valueOf(x);
			g.drawLine(px, m.top + h, px, m.top + h + 3);
			g.drawString(texte, px - fm.stringWidth(texte) / 2, m.top + h + 4 + fm.getAscent());
		}
		for (int k = 0; k <= 4; k++) {
			int py = m.top + h - h * k / 4;
			String texte = FORMAT.format(minY + k * (maxY - minY) / 4);
			g.drawLine(m.left - 3, py, m.left, py);
			g.drawString(texte, m.left - 5 - fm.stringWidth(texte), py + fm.getAscent() / 2);
		}
		if (!"mini".equals(type)) {
			g.drawString(legendeX, m.left + (w - fm.stringWidth(legendeX)) / 2, getHeight() - 8);
			g.drawString(getLegendeYInit(), m.left, m.top - 8);
		}

		if (legendes != null) {
			int largeur = 0;
			for (String legende : legendes)
				largeur = Math.max(largeur, fm.stringWidth(legende));
			int x = m.left + w - largeur - 35, y = m.top + 5, hauteurLigne = fm.getHeight();
			g.setColor(Color.white);
			g.fillRect(x, y, largeur + 30, legendes.length * hauteurLigne + 6);
			g.setColor(Color.black);
			g.drawRect(x, y, largeur + 30, legendes.length * hauteurLigne + 6);
			for (int i = 0; i < legendes.length; i++) {
				int ligne = y + 3 + i * hauteurLigne + fm.getAscent();
				g.setColor(couleursLegende[i]);
				g.drawLine(x + 5, ligne - fm.getAscent() / 2, x + 20, ligne - fm.getAscent() / 2);
				g.setColor(Color.black);
				g.drawString(legendes[i], x + 25, ligne);
			}
		}

		if (visibleCoord && souris != null && souris.x >= m.left && souris.x <= m.left + w
				&& souris.y >= m.top && souris.y <= m.top + h) {
			int jour = Math.round(deb + (souris.x - m.left) * (float) plageX / w);
			float valeur = maxY - (souris.y - m.top) * (maxY - minY) / h;
			g.drawString(jour + " ; " + FORMAT.format(valeur), m.left + 4, m.top + fm.getAscent() + 2);
		}
	}

	public DrawModel getDM() {
		return dm;
	}

	/** A new "normal" panel on the same model and the current range, for printing. */
	public DrawPanel COPY() {
		return new DrawPanel(dm, 1.0f, 1.0f, legendeX, legendeY, 1, deb, fin, "normal", twoVars, obsOrNot);
	}

	/** Returns {deb, fin}. */
	public int[] getEchelle() {
		return new int[] { deb, fin };
	}

	public void setEchelle(int deb, int fin) {
		this.deb = deb;
		this.fin = fin;
		repaint();
	}

	/** The Y legend with its ';' separators turned into spaces. */
	public String getLegendeYInit() {
		return legendeY.replace(';', ' ');
	}

	/** Shows a legend box, one colour per name. */
	public void setLegende(Color[] couleurs, String[] legendes) {
		this.couleursLegende = couleurs;
		this.legendes = legendes;
		repaint();
	}

	public void setVisibleCoord(boolean visibleCoord) {
		this.visibleCoord = visibleCoord;
		repaint();
	}
}
