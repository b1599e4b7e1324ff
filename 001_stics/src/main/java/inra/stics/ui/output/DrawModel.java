package inra.stics.ui.output;

import java.util.ArrayList;
import java.util.List;

/**
 * The curves of one chart in the order they were added, each with a visibility flag (visible by
 * default). With an observation file the callers add them as simulated then observed per variable,
 * so the simulated curve of variable i sits at 2*i. Several panels may share one model.
 */
public class DrawModel {

	private List<Courbe> courbes = new ArrayList<Courbe>();

	private List<Boolean> visibles = new ArrayList<Boolean>();

	public void addCourbe(Courbe courbe) {
		courbes.add(courbe);
		visibles.add(Boolean.TRUE);
	}

	public int getNbCourbes() {
		return courbes.size();
	}

	public Courbe getCourbe(int i) {
		return courbes.get(i);
	}

	public boolean isVisible(int i) {
		return visibles.get(i);
	}

	public void setVisible(int i, boolean visible) {
		visibles.set(i, visible);
	}
}
