/*
 * Holds a title and message text pair, both defaulting to empty.
 */
package itc.booking.mars;

public class Msg {
	public String title = "";
	public String msg = "";
	
	public Msg(String t, String m)
	{
		title = t;
		msg = m;
	}
}
