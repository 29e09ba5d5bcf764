/*
 * Serializable group ticket: price string, two names, section, row and seat, QR code and image,
 * and eula, all empty by default, with an empty logs list.
 */
package com.jalladex.api.datastructure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PassInfoGroupTicket implements Serializable
{
  private static final long serialVersionUID = 1L;
  public String title_image = "";
  public String price_str = "";
  public String image = "";
  public String name1 = "";
  public String name2 = "";
  public String section = "";
  public String row = "";
  public String seat = "";
  public String qrcode_image = "";
  public String qrcode = "";
  public String eula = "";
  public List<String> logs = new ArrayList<String>();
}
