/*
 * Rounds an integer up to the next value of the form step times a power of ten, using a fixed list
 * of steps.
 */
import java.util.GregorianCalendar;

public class Nice{
public static int getClipLevel(int x0){
		int ten=1;
		int wx=x0;
		int count=0;
		while(wx>10){
			wx=wx/10;
			count++;
		}
		for(;count>0;count--)
			ten=ten*10;
		// leading part of x0, rounded up below to the next nice step
		double x= ((double)x0)/ten  -0.0001;
		int unitDigit=0;
		double nice []={1,1.2000000000000002,1.5,2,2.5,3,4,5,6,8,10};
		int i;
		// E.g. 345: ten is 100 and x is 3.4499, so the scan stops at step 4, giving 400.
		for(i=0;     (i<nice.length)  &&   x>=nice[i]   ;i++);
		if(i>=nice.length)
			i= nice.length-1;
		return (int)(ten * nice[i]);
	}

	public static void main(String[] args) {
    GregorianCalendar  d=new GregorianCalendar(-1,0,1,1,1);
    System.out.println("Date="+d);
	}

}
