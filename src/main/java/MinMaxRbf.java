/*
 * Finds the smallest and largest sample value inside a time window by walking the data packets of
 * an RbfReader. getMinMax asks the reader for the first packet overlapping the window, widened by
 * 10 at the end. It then keeps calling extractNextPacket until a packet reaches the window's end,
 * folding each packet's in-window samples into one MinMax. currentDataPacket is shared state that
 * the constructor, getMinMax and check all overwrite.
 */
import ca.syberia.acq.YFile;
import ca.syberia.packet.DecompDataPacket;

import java.io.IOException;

public class MinMaxRbf
{

   public RbfReader  rbfReader;
   public RbfReader  rbfReader2;
   public DecompDataPacket currentDataPacket;
   byte[] packet;
   boolean continueNext= false;

   public MinMaxRbf(RbfReader rbfReader) throws IOException
   {
     this.rbfReader= rbfReader;
     rbfReader2= new RbfReader(rbfReader);
     currentDataPacket= rbfReader.extractFirstPacket(rbfReader.getStartTime(),rbfReader.getEndTime());

   }

   public YFile getYFileHeader() throws IOException
   {
	  return rbfReader.getYFileHeader();
   }

   public double getStartTime()
   {
     return rbfReader.getStartTime();
   }

   public double getEndTime()
   {
	  return rbfReader.getEndTime();
   }

   /**
    * Returns an empty MinMax (min Integer.MAX_VALUE, max Integer.MIN_VALUE) when no packet is
    * found, and null when the packet times match no case or the reader throws.
    */
   public MinMax getMinMax(long startTime, long endTime)
   {
	  try 
	  {
	      MinMax minmax= new MinMax();
	      currentDataPacket= rbfReader.extractFirstPacket(startTime, endTime+10);
	      continueNext= true;
	      if(currentDataPacket == null)
		 return minmax;

              while(currentDataPacket != null)
	      {
	    	 int[] data = currentDataPacket.getSamples();
	    	 // Packets with no samples are skipped without testing their times.
	    	 if(data == null || data.length == 0)
	    	 {
	        	currentDataPacket= rbfReader.extractNextPacket(startTime, endTime+10);
	        	continue;
	    	 }

	         double packetStartTime = currentDataPacket.getStartTime();
	         // A packet's end is its start plus samples over rate, e.g. 500 samples at 100 per
	         // unit starting at 1000 end at 1005.
	         double packetEndTime = packetStartTime+(double)currentDataPacket.getNumSamples() / currentDataPacket.getSampleRate();
		 int packetSampleRate=  currentDataPacket.getSampleRate();
		 int index;
		 if(endTime < packetStartTime)
		 {
		   return minmax;
		 }
		 else if((packetStartTime <= startTime) && (startTime <= endTime) &&(endTime <= packetEndTime))
		 {
		   // Window inside one packet: with rate 100, packet start 1000 and window 1002 to 1004,
		   // indices 200 through 400 are scanned, capped at data.length.
		   for(index=(int)(packetSampleRate*(startTime-packetStartTime)); (index < (int)(packetSampleRate*(endTime-packetStartTime))+1) && (index < data.length); index++)
		   {
			   if(data[index] < minmax.min)
				minmax.min= data[index];
      			   if(data[index] > minmax.max)
				 minmax.max= data[index];
                    }
		     return minmax;
    		}
                else if((startTime <= packetStartTime) &&(packetStartTime <= endTime) &&(endTime <= packetEndTime))
		{
			for(index= 0; (index < (int)(packetSampleRate*(endTime-packetStartTime))+1)  && (index < data.length); index++)
      		        {
		           if(data[index] < minmax.min)
		   	      minmax.min= data[index];
	         	   if(data[index] > minmax.max)
			    minmax.max= data[index];
                        }
		     return minmax;
		}

         	else if((packetStartTime <= startTime) && (startTime <= packetEndTime) && (packetEndTime < endTime))
		{
			for(index=(int)(packetSampleRate*(startTime-packetStartTime)); (index < (int)(packetSampleRate*(packetEndTime-packetStartTime))+1) && (index < data.length); index++)
	 	        {
			   if(data[index] < minmax.min)
			          minmax.min= data[index];
			   if(data[index] > minmax.max)
			   	  minmax.max= data[index];
	        	}
                	currentDataPacket= rbfReader.extractNextPacket(startTime, endTime+10);
                }
		else if((startTime <= packetStartTime) && (packetStartTime <= packetEndTime) && (packetEndTime < endTime))
		{
			for(index= 0; (index < (int)(packetSampleRate*(packetEndTime-packetStartTime))+1) && (index < data.length); index++)
		        {
			   if(data[index] < minmax.min)
			          minmax.min= data[index];
		           if(data[index] > minmax.max)
				  minmax.max= data[index];
			}
			currentDataPacket= rbfReader.extractNextPacket(startTime, endTime+10);
	        }
		else if ((startTime > packetEndTime))
		{
			currentDataPacket= rbfReader.extractNextPacket(startTime, endTime+10);
		}
		else
		{
			System.out.println("error in MY program");
			return null;
		}
	    }
	    return minmax;
	 }
	 catch(Exception e)
	 {
            System.out.println("Error in reading data from RingBuffer");
	    return null;
	 }
	 
   }

   /**
    * Reports whether any packet overlaps the exact window, without the +10 widening that getMinMax
    * uses, and leaves that packet in currentDataPacket.
    */
   public boolean check(long startTime, long endTime) throws IOException
   {
	currentDataPacket= rbfReader.extractFirstPacket(startTime, endTime);
	if(currentDataPacket== null)
            return false;
	else
	   return true;
    }

}
