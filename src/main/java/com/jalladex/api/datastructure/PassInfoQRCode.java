/*
 * Serializable QR code string and image alongside an id and type, all empty.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;

public class PassInfoQRCode implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String qrcode_image	= "";
	public String qrcode		= "";
	public String id			= "";
	public String type			= "";
}
