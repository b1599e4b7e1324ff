/*
 * Stand-in for the external crop model (the host program started as <base>/bin/stics_modulo),
 * which cannot be had here. It computes its outputs by a plain rule, not by crop physiology: each
 * output variable is a fixed multiple of the temperature accumulated over the simulated days.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Runs in the workspace with no arguments: reads new_travail.usm, the generated text inputs,
 * climat.txt, var.mod, param.sti (optimisation) and the LAI file (LAI forcing), then writes
 * mod_s&lt;usm&gt;.sti, mod_b&lt;usm&gt;.sti (mod_bp/mod_ba for two plants), modhistory.sti and
 * standin_state.txt. Every output line is "info#..." or "error#..."; an input problem exits 1.
 */
public class CropModel {

	/** Temperature sum carried from one run to the next (successive runs). */
	static final String STATE = "standin_state.txt";

	public static void main(String[] args) {
		try {
			run();
		} catch (Exception e) {
			System.out.println("error#" + e.getMessage());
			System.exit(1);
		}
	}

	static void run() throws IOException {
		Map<String, String> usm = new HashMap<>();
		List<String> lines = read("new_travail.usm");
		for (int i = 0; i + 1 < lines.size(); i++) {
			if (lines.get(i).startsWith(":")) {
				usm.put(lines.get(i).substring(1).toLowerCase(), lines.get(i + 1));
			}
		}
		String nom = usm.get("nom");
		String simul = usm.get("codesimul");
		int plants = Integer.parseInt(usm.get("nbplantes"));
		int start = Integer.parseInt(usm.get("datedebut"));
		int end = Integer.parseInt(usm.get("datefin"));
		if (plants < 1 || plants > 2 || !("culture".equals(simul) || "feuille".equals(simul)) || end < start) {
			throw new IOException("invalid nbplantes, codesimul or dates in new_travail.usm");
		}
		List<String> inputs = new ArrayList<>(Arrays.asList("ficplt1.txt", "fictec1.txt", "station.txt",
				"ficini.txt", "param.sol", "climat.txt", "tempopar.sti", "tempoparv6.sti"));
		if (plants == 2) {
			inputs.addAll(Arrays.asList("ficplt2.txt", "fictec2.txt"));
		}
		for (String f : inputs) {
			if (read(f).isEmpty()) {
				throw new IOException(f + " is empty");
			}
		}
		if (!read("param.sol").contains("nomsol " + usm.get("nomsol"))) {
			throw new IOException("param.sol is not soil " + usm.get("nomsol"));
		}

		double scale = 1;
		if ("1".equals(usm.get("codeoptim"))) {
			scale = Double.parseDouble(read("param.sti").get(2));
		}
		double tt = 0;
		if ("1".equals(usm.get("codesuite")) && Files.exists(Paths.get(STATE))) {
			tt = Double.parseDouble(read(STATE).get(0));
		}
		List<String> vars = new ArrayList<>();
		if (Files.exists(Paths.get("var.mod"))) {
			for (String l : read("var.mod")) {
				if (!l.isEmpty()) {
					vars.add(l.split("\\s+")[0]);
				}
			}
		} else {
			vars = Arrays.asList("lai(n)", "masec(n)");
		}
		// LAI forcing file (LAI interpolation output layout): data from line 9, "year day lai ...".
		Map<String, String> forced = new HashMap<>();
		if ("feuille".equals(simul)) {
			List<String> lai = read(usm.get("flai1"));
			for (int i = 8; i < lai.size(); i++) {
				String[] f = lai.get(i).split("\\s+");
				forced.put(f[0] + ";" + f[1], f[2]);
			}
		}

		StringBuilder out = new StringBuilder("ian;mo;jo;jul;" + String.join(";", vars) + "\n");
		String last = "";
		int days = 0;
		int firstYear = 0;
		for (String l : read("climat.txt")) {
			String[] f = l.split("\\s+");
			if (f.length < 13) {
				throw new IOException("climat.txt has a line with fewer than 13 fields");
			}
			int year = Integer.parseInt(f[1]);
			int jul = Integer.parseInt(f[4]);
			firstYear = firstYear == 0 ? year : firstYear;
			int day = jul + (int) (LocalDate.of(year, 1, 1).toEpochDay() - LocalDate.of(firstYear, 1, 1).toEpochDay());
			if (day < start || day > end) {
				continue;
			}
			tt += Math.max(0, (Double.parseDouble(f[5]) + Double.parseDouble(f[6])) / 2);
			days++;
			last = year + ";" + f[2] + ";" + f[3] + ";" + jul;
			for (String v : vars) {
				String value = String.format(Locale.ROOT, "%.4f", scale * (1 + v.length() % 3) * tt / 1000);
				if (v.equals("lai(n)") && forced.containsKey(year + ";" + jul)) {
					value = forced.get(year + ";" + jul);
				}
				last += ";" + value;
			}
			out.append(last).append("\n");
		}
		if (days != end - start + 1) {
			throw new IOException("climat.txt does not cover days " + start + " to " + end);
		}

		write("mod_s" + nom + ".sti", out.toString());
		String balance = "usm " + nom + "\nperiod " + start + "-" + end + " (" + days + " days)\nfinal " + last + "\n";
		for (String b : plants == 2 ? new String[] {"mod_bp", "mod_ba"} : new String[] {"mod_b"}) {
			write(b + nom + ".sti", balance);
		}
		write("modhistory.sti", "stand-in run of usm " + nom + "\nread: new_travail.usm " + String.join(" ", inputs) + "\n");
		write(STATE, tt + "\n");
		System.out.println("info#stand-in crop model: usm " + nom + ", " + days + " days simulated");
	}

	/** The lines of a workspace file, trimmed; a missing file is an input error. */
	static List<String> read(String name) throws IOException {
		Path p = Paths.get(name);
		if (!Files.isReadable(p)) {
			throw new IOException(name + " is missing");
		}
		List<String> lines = Files.readAllLines(p, StandardCharsets.ISO_8859_1);
		lines.replaceAll(String::trim);
		return lines;
	}

	static void write(String name, String text) throws IOException {
		Files.write(Paths.get(name), text.getBytes(StandardCharsets.ISO_8859_1));
	}
}
