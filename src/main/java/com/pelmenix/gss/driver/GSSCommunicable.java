/*
 * Holds one socket and its streams for subclasses, and frames each request as magic bytes, a
 * length, the request code and an optional body, flushing after each.
 */
package com.pelmenix.gss.driver;

import com.pelmenix.gss.GSSConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public abstract class GSSCommunicable {
    private Socket fSocket;
    /** Stream for outgoing data */
    protected OutputStream fOutput;
    /** Stream for incoming data */
    protected InputStream fInput;    

	protected void setSocket(Socket socket, boolean ioBuffering) throws IOException {
		fSocket = socket;
		fInput = fSocket.getInputStream();
		fOutput = fSocket.getOutputStream();
		// Buffering wraps both streams, which is why sendRequest must flush.
		if (ioBuffering) {			
		   fInput = new BufferedInputStream(fInput);
		   fOutput = new BufferedOutputStream(fOutput);
		}
	}
	
	protected void initializeIO(InputStream input, OutputStream output) {
		this.fInput = input;
		this.fOutput = output;
	}
	
	protected void clearSocketResource() {
		// Drops references only; the socket itself is not closed here.
		fSocket = null;
		fInput = null;
		fOutput = null;		
	}

    protected void sendRequest(int request, byte[] body) throws IOException {
        fOutput.write(GSSConstants.MAGIC_BYTES);
        // The length counts the 4-byte request code plus the body: a 10-byte body gives 14, a null
        // body gives 4.
        GSSDataWriter.writeInt(body == null ? 4 : 4+body.length, fOutput);
        GSSDataWriter.writeInt(request, fOutput);
        if(body != null) {
            fOutput.write(body);
        }
        fOutput.flush();
    }
    
    protected Socket getSocket() {
    	return fSocket;
    }
}
