package ca.syberia.acq;

import ca.syberia.util.LittleEndian;

import java.io.IOException;

/**
 * The station header of a ring buffer: a 184 byte little-endian block of fixed-width text fields
 * (padded with spaces) followed by seven doubles.
 */
public class YFile {

	static final int HEADER_SIZE = 184;

	private byte header[] = new byte[HEADER_SIZE];

	/** Copies the header block behind the handle that readYFileHeader returned. */
	private native int readHeader(int yfl, byte header[]);

	public YFile(int yfl) throws IOException {
		if (readHeader(yfl, header) != 0)
			throw new IOException("error reading YFile header");
	}

	public String getStationID() { return LittleEndian.readString(header, 0, 16); }

	public String getNetworkID() { return LittleEndian.readString(header, 16, 8); }

	public String getSensorType() { return LittleEndian.readString(header, 24, 16); }

	public String getSensitivityUnits() { return LittleEndian.readString(header, 40, 16); }

	public String getResponseFile() { return LittleEndian.readString(header, 56, 32); }

	public String getComments() { return LittleEndian.readString(header, 88, 40); }

	public double getLatitude() { return LittleEndian.readDouble(header, 128); }

	public double getLongitude() { return LittleEndian.readDouble(header, 136); }

	public double getElevation() { return LittleEndian.readDouble(header, 144); }

	public double getDepth() { return LittleEndian.readDouble(header, 152); }

	public double getAzimuth() { return LittleEndian.readDouble(header, 160); }

	public double getDip() { return LittleEndian.readDouble(header, 168); }

	public double getSensitivity() { return LittleEndian.readDouble(header, 176); }
}
