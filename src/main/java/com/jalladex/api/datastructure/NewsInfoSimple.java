/*
 * News list entry of four strings, all null until set.
 */
package com.jalladex.api.datastructure;

public class NewsInfoSimple
{
    public String id;
    public String title;
    public String image;
    public String subtitle;
}
