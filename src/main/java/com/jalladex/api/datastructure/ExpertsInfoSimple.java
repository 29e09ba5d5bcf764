/*
 * List entry; id, title and subtitle start empty while image starts null.
 */
package com.jalladex.api.datastructure;

public class ExpertsInfoSimple
{
    public String id								= "";
    public String title								= "";
    public String subtitle							= "";
    public String image;
}
