/*
 * Message record; images_no and emotions_no are plain ints, not tied by this class to the sizes of
 * images or emotions.
 */
package com.jalladex.api.datastructure;

import java.util.ArrayList;
import java.util.List;

public class AuctionMessageInfo
{
	public String 	id		= "";
	public String 	image	= "";
	public String 	time	= "";
	public String	text	= "";
	public String	html	= "";
	public int		images_no = 0;
	public List<String> thumbs		= new ArrayList<String>();
	public List<String> images		= new ArrayList<String>();
	public int		emotions_no = 0;
	public List<String> emotions	= new ArrayList<String>();
}
