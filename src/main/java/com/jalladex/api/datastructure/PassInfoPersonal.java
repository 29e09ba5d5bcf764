/*
 * Serializable personal pass with name, employee_no, department, image, QR code and eula strings,
 * all empty, and an empty logs list.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PassInfoPersonal implements Serializable
{
	private static final long serialVersionUID 	= 1L;
	public String name			= "";
	public String employee_no	= "";
	public String department	= "";
	public String image			= "";
	public String qrcode_image	= "";
	public String qrcode		= "";
	public String eula			= "";
	public List<String> logs	= new ArrayList<String>();
}
