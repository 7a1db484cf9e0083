/*
 * Builds zip archives from files and directory trees and extracts them again. When a password is
 * given, it encrypts each file entry's bytes with password-based DES, using a fresh 8-byte salt
 * written at the start of that entry. zip recurses through directories, building entry names from
 * a base path. unzip walks the entries, rejects any whose path escapes the output directory, and
 * decrypts when a non-blank password is given. Both directions must agree on the algorithm, the
 * salt layout and the iteration count.
 */
package oms.mmc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class ZipUtil {
	
	/**
	 * Used by both zip and unzip; changing it makes archives written earlier undecryptable.
	 */
	private static final String ALGORITHM = "PBEWithMD5AndDES";

	public static void zip(String zipFileName, String inputFile, String pwd)
			throws Exception {
		zip(zipFileName, new File(inputFile), pwd);
	}

	/**
	 * A null password selects the plain, unencrypted path in the recursive zip.
	 */
	public static void zip(String zipFileName, String inputFile)
			throws Exception {
		zip(zipFileName, new File(inputFile), null);
	}

	public static void zip(String zipFileName, File inputFile, String pwd)
			throws Exception {
		FileOutputStream fos = new FileOutputStream(zipFileName);
		CheckedOutputStream cos = new CheckedOutputStream(fos, new CRC32());
		// Closing the ZipOutputStream writes the archive's central directory and closes the
		// wrapped CheckedOutputStream and file stream.
		ZipOutputStream out = new ZipOutputStream(cos);
		zip(out, inputFile, "", pwd);
		out.close();
	}
	
	public static void zip(File zipFile, File inputFile) throws Exception{
		FileOutputStream fos = new FileOutputStream(zipFile);
		CheckedOutputStream cos = new CheckedOutputStream(fos, new CRC32());
		ZipOutputStream out = new ZipOutputStream(cos);
		zip(out, inputFile, "", null);
		out.close();
	}

	public static void zip(File zipFile, File inputFile, String pwd)
			throws Exception {
		FileOutputStream fos = new FileOutputStream(zipFile);
		CheckedOutputStream cos = new CheckedOutputStream(fos, new CRC32());
		ZipOutputStream out = new ZipOutputStream(cos);
		zip(out, inputFile, "", pwd);
		out.close();
	}

	/**
	 * Creates missing parent directories of the output first; each given file or directory becomes
	 * a top-level entry, and an empty varargs list writes an archive with no entries.
	 */
	public static void zip(String outPath, String passwd, File... files) throws Exception {
		File outfile = new File(outPath);
		File dir = outfile.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(outfile);
		CheckedOutputStream cos = new CheckedOutputStream(fos, new CRC32());
		ZipOutputStream out = new ZipOutputStream(cos);
		for (File file : files) {
			zip(out, file, "", passwd);
		}
		out.close();
	}

	/**
	 * 16 KiB copy buffer for unencrypted data.
	 */
	static final int BUFFER = 0x4000;

	public static void zip(ZipOutputStream outputStream, File file, String base, String pwd)
			throws Exception {
		if (!file.isDirectory()) {
			// With an empty base, the entry is just the file name; a base ending in '/' is joined
			// directly, and any other base gets a '/' inserted, so base "docs/" and file "a.txt"
			// give "docs/a.txt".
			String name = Util.isEmpty(base) ? file.getName() : base
					.charAt(base.length() - 1) == '/' ? base + file.getName()
					: base + "/" + file.getName();
			ZipEntry entry = new ZipEntry(name);

			// 输出到zip文件
			outputStream.putNextEntry(entry);
			FileInputStream inputStream = new FileInputStream(file);

			if (Util.isEmpty(pwd)) {

				byte[] buffer = new byte[BUFFER];

				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, len);
				}
				inputStream.close();

			} else {
				// an 8 byte salt
		        byte [] salt;
		        // encryption cipher
		        Cipher cipher;
		        // A new random salt is made for every entry, so the same file and password encrypt
		        // to different bytes each time.
		        salt = new byte [8];
		        SecureRandom rnd = new SecureRandom();
		        rnd.nextBytes(salt);
		        // Must equal the count used in unzip, or decryption derives a different key.
		        int iterations = 100;   // The higher this number (concurrently with the salt) the harder to hack the password
		        PBEKeySpec keySpec = new PBEKeySpec(pwd.toCharArray());
		        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
		        SecretKey passwordKey = keyFactory.generateSecret(keySpec);
		        PBEParameterSpec parameterSpec = new PBEParameterSpec(salt, iterations);
		        cipher = Cipher.getInstance(ALGORITHM);
		        // Init the Cipher object for ENCRYPTION mode, using the used defined password.
		        cipher.init(Cipher.ENCRYPT_MODE, passwordKey, parameterSpec);
		        // Store the salt at the very beginning of the file
		        outputStream.write(salt);
		        
		        // update can return null or fewer bytes than it was given because DES works in
		        // 8-byte blocks and holds back any partial block; doFinal then emits the last
		        // padded block.
		        byte[] buffer = new byte[64];

		        int bytesRead;
		        while ((bytesRead = inputStream.read(buffer)) != -1) {
		        	byte[] output = cipher.update(buffer, 0, bytesRead);

		        	if (output != null) {
		        		outputStream.write(output);
		        	}
		        }
		        // With PKCS5 padding, a 20-byte file becomes 24 bytes of ciphertext, and 16 bytes
		        // become 24, so the stored entry is 8 salt bytes plus that.
		        byte[] output = cipher.doFinal();
		        if (output != null) {
		        	outputStream.write(output);
		        }
				
				inputStream.close();
				outputStream.flush();
			}

		} else {
			String name;
			// Directory entries end with '/', and this name becomes the base for every child, so
			// nesting carries into the entry names.
			if (Util.isEmpty(base)) {
				name = file.getName() + "/";
			} else if (base.charAt(base.length() - 1) == '/') {
				name = base + file.getName() + "/";
			} else {
				name = base + "/" + file.getName() + "/";
			}
			File[] fileList = file.listFiles();
			// The directory entry is written before its children, so empty directories still
			// appear in the archive.
			outputStream.putNextEntry(new ZipEntry(name));

			for (int i = 0; i < fileList.length; i++) {
				zip(outputStream, fileList[i], name, pwd);
			}
		}
	}

	public static void unzip(String zipFileName, String outputDirectory)
			throws Exception {
		ZipInputStream inputStream = new ZipInputStream(new FileInputStream(
				zipFileName));
		unzip(inputStream, new File(outputDirectory), null);
	}

	public static void unzip(String zipFileName, String outputDirectory,
			String pwd) throws Exception {
		ZipInputStream inputStream = new ZipInputStream(new FileInputStream(
				zipFileName));
		unzip(inputStream, new File(outputDirectory), pwd);
	}

	public static void unzip(File zipFile, File outputDirectory)
			throws Exception {
		ZipInputStream inputStream = new ZipInputStream(new FileInputStream(
				zipFile));
		unzip(inputStream, outputDirectory, null);
	}

	public static void unzip(File zipFile, File outputDirectory, String pwd)
			throws Exception {
		ZipInputStream inputStream = new ZipInputStream(new FileInputStream(
				zipFile));
		unzip(inputStream, outputDirectory, pwd);
	}

	public static void unzip(File zipFile, String outputDirectory, String pwd)
			throws Exception {
		ZipInputStream inputStream = new ZipInputStream(new FileInputStream(
				zipFile));
		unzip(inputStream, new File(outputDirectory), pwd);
	}

	private static void checkInside(File dir, File target, String entryName)
			throws IOException {
		// Canonical paths resolve ".." and symbolic links before the comparison, so an entry
		// "../x" under /out resolves to /x and is rejected.
		String base = dir.getCanonicalPath();
		String path = target.getCanonicalPath();
		// Comparing against the base plus a separator stops a sibling such as /out2 from passing
		// as inside /out.
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target dir: "
					+ entryName);
		}
	}

	public static void unzip(ZipInputStream inputStream, File outputDirectory,
			String pwd) throws Exception {
		// mkdirs creates the whole chain of missing parents.
		if (!outputDirectory.exists()) {
			outputDirectory.mkdirs();
		}

		FileOutputStream outputStream = null;
		try {
			// 循环对压缩包里的每一个文件进行解压
			ZipEntry nextEntry;
			while ((nextEntry = inputStream.getNextEntry()) != null) {
				if (nextEntry.isDirectory()) {
					String tempDirName = nextEntry.getName();
					// Drops the trailing '/' that marks a directory entry before resolving it
					// under the output directory.
					tempDirName = tempDirName.substring(0,
							tempDirName.length() - 1);
					File tempDir = new File(outputDirectory, tempDirName);
					// The check runs before anything is created, so a rejected entry leaves
					// nothing on disk.
					checkInside(outputDirectory, tempDir, nextEntry.getName());
					tempDir.mkdir();
				} else {
					File tempFile = new File(outputDirectory,
							nextEntry.getName());
					checkInside(outputDirectory, tempFile, nextEntry.getName());
					tempFile.getParentFile().mkdirs(); // 压缩包可以没有目录条目
					tempFile.createNewFile(); // 创建文件
					outputStream = new FileOutputStream(tempFile);
					// A null, empty or whitespace-only password selects plain copying.
					if (pwd != null && !pwd.trim().equals("")) {
						PBEKeySpec keySpec = new PBEKeySpec(pwd.toCharArray());
						SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
						SecretKey passwordKey = keyFactory.generateSecret(keySpec);
						byte[] salt = new byte[8];
						// Reads back the 8 salt bytes that zip wrote at the start of each
						// encrypted entry.
						inputStream.read(salt);
						int iterations = 100;   // The higher this number (concurrently with the salt) the harder to hack the password
						PBEParameterSpec parameterSpec = new PBEParameterSpec(salt, iterations);
						Cipher cipher = Cipher.getInstance(ALGORITHM);
						// Init the Cipher object for DECRYPTION mode, using the used defined password.
						cipher.init(Cipher.DECRYPT_MODE, passwordKey, parameterSpec);
						
						byte[] buffer = new byte[64];
						
						int bytesRead;
						// ZipInputStream.read returns -1 at the end of the current entry, not of
						// the archive, so each loop covers exactly one file.
						while ((bytesRead = inputStream.read(buffer)) != -1) {
							byte[] output = cipher.update(buffer, 0, bytesRead);
							
							if (output != null) {
								outputStream.write(output);
							}
						}
						// doFinal checks and strips the padding; a wrong password usually fails
						// here with BadPaddingException, which reaches the generic catch.
						byte[] output = cipher.doFinal();
						if (output != null) {
							outputStream.write(output);
						}
						
						outputStream.flush();
						outputStream.close();
					} else {
						byte[] buffer = new byte[BUFFER];
						int len = 0;
						while ((len = inputStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, len);
						}
						outputStream.close();
					}
				}
			}
			inputStream.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			// Each failure is printed and then rethrown, so callers still see it.
			throw ex;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Runs on success and failure alike, closing the archive stream and the most recent
			// entry's output stream.
			inputStream.close();
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}
		}
	}
}
