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

		// Expects 10 MJ/cm2 times 10^5, which is 1,000,000, exactly in float.
		Assert.assertEquals(1000000.0, test.getValue(), 0.0);
		
	}

}
