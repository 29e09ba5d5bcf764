/*
 * Serializable news detail; every field, both image lists included, starts null, so readers must
 * check before use.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;
import java.util.List;

public class NewsInfoDetail implements Serializable
{
	private static final long serialVersionUID = 1L;
    
	public String id;
    public String title;
    public String read;
    public String html;
    public String content;
    public List<String> images_url;
    public List<String> images_text;
    
    public String MSG;
    public String code;
}
