package com.netease.unifix;

import com.netease.unifix.tools.TransUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Holds each entry's raw local header, descriptor and trailing padding in file order, plus the
 * bytes after the last entry, so an archive can be rebuilt byte for byte.
 */
public class ApkFileMetaData implements Serializable {

	private static final long serialVersionUID = 1L;

	List<LfhDpt> infoList;
	byte[] rest;

	ApkFileMetaData(List<LfhDpt> infoList, byte[] rest) {
		this.infoList = infoList;
		this.rest = rest;
	}

	final static class LfhDpt implements Serializable {

		private static final long serialVersionUID = 1L;

		byte[] localFileHeader;
		byte[] descriptor;
		byte[] unknown;

		final boolean isLocalFileHeaderValid() {
			// 0x04034b50L
			return TransUtil.byteArrayToInt(localFileHeader, 0) == 67324752;
		}

		final boolean hasDescriptor() {
			// 0x0008 used to determine the existent of descriptor
			return (TransUtil.byteArrayToShort(localFileHeader, 6) & 0x0008) != 0;
		}

		final int getCompressedSize() {
			int compressedSize = TransUtil.byteArrayToInt(localFileHeader, 18);
			// With a descriptor the header sizes may be zero, so the size is taken from the
			// descriptor when the header gives none.
			if (compressedSize <= 0 && descriptor != null) {
				compressedSize = TransUtil.byteArrayToInt(descriptor, descriptorSizeOffset());
			}
			return compressedSize;
		}

		final int getSize() {
			int size = TransUtil.byteArrayToInt(localFileHeader, 22);
			if (size <= 0 && descriptor != null) {
				size = TransUtil.byteArrayToInt(descriptor, descriptorSizeOffset() + 4);
			}
			return size;
		}

		private int descriptorSizeOffset() {
			// 0x08074b50L; without this signature the descriptor holds CRC and sizes only
			return TransUtil.byteArrayToInt(descriptor, 0) == 134695760 ? 8 : 4;
		}

		final String getName() {
			short len = getNameLength();
			return new String(localFileHeader, 30, len);
		}

		final short getNameLength() {
			return TransUtil.byteArrayToShort(localFileHeader, 26);
		}

		final short getExtraLength() {
			return TransUtil.byteArrayToShort(localFileHeader, 28);
		}

		LfhDpt(byte[] localFileHeader, byte[] descriptor) {
			this.localFileHeader = localFileHeader;
			this.descriptor = descriptor;
		}

		/**
		 * The buffer read is always 16 bytes; it is trimmed to 12 when the signature is absent,
		 * leaving CRC and sizes only.
		 */
		final void formatDescriptor() {
			// 0x08074b50, if descriptor does not starts with this magic number,
			// then the length of the descriptor is 12,
			// otherwise is 16.
			byte[] temp;
			// 0x08074b50L
			if (TransUtil.byteArrayToInt(descriptor, 0) != 134695760) {
				temp = new byte[12];
				System.arraycopy(descriptor, 0, temp, 0, 12);
				descriptor = temp;
			} else {
				temp = new byte[16];
				System.arraycopy(descriptor, 0, temp, 0, 16);
				descriptor = temp;
			}
		}

		final void formatUnknown(int length) {
			if (length == 0) {
				unknown = null;
				return;
			}
			byte[] temp = new byte[length];
			System.arraycopy(unknown, 0, temp, 0, length);
			unknown = temp;
		}

		/**
		 * Length from this header to the next one: header, data, then descriptor and padding when
		 * present; for example 30+10 header, 100 data and 16 descriptor give 156.
		 */
		final int getOffset() {
			int offset = localFileHeader.length + getCompressedSize();
			if (hasDescriptor()) {
				offset += descriptor.length;
			}
			if (unknown != null) {
				offset += unknown.length;
			}
			return offset;
		}

		final boolean sizeEqual() {
			return getCompressedSize() == getSize();
		}

	}

}
