/*
 * Loads classpath resources by a path relative to the classpath root, logs an error whenever a
 * path does not resolve, and builds AWT images and Swing icons from those resources.
 */
package inra.stics.main;

import inra.stics.log.SticsLog;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class SticsResources {

	/**
	 * The leading slash makes Class.getResource resolve from the classpath root instead of this
	 * class's package, e.g. images/a.png becomes /images/a.png.
	 */
	private static final String s_basePath = "/";

	public static URL getResource(String relativePath) {
		URL ret = SticsResources.class.getResource(s_basePath + relativePath);
		if (ret == null) {
			SticsLog.error("Unable to load ressources, " + relativePath + " is an invalid resource relative path.");
		}
		return ret;
	}
	
	public static InputStream getResourceAsStream(String relativePath) {
		InputStream in = SticsResources.class.getResourceAsStream(s_basePath + relativePath );
		if (in == null) {
			SticsLog.error("Unable to load ressources, " + relativePath + " is an invalid resource relative path.");
		}
		// Returns null when the resource is missing; otherwise the stream is wrapped for buffered
		// reads, and the caller must close it.
		return in == null ? null : new BufferedInputStream(in);
	}

	public static Image createImage(String relativePath) {
		return Toolkit.getDefaultToolkit().createImage(getResource(relativePath));
	}

	public static Icon createIcon(String relativePath) {
		return new ImageIcon(getResource(relativePath));
	}
}
