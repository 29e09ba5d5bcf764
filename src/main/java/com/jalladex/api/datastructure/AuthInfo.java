/*
 * Serializable account and session record; every field is a string, empty by default except push
 * and push_news at "0", MSG at "default" and code at "0".
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;

public class AuthInfo implements Serializable
{
	private static final long serialVersionUID 	= 1L;
	public String token			= "";
	public String app_name		= "";
	public String id			= "";
	public String pwd			= "";
	public String account		= "";
	public String nickname		= "";
	public String image			= "";
	public String latitude		= "";
	public String longitude		= "";
	public String event_app_url	= "";
	public String email			= "";
	public String mobile		= "";
	public String push			= "0";		//是否進行推送
	public String push_news		= "0";		//是否進行新聞推送
	public String MSG			= "default";
	public String code			= "0";
}
