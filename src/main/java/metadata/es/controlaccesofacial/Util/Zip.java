/*
 * Compresses one file into a single-entry zip archive and extracts the first entry of an archive
 * back into a plain file. Both directions stream bytes through a 1024-byte buffer. The two methods
 * share only the buffer size constant, so either can be called alone and in any order, and each
 * opens and closes its own streams.
 */
package metadata.es.controlaccesofacial.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zip {
	/**
	 * Size of each copy chunk in both methods and of the output buffer in UnZip.
	 */
	private static final int BUFFER_SIZE = 1024;
	
	public void Zippear(String sOriginFile, String sDestinationFile) throws Exception { 
        FileInputStream in = null;
        FileOutputStream out = null;
        ZipOutputStream zipOut = null;
        
        try {
            in = new FileInputStream(sOriginFile);
            out = new FileOutputStream(sDestinationFile);
            zipOut = new ZipOutputStream(out);
            // The entry name is the origin path string exactly as passed in, directories included.
            zipOut.putNextEntry(new ZipEntry(sOriginFile));
            int iBytesRead = 0;
            byte[] fileBuffer = new byte[BUFFER_SIZE];
            
            // The write uses iBytesRead rather than the buffer length, so a read returning 452
            // bytes writes only those 452 and leftover bytes from an earlier chunk never reach the
            // archive.
            while ((iBytesRead = in.read(fileBuffer, 0, BUFFER_SIZE)) != -1) {
            	zipOut.write(fileBuffer, 0, iBytesRead);
            }

            zipOut.flush();
        } catch (Exception e) {
        	throw e;
        } finally {                      
            // Closing the zip stream first lets it finish the archive before the file stream
            // underneath is closed.
            if (zipOut != null) zipOut.close();
            if (in != null) in.close();
            if (out != null) out.close();
        }
    }
	
	public void UnZip(String sOriginFile, String sDestinationFile) throws Exception {
		FileInputStream fIn = null;
		BufferedInputStream tmpIn = null;
		ZipInputStream zipIn = null;
		FileOutputStream fOut = null;
		BufferedOutputStream tmpOut = null;
		
		try {
			fIn = new FileInputStream(sOriginFile);
			tmpIn = new BufferedInputStream(fIn);
			zipIn = new ZipInputStream(tmpIn);
			ZipEntry entry = zipIn.getNextEntry();
			// This check comes before the output file is opened, so an empty archive leaves the
			// destination untouched.
			if(entry == null) throw new Exception("El zip no contenia fichero alguno");
			
			int iBytesRead = 0;
            byte[] fileBuffer = new byte[BUFFER_SIZE];
			
			fOut = new FileOutputStream(sDestinationFile);
			tmpOut = new BufferedOutputStream(fOut, BUFFER_SIZE);
			
			// Only the first entry's bytes are copied; any later entries in the archive are
			// ignored.
			while ((iBytesRead = zipIn.read(fileBuffer, 0, BUFFER_SIZE)) != -1) {
				tmpOut.write(fileBuffer, 0, iBytesRead);
			}
			tmpOut.flush();
			
        } catch (Exception e) {
        	throw e;
        } finally {   
        	if (tmpOut != null) tmpOut.close();                     
            if (zipIn != null) zipIn.close();
            if (fOut != null) fOut.close();
            if (fIn != null) fIn.close();
        }
	}
}
