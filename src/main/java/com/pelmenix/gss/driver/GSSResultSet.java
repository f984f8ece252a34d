package com.pelmenix.gss.driver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The result set of the "IoAndUnmarshal" threading mode (gss.rs.threading.mode): the same rows
 * as GSSResultSetOriginal, but the next batch is asked for, read and unmarshalled on a background
 * thread while the caller reads the current one. Until it is consumed or closed, the statement
 * must not send other requests.
 */
public class GSSResultSet extends GSSResultSetOriginal {

	private static final ExecutorService IO_THREADS = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "gss-result-set-io");
		thread.setDaemon(true);
		return thread;
	});

	private Future<Batch> fNextBatch;

	protected GSSResultSet(GSSStatement statement, InputStream input, OutputStream output, String encoding)
			throws IOException, SQLException {
		super(statement, input, output, encoding);
	}

	@Override
	protected void batchReceived() {
		if (fBatch.mMore)
			fNextBatch = IO_THREADS.submit(this::fetchBatch);
	}

	@Override
	protected Batch takeNextBatch() throws SQLException {
		try {
			return fNextBatch.get();
		} catch (ExecutionException e) {
			if (e.getCause() instanceof SQLException)
				throw (SQLException) e.getCause();
			throw new SQLException(SqlMessages.getMessage("FETCH_RECORDS_FAIL"), e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new SQLException(SqlMessages.getMessage("FETCH_RECORDS_FAIL"), e);
		} finally {
			fNextBatch = null;
		}
	}

	/**
	 * Waits for a batch on its way, so that the stream is quiet before the rest is dropped.
	 */
	@Override
	public void close() throws SQLException {
		if (fNextBatch != null && !isClosed())
			fBatch = takeNextBatch();
		super.close();
	}
}
