/*
 * Opens a ring buffer file with one reader format, falling back to a second, and throws
 * IOException when neither opens it. Time range, header and packet extraction are passed through
 * unchanged to the chosen wrapper. The copy constructor opens its own wrapper on the same filename
 * rather than sharing the other's. finalize closes the wrapper when the object is collected.
 */
import ca.syberia.acq.DataRbfReader;
import ca.syberia.acq.Naqs32DataRbfReader;
import ca.syberia.acq.PacketDataRbfReader;
import ca.syberia.acq.YFile;
import ca.syberia.packet.DecompDataPacket;

import java.io.IOException;

public class RbfReader 
{

   DataRbfReader wrapper;	
   String filename;	

   public RbfReader(String filename) throws IOException 
   {
     wrapper= new PacketDataRbfReader();
     this.filename= filename;
     // A nonzero return from openRingBuffer means the format did not match, and the wrapper is
     // replaced.
     if(wrapper.openRingBuffer(filename) != 0) 
     {
	  wrapper= new Naqs32DataRbfReader();
	  if(wrapper.openRingBuffer(filename) != 0) 
		 throw new IOException("invalide file format");
      }
   }

   public RbfReader(RbfReader rbfReader) throws IOException 
   {
     filename= rbfReader.filename;
     wrapper= new PacketDataRbfReader();
     if(wrapper.openRingBuffer(filename) != 0)	
     {
	  wrapper= new Naqs32DataRbfReader();
	  if(wrapper.openRingBuffer(filename) != 0) 
		 throw new IOException("invalide file format");
      }
   }

   public void finalize()
   {
     if(wrapper != null) wrapper.closeRingBuffer();
   }

   public long getStartTime() 
   {
     return wrapper.getStartTime();
   }

   public long getEndTime() 
   {
	  return wrapper.getEndTime();
   }

   public YFile getYFileHeader() throws IOException
   {
	  return wrapper.getYFileHeader();
   }

   public DecompDataPacket extractFirstPacket(long start, long end) throws IOException
   {
	  return wrapper.extractFirstDataPacket(start, end);
   }	

   public DecompDataPacket extractNextPacket(long start, long end) throws IOException
   {
	  return wrapper.extractNextDataPacket(start, end);
   }	
}
