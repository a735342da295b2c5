/*
 * Parses, edits and re-serialises a block region of a file: a long total size, a run of typed
 * blocks, a repeated size, and a 16-byte trailer. The constructor reads this from an offset and
 * requires the two sizes to match. addChannel appends a UTF-8 channel-name block. It either grows
 * both sizes, or, when the region is 4096-aligned, shrinks a padding block by the same amount so
 * the region length stays the same. write emits the fields in the order they were read, at the
 * file's current position.
 */
package com.netease.ntunisdk.unifix.cps;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

/**
 * 0x00 - 0x07 应用ID echo<br>
 * ...<br>
 * IdType(4 bytes) + IdValue<br>
 * ...<br>
 * 0**** - 0******7 应用ID echo<br>
 * 0**** - 0******F 签名块<br>
 * ... ...<br>
 */
public final class CpsChannelFile
{
	LinkedList<ChannelBlock> blocks = new LinkedList<>();
	/** 块大小（开头处） */
	long totalSize;
	/** 块大小（结尾处重复） */
	long totalSizeCopy;
	/** 签名块 */
	byte[] trailer = new byte[0x10];
	/** 应用包渠道名块大小（渠道名，增长值），0: 未加入过渠道名 */
	int extraBytes = 0;
	/** 是否重用底包内的填充块 */
	boolean paddingReused = false;

	public CpsChannelFile(RandomAccessFile raf, long offset) throws IOException
	{
		try
		{
			// read id block
			raf.seek(offset);
			totalSize = ByteUtils.readLong(raf);
			// totalSize counts the blocks plus the trailing 8-byte size copy and the 16-byte
			// trailer, but not the leading size field. For example, totalSize 0x40 leaves 40 bytes
			// of blocks.
			long _len = totalSize - 0x18;
			while (_len > 0)
			{
				ChannelBlock block = new ChannelBlock(raf);
				// On disk, each block takes its 8-byte size field plus size bytes (4 type bytes
				// and the data). The loop ends once _len is no longer positive.
				_len -= block.size + 8;
				this.blocks.add(block);
			}
			
			totalSizeCopy = ByteUtils.readLong(raf);
			// read sig block
			raf.readFully(trailer);

			// This IllegalStateException is not an IOException, so the catch below lets it pass to
			// the caller unchanged.
			if (totalSize != totalSizeCopy)
			{
				throw new IllegalStateException("size1 != size2");
			}
		}
		catch (IOException e)
		{
			// On an I/O failure the constructor fails rather than return a half-read object.
			throw new IOException("cannot read cps channel file", e);
		}
	}

	private ChannelBlock findPaddingBlock()
	{
		for (ChannelBlock block : blocks)
		{
			// Returns the first block of this type, or null; addChannel turns the null into an
			// exception.
			if (0x42726577 == block.type)
			{
				return block;
			}
		}
		return null;
	}

	public final String getChannel() throws UnsupportedEncodingException
	{
		for (ChannelBlock block : blocks)
		{
			// Returns null until a channel block exists, whether read from the file or added by
			// addChannel.
			if (block.type == 0xff163163)
			{
				return new String(block.data, "UTF-8");
			}
		}
		return null;
	}

	final void write(RandomAccessFile raf) throws IOException
	{
		// Each block's size is written as stored, so it must equal data.length + 4; the padding
		// edit in addChannel keeps this true.
		raf.write(ByteUtils.longToBytes(totalSize));

		for (ChannelBlock block : blocks)
		{
			raf.write(ByteUtils.longToBytes(block.size));
			raf.write(ByteUtils.intToBytes(block.type));
			raf.write(block.data);
		}

		raf.write(ByteUtils.longToBytes(totalSizeCopy));
		raf.write(trailer);
	}

	final void addChannel(String channelName) throws UnsupportedEncodingException
	{

		// Allows at most one channel block; a second call throws before the list changes.
		for (ChannelBlock block : blocks)
		{
			if (block.type == 0xff163163)
			{
				throw new IllegalStateException("already has cps app channel block");
			}
		}

		ChannelBlock newBlock = new ChannelBlock(channelName);
		// The block goes at the end of the list, so write emits it after every existing block.
		blocks.add(newBlock);

		// newBlock 占用的长度
		long blockSize = 8 + newBlock.size;

		// 长度是否对齐
		if (0 == (totalSize + 8) % 4096)
		{
			// 寻找 padding 块
			ChannelBlock paddingBlock = findPaddingBlock();

			if (null == paddingBlock)
			{
				throw new IllegalStateException("padding item not found");
			}

			// 新的 padding 块大小
			int newIdSize = paddingBlock.data.length - (8 + (int) newBlock.size);

			// Zero also throws, so the padding block always keeps at least one data byte.
			if (newIdSize > 0)
			{
				// 修改 padding 块
				byte[] newData = new byte[newIdSize];
				// Keeps the leading newIdSize bytes and drops the tail.
				System.arraycopy(paddingBlock.data, 0, newData, 0, newIdSize);
				paddingBlock.size -= (8 + (int) newBlock.size);
				paddingBlock.data = newData;

				paddingReused = true;

			}
			else
			{
				throw new IllegalStateException("IdValue cannot be reduce.");
			}

		}
		else
		{
			// 更新 totalSize, totalSizeCopy
			totalSize += blockSize;
			totalSizeCopy += blockSize;
			
			// extraBytes records only this growth path and stays 0 when padding is reused. The
			// compound assignment narrows the long to int.
			extraBytes += blockSize;
		}
	}

	static final class ChannelBlock
	{
		long size;
		int type;
		byte[] data;

		ChannelBlock(RandomAccessFile raf) throws IOException
		{
			size = ByteUtils.readLong(raf);
			// size must at least cover the 4-byte type field.
			if (size < 4)
			{
				throw new IOException("invalid block size: " + size);
			}
			byte[] typeBuf = new byte[4];
			raf.readFully(typeBuf);
			type = ByteUtils.toInt(typeBuf[0], typeBuf[1], typeBuf[2], typeBuf[3]);
			long dataSize = size - 4;
			// Checked before allocation, so a corrupt size cannot request an array beyond int
			// range or beyond the bytes left in the file.
			if (dataSize > Integer.MAX_VALUE || dataSize > raf.length() - raf.getFilePointer())
			{
				throw new IOException("invalid block size: " + size);
			}
			data = new byte[(int) dataSize];
			raf.readFully(data);
		}

		ChannelBlock(String channelName) throws UnsupportedEncodingException
		{
			if (null == channelName || "".equals(channelName))
			{
				throw new IllegalStateException("null or empty channel name");
			}
			// size counts UTF-8 bytes, not characters; for example, "渠道" is 6 bytes, giving size
			// 10.
			size = channelName.getBytes("UTF-8").length + 4;
			type = 0xff163163;
			data = channelName.getBytes("UTF-8");
		}
	}
}
