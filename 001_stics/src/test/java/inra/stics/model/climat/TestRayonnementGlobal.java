package inra.stics.model.climat;

import org.junit.Assert;
import org.junit.Test;

public class TestRayonnementGlobal {

	@Test
	public void test() {
		
		RayonnementGlobal test = new RayonnementGlobal();
		
		test.setValue(10);
		
		test.setSelectedUnit("MJ/cm2");
		
		test.convert();

		// Expects 10 MJ/cm2 times 10^4 cm2 per m2, which is 100,000, exactly in float.
		Assert.assertEquals(100000.0, test.getValue(), 0.0);
		
		// Each unit with a value and its MJ/m2 equivalent.
		String[][] cases = { { "joules/m2", "20000000", "20" }, { "DecaJoules/m2", "2000000", "20" },
				{ "1/10MJ/m2", "35", "3.5" }, { "1/10MJ/cm2", "5", "5000" }, { "calories/m2", "1000000", "4.186" },
				{ "microeinstein/m2", "10000000", "2.1" } };
		for (String[] c : cases) {
			test = new RayonnementGlobal(c[0]);
			test.setValue(Float.parseFloat(c[1]));
			test.convert();
			Assert.assertEquals(c[0], Float.parseFloat(c[2]), test.getValue(), 1e-4 * Float.parseFloat(c[2]));
		}
	}

}
