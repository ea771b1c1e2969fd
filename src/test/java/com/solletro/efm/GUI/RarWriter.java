package com.solletro.efm.GUI;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Writes small RAR 4 archives with "stored" entries: a marker block, a main header, one file
 * header per entry followed by its bytes, and an end block. No rar program is on these machines.
 */
class RarWriter {
	static final int MAIN_HEADERS_ENCRYPTED = 0x0080, ENTRY_ENCRYPTED = 0x0004, ENTRY_DIRECTORY = 0x00E0;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	RarWriter(int mainFlags) {
		out.write(new byte[] { 0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00 }, 0, 7);
		block(0x73, mainFlags, new byte[6]);
	}

	/** A file entry, or a directory with ENTRY_DIRECTORY; names use "\" between folders. */
	RarWriter entry(String name, byte[] data, int flags) {
		CRC32 crc = new CRC32();
		crc.update(data);
		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		int32(fields, data.length);
		int32(fields, data.length);
		fields.write(2);
		int32(fields, (int) crc.getValue());
		int32(fields, 0x5A210000);
		fields.write(20);
		fields.write(0x30);
		int16(fields, name.length());
		int32(fields, (flags & ENTRY_DIRECTORY) == ENTRY_DIRECTORY ? 0x10 : 0x20);
		fields.write(name.getBytes(), 0, name.length());
		block(0x74, 0x8000 | flags, fields.toByteArray());
		out.write(data, 0, data.length);
		return this;
	}

	void write(java.io.File file) throws IOException {
		block(0x7B, 0x4000, new byte[0]);
		FileOutputStream stream = new FileOutputStream(file);
		out.writeTo(stream);
		stream.close();
	}

	private void block(int type, int flags, byte[] fields) {
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		header.write(type);
		int16(header, flags);
		int16(header, 7 + fields.length);
		header.write(fields, 0, fields.length);
		CRC32 crc = new CRC32();
		crc.update(header.toByteArray());
		int16(out, (int) crc.getValue());
		out.write(header.toByteArray(), 0, header.size());
	}

	private static void int16(ByteArrayOutputStream stream, int value) {
		stream.write(value);
		stream.write(value >> 8);
	}

	private static void int32(ByteArrayOutputStream stream, int value) {
		int16(stream, value);
		int16(stream, value >> 16);
	}
}
