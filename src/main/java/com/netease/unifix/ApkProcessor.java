/*
 * Rebuilds a target APK from a source APK and a diff archive, entry by entry, in the same byte
 * layout as the archive the metadata describes. The source is first scanned header by header to
 * map each entry name to the offset of its data. Serialized metadata in the diff's "meta" entry
 * then drives the output: each header is written, then the entry's data, then any descriptor and
 * padding bytes, and finally the trailing bytes. Entry data is either copied whole from the diff
 * or made by running an external patch program on the old data and a per-entry diff.
 */
package com.netease.unifix;

import com.netease.unifix.tools.ApkExtractor;
import com.netease.unifix.tools.DiffPatchExecutor;
import com.netease.unifix.tools.Untitlies;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkProcessor {

	private final File srcApkFile;
	private final File targetApkFile;
	private final File diffFile;

	private final String diffExecutor;
	private final String patchExecutor;

	private final List<String> commandParams;

	/**
	 * errorCode records the first specific failure; patchErrorCode keeps the external patch
	 * program's exit status, and a non-zero value takes priority over errorCode in patch's result.
	 */
	private Constants.Code errorCode = Constants.Code.SUC;
	private int patchErrorCode = 0;

	/**
	 * Each File is rebuilt from its path, and the parameter list is copied when present.
	 */
	private ApkProcessor(File srcApkFile, File targeApkFile, File diffFile, String diffExecutor, String patchExecutor, List<String> commandParams) {
		this.srcApkFile = new File(srcApkFile.getPath());
		this.targetApkFile = new File(targeApkFile.getPath());
		this.diffFile = new File(diffFile.getPath());
		this.diffExecutor = diffExecutor;
		this.patchExecutor = patchExecutor;
		this.commandParams = commandParams == null ? null : new LinkedList<String>(commandParams);
	}

	public static ApkProcessor newInstance(File srcApkFile, File targeApkFile, File diffFile, String diffExecutor, String patchExecutor,
			List<String> commandParams) {
		return new ApkProcessor(srcApkFile, targeApkFile, diffFile, diffExecutor, patchExecutor, commandParams);
	}
	
	/**
	 * Builds a processor with no diff executor and no command parameters.
	 */
	public static ApkProcessor newPatchInstance(String srcApk, String targeApk, String diffFile, String patchExecutor) {
		return newInstance(new File(srcApk), new File(targeApk), new File(diffFile), null, patchExecutor, null);
	}

	public int patch() {
		File oldFile;
		File diffTempFile;
		File newTempFile;

		// Scratch files go in a timestamped directory beside the target APK; it is cleared in the
		// finally block.
		File tempDir = new File(targetApkFile.getParentFile(), "tmp" + System.currentTimeMillis());
		tempDir.mkdir();
		File tempDiffFile = new File(tempDir, "diff");
		tempDiffFile.mkdir();

		Map<String, Long> sourceApkPosition = new HashMap<String, Long>();
		RandomAccessFile rafSource = null;
		RandomAccessFile rafTarget = null;
		ZipFile diffZipFile = null;
		ZipFile targetApkZip = null;
		try {
			long readPosition = 0L;
			long fileLength;
			rafSource = new RandomAccessFile(srcApkFile, "r");
			byte[] buffer = new byte[30];
			byte[] local = new byte[16];
			byte[] unknown = new byte[16];
			ApkFileMetaData.LfhDpt temp = null;
			Map<String, Long> longs = null;
			fileLength = rafSource.length();
			// Walks consecutive local file headers, stopping at the first block whose signature
			// does not match, such as the central directory.
			while (readPosition < fileLength) {
				rafSource.seek(readPosition);
				rafSource.read(buffer);
				temp = new ApkFileMetaData.LfhDpt(buffer, null);
				long tempReadPosition;
				if (temp.isLocalFileHeaderValid()) {
					// The fixed 30-byte part gives the name and extra lengths needed to read the
					// full header.
					byte[] header = new byte[30 + temp.getNameLength() + temp.getExtraLength()];
					rafSource.seek(readPosition);
					rafSource.read(header);
					temp.localFileHeader = header;

					String name = temp.getName();
					// The pointer now sits just past the header, at the start of the entry's data.
					sourceApkPosition.put(name, rafSource.getFilePointer());

					int size = temp.getCompressedSize();
					if (size <= 0) {
						size = temp.getSize();
					}

					// When the header and descriptor fields give no size, sizes are read once from
					// the zip's central directory through ZipFile and cached by name.
					if (size == 0 && temp.hasDescriptor()) {
						if (longs == null) {
							longs = new HashMap<String, Long>();
							ZipFile zipFile = new ZipFile(srcApkFile);
							Enumeration<? extends ZipEntry> entries = zipFile.entries();
							while (entries.hasMoreElements()) {
								ZipEntry ze = entries.nextElement();
								long l = 0 >= ze.getCompressedSize() ? ze.getSize() : ze.getCompressedSize();
								longs.put(ze.getName(), l);
							}
							zipFile.close();
						}
						size = longs.get(name).intValue();
					}

					rafSource.skipBytes(size);
					if (temp.hasDescriptor()) {
						rafSource.read(local);
						temp.descriptor = local;
						// formatDescriptor copies into a fresh 12- or 16-byte array, so the shared
						// local buffer can be reused on the next entry.
						temp.formatDescriptor();
					}
					rafSource.read(unknown);
					temp.unknown = unknown;
					int length = 0;
					// Counts leading zero bytes, up to 16, after the data or descriptor; for
					// following bytes 00 00 00 50 the count is 3, and those 3 bytes are kept as
					// padding and included in getOffset.
					for (; length != 16 && unknown[length] == 0; length++) ;
					temp.formatUnknown(length);

					tempReadPosition = readPosition + temp.getOffset();

				} else {
					// Ends the scan.
					tempReadPosition = Long.MAX_VALUE;
				}
				readPosition = tempReadPosition;
			}

			rafTarget = new RandomAccessFile(targetApkFile, "rwd");
			rafTarget.seek(0L);

			diffZipFile = new ZipFile(diffFile);
			ZipEntry meta = diffZipFile.getEntry("meta");
			if (meta == null) {
				errorCode = Constants.Code.DiffFileError;
				throw new IllegalStateException("diff file [" + diffFile + "] is not match for this DiffPatch mode!");
			}
			// Only primitives, Object, the two metadata classes and java.util collections,
			// including arrays of them, are resolved; any other class throws InvalidClassException
			// and ends patching with the generic code.
			ObjectInputStream inputStream = new ObjectInputStream(diffZipFile.getInputStream(meta)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					Class<?> clazz = super.resolveClass(desc);
					Class<?> component = clazz;
					while (component.isArray()) {
						component = component.getComponentType();
					}
					if (component.isPrimitive() || component == Object.class || component == ApkFileMetaData.class
							|| component == ApkFileMetaData.LfhDpt.class
							|| (Collection.class.isAssignableFrom(component) && component.getName().startsWith("java.util."))) {
						return clazz;
					}
					throw new InvalidClassException(desc.getName(), "unexpected class in meta data");
				}
			};
			ApkFileMetaData data = (ApkFileMetaData) inputStream.readObject();
			inputStream.close();
			targetApkZip = new ZipFile(srcApkFile);

			int flag = 0;
			for (ApkFileMetaData.LfhDpt descriptor : data.infoList) {
				rafTarget.write(descriptor.localFileHeader);
				System.out.println(flag + ", " + descriptor.getName());
				ZipEntry zipEntry = null;
				boolean j = false;
				// Entries are matched by their index in infoList: "N.f" holds finished data to
				// copy, otherwise "N.d" holds a diff against the same-named entry in the source.
				if ((zipEntry = diffZipFile.getEntry(flag + ".f")) != null) {
					j = true;
				} else {
					zipEntry = diffZipFile.getEntry(flag + ".d");
				}

				// Expected data length for this entry, from the compressed size or, when that is
				// not positive, the uncompressed size.
				int patch_size = descriptor.getCompressedSize();
				if (patch_size <= 0) {
					patch_size = descriptor.getSize();
				}
				if (j) {
					ApkExtractor.copy(diffZipFile, zipEntry, patch_size, rafTarget);
				} else {
					diffTempFile = new File(tempDiffFile, "tempDiff");
					if (diffTempFile.exists()) {
						diffTempFile.delete();
					}
					ApkExtractor.extract(diffZipFile, zipEntry, diffTempFile);

					String name = descriptor.getName();
					ZipEntry ze = targetApkZip.getEntry(name);

					oldFile = new File(tempDir, "oldTmpFile");
					if (oldFile.exists()) {
						oldFile.delete();
					}

					// Copies the old entry's stored bytes from the offset recorded during the
					// scan.
					ApkExtractor.extract(rafSource, sourceApkPosition.get(name), ze.getCompressedSize() > 0 ? ze.getCompressedSize() : ze.getSize(),
							oldFile);

					newTempFile = new File(tempDir, "newTmpFile");
					if (newTempFile.exists()) {
						newTempFile.delete();
					}
					try {
						patchErrorCode = DiffPatchExecutor.execPatch(patchExecutor, oldFile, diffTempFile, newTempFile);
					} catch (InterruptedException e) {
						e.printStackTrace();
						errorCode = Constants.Code.PatchException;
						Thread.currentThread().interrupt();
						throw new IllegalStateException("patch exec interrupted");
					}
					if (patchErrorCode != 0) {
						throw new IllegalStateException("patch exec not success");
					}

					// A patch result whose length differs from the metadata size would shift every
					// later header, so it is rejected.
					if (newTempFile.length() != patch_size) {
						errorCode = Constants.Code.PatchItemResultError;
						throw new IllegalStateException("patch result file's length error");
					}
					ApkExtractor.append(newTempFile, rafTarget);
					diffTempFile.delete();
				}
				if (descriptor.descriptor != null) {
					rafTarget.write(descriptor.descriptor);
				}
				if (descriptor.unknown != null) {
					rafTarget.write(descriptor.unknown);
				}
				++flag;
			}
			// rest holds the bytes that follow the last entry, written verbatim.
			rafTarget.write(data.rest);
			rafTarget.close();
			rafSource.close();
			targetApkZip.close();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			if (Constants.Code.SUC == errorCode) {
				errorCode = Constants.Code.Untitled;
			}
		} finally {
			closeQuietly(rafTarget);
			closeQuietly(rafSource);
			closeQuietly(diffZipFile);
			closeQuietly(targetApkZip);
			Untitlies.clear(tempDiffFile);
			Untitlies.clear(tempDir);
		}
		if (patchErrorCode == 0) {
			return errorCode.ordinal();
		}
		return patchErrorCode;
	}

	/**
	 * Null is ignored and close errors are printed, so cleanup in finally never throws.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
