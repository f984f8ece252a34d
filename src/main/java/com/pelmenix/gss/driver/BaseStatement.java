/*
 * Runs a request/reply protocol over one socket stream on behalf of a connection. The constructor
 * opens the server stream and stores its id. Every query method then checks the closed flag and
 * sends one framed request through sendRequest. It reads an int reply code, where a negative value
 * means the rest of the stream carries a server error, checks a four-byte marker, and decodes the
 * payload in wire order. Because all calls share fInput, each must consume its whole reply before
 * the next request is sent, and close either hands the socket back to the connection or ends the
 * stream.
 */
package com.pelmenix.gss.driver;

import com.pelmenix.gss.ErrorConstants;
import com.pelmenix.gss.GSSConstants;
import com.pelmenix.gss.jdbc.driver.GSSRasterMetadata;
import com.pelmenix.gss.jdbc.driver.IBaseStatement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BaseStatement extends GSSCommunicable implements IBaseStatement {
	/**
	 * Connection that is offered the socket on close through cacheSocket.
	 */
	protected GSSConnection fProducer;
	/**
	 * Non-negative stream id returned by the server during construction.
	 */
	protected int fStreamId; 
	protected int fFetchSize; 
	/**
	 * Set by close and absolutelyClose; the query methods refuse to run once it is true.
	 */
	protected boolean fIsClosed; 
	/**
	 * Charset name passed to GSSDataReader and GSSDataWriter for strings; the reader falls back to
	 * the platform default charset when it is null.
	 */
	protected String fEncoding;
	
	@Deprecated
	protected BaseStatement(GSSConnection producer, int connectionID, Socket socket, boolean legacySocket, boolean ioBuffering,
			int defaultFetchSize) throws SQLException {
		// Delegates with a null encoding, so GSSDataReader decodes strings with the platform
		// default charset.
		this(producer, connectionID, socket, legacySocket, ioBuffering, defaultFetchSize, null);
	}
	
	protected BaseStatement(GSSConnection producer, int connectionID, Socket socket, boolean legacySocket, boolean ioBuffering,
			int defaultFetchSize, String encoding) throws SQLException {
		fProducer = producer;
		fFetchSize = defaultFetchSize;
		fEncoding = encoding;

		try {			
			setSocket(socket, ioBuffering);
			
			// Send open stream request
			if ( legacySocket ) {
				// A legacy socket is only checked for validity, with no body and no connection id.
				sendRequest(GSSConstants.REQUEST_CHECK_VALIDITY, null);
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The connection id is the whole open-stream body, written before the stream id
				// can be read back.
				GSSDataWriter.writeInt(connectionID, baos);
				sendRequest(GSSConstants.REQUEST_OPEN_STREAM, baos.toByteArray());
			}
			
			// Get stream id
			int response = GSSDataReader.readInt(fInput);
			// A negative reply means an error record follows, which generateSQLException reads
			// from the same stream.
			if ( response < 0 ) throw GSSSQLException.generateSQLException(fInput, fEncoding);			
			this.fStreamId = response;
		} catch (IOException e) {
			SQLException se = new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"), null, ErrorConstants.AbnormalConnection, e);
			// Copies the I/O failure's stack trace so the thrown SQLException points at where the
			// socket failed.
			se.setStackTrace(e.getStackTrace());
			throw se;
		}
	}
	
	public int getFetchSize() throws SQLException {
		return this.fFetchSize;
	}
	
	public void close() throws SQLException {
		// Close is idempotent; setting the flag first also makes a later call, such as the one
		// from finalize, return at once.
		if (fIsClosed) return;
		fIsClosed = true;
		
		// If the connection accepts the socket for reuse, only this object's references are
		// dropped and the socket stays open; otherwise the stream is ended and the socket closed.
		if ( fProducer.cacheSocket(getSocket()) )
			clearSocketResource();
		else 
			absolutelyClose();
	}
	
	@Override
	public void finalize() {
		try {
			// Any failure here is swallowed, since finalization has no caller to report it to.
			close();
		} catch (Throwable th) {}
	}
	
	public void absolutelyClose() {
		// Best effort: the close-stream reply is read and discarded, and any error is ignored so
		// the finally block still closes the socket and clears the references.
		try {
			// Send close stream request
			sendRequest(GSSConstants.REQUEST_CLOSE_STREAM, null);
			GSSDataReader.readInt(fInput);			
		} catch ( Exception e ) {
		} finally {
			try {
				// Kept in its own try because getSocket returns null after clearSocketResource,
				// and that failure is swallowed as well.
				getSocket().close();
			} catch ( Exception e ) {}
			clearSocketResource();			
			fIsClosed = true;
		}		
	}
	
	public GSSResultSetMetaData querySchema(String tablename) throws SQLException {
		if (this.fIsClosed)
			throw new SQLException(SqlMessages.getMessage("CLOSED_STATEMENT"));

		try {
			// Prepare request body
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The table name is written with the statement's encoding, the same one used to decode
			// the reply.
			GSSDataWriter.writeString(tablename, fEncoding, baos);

			// Send query schema request
			sendRequest(GSSConstants.REQUEST_QUERY_SCHEMA, baos.toByteArray());

			// Get response code
			int response = GSSDataReader.readInt(fInput);
			if ( response < 0 ) throw GSSSQLException.generateSQLException(fInput, fEncoding);
			// Extract schema
			if (fInput.read() != 'G' || fInput.read() != 'N' || fInput.read() != 'I' || fInput.read() != 'S')
				throw new SQLException(SqlMessages.getMessage("INVALID_RESPONSE_STREAM"));

			// The rest of the reply, past the marker, is decoded by GSSResultSetMetaData with the
			// same encoding.
			return GSSResultSetMetaData.readFrom(fInput, fEncoding);
		} catch (IOException e) {
			SQLException se = new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"), null, ErrorConstants.AbnormalConnection, e);
			se.setStackTrace(e.getStackTrace());
			throw se;
		}
	}
	   
   public String[] getAllLayerNames() throws SQLException {
		if (fIsClosed)
			throw new SQLException(SqlMessages.getMessage("CLOSED_STATEMENT"));
		try {
			// Send get all layer names request
			sendRequest(GSSConstants.REQUEST_ALL_LAYERS, null);

			// Get response code
			int response = GSSDataReader.readInt(fInput);
			if ( response < 0 ) throw GSSSQLException.generateSQLException(fInput, fEncoding);

			// Check response marker
			if (fInput.read() != 'G' || fInput.read() != 'N' || fInput.read() != 'I' || fInput.read() != 'S')
				throw new SQLException(SqlMessages.getMessage("INVALID_RESPONSE_STREAM"));

			// Reply body is a count followed by that many length-prefixed strings; a count of 0
			// yields an empty array.
			int num = GSSDataReader.readInt(fInput);
			return readStringArray(num, fEncoding);
		} catch (IOException e) {
			SQLException se = new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"), null, ErrorConstants.AbnormalConnection, e);
			se.setStackTrace(e.getStackTrace());
			throw se;
		}
	}

	public int[] getGeneratedFIDs() throws SQLException {
		if (fIsClosed)
			throw new SQLException(SqlMessages.getMessage("CLOSED_STATEMENT"));

		try {
			// Send get generated FIDs request
			sendRequest(GSSConstants.REQUEST_GENERATED_FIDS, null);
			
			// Get response code
			int response = GSSDataReader.readInt(fInput);
			if ( response < 0 ) throw GSSSQLException.generateSQLException(fInput, fEncoding);

			// Check response marker
			if (fInput.read() != 'G' || fInput.read() != 'N' || fInput.read() != 'I' || fInput.read() != 'S')
				throw new SQLException(SqlMessages.getMessage("INVALID_RESPONSE_STREAM"));

			int num = GSSDataReader.readInt(fInput);
			// A negative count is rejected before the loop; a count of 3 then consumes 12 bytes of
			// ints.
			checkCount(num);
			List<Integer> list = new ArrayList<Integer>();

			for ( int i = 0; i < num; i++ )
				list.add(GSSDataReader.readInt(fInput));

			// Unboxes the collected ids into a primitive array of the same length and order.
			int[] fids = new int[list.size()];
			for ( int i = 0; i < fids.length; i++ )
				fids[i] = list.get(i);

			return fids;
		} catch (IOException e) {
			SQLException se = new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"), null, ErrorConstants.AbnormalConnection, e);
			se.setStackTrace(e.getStackTrace());
			throw se;
		}
	}
	
	public String[] getGeneratedRowIDs() throws SQLException {
		if (fIsClosed)
			throw new SQLException(SqlMessages.getMessage("CLOSED_STATEMENT"));

		try {

			// Send get generated row ids request
			sendRequest(GSSConstants.REQUEST_GENERATED_ROWIDS, null);
			
			// Get response code
			int response = GSSDataReader.readInt(fInput);
			if ( response < 0 ) throw GSSSQLException.generateSQLException(fInput, fEncoding);

			// Check response marker
			if (fInput.read() != 'G' || fInput.read() != 'N' || fInput.read() != 'I' || fInput.read() != 'S')
				throw new SQLException(SqlMessages.getMessage("INVALID_RESPONSE_STREAM"));

			int num = GSSDataReader.readInt(fInput);
			// Row ids are decoded with a null encoding, so the platform default charset applies
			// regardless of fEncoding.
			return readStringArray(num, null);
		} catch (IOException e) {
			SQLException se = new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"), null, ErrorConstants.AbnormalConnection, e);
			se.setStackTrace(e.getStackTrace());
			throw se;
		}
	}
    
    public String[] getAllRasterNames() throws SQLException {
		if (fIsClosed)
			throw new SQLException(SqlMessages.getMessage("CLOSED_STATEMENT"));

		try {
			// Send get all raster names request
			sendRequest(GSSConstants.REQUEST_ALL_RASTERS, null);

			// Get response code
			int response = GSSDataReader.readInt(fInput);
			if ( response < 0 ) throw GSSSQLException.generateSQLException(fInput, fEncoding);
			
			// Check response marker
			if (fInput.read() != 'G' || fInput.read() != 'N' || fInput.read() != 'I' || fInput.read() != 'S')
				throw new SQLException(SqlMessages.getMessage("INVALID_RESPONSE_STREAM"));

			int num = GSSDataReader.readInt(fInput);
			// Same count-then-strings layout as getAllLayerNames.
			return readStringArray(num, fEncoding);
		} catch (IOException e) {
			SQLException se = new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"), null, ErrorConstants.AbnormalConnection, e);
			se.setStackTrace(e.getStackTrace());
			throw se;
		}
	}
   
    /**
     * Raster 리소스에 관해 질의하고, 그에 대한 메타정보를 반환한다.
     * @param name 
     * @return
     * @throws SQLException
     */
	public GSSRasterMetadata queryRasterSchema(String name) throws SQLException {
		if (fIsClosed)
			throw new SQLException(SqlMessages.getMessage("CLOSED_STATEMENT"));

		try {			
			// Prepare request body
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GSSDataWriter.writeString(name, fEncoding, baos);
			
			// Send query raster schema request
			sendRequest(GSSConstants.REQUEST_RASTER_SCHEMA, baos.toByteArray());

			// Get response code
			int response = GSSDataReader.readInt(fInput);
			if ( response < 0 ) throw GSSSQLException.generateSQLException(fInput, fEncoding);
			
			// Extract schema
			if (fInput.read() != 'G' || fInput.read() != 'N' || fInput.read() != 'I' || fInput.read() != 'S')
				throw new SQLException(SqlMessages.getMessage("INVALID_RESPONSE_STREAM"));

			// Fields are read strictly in wire order; reordering any read would shift every later
			// value.
			GSSRasterMetadata md = new GSSRasterMetadata();
			md.mId = GSSDataReader.readInt(fInput);
			md.mName = GSSDataReader.readString(fInput, fEncoding);
			md.mOwner = GSSDataReader.readString(fInput, fEncoding);
			md.mNumberOfLevels = GSSDataReader.readInt(fInput);
			// The level count sizes the resolutions that follow: 3 levels means 3 doubles, 24
			// bytes, before the format string.
			checkCount(md.mNumberOfLevels);
			List<Double> resolutions = new ArrayList<Double>();
			for ( int i = 0; i < md.mNumberOfLevels; i++ )
				resolutions.add(GSSDataReader.readDouble(fInput));
			md.mResolutions = new double[resolutions.size()];
			for ( int i = 0; i < md.mResolutions.length; i++ )
				md.mResolutions[i] = resolutions.get(i);
			md.mFormat = GSSDataReader.readString(fInput, fEncoding);
			md.mWktCRS = GSSDataReader.readString(fInput, fEncoding);
			md.mOriginX = GSSDataReader.readDouble(fInput);
			md.mOriginY = GSSDataReader.readDouble(fInput);
			md.mMinX = GSSDataReader.readDouble(fInput);
			md.mMinY = GSSDataReader.readDouble(fInput);
			md.mMaxX = GSSDataReader.readDouble(fInput);
			md.mMaxY = GSSDataReader.readDouble(fInput);
			md.mTileWidth = GSSDataReader.readInt(fInput);
			md.mTileHeight = GSSDataReader.readInt(fInput);
			
			return md;
		} catch (IOException e) {
			SQLException se = new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"), null, ErrorConstants.AbnormalConnection, e);
			se.setStackTrace(e.getStackTrace());
			throw se;
		}
	}
    
	public void setServerProperty(String key, String value) throws SQLException {
		try {
			// Prepare request body
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Body holds exactly one key/value pair, preceded by its count.
			GSSDataWriter.writeInt(1, baos); // count of introduced key/value pairs
			GSSDataWriter.writeString(key, baos);
			GSSDataWriter.writeString(value, baos);

			// Send set server property request
			sendRequest(GSSConstants.REQUEST_SET_PROPERTIES, baos.toByteArray());

			// Get response code
			int response = GSSDataReader.readInt(fInput);
			// Only the sign of the reply is checked; no marker or payload is read for this
			// request.
			if ( response < 0 ) throw GSSSQLException.generateSQLException(fInput);
		} catch (IOException e) {
			SQLException se = new SQLException(SqlMessages.getMessage("ABNORMAL_CONNECTION"), null, ErrorConstants.AbnormalConnection, e);
			se.setStackTrace(e.getStackTrace());
			throw se;
		}
	}

	/**
	 * Rejects negative counts as a malformed reply; zero passes and gives empty results.
	 */
	private void checkCount(int num) throws SQLException {
		if (num < 0)
			throw new SQLException(SqlMessages.getMessage("INVALID_RESPONSE_STREAM"));
	}

	/**
	 * Elements may be null, because a string length of -1 decodes to null in GSSDataReader.
	 */
	private String[] readStringArray(int num, String encoding) throws IOException, SQLException {
		checkCount(num);
		List<String> list = new ArrayList<String>();
		for ( int i = 0; i < num; i++ )
			list.add(GSSDataReader.readString(fInput, encoding));
		return list.toArray(new String[list.size()]);
	}	   	
}
