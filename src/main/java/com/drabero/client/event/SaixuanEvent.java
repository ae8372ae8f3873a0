package com.drabero.client.event;

/**
 * The filter chosen in the filter popup. The defaults are the ones FragmentItem loads with when
 * no filter was chosen; pro ranks which section names msg (lower wins), so it starts above all.
 */
public class SaixuanEvent {
	public String replytype = "0";
	public String questype = "0";
	public String order = "1";
	public String areatype = "";
	public String vcount = "0";
	public String grade = "0";
	public String role = "0";
	public String sortbasis = "1";
	public String msg;
	public int pro = 6;
}
