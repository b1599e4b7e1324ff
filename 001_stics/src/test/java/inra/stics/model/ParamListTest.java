/*
 * Small semicolon-separated files written to a temporary folder are loaded into a ParamList to
 * check how empty cells, blank lines and rows with too few cells are read.
 */
package inra.stics.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParamListTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File csv(String content) throws IOException {
		File file = folder.newFile();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void emptyCellsKeepTheirColumn() throws IOException {
		ParamList list = new ParamList();
		// Empty unit, min and unused cells; a blank line; a row whose last two cells are empty.
		list.loadFromCSV(csv("lai0;initial LAI;;PLANT;;real;;5;1\n\nzrac0;root depth;cm;PLANT;x;integer;1;;\n"));

		assertEquals(2, list.size());
		Param lai = list.getParam("lai0");
		assertEquals("", lai.getUnit());
		assertNull(lai.getMinBound());
		// The bound compares equal to 5f and zrac0's to the int 1, so a real parameter's bounds
		// are Float and an integer parameter's are Integer.
		assertEquals(5f, lai.getMaxBound());
		assertTrue(lai.canBeOptimized());
		Param zrac = list.getParam("zrac0");
		assertEquals(1, zrac.getMinBound());
		assertNull(zrac.getMaxBound());
		assertFalse(zrac.canBeOptimized());
	}

	@Test(expected = IOException.class)
	public void shortRowFails() throws IOException {
		// A row of three cells makes loadFromCSV throw IOException.
		new ParamList().loadFromCSV(csv("lai0;initial LAI;m2/m2\n"));
	}
}
