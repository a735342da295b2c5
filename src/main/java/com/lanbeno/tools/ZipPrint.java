/*
 * Fingerprints a zip archive such as an APK with MD5 in two parts joined by "#". The first part
 * hashes each entry's name, CRC and sizes, skipping META-INF/ entries. The second hashes the raw
 * bytes from the central directory start to end of file, found through the end of central
 * directory record. main reads -i and -v, times the run and reports a status code as a JSON-shaped
 * line on stderr.
 */
package com.lanbeno.tools;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 *
 * 输出整个apk内所有放入压缩包的文件信息的md5字符串值<br />
 *
 */
public class ZipPrint {

	/**
	 * Two lowercase hex digits per byte, zero-padded, so 0x0A gives "0a" and the result is twice
	 * the input length.
	 */
	private static String bytesToHexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b: bytes){
			String hex = Integer.toHexString(b & 0xFF);
			if (hex.length() < 2){
				builder.append(0);
			}
			builder.append(hex);
		}
		return builder.toString();
	}

	/**
	 * Feeds every byte from pos to end of file into the digest in 1024-byte blocks; read returns
	 * -1 at end of file, which stops the loop.
	 */
	private static void digestRest(RandomAccessFile raf, final long pos, MessageDigest messageDigest) throws IOException{
		long startPos = pos;
		byte[] buf = new byte[1024];
		raf.seek(startPos);
		int count = 0;
		while (true) {
			count = raf.read(buf);
			if (count<=0) break;
			messageDigest.update(buf, 0, count);
		}
	}

	/**
	 * Reads four bytes as a little-endian unsigned-to-signed int, the byte order zip records use;
	 * bytes {1,2,0,0} give 513.
	 */
	private static int get(byte[] buf, int startPos) {
		return (buf[startPos] & 0xff) | (buf[startPos+1] & 0xff) << 8 | (buf[startPos+2] & 0xff) << 16  | (buf[startPos+3] & 0xff) << 24;
	}

	/**
	 * 输出整个apk内所有放入压缩包的文件信息的md5字符串值
	 * @param bVerbose 是否显示要加入hash计算的信息
	 */
	public static String getApkHash(String filepath, boolean bVerbose) throws IOException, NoSuchAlgorithmException {

		ZipFile secFile = new ZipFile(filepath);
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		Enumeration<? extends ZipEntry> entryEnum = secFile.entries();
		while(entryEnum.hasMoreElements()){
			ZipEntry zipEntry = entryEnum.nextElement();
			String name = zipEntry.getName();
			if (name.startsWith("META-INF/")) continue;
			messageDigest.update(name.getBytes(StandardCharsets.UTF_8));
			// A zero CRC with zero size hashes one zero byte; a zero CRC with data only reports
			// code -3 and adds nothing more for that entry.
			if (0 == zipEntry.getCrc()) {
				if (0 == zipEntry.getSize()) {
					messageDigest.update((byte)0);
				}
				else {
					output(-3, "crc invalid", null);
				}
			}
			else {
				// Each value becomes 8 big-endian bytes, so the hash depends on the exact number
				// widths.
				messageDigest.update(longToBytes(zipEntry.getCrc()));
				messageDigest.update(longToBytes(zipEntry.getSize()));
				messageDigest.update(longToBytes(zipEntry.getCompressedSize()));
			}

			if (bVerbose) {
				System.out.println(name+","+zipEntry.getSize()+","
						+zipEntry.getCompressedSize()+","+zipEntry.getCrc()+","+zipEntry.getTime()
				);
			}
		}
		secFile.close();

		// digest() also resets messageDigest, so the second hash covers only the central directory
		// bytes.
		String zipHash = bytesToHexString(messageDigest.digest());

		RandomAccessFile raf = new RandomAccessFile(filepath, "r");
		try {
		// 定位到 end of central directory record 的位置
		long eocrPos = getEdcrOffset(raf);
		byte[] edcrBytes = new byte[(int)(raf.length() - eocrPos)];
		raf.seek(eocrPos);
		raf.readFully(edcrBytes);

		// 参考 end of central directory record 的格式定义，偏移16处为 central directory 的起始位置
		int cdOffset = get(edcrBytes, 16);
		// cdOffset is a 4-byte field read into an int.
		digestRest(raf, cdOffset, messageDigest);
		} finally {
			raf.close();
		}

		return zipHash + "#" + bytesToHexString(messageDigest.digest());
	}


	/**
	 * Scans backward in blocks of min(1024, file length); for a 3000-byte file it reads
	 * 1976..2999, then 955..1978, then 0..1023, stopping at the first block holding the signature.
	 */
	private static long getEdcrOffset(RandomAccessFile maybeRafFile) throws IOException{

		//先设置最大的读取量，默认1024
		int armBytesMaxCount = 1024;
		armBytesMaxCount = (int)Math.min(armBytesMaxCount, maybeRafFile.length());

		long nPos = maybeRafFile.length();

		byte [] buffer = new byte[armBytesMaxCount];
		// 从文件末尾向前逐块查找 end of central directory record 的签名
		int nIndex = -1;
		while (true){
			nPos = Math.max(0, nPos - buffer.length);
			maybeRafFile.seek(nPos);
			maybeRafFile.readFully(buffer);
			nIndex = getMagicIndex(buffer, 101010256);
			if (nIndex >= 0){
				break;
			}
			if (nPos == 0){
				throw new IOException("end of central directory record not found");
			}
			// 下一块与当前块重叠3个字节，以免签名跨越块边界
			nPos += 3;
		}
		// 获取成功
		return nPos + nIndex;

	}

	/**
	 * Searches from the end down, so the match nearest the end of the buffer wins; a buffer under
	 * 4 bytes skips the loop and yields -1.
	 */
	private static int getMagicIndex(byte[] buffer, int magic){

		int nMagicIndex = -1;
		int nStart = buffer.length - 4;
		for(int i=nStart; i>=0; i--){
			if(magic == get(buffer, i)){
				nMagicIndex = i;
				break;
			}
		}
		return nMagicIndex;
	}

	/**
	 * Big-endian: 258 becomes 00 00 00 00 00 00 01 02.
	 */
	private static byte[] longToBytes(long _longVal) {
		long longVal = _longVal;
		byte[] b = new byte[8];

		for (int i = 7; i >= 0; i--) {
			b[i] = (byte) (longVal & 0xff);
			longVal >>= 8;
		}
		return b;

	}

  	public static void main(String[] args) {
		if (null == args || args.length == 0) {
			output(-2, "command params error", null);
			return;
		}
		String filepath = null;
		boolean bVerbose = false;
		{
			int nIndex = 0;
			// The argument after -i or --input becomes filepath, even if it is a flag; "-i -v"
			// sets filepath to "-v" and also turns on verbose.
			for (String arg : args) {
				if (arg.equals("-v") || arg.equals("--verbose")) {
					bVerbose = true;
				}
				if (1 == nIndex) {
					filepath = arg;
					nIndex = 0;
				}
				if (arg.equals("-i") || arg.equals("--input")) {
					nIndex = 1;
				}
			}
		}

		if (null == filepath || filepath.length()==0) {
			output(-1, "no apk input, use -i", null);
			return;
		}

		try {
			// 耗时统计
			long tm1 = System.currentTimeMillis();

			String hash = getApkHash(filepath, bVerbose);

			long tm2 = System.currentTimeMillis();
			long tmdiff = tm2 - tm1;

			System.out.println("consume "+tmdiff+"ms");
			// 以json格式输出结果
			output(0, "suc", hash);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

  	/**
  	 * Codes used: 0 success with result, -1 no input, -2 no arguments, -3 invalid CRC.
  	 */
  	private static void output(int code, String msg, String result) {
  		StringBuilder sb = new StringBuilder();
  		sb.append("{");
		sb.append("\"code\": ");
		sb.append(code);
		if (msg != null) {
			sb.append(", \"msg\": \"");
			sb.append(msg);
			sb.append("\"");
		}
		if (result != null) {
			sb.append(", \"result\": \"");
			sb.append(result);
			sb.append("\"");
		}
		sb.append("}");
		System.err.println(sb.toString());
	}

}
