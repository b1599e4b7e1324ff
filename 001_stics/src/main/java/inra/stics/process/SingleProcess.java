/*
 * Runs an executable from the SticsFiles bin folder in a given working directory and forwards each
 * line of its standard output and error to the state as messages. Two gobbler threads share one
 * counter and call updateStatus every fifty lines; once both finish, the exit code is checked.
 */
package inra.stics.process;

import inra.stics.exception.SubProcessException;
import inra.stics.exception.TechnicalException;
import inra.stics.lang.I18n;
import inra.stics.main.SticsFiles;
import inra.stics.process.gobbler.GobbleEvent;
import inra.stics.process.gobbler.GobbleListener;
import inra.stics.process.gobbler.StreamGobbler;

import java.io.File;
import java.io.IOException;

public abstract class SingleProcess extends AbstractProcess {

	/**
	 * Lines between status refreshes: counts 50, 100, … trigger updateStatus.
	 */
	private static int NB_LINES = 50;
	private int count = 0;
	
	/**
	 * Synchronized because both gobbler threads increment it; it is never reset, so it spans every
	 * command this instance runs.
	 */
	public synchronized int incCount() {
		return ++count;
	}
	public int getCount() {
		return count;
	}
	
	public void addMessage(String m) {
		this.state.addMessage(m);
	}

	public void runCommand(String exeName, File inDir) throws TechnicalException {
		try {
			File executable = new File(SticsFiles.getBinFolder(), exeName);
		
			if (!executable.exists()) {
				throw new TechnicalException(I18n.get("exe.fileNotExists"));
			}
			if (!executable.canExecute()) {
				throw new TechnicalException(I18n.get("exe.fileNotExecutable", executable.getName()));
			}
			Process process = Runtime.getRuntime().exec(new String[] { executable.getAbsolutePath() }, null, inDir);
			final StreamGobbler inputReader = new StreamGobbler(process.getInputStream(), false);
			final StreamGobbler errorReader = new StreamGobbler(process.getErrorStream(), false);

			inputReader.addGobbleListener(new GobbleListener() {

				@Override
				public void gobbled(GobbleEvent e) {
					addMessage(e.getLine());
					if (incCount() % NB_LINES == 0) {
						updateStatus();
					}
				}
			});
			errorReader.addGobbleListener(new GobbleListener() {

				@Override
				public void gobbled(GobbleEvent e) {
					addMessage(e.getLine());
					if (incCount() % NB_LINES == 0) {
						updateStatus();
					}
				}
			});

			inputReader.start();
			errorReader.start();
			// Both streams are read at once so the child cannot block on a full pipe, and joined
			// so no line is lost.
			inputReader.join();
			errorReader.join();
			process.getInputStream().close();
			process.getErrorStream().close();
			process.waitFor();
			// Shows lines beyond the last multiple of fifty.
			updateStatus();
			if (process.exitValue() != 0) {
				throw new SubProcessException( I18n.get("exe.badExitValue"), process.exitValue());
			}
		} catch (InterruptedException e) {
			throw new TechnicalException(e);
		} catch (IOException e) {
			throw new TechnicalException(e);
		}

	}

}
