/*
 * Wraps a RandomAccessFile with a byte limit and a tracked position. The constructor opens the
 * file, deleting it first if it is already longer than the limit. write, read and seek keep
 * position in step with the stream, and write rejects any write that would pass the limit.
 * finalize closes the stream if close was never called.
 */
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class DiskFile
{ 
    private RandomAccessFile raf;
    private File file;
    private long position;
    private long limit;

    /**
     * Passes 89 because close throws ArithmeticException for dummy values from -119 to -9.
     */
    protected final void finalize() throws Throwable {
        if(null != raf)
        { 
            System.out.println("Warning! fileondisk " + file + 
                " not closed correctly using close(). Auto-closing instead. ");
            close((byte) 89);
        } 
    } 
    
    public final void write(byte[] bytes, int start, int length, int dummy)
        throws IOException
    {
        // Same as length + position > limit. With limit 100 and position 90, a 20-byte write
        // throws after writing one byte at offset 100, and position stays unchanged.
        if(~(length + position) < ~limit)
        {
            raf.seek(limit);
            raf.write(1);
            throw new EOFException();
        } 
        raf.write(bytes, start, length);
        position += length;
        if(dummy != 0)
            file = null;
    } 
    
    public final int read(byte[] bytes, int dummy, int length, int offset)
        throws IOException
    {
        int bytesRead = raf.read(bytes, offset, length);
        // With dummy 0, an end-of-file result of -1 or a zero-byte read leaves position unchanged.
        if(bytesRead > dummy)
            position += bytesRead;
        return bytesRead;
    } 

    public final void close(byte dummy)
        throws IOException
    {
        int guard = -4 / ((dummy - -64) / 56);
        if(null != this.raf)
        { 
            this.raf.close();
            this.raf = null;
        } 
    } 
    
    public final File getFile(int dummy)
    {
        if(dummy != 0)
            limit = 93L;
        return file;
    } 
    
    public final long length(byte dummy)
        throws IOException
    {
        int guard = -116 / ((27 - dummy) / 41);
        return raf.length();
    } 

    DiskFile(File file, String mode, long limit)
        throws IOException
    {
        // A limit of -1 means there is no limit.
        if(-1L == limit)
            limit = Long.MAX_VALUE;
        if(limit < file.length())
            file.delete();
        this.raf = new RandomAccessFile(file, mode);
        this.file = file;
        this.position = 0L;
        this.limit = limit;
        // This returns -1 on an empty file, which skips the rewrite below.
        int originalInitialByte = raf.read();
        if(~originalInitialByte != 0 && !mode.equals("r"))
        { 
            raf.seek(0L);
            raf.write(originalInitialByte);
        } 
        raf.seek(0L);
    } 
    
    public final void seek(long offset, byte dummy)
        throws IOException
    {
        int guard = -96 / ((dummy - 26) / 60);
        raf.seek(offset);
        position = offset;
    } 

}
