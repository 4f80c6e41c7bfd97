/*
 * Wraps a socket so that reads go straight to its input stream while writes are queued. Written
 * bytes are copied into a 5000-byte ring buffer, and run, executed by a worker the first write
 * requests from the owner, drains them to the output stream. The two sides share the buffer and
 * the read and write positions under the object's lock, and wait and notifyAll pass control
 * between them. A failure in the drain thread is kept in writeFailed and surfaces on the next
 * write. close sets the closing flag, lets run send what is left and shut the socket, and waits
 * for that thread.
 */
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SocketStream implements Runnable {

    /** The same as {@link #write}. */
    public final void writeBuffered(byte[] buf, int off, int len) throws IOException { this.write(buf, off, len); }

    static FileRequest scriptArchive;
    /**
     * Set by the drain thread when the output stream fails; the next write throws once and clears
     * it.
     */
    private boolean writeFailed = false;
    private byte[] ringBuffer;
    // Ring buffer positions are stored multiplied by an encoding key
    private int writePos = 0;

    /**
     * Non-null once the drain worker has been requested, so enqueue happens only once; close waits
     * on it.
     */
    private WorldUtil task;

    private int readPos = 0;
    private boolean closing = false;
    private NetworkWorker owner;
    private Socket socket;
    private InputStream input;
    private OutputStream output;

    public final int available() throws IOException {
        return this.closing ?
            0 :
            this.input.available();
    }

    /**
     * Loops until exactly len bytes arrive; a read returning zero or end of stream throws
     * EOFException, and after close nothing is read.
     */
    public final void read(byte[] buf, int off, int len) throws IOException {
        if (!this.closing) {
            int read;
            for (; len > 0; len -= read) {
                if ((read = this.input.read(buf, off, len)) <= 0) {
                    throw new EOFException();
                }
                off += read;
            }
        }
    }

    /** The same as {@link #read(byte[], int, int)}: reads exactly len bytes. */
    public final void readFully(byte[] buf, int off, int len) throws IOException { this.read(buf, off, len); }

    public final void write(byte[] buf, int off, int len) throws IOException {
        if (!this.closing) {
            // Reports a failure the drain thread hit earlier, then clears the flag so the
            // following write proceeds.
            if (this.writeFailed) {
                this.writeFailed = false;
                throw new IOException();
            } else {
                if (this.ringBuffer == null) {
                    this.ringBuffer = new byte[5000];
                }

                synchronized (this) {
                    for (int idx = 0; idx < len; idx++) {
                        ringBuffer[writePos * 1692815575] = buf[idx + off];
                        writePos = (1 + writePos * 1692815575) % 5000 * 25404135;
                        // The buffer counts as full at 4900 pending bytes; with readPos 0 this
                        // throws after the byte at 4899 is stored, and bytes already copied stay
                        // queued.
                        if (writePos * 1692815575 == (this.readPos * -757138255 + 4900) % 5000) {
                            throw new IOException();
                        }
                    }

                    // The drain worker is requested on the first write only; later writes just
                    // wake it.
                    if (this.task == null) {
                        NetworkWorker worker = this.owner;
                        int priority = 3;
                        SocketStream stream = this;
                        NetworkWorker localWorker = worker;
                        this.task = worker.enqueue(2, priority, stream);
                    }
                    notifyAll();
                }
            }
        }
    }

    @Override
    public final void run() {
        try {
            while (true) {
                int start;
                int length;
                synchronized (this) {
                    // An empty buffer ends the loop if closing, otherwise the thread waits; after
                    // waking the length may still be 0, which just loops again.
                    if (this.readPos * -757138255 == this.writePos * 1692815575) {
                        if (this.closing) {
                            break;
                        }

                        try {
                            this.wait();
                        } catch (InterruptedException e) {
                            ;
                        }
                    }

                    start = this.readPos * -757138255;
                    // Only a contiguous run is sent per pass. With readPos 4800 and writePos 100,
                    // bytes 4800 to 4999 go first, then 0 to 99 on the next pass.
                    if (this.writePos * 1692815575 >= this.readPos * -757138255) {
                        length = this.writePos * 1692815575 - this.readPos * -757138255;
                    } else {
                        length = 5000 - this.readPos * -757138255;
                    }
                }

                if (length > 0) {
                    try {
                        // Sent outside the lock so write can keep appending; the full check in
                        // write keeps it from reaching this slice.
                        this.output.write(this.ringBuffer, start, length);
                    } catch (IOException e) {
                        // The position still advances below, so a failed chunk is dropped, not
                        // retried.
                        this.writeFailed = true;
                    }

                    this.readPos = (this.readPos * -757138255 + length) % 5000 * 950389841;

                    try {
                        // Flushing waits until the buffer is empty, so queued bytes leave
                        // together.
                        if (this.readPos * -757138255 == this.writePos * 1692815575) {
                            this.output.flush();
                        }
                    } catch (IOException e) {
                        this.writeFailed = true;
                    }
                }
            }

            // Reached only when closing and empty, so every queued byte was sent before the socket
            // closes; close errors are ignored.
            try {
                if (this.input != null) {
                    this.input.close();
                }

                if (this.output != null) {
                    this.output.close();
                }

                if (this.socket != null) {
                    this.socket.close();
                }
            } catch (IOException e) {
                ;
            }

            this.ringBuffer = null;
        } catch (Exception e) {
            InputSource.reportError((String) null, e);
        }

    }

    /**
     * Returns one byte, or -1 at end of stream; after close it returns 0.
     */
    public final int read() throws IOException {
        return this.closing ?
            0 :
            this.input.read();
    }

    /**
     * The drain thread is not started here but by the first write. Reads block at most 30 seconds,
     * and TCP_NODELAY sends small writes without delay.
     */
    public SocketStream(Socket socket, NetworkWorker owner) throws IOException {
        this.owner = owner;
        this.socket = socket;
        this.socket.setSoTimeout(30000);
        this.socket.setTcpNoDelay(true);
        this.input = this.socket.getInputStream();
        this.output = this.socket.getOutputStream();
    }

    @Override
    protected final void finalize() {
        this.close();
    }

    public final void close() {
        if (!this.closing) {
            synchronized (this) {
                this.closing = true;
                this.notifyAll();
            }

            if (this.task != null) {
                // Polls every millisecond until the task's dirty field is set; when it is 1 the
                // thread held in task.cache is joined, so close returns only after run has
                // finished.
                while (this.task.dirty == 0) {
                    SceneRenderer.sleepPrecise(1L);
                }

                if (this.task.dirty == 1) {
                    try {
                        ((Thread)this.task.cache).join();
                    } catch (InterruptedException e) {
                        ;
                    }
                }
            }

            this.task = null;
        }
    }

    /**
     * Returns the definition's hasAnimation flag.
     */
    static boolean isReady(ObjectDefinition t) {
        boolean flag = NpcProtocol.debugFlag;
        return t.hasAnimation != false ?
            true :
            false;
    }
}
