/**
 * Holds an int minimum and maximum; the no-argument form starts inverted, so any first value
 * replaces both.
 */
public class MinMax
{

	 public int min;

	 public int max;

	 public MinMax()
	 {
	   max= Integer.MIN_VALUE;

	   min= Integer.MAX_VALUE;
	 }

	 public MinMax(int min, int max)
	 {
	   this.max= max;

	   this.min= min;
	 }

	 public String toString()
	 {
	   return new StringBuffer(" ").append(min).append(" : ").append(max).append(" ").toString();
	 }
}
