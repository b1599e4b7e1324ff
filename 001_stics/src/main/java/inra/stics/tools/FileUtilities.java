/*
 * Static helpers for file names and extensions, recursive copy and delete, stream-to-file copying,
 * line counting, hashing and appending climate files. copy sends directories to copyDirectory,
 * which calls copy again for each child, so trees are walked depth-first; delete recurses the same
 * way. fingerPrintFile reads the whole file through getFileContents before hashing.
 * concatenerFichiers first pads the numeric climate extension with verifExtensionClimat, then
 * checks that the padded name exists.
 */
package inra.stics.tools;

import inra.stics.exception.FunctionalException;
import inra.stics.exception.SticsException;
import inra.stics.log.SticsLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtilities {

	/**
	 * Prefix for the message logged when closing a channel fails in copyFile.
	 */
	private static String ERROR_COPY = "Unable to copy file from ";

	public static String getBaseName(String fileName) {
		return getBaseName(new File(fileName));
	}

	public static String getBaseName(File file) {
		// Keeps the extension, e.g. "/data/clim.txt" gives "clim.txt".
		return file.getName();
	}

	public static String getExtension(String fileName) {
		return getExtension(new File(fileName));
	}

	public static String getExtension(File file) {
		// Lower-cased, so "A.CSV" gives "csv"; ensureExtension relies on this to compare without
		// regard to case.
		return getRawExtension(file).toLowerCase();
	}

	public static String getCanonicalExtension(File file) throws IOException {
		// Resolves the canonical path first, so a link reports its target's extension; case is
		// kept.
		return getRawExtension(file.getCanonicalFile());
	}

	public static String getRawExtension(File file) {
		String nom = file.getName();
		int lastIndexOf = nom.lastIndexOf('.');
		// A dot at position 0 (".profile") or a trailing dot ("a.") yields ""; "data.TXT" yields
		// "TXT".
		if (lastIndexOf > 0 && lastIndexOf < nom.length() - 1) {
			return nom.substring(lastIndexOf + 1);
		}
		return "";
	}

	public static File newExtension(File file, String extension) {
		// The old extension is used only for its length, so "a.TXT" with "csv" gives "a.csv", and
		// "a" gives "a.csv"; the new extension is passed without its dot.
		String oldExtension = getExtension(file);
		String chemin = file.getPath();
		if(oldExtension.isEmpty()) {
			return new File(chemin + '.' + extension);
		}
		return new File(chemin.substring(0, chemin.length() - oldExtension.length()) + extension);
	}

	public static String newExtension(String fileName, String extension) {
		return newExtension(new File(fileName),extension).getPath(); 
	}

	public static File ensureExtension(File file, String extension) {
		// "a.CSV" with "csv" is returned as is, but "a.txt" with "csv" becomes "a.txt.csv": the
		// extension is appended, not replaced.
		if(getExtension(file).equals(extension.toLowerCase())) {
			return file;
		}
		return new File(file.getPath() + '.' + extension);
	}

	public static String ensureExtension(String fileName, String extension) {
		return ensureExtension(new File(fileName),extension).getPath(); 
	}

	public static String getFileName(String fileName) {
		return getFileName(new File(fileName));
	}

	public static String getFileName(File file) {
		String nom = file.getName();
		int position = nom.lastIndexOf('.');
		// Only the part after the last dot is dropped: "archive.tar.gz" gives "archive.tar"; a
		// name starting with its only dot is returned whole.
		if (position > 0) {
			return nom.substring(0, position);
		} else {
			return nom;
		}
	}

	public static String getRelativePath(File file, File parent){
		try {
			// Matches the file's canonical path against the quoted parent path,
			// case-insensitively, and captures the rest: parent "/base" and file "/base/x/y.txt"
			// give "x/y.txt".
			Matcher matcher = Pattern.compile(Pattern.quote(parent.getCanonicalPath() + File.separator) +
					"?(.+)",Pattern.CASE_INSENSITIVE).matcher(file.getCanonicalPath());
			if(matcher.matches()) {
				return matcher.group(1);
			} else {
				// InvalidParameterException is unchecked, so callers are not forced to handle a
				// file outside the parent.
				throw new InvalidParameterException("Refferal must be a parent directory of the file.");
			}
		} catch (IOException e) {
			// A canonical path that cannot be resolved makes the result null instead of an
			// exception.
			return null;
		}
	}

	public static String standardizePath(String path) {
		// With "/" as separator nothing changes; on a backslash platform "a\b" becomes "a/b".
		if(File.separator.equals("/")) {
			return path;
		}
		return path.replace(File.separatorChar,'/');
	}

	/**
	 * Overwrites the file. Closing the buffered wrapper also closes the caller's stream.
	 */
	public static void fillFromStream(File file, InputStream in) throws IOException {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			bis = new BufferedInputStream(in);
			bos = new BufferedOutputStream(new FileOutputStream(file));

			// Copies in 512 KiB chunks, writing only the bytes each read returned.
			byte[] tableauOctets = new byte[512 * 1024];
			int donneeLue;

			while ((donneeLue = bis.read(tableauOctets, 0, tableauOctets.length)) != -1) {
				bos.write(tableauOctets, 0, donneeLue);
			}
		} finally {
			if(bis != null) {
				bis.close();
			}
			
			if(bos != null) {
				bos.close();
			}
		}
	}

	public static boolean copy(File source, File destination) {
		if(source.isDirectory()) {
			return copyDirectory(source, destination);
		}
		return copyFile(source, destination);
	}
	
	/**
	 * Counts '\n' bytes: "a\nb\n" gives 2 and "a\nb" gives 1, a non-empty file without a newline
	 * gives 1, and an empty file gives 0.
	 */
	public static int count(String fileName) throws IOException {
		InputStream is = new BufferedInputStream(new FileInputStream(fileName));
		try {
			byte[] c = new byte[1024];
			int count = 0;
			int readChars = 0;
			boolean empty = true;
			while ((readChars = is.read(c)) != -1) {
				empty = false;
				for (int i = 0; i < readChars; ++i) {
					if (c[i] == '\n') {
						++count;
					}
				}
			}
			if(count == 0 && !empty) {
				count = 1;
			}
			return count;
		} finally {
			is.close();
		}
	}

	/**
	 * Returns false rather than overwriting an existing destination or copying a directory. Any
	 * exception during the copy also gives false, while errors while closing are only logged.
	 */
	public static boolean copyFile(File source, File destination){
		// on copy pas un répertoire ou une destination existant !
		if(source.isDirectory() || destination.exists()) {
			return false;
		}

		// copy
		FileChannel in = null, out = null;
		try {
			// on copy le fichier
			in = new FileInputStream(source).getChannel();
			out = new FileOutputStream(destination).getChannel();
			in.transferTo(0, in.size(), out);
			return true;
		} catch (Exception e) {
			return false;
		} finally { 
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					SticsLog.error(new SticsException(ERROR_COPY + source.getName() + " to " + destination, e));
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					SticsLog.error(new SticsException(ERROR_COPY + source.getName() + " to " + destination, e));
				}
			}  
		}  
	}

	private static boolean copyDirectory(File source, File destination) {
		// Si le répertoire à copier existe, et non fichier
		if(source.isDirectory() && (!destination.exists() || ( destination.isDirectory() && destination.list().length <= 0))) {
			// Si le répertoire destination n'existe pas, on le créé !
			if(!destination.exists()) {
				// mkdirs also creates missing parent directories.
				if(!destination.mkdirs()) { // Mauvailse création du répertoire, il existe une erreur
					return false;
				}
			}

			// Suite à la création du répertoire "destination", on le copie dans ce répertoire
			File fichiers[] = source.listFiles();				
			boolean valide = true;
			// A failing child does not stop the loop, so the rest are still copied, but the result
			// becomes false.
			for(File fichier : fichiers) {
				if(!copy(fichier, new File(destination, fichier.getName()))) {
					valide = false;
				}
			}
			return valide;
		}
		return false;
	}

	/**
	 * Deletes depth-first, because a directory can be removed only once it is empty.
	 */
	public static boolean delete(File file) {
		if (file.isDirectory()) {
			boolean valide = true;
			File [] files = file.listFiles();
			for (File fichier : files) {
				if (!delete (fichier)) {
					valide = false;
				}
			}

			// Short-circuits: if any child failed, the directory itself is not deleted.
			return valide && file.delete();
		} else {
			return file.delete();
		}
	}

	/**
	 * hashMethode is passed to MessageDigest.getInstance, so an unknown name raises
	 * NoSuchAlgorithmException; the digest is turned into base-16 text through a BigInteger.
	 */
	public static String fingerPrintFile(File file, String hashMethode) throws IOException, NoSuchAlgorithmException {
		// Lecture du fichier
		byte[] fichierBytes = getFileContents(file);
		// Calcul de l'empreinte
		MessageDigest empreinte = MessageDigest.getInstance( hashMethode );

		// Hachage en hexadécimal
		BigInteger nombre = new BigInteger( empreinte.digest( fichierBytes ) );
		return nombre.toString( 16 ); 

	}

	public static String sha256File(File file) throws IOException {
		try {
			return fingerPrintFile(file, "SHA-256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Null signals that the platform has no SHA-256 provider; the trace goes to standard
			// error.
			return null;
		}
	}

	public static byte [] getFileContents(File file) throws IOException {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);

			// The buffer is sized from the file's current length, and the whole file is held in
			// memory.
			byte[] contentBytes = new byte[(int) file.length()];
			in.read(contentBytes);

			return contentBytes;
		} finally {
			if(in != null) {
				in.close();
			}            
		}
	}

	/**
	 * Complète l'extension numérique du fichier de climat sur deux chiffres
	 * (par exemple '9' devient '09').
	 * 
	 **/
	public static String verifExtensionClimat(String nomFichierClimat){
		//recuperer le chemin et le nom du fichier
		int posSeparateur = nomFichierClimat.lastIndexOf(File.separatorChar);
		// With no separator lastIndexOf gives -1, so the path is "" and the whole string is the
		// name.
		String pathFichierClimat = nomFichierClimat.substring(0, posSeparateur + 1);
		String nomComplet = nomFichierClimat.substring(posSeparateur + 1);

		//recuperer l'extension climat
		int posPoint = nomComplet.lastIndexOf(".");
		// For "dir/clim.9" the extension is "9" and the name is "clim". With no dot, the substring
		// on the next line fails with StringIndexOutOfBoundsException.
		String chiffre = nomComplet.substring(posPoint + 1);
		String nomFichier = nomComplet.substring(0, posPoint);

		// A non-numeric extension such as "txt" throws NumberFormatException.
		int numero = Integer.parseInt(chiffre);
		//l'extension est inferieure a 10
		if(numero < 10){
			//il faut modifier le '9' en '09'
			chiffre = new String("0" + numero);
			// "clim.9" becomes "clim.09". "clim.05" parses to 5 and is rebuilt as "clim.05".
			return pathFichierClimat + nomFichier + "." + chiffre;
		} else {
			// Extensions of 10 or more are returned unchanged, e.g. "clim.12".
			return nomFichierClimat;
		}
	}

	/**
	 * Appends the padded source file to the end of destination, which is created if missing. A
	 * missing source raises FunctionalException before anything is written.
	 */
	public static void concatenerFichiers(String source, File destination) throws IOException, FunctionalException {
		InputStream in = null;
		OutputStream out = null;

		//On verifie l'extension climat
		String sourceClimat = verifExtensionClimat(source);      
		File fichierSource = new File(sourceClimat);

		//On verifie si le fichier existe
		if(!fichierSource.exists()){
			throw new FunctionalException("Unable to create climate file, the file " + fichierSource.getName() +" doesn't exists.");
		}

		try {
			in = new FileInputStream(sourceClimat);
			// The second argument opens in append mode, so earlier content is kept.
			out = new FileOutputStream(destination, true);

			byte[] tableauOctets = new byte[512 * 1024];
			int donneeLue;

			while ((donneeLue = in.read(tableauOctets)) != -1) {
				out.write(tableauOctets, 0, donneeLue);
			}
		} finally {

			if(in != null ){
				in.close();
			}

			if(out != null) {
				out.close();
			}
		}
	}

}
