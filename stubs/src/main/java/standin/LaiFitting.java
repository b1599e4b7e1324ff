/*
 * Stand-in for the external LAI-fitting executable that LaiInterpolation runs from <base>/bin/
 * (launcher stubs/bin/lai_fitting), which cannot be had here. It fits no curve: it interpolates the
 * observed LAI linearly between observed days, a plain rule.
 */
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs in the workspace with no arguments: reads param.soj (climate file, second climate file,
 * observation file, output file, emergence date, ..., the five curve parameters), checks the
 * climate and observation files, and writes the output file as 7 header lines (a title, the
 * parameters, the base temperature), the first observed year, then "year day lai 0" for every day
 * from the first to the last observed day.
 */
public class LaiFitting {

	public static void main(String[] args) {
		try {
			run();
		} catch (Exception e) {
			System.out.println("error#" + e.getMessage());
			System.exit(1);
		}
	}

	static void run() throws IOException {
		List<String> soj = CropModel.read("param.soj");
		if (soj.size() < 12) {
			throw new IOException("param.soj has fewer than 12 lines");
		}
		CropModel.read(soj.get(0));
		// Observed LAI by day, from the lai(n) column of the observation file (";" separated).
		List<String> obs = CropModel.read(soj.get(2));
		int col = List.of(obs.get(0).split(";")).indexOf("lai(n)");
		if (col < 0) {
			throw new IOException(soj.get(2) + " has no lai(n) column");
		}
		TreeMap<Long, Double> lai = new TreeMap<>();
		for (String l : obs.subList(1, obs.size())) {
			String[] f = l.split(";");
			if (f.length > col && !f[col].trim().startsWith("-999.99")) {
				LocalDate d = LocalDate.of(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()));
				lai.put(d.toEpochDay(), Double.parseDouble(f[col]));
			}
		}
		if (lai.size() < 2) {
			throw new IOException(soj.get(2) + " has fewer than 2 lai(n) observations");
		}
		// Lines 2-6: the parameters k, a, Ti, b, Tf as given (param.soj lists them as k, b, Ti, a, Tf).
		StringBuilder out = new StringBuilder("LAI interpolation stand-in\n");
		for (int i : new int[] { 7, 10, 9, 8, 11 }) {
			out.append(new String[] { "k", "b", "Ti", "a", "Tf" }[i - 7]).append(' ').append(soj.get(i).trim().split("\\s+")[1]).append('\n');
		}
		out.append("base " + soj.get(6) + "\n" + LocalDate.ofEpochDay(lai.firstKey()).getYear() + "\n");
		for (long d = lai.firstKey(); d <= lai.lastKey(); d++) {
			Map.Entry<Long, Double> a = lai.floorEntry(d);
			Map.Entry<Long, Double> b = lai.ceilingEntry(d);
			double v = a.getKey().equals(b.getKey()) ? a.getValue()
					: a.getValue() + (b.getValue() - a.getValue()) * (d - a.getKey()) / (b.getKey() - a.getKey());
			LocalDate day = LocalDate.ofEpochDay(d);
			out.append(String.format(Locale.ROOT, "%d %d %.4f 0%n", day.getYear(), day.getDayOfYear(), v));
		}
		CropModel.write(soj.get(3), out.toString());
		System.out.println("info#stand-in LAI interpolation: wrote " + soj.get(3));
	}
}
